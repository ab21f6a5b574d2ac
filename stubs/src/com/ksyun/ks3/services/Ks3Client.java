// Stand-in for the KS3 Android SDK client: PUT and GET of objects over HTTP against an object store
// at `endpoint` (here the backend stand-in's /ks3 route: <endpoint>/<bucket>/<key>, user metadata as
// query parameters, errors as {code, message} or a plain text body). Each transfer runs on its own thread and calls
// the handler's start, progress, success or failure, and finish.
package com.ksyun.ks3.services;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.model.Ks3Object;
import com.ksyun.ks3.model.result.GetObjectResult;
import com.ksyun.ks3.services.handler.GetObjectResponseHandler;
import com.ksyun.ks3.services.handler.Ks3ResponseHandler;
import com.ksyun.ks3.services.handler.PutObjectResponseHandler;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Ks3Client {

    private final String endpoint;

    public Ks3Client(String endpoint) {
        this.endpoint = endpoint;
    }

    public void putObject(final String bucket, final String key, final File file,
                          final Map<String, String> userMeta, final PutObjectResponseHandler h) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                h.deliver(h::onTaskStart);
                try {
                    StringBuilder query = new StringBuilder();
                    if (userMeta != null) {
                        for (Map.Entry<String, String> e : userMeta.entrySet()) {
                            query.append(query.length() == 0 ? "?" : "&").append(enc(e.getKey())).append('=')
                                    .append(enc(String.valueOf(e.getValue())));
                        }
                    }
                    HttpURLConnection c = open(bucket, enc(key) + query);
                    c.setRequestMethod("PUT");
                    c.setDoOutput(true);
                    final long len = file.length();
                    c.setFixedLengthStreamingMode(len);
                    try (InputStream in = new FileInputStream(file); OutputStream out = c.getOutputStream()) {
                        byte[] buf = new byte[8192];
                        long sent = 0;
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            sent += n;
                            final double p = (double) sent / len;
                            h.deliver(() -> h.onTaskProgress(p));
                        }
                    }
                    final int code = c.getResponseCode();
                    final Header[] headers = headers(c);
                    if (code / 100 == 2) {
                        h.deliver(() -> h.onTaskSuccess(code, headers));
                    } else {
                        final String body = readError(c);
                        h.deliver(() -> h.onTaskFailure(code, error(code, body), headers, body, null));
                    }
                } catch (final IOException e) {
                    h.deliver(() -> h.onTaskFailure(0, new Ks3Error("ClientError", e.getMessage()), null, null, e));
                }
                h.deliver(h::onTaskFinish);
            }
        }).start();
    }

    /** Fetches the object into the handler's file. */
    public void getObject(final String bucket, final String key, final GetObjectResponseHandler h) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                h.deliver(h::onTaskStart);
                final File file = h.getFile();
                try {
                    HttpURLConnection c = open(bucket, enc(key));
                    final int code = c.getResponseCode();
                    final Header[] headers = headers(c);
                    if (code / 100 == 2) {
                        if (file.getParentFile() != null) {
                            file.getParentFile().mkdirs();
                        }
                        long len = c.getContentLengthLong(), got = 0;
                        try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                            byte[] buf = new byte[8192];
                            for (int n; (n = in.read(buf)) > 0; ) {
                                out.write(buf, 0, n);
                                got += n;
                                if (len > 0) {
                                    final double p = (double) got / len;
                                    h.deliver(() -> h.onTaskProgress(p));
                                }
                            }
                        }
                        final GetObjectResult result = new GetObjectResult(new Ks3Object(bucket, key, file));
                        h.deliver(() -> h.onTaskSuccess(code, headers, result));
                    } else {
                        final String body = readError(c);
                        h.deliver(() -> h.onTaskFailure(code, error(code, body), headers, null, file));
                    }
                } catch (final IOException e) {
                    h.deliver(() -> h.onTaskFailure(0, new Ks3Error("ClientError", e.getMessage()), null, e, file));
                }
                h.deliver(h::onTaskFinish);
            }
        }).start();
    }

    private HttpURLConnection open(String bucket, String keyAndQuery) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(endpoint + "/" + enc(bucket) + "/" + keyAndQuery).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(30000);
        return c;
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }

    private static Header[] headers(HttpURLConnection c) {
        List<Header> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
            if (e.getKey() != null) {
                for (String v : e.getValue()) {
                    list.add(new BasicHeader(e.getKey(), v));
                }
            }
        }
        return list.toArray(new Header[0]);
    }

    private static String readError(HttpURLConnection c) {
        try (InputStream in = c.getErrorStream()) {
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    private static Ks3Error error(int status, String body) {
        try {
            JSONObject o = JSON.parseObject(body);
            return new Ks3Error(o.getString("code"), o.getString("message"));
        } catch (Exception e) {
            return new Ks3Error(String.valueOf(status), body);
        }
    }
}
