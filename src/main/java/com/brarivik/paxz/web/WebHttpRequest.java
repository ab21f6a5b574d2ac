package com.brarivik.paxz.web;

import com.alibaba.fastjson.JSON;
import com.brarivik.paxz.tools.ToolsFileOperation;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends the app's POST requests. Both base addresses come from one setting, the system property
 * "paxz.server" (default http://127.0.0.1:8089); each request returns the response body, or null
 * when it fails.
 */
public class WebHttpRequest {
    public static String HTTP_BASE_URL;
    public static String HTTP_PYTHON_BASE;

    static {
        String server = System.getProperty("paxz.server", "http://127.0.0.1:8089");
        HTTP_BASE_URL = server;
        HTTP_PYTHON_BASE = server;
    }

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;

    /**
     * Form POST (application/x-www-form-urlencoded, UTF-8). Entries with a null value are left out.
     */
    public static String sendPostWebRequest(String url, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (Exception e) {
            return null;
        }
        return post(url, body.toString(), "application/x-www-form-urlencoded;charset=UTF-8");
    }

    /**
     * JSON POST of the string parameters, for the fetal-heart and ECG analysis endpoints.
     */
    public static String sendTXPostWebRequest(String url, Map<String, String> params) {
        return post(url, JSON.toJSONString(params), "application/json;charset=UTF-8");
    }

    /**
     * JSON POST; values may be lists or nested maps.
     */
    public static String sendPostJsonWebRequest(String url, Map<String, Object> params) {
        return post(url, JSON.toJSONString(params), "application/json;charset=UTF-8");
    }

    private static String post(String url, String body, String contentType) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            return ToolsFileOperation.readText(conn.getInputStream());
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
