/*
 * Sends HTTP requests with HttpURLConnection: a blocking url-encoded POST, a blocking GET, and a
 * multipart upload that runs on ThreadUtils and reports back on the main thread. All three open
 * connections through open and read bodies through readResponse. readResponse accepts only status
 * 200 and always disconnects. POST and upload first pass their fields through withSecuryKey, which
 * adds a securyKey computed by SecurityUtils whenever an accountId is given.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import android.os.Handler;
import android.os.Looper;

import com.selmelia.andframe.bigapple.http.client.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * http请求：表单POST、GET、文件上传(multipart)。登录后的请求(accountId不为null)附带参数securyKey
 */
public abstract class HttpUtils {

    private static final String UTF8 = "utf-8";

    private static final int CONNECT_TIMEOUT = 10000;

    private static final int READ_TIMEOUT = 30000;

    /**
     * 表单POST，返回响应内容；请求失败时返回null
     *
     * @param accountId 登录用户的accountId，未登录时为null
     */
    public static String requestURLPost(String url, Map<String, String> params, String accountId) {
        try {
            StringBuilder body = new StringBuilder();
            // Fields come from a HashMap copy, so their order in the body does not follow the
            // caller's order.
            for (Map.Entry<String, String> entry : withSecuryKey(params, accountId).entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Names and values are url-encoded in UTF-8, and null values are sent as empty.
                // Example: the value a b is sent as a+b.
                body.append(URLEncoder.encode(entry.getKey(), UTF8)).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), UTF8));
            }
            HttpURLConnection conn = open(url, CONNECT_TIMEOUT, READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The charset in this header matches the UTF-8 bytes written below.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes(UTF8));
            out.close();
            // readResponse turns a non-200 status into an IOException, so that case also ends in
            // the catch and returns null.
            return readResponse(conn);
        } catch (Exception e) {
            LogUtils.error("请求失败：" + url, e);
            return null;
        }
    }

    /**
     * GET请求，返回响应内容(utf-8)
     */
    public static String requestURL(String url, int connectTimeout, int readTimeout) throws IOException {
        // No request method is set, so HttpURLConnection uses GET.
        return readResponse(open(url, connectTimeout, readTimeout));
    }

    /**
     * 后台上传文件(multipart/form-data)，结果在主线程回调
     *
     * @param files 表单字段名 - 文件
     */
    public static void uploadFile(final String url, final Map<String, String> params, final String accountId, final Map<String, File> files,
            final RequestCallBack<String> callBack) {
        // Bound to the main looper, so both callbacks run on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        ThreadUtils.excute(new Runnable() {
            @Override
            public void run() {
                // A random UUID with its dashes removed gives a 32-character boundary that is very
                // unlikely to occur inside the file data.
                String boundary = UUID.randomUUID().toString().replace("-", "");
                int code = 0;
                try {
                    HttpURLConnection conn = open(url, CONNECT_TIMEOUT, READ_TIMEOUT);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    OutputStream out = conn.getOutputStream();
                    for (Map.Entry<String, String> entry : withSecuryKey(params, accountId).entrySet()) {
                        // Each text field forms one part: a boundary line, a Content-Disposition
                        // header, a blank line, then the value and CRLF.
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                                + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes(UTF8));
                    }
                    for (Map.Entry<String, File> entry : files.entrySet()) {
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                                + entry.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF8));
                        // Streams the file bytes straight into the request body, followed by the
                        // CRLF that ends the part.
                        org.apache.commons.io.FileUtils.copyFile(entry.getValue(), out);
                        out.write("\r\n".getBytes(UTF8));
                    }
                    // The boundary followed by -- closes the multipart body and must come after
                    // every part.
                    out.write(("--" + boundary + "--\r\n").getBytes(UTF8));
                    out.close();
                    // code is set before readResponse runs, so a non-200 status still reaches
                    // onFailure as errorNo.
                    code = conn.getResponseCode();
                    final String retStr = readResponse(conn);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(retStr);
                        }
                    });
                } catch (final Exception e) {
                    LogUtils.error("上传失败：" + url, e);
                    // 未得到响应时errorNo为0
                    final int errorNo = code;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, errorNo, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    private static Map<String, String> withSecuryKey(Map<String, String> params, String accountId) {
        // The copy leaves the caller's map untouched. The key is computed from the original
        // params, so securyKey is never part of its own input.
        Map<String, String> all = new HashMap<String, String>(params);
        if (accountId != null) {
            all.put("securyKey", SecurityUtils.getHttpParamsSecuryKey(params, accountId));
        }
        return all;
    }

    private static HttpURLConnection open(String url, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        // Caching is off, so every call reaches the server.
        conn.setUseCaches(false);
        return conn;
    }

    /**
     * 读取响应内容，响应码不是200时抛出IOException
     */
    private static String readResponse(HttpURLConnection conn) throws IOException {
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // The message carries the status and the connection URL for the log.
                throw new IOException("http " + code + ": " + conn.getURL());
            }
            InputStream in = conn.getInputStream();
            try {
                // The body is always decoded as UTF-8, whatever charset the server declares.
                return org.apache.commons.io.IOUtils.toString(in, UTF8);
            } finally {
                in.close();
            }
        } finally {
            // Disconnect runs both on success and when the non-200 exception is thrown.
            conn.disconnect();
        }
    }

}
