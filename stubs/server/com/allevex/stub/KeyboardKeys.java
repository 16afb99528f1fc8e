// Stand-in for the secure-keyboard key service (ApiConfig.apiUrl, getApiKEY), which can't be had,
// written from the app's keyboard code (SafeKeyboardView, KeyboardAdapter, PaymentPasswordActivity,
// KeyboardSafeAdapter): RSA-wrapped AES key, AES-encrypted key layout, and the decoding of the
// keyboard cipher text that the app server needs for the fields listed in decryptFieldName.
package com.allevex.stub;

import org.json.JSONObject;

import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class KeyboardKeys {
    /** How long a keyboard's key stays valid (sent as exp_time). */
    public static final long VALID_MILLIS = 30 * 60 * 1000L;

    private static final class Pad {
        String aesKey;
        /** Key codes; the code at index i is the key the keyboard shows as digit i. */
        List<String> codes;
        long expires;
    }

    private final Map<String, Pad> pads = new ConcurrentHashMap<String, Pad>();

    /**
     * Answers the body the keyboards post: devId immediately followed by their RSA public key
     * (Base64 X.509, which always starts "MII"; the devId is hex). A fresh key and layout per call.
     */
    JSONObject issue(String body) throws Exception {
        int split = body.indexOf("MII");
        if (split < 2) return error("请求数据无效");
        String devId = body.substring(0, split).trim();
        PublicKey clientKey;
        try {
            clientKey = Crypto.parsePublicKey(body.substring(split).trim());
        } catch (Exception e) {
            return error("公钥无效");
        }
        Pad pad = new Pad();
        pad.aesKey = Crypto.randomText(16);
        pad.codes = new ArrayList<String>();
        while (pad.codes.size() < 10) {
            String code = Crypto.randomText(4);
            if (!pad.codes.contains(code)) pad.codes.add(code);
        }
        pad.expires = System.currentTimeMillis() + VALID_MILLIS;
        pads.put(devId, pad);

        StringBuilder layout = new StringBuilder();
        for (String c : pad.codes) layout.append(layout.length() > 0 ? "|" : "").append(c);
        JSONObject data = new JSONObject();
        data.put("keyboard", Crypto.aesEncrypt(pad.aesKey, layout.toString()));
        data.put("aes_key", Crypto.rsaEncryptHex(pad.aesKey, clientKey));
        data.put("exp_time", Crypto.aesEncrypt(pad.aesKey,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pad.expires))));
        JSONObject reply = new JSONObject();
        reply.put("resultCode", "API8888");
        reply.put("resultMsg", "成功");
        reply.put("data", data);
        return reply;
    }

    private static JSONObject error(String message) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("resultCode", "API9999");
        reply.put("resultMsg", message);
        return reply;
    }

    /**
     * The characters typed on keyboard devId, from the cipher text the keyboard built (AES of the
     * pressed key codes, joined). Null when the keyboard is unknown or expired, or the text is not
     * made of its key codes.
     */
    public String decodePassword(String devId, String cipherText) {
        Pad pad = devId == null ? null : pads.get(devId);
        if (pad == null || System.currentTimeMillis() > pad.expires || cipherText == null || cipherText.trim().isEmpty()) return null;
        String plain = Crypto.aesDecrypt(pad.aesKey, cipherText);
        if (plain == null || plain.isEmpty()) return null;
        StringBuilder typed = new StringBuilder();
        while (plain.length() > 0) {
            int digit = -1;
            for (int i = 0; i < pad.codes.size() && digit < 0; i++) if (plain.startsWith(pad.codes.get(i))) digit = i;
            if (digit < 0) return null;
            typed.append(digit);
            plain = plain.substring(pad.codes.get(digit).length());
        }
        return typed.toString();
    }

    /** What keyboard devId would send for the typed digits (for tests that act as the app); null for an unknown keyboard. */
    public String encodePassword(String devId, String digits) {
        Pad pad = pads.get(devId);
        if (pad == null) return null;
        StringBuilder plain = new StringBuilder();
        for (char c : digits.toCharArray()) plain.append(pad.codes.get(c - '0'));
        return Crypto.aesEncrypt(pad.aesKey, plain.toString());
    }
}
