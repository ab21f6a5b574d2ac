// Stand-in for the KS3 Android SDK client: PUT and GET of objects over HTTP against an object store
// at `endpoint` (here the backend stand-in's /ks3 route: <endpoint>/<bucket>/<key>, user metadata as
// query parameters). Each transfer runs on its own thread and calls the handler's start, progress
// (uploads), success or failure, and finish.
package com.ksyun.ks3.services;

import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.model.Ks3Object;
import com.ksyun.ks3.model.result.GetObjectResult;
import com.ksyun.ks3.services.handler.GetObjectResponseHandler;
import com.ksyun.ks3.services.handler.PutObjectResponseHandler;

import org.apache.http.Header;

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
import java.util.Map;

public class Ks3Client {

    private static final Header[] NO_HEADERS = new Header[0];
    private final String endpoint;

    /**
     * This stub builds its requests from the endpoint alone and sends no credentials or request
     * signature, unlike the KS3 SDK client, which takes the account's access keys and signs each
     * request.
     */
    public Ks3Client(String endpoint) {
        this.endpoint = endpoint;
    }

    public void putObject(final String bucket, final String key, final File file,
                          final Map<String, String> userMeta, final PutObjectResponseHandler h) {
        new Thread(() -> {
            h.deliver(h::onTaskStart);
            try {
                StringBuilder query = new StringBuilder();
                for (Map.Entry<String, String> e : userMeta.entrySet()) {
                    query.append(query.length() == 0 ? "?" : "&").append(enc(e.getKey())).append('=')
                            .append(enc(String.valueOf(e.getValue())));
                }
                HttpURLConnection c = open(bucket, enc(key) + query);
                c.setRequestMethod("PUT");
                c.setDoOutput(true);
                long len = file.length(), sent = 0;
                c.setFixedLengthStreamingMode(len);
                try (InputStream in = new FileInputStream(file); OutputStream out = c.getOutputStream()) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        sent += n;
                        final double p = (double) sent / len;
                        h.deliver(() -> h.onTaskProgress(p));
                    }
                }
                final int code = c.getResponseCode();
                if (code / 100 == 2) {
                    h.deliver(() -> h.onTaskSuccess(code, NO_HEADERS));
                } else {
                    final String body = new String(readAll(c.getErrorStream()), "UTF-8");
                    h.deliver(() -> h.onTaskFailure(code, new Ks3Error(String.valueOf(code), body), NO_HEADERS, body, null));
                }
            } catch (final IOException e) {
                h.deliver(() -> h.onTaskFailure(0, new Ks3Error("ClientError", e.getMessage()), NO_HEADERS, null, e));
            }
            h.deliver(h::onTaskFinish);
        }).start();
    }

    /** Fetches the object into the handler's file. */
    public void getObject(final String bucket, final String key, final GetObjectResponseHandler h) {
        new Thread(() -> {
            h.deliver(h::onTaskStart);
            final File file = h.getFile();
            try {
                HttpURLConnection c = open(bucket, enc(key));
                final int code = c.getResponseCode();
                if (code / 100 == 2) {
                    file.getAbsoluteFile().getParentFile().mkdirs();
                    try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        out.write(readAll(in));
                    }
                    final GetObjectResult result = new GetObjectResult(new Ks3Object(file));
                    h.deliver(() -> h.onTaskSuccess(code, NO_HEADERS, result));
                } else {
                    final String body = new String(readAll(c.getErrorStream()), "UTF-8");
                    h.deliver(() -> h.onTaskFailure(code, new Ks3Error(String.valueOf(code), body), NO_HEADERS, null, file));
                }
            } catch (final IOException e) {
                h.deliver(() -> h.onTaskFailure(0, new Ks3Error("ClientError", e.getMessage()), NO_HEADERS, e, file));
            }
            h.deliver(h::onTaskFinish);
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

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
