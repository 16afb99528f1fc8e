// Stand-in for the app's server, which can't be had: a decrypted, signature-checked request of the
// app's protocol (RequestHelper.buildRequestParams + the screen's fields), and the reply builders.
package com.allevex.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Request {
    public final AppServer server;
    public final String requestid;
    public final String meid;
    /** Every field as the app put it before encryption (meid and sourceid are sent plain). */
    public final Map<String, String> fields;

    Request(AppServer server, String requestid, String meid, Map<String, String> fields) {
        this.server = server;
        this.requestid = requestid;
        this.meid = meid;
        this.fields = Collections.unmodifiableMap(fields);
    }

    public Store store() {
        return server.store();
    }

    /** The field's value, "" when absent. */
    public String get(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    /**
     * A password field: when it is listed in decryptFieldName it is secure-keyboard cipher text for
     * the keyboard dev_id and is decoded to the typed characters (null when it can't be decoded);
     * otherwise the value as sent.
     */
    public String password(String name) {
        for (String f : get("decryptFieldName").split(",")) {
            if (f.trim().equals(name)) return server.keyboard().decodePassword(get("dev_id"), get(name));
        }
        return get(name);
    }

    // ---- replies (the inner JSON)

    public static JSONObject ok() {
        return fail(0, "成功");
    }

    public static JSONObject fail(int code, String description) {
        JSONObject o = new JSONObject();
        try {
            o.put("code", code);
            o.put("description", description);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** Success with BusiExtend = the rows as a 2-D string array. */
    public static JSONObject rows(List<String[]> rows) {
        JSONArray array = new JSONArray();
        for (String[] row : rows) {
            JSONArray r = new JSONArray();
            for (String cell : row) r.put(cell == null ? "" : cell);
            array.put(r);
        }
        JSONObject o = ok();
        try {
            o.put("BusiExtend", array);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** Success with named fields: name, value, name, value ... */
    public static JSONObject fields(String... nameValues) {
        JSONObject o = ok();
        try {
            for (int i = 0; i + 1 < nameValues.length; i += 2) o.put(nameValues[i], nameValues[i + 1]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
