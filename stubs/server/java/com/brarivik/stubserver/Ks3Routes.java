// Stand-in for the cloud object store (KS3, not to be had), part of StubServer: the KS3 SDK
// stand-in in stubs/src puts and gets the bytes of objects here.
package com.brarivik.stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

/**
 * PUT /ks3/<bucket>/<key>?<metadata> stores the body; GET /ks3/<bucket>/<key> returns it (404 when
 * missing). Seed collection ks3Objects {bucket, key, data (base64)}.
 */
public class Ks3Routes {
    public static void register(StubServer server) {
        server.route("/ks3/*", request -> object(server, request));
    }

    static Object object(StubServer server, StubServer.Request request) {
        String[] parts = request.path.substring("/ks3/".length()).split("/", 2);
        if (parts.length < 2 || parts[1].isEmpty()) {
            return null;
        }
        if ("PUT".equals(request.method)) {
            put(server, parts[0], parts[1], request.body);
            return StubServer.codeResp(0, "success", parts[1]);
        }
        byte[] data = get(server, parts[0], parts[1]);
        return "GET".equals(request.method) ? data : null;
    }

    /** Stores (or replaces) an object. */
    public static void put(StubServer server, String bucket, String key, byte[] data) {
        JSONObject o = server.first("ks3Objects", x -> same(x, bucket, key));
        if (o == null) {
            o = new JSONObject(true);
            o.put("bucket", bucket);
            o.put("key", key);
            server.list("ks3Objects").add(o);
        }
        o.put("data", Base64.getEncoder().encodeToString(data));
    }

    /** The object's bytes, or null when the store holds none under that name. */
    public static byte[] get(StubServer server, String bucket, String key) {
        JSONObject o = server.first("ks3Objects", x -> same(x, bucket, key));
        return o == null ? null : Base64.getDecoder().decode(o.getString("data"));
    }

    private static boolean same(JSONObject o, String bucket, String key) {
        return StubServer.same(o.get("bucket"), bucket) && StubServer.same(o.get("key"), key);
    }
}
