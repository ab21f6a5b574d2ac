// Stand-in for the backend's Bluetooth device endpoints (recognising and binding devices), part of StubServer.
package com.brarivik.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Device area. Seed collections: devices {id, name, [type]} (the devices the backend knows, by
 * Bluetooth name) and deviceBinds {id, userId, deviceName, bindTime, [expireTime]} (a device bound
 * to a user; past its expireTime the device's service has ended).
 */
public class DeviceRoutes {
    public static void register(StubServer server) {
        server.route("/mobile/user/check_device", request -> checkDevice(server, request));
        server.route("/mobile/user/connect_device", request -> connectDevice(server, request));
    }

    /** data: the names in device_list that are known devices, in the list's order. */
    static JSONObject checkDevice(StubServer server, StubServer.Request request) {
        JSONArray names = request.params.getJSONArray("device_list");
        List<String> known = new ArrayList<>();
        for (int i = 0; names != null && i < names.size(); i++) {
            String name = names.getString(i);
            if (server.first("devices", device -> StubServer.same(device.get("name"), name)) != null) {
                known.add(name);
            }
        }
        return StubServer.codeResp(0, "共识别" + known.size() + "台设备", known);
    }

    /** Binds a known device to the user (once) and answers its device_bind_id, unless its service has ended. */
    static JSONObject connectDevice(StubServer server, StubServer.Request request) {
        String userId = request.param("userId");
        String name = request.param("device_name");
        if (userId == null || userId.isEmpty()) {
            return StubServer.codeResp(1, "请先登录", null);
        }
        if (server.first("devices", device -> StubServer.same(device.get("name"), name)) == null) {
            return StubServer.codeResp(1, "无法识别设备 " + name, null);
        }
        JSONObject bind = server.first("deviceBinds", b -> StubServer.same(b.get("deviceName"), name));
        if (bind != null && !StubServer.same(bind.get("userId"), userId)) {
            return StubServer.codeResp(1, "设备 " + name + " 已绑定其他用户", null);
        }
        Date end = bind == null ? null : StubServer.date(bind.get("expireTime"));
        if (end != null && end.before(new Date())) {
            return StubServer.codeResp(1, "设备 " + name + " 的服务已到期", null);
        }
        if (bind == null) {
            bind = new JSONObject(true);
            bind.put("userId", userId);
            bind.put("deviceName", name);
            bind.put("bindTime", StubServer.format(new Date()));
            server.insert("deviceBinds", bind);
        }
        JSONObject data = new JSONObject(true);
        data.put("device_bind_id", bind.get("id"));
        return StubServer.codeResp(0, "success", data);
    }
}
