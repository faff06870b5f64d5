package com.selvilia.smarthome.db;

/**
 * 抓拍照片记录
 */
public class Pic extends Capture {
}
