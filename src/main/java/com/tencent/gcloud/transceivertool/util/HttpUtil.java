/*
 * Runs one blocking HTTP request per call. get sends no body, and post sends its body as UTF-8
 * JSON, with a null body sent as an empty one. Both return the response body decoded as UTF-8 when
 * the status is 2xx, and null for any other status or any exception, logging each failure. Both
 * timeouts start at ConfigConsts.MAX_HTTPTIME and are read at each request, so the setters change
 * later calls on the same instance.
 */
package com.tencent.gcloud.transceivertool.util;

import com.tencent.gcloud.transceivertool.constant.ConfigConsts;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP(S) requests to the cloud-config hosts: the body of a 2xx answer, null on any failure.
 */
public class HttpUtil {
    private int mConnectTimeout = ConfigConsts.MAX_HTTPTIME;
    private int mReadTimeout = ConfigConsts.MAX_HTTPTIME;

    public void setmConnectTimeout(int connectTimeout) {
        mConnectTimeout = connectTimeout;
    }

    public void setmReadTimeout(int readTimeout) {
        mReadTimeout = readTimeout;
    }

    public String get(String url) {
        return request(url, null);
    }

    public String post(String url, String body) {
        return request(url, null == body ? "" : body);
    }

    private String request(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(mConnectTimeout);
            conn.setReadTimeout(mReadTimeout);
            // A null body is the only signal for GET; any string, even an empty one, makes a POST
            // with an output stream.
            if (null != body) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // Any status outside 200 to 299, such as 404 or 500, returns null without reading the
            // error body.
            if (code < 200 || code > 299) {
                LogUtil.e(ConfigConsts.LOG_TAG, "[HttpUtil] " + url + " answered " + code);
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[HttpUtil] " + url + " failed: " + e);
            return null;
        } finally {
            if (null != conn) {
                // Disconnect runs on every path, including after the early returns, so each call
                // releases its connection.
                conn.disconnect();
            }
        }
    }
}
