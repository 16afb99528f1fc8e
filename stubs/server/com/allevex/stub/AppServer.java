// Stand-in for the app's server and its keyboard key service, which can't be had, working from the
// app's own protocol (RequestHelper, KeyInitializer, RsaUtils, Sm4Cipher, HttpClient, the keyboard
// views): plain http on 127.0.0.1, form POSTs with SM4-ECB fields and an md5 signature, replies
// {resultCode, resultMsg} with the inner JSON encrypted by the device's session key.
package com.allevex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppServer {
    /** appEnv's appSecret, which the app signs with. */
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final String SERVLET_PATH = "/mTripleGateEx/RequestServlet";
    public static final String RECHARGE_PATH = "/mTripleGateEx/recharge/newOrder";
    public static final String KEYBOARD_PATH = "/aes/getApiKEY";

    /** Outer resultCodes (resultMsg is then plain text). 60004 is what the app reads as "business key invalid". */
    public static final int NO_SESSION_KEY = 60004, BAD_SIGNATURE = 60002, UNKNOWN_SERVICE = 60001, SERVER_ERROR = 60099;

    /** requestid -> handler; files with more services put theirs here. */
    public final Map<String, Service> services = new ConcurrentHashMap<String, Service>();
    /** The requestid of every request answered, in order (the server's log). */
    public final List<String> answered = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());

    private final Store store = new Store();
    private final KeyboardKeys keyboard = new KeyboardKeys();
    private final KeyPair serverKey = Crypto.newRsaKeyPair();
    private final KeyPair certKey = CertServices.newKeyPair();
    private final Map<String, String> sessionKeys = new ConcurrentHashMap<String, String>();
    private HttpServer http;

    private AppServer() {
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with every service registered. */
    public static AppServer start(int port) throws IOException {
        final AppServer s = new AppServer();
        MobileAccountServices.register(s);
        BillServices.register(s);
        CardServices.register(s);
        CertServices.register(s);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.http.createContext(SERVLET_PATH, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                s.reply(ex, "application/json;charset=UTF-8", s.answer(readForm(ex)).toString());
            }
        });
        s.http.createContext(KEYBOARD_PATH, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                String out;
                try {
                    out = s.keyboard.issue(body).toString();
                } catch (Exception e) {
                    out = "{\"resultCode\":\"API9999\",\"resultMsg\":\"" + e + "\"}";
                }
                s.reply(ex, "application/json;charset=UTF-8", out);
            }
        });
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + SERVLET_PATH;
    }

    public String rechargeUrl() {
        return "http://127.0.0.1:" + port() + RECHARGE_PATH;
    }

    public String keyboardUrl() {
        return "http://127.0.0.1:" + port() + KEYBOARD_PATH;
    }

    /** The server RSA public key as RsaUtils.parsePublicKey takes it: Base64 of the X.509 form, one line. */
    public String publicKey() {
        return Crypto.publicKeyText(serverKey.getPublic());
    }

    /** The SM2 key the cloud-certificate services sign with. */
    KeyPair certKey() {
        return certKey;
    }

    /** Its public key for the certificate SDK stand-in's setting hke.orgPublicKey: Base64 of the X.509 form. */
    public String certPublicKey() {
        return Crypto.publicKeyText(certKey.getPublic());
    }

    public Store store() {
        return store;
    }

    public KeyboardKeys keyboard() {
        return keyboard;
    }

    /** The session key CreateKey gave the device, or null. */
    public String sessionKey(String meid) {
        return meid == null ? null : sessionKeys.get(meid);
    }

    /** For pages served by later work (e.g. the recharge page). */
    public HttpServer httpServer() {
        return http;
    }

    // ---- the protocol

    /**
     * The outer reply to one form: CreateKey is sent plain; every other request has all fields but
     * meid and sourceid SM4-encrypted with the device's session key, and must carry a good md5.
     */
    public JSONObject answer(Map<String, String> form) {
        try {
            if ("CreateKey".equals(form.get("requestid"))) return createKey(form);
            String meid = form.get("meid");
            String key = sessionKey(meid);
            if (key == null) return outer(NO_SESSION_KEY, "设备密钥未初始化，请重新初始化");
            Map<String, String> plain = new HashMap<String, String>();
            for (Map.Entry<String, String> e : form.entrySet()) {
                String k = e.getKey();
                String v = k.equalsIgnoreCase("meid") || k.equalsIgnoreCase("sourceid") ? e.getValue() : Crypto.sm4Decrypt(key, e.getValue());
                if (v == null) return outer(NO_SESSION_KEY, "报文解密失败，设备密钥无效");
                plain.put(k, v);
            }
            if (!signatureOk(plain)) return outer(BAD_SIGNATURE, "签名错误");
            String id = plain.get("requestid");
            Service service = id == null ? null : services.get(id);
            if (service == null) return outer(UNKNOWN_SERVICE, "不支持的业务：" + id);
            JSONObject inner = service.handle(new Request(this, id, meid, plain));
            answered.add(id);
            return outer(0, Crypto.sm4Encrypt(key, finish(inner, id).toString()));
        } catch (Exception e) {
            return outer(SERVER_ERROR, "服务器内部错误：" + e);
        }
    }

    /** KeyInitializer: abc = the app's public key encrypted with ours; answer abc = a 16-character key encrypted with the app's. */
    private JSONObject createKey(Map<String, String> form) throws Exception {
        if (!signatureOk(form)) return outer(BAD_SIGNATURE, "签名错误");
        String meid = form.get("meid");
        if (meid == null || meid.length() < 2) return outer(NO_SESSION_KEY, "设备标识无效");
        PublicKey appKey;
        try {
            appKey = Crypto.parsePublicKey(Crypto.rsaDecryptHex(form.get("abc"), serverKey.getPrivate()));
        } catch (Exception e) {
            return outer(NO_SESSION_KEY, "密钥交换失败");
        }
        String sessionKey = Crypto.randomText(16);
        JSONObject inner = Request.fields("abc", Crypto.rsaEncryptHex(sessionKey, appKey));
        sessionKeys.put(meid, sessionKey);
        return outer(0, finish(inner, "CreateKey").toString());
    }

    private static boolean signatureOk(Map<String, String> plain) {
        for (Map.Entry<String, String> e : plain.entrySet()) {
            if (e.getKey().equalsIgnoreCase("md5")) return e.getValue().equalsIgnoreCase(Crypto.sign(plain, APP_SECRET));
        }
        return false;
    }

    /** Adds responseid, time and the md5 over the inner values as the app's parseJsonToMap sees them. */
    private static JSONObject finish(JSONObject inner, String requestid) throws Exception {
        inner.put("responseid", requestid);
        inner.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        Map<String, String> values = new HashMap<String, String>();
        for (Iterator<String> it = inner.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = inner.opt(k);
            values.put(k, v == null || v == JSONObject.NULL ? "" : v.toString());
        }
        inner.put("md5", Crypto.sign(values, APP_SECRET));
        return inner;
    }

    private static JSONObject outer(int resultCode, String resultMsg) {
        JSONObject o = new JSONObject();
        try {
            o.put("resultCode", resultCode);
            o.put("resultMsg", resultMsg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    // ---- http

    /** The URL-decoded fields of a form POST (HttpClient.buildQueryString). */
    public static Map<String, String> readForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void reply(HttpExchange ex, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Runs the stand-in on its own: port from the first argument or -Dstub.port (default 8080). */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "8080"));
        AppServer s = start(port);
        System.out.println("base URL:     " + s.baseUrl());
        System.out.println("recharge URL: " + s.rechargeUrl());
        System.out.println("keyboard URL: " + s.keyboardUrl());
        System.out.println("public key:   " + s.publicKey());
        System.out.println("cert org key: " + s.certPublicKey());
    }
}
