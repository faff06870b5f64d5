package com.selvilia.smarthome.client;

import org.apache.http.impl.client.SystemDefaultHttpClient;

/**
 * ApiClient 与 CAS 登录共用的 HttpClient：保存会话 Cookie，按系统属性（http.proxyHost 等）走代理
 */
public class ServerCertHttpClient extends SystemDefaultHttpClient {
}
