package com.selvilia.smarthome.db;

/**
 * 抓拍视频记录
 */
public class Vid extends Capture {
}
