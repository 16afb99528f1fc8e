// Stand-in for the app's server, which can't be had: the ciphers and the signature, written from
// the app's own protocol code (RequestHelper, KeyInitializer, RsaUtils, Sm4Cipher, AesCipher).
package com.allevex.stub;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The app's ciphers, server side. */
public final class Crypto {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private Crypto() {
    }

    public static String randomText(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
        return sb.toString();
    }

    public static String randomDigits(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append((char) ('0' + RANDOM.nextInt(10)));
        return sb.toString();
    }

    // ---- RSA (RsaUtils: RSA/ECB/PKCS1Padding, X.509 public key as Base64 without line breaks, hex cipher text)

    public static KeyPair newRsaKeyPair() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String publicKeyText(PublicKey key) {
        return Base64.getEncoder().encodeToString(key.getEncoded());
    }

    public static PublicKey parsePublicKey(String base64) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(base64)));
    }

    /** RsaUtils.encryptWithPublicKey: one PKCS#1 block, upper-case hex. */
    public static String rsaEncryptHex(String text, PublicKey key) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, key);
        return hex(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Undoes RsaUtils.encryptLong: hex of 256-byte blocks (one block when the text was short). */
    public static String rsaDecryptHex(String hex, PrivateKey key) throws Exception {
        byte[] data = unhex(hex);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < data.length; off += 256) {
            out.write(c.doFinal(data, off, Math.min(256, data.length - off)));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---- SM4-ECB, PKCS#7, Base64 without line breaks (Sm4Cipher with a 16-character text key)

    public static String sm4Encrypt(String key, String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        int pad = 16 - data.length % 16;
        byte[] in = new byte[data.length + pad];
        System.arraycopy(data, 0, in, 0, data.length);
        for (int i = data.length; i < in.length; i++) in[i] = (byte) pad;
        return Base64.getEncoder().encodeToString(sm4(key, true, in));
    }

    /** Returns null when the text can't be decrypted with this key; "" stays "". */
    public static String sm4Decrypt(String key, String base64) {
        if (base64 == null || base64.isEmpty()) return "";
        try {
            byte[] out = sm4(key, false, Base64.getMimeDecoder().decode(base64));
            int pad = out.length == 0 ? 0 : out[out.length - 1] & 0xff;
            if (out.length == 0 || pad < 1 || pad > 16) return null;
            for (int i = out.length - pad; i < out.length; i++) if ((out[i] & 0xff) != pad) return null;
            return new String(out, 0, out.length - pad, StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] sm4(String key, boolean encrypt, byte[] in) {
        if (in.length % 16 != 0) throw new IllegalArgumentException("not a whole number of blocks");
        SM4Engine e = new SM4Engine();
        e.init(encrypt, new KeyParameter(key.getBytes(StandardCharsets.UTF_8)));
        byte[] out = new byte[in.length];
        for (int off = 0; off < in.length; off += 16) e.processBlock(in, off, out, off);
        return out;
    }

    // ---- AES/CBC/PKCS5Padding with key = IV = the 16 key bytes (AesCipher, the keyboards)

    public static String aesEncrypt(String key, String text) {
        try {
            return Base64.getEncoder().encodeToString(aes(key, Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns null when the text can't be decrypted with this key. */
    public static String aesDecrypt(String key, String base64) {
        try {
            return new String(aes(key, Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher aes(String key, int mode) throws Exception {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        return c;
    }

    // ---- signature (RequestHelper.signParams)

    /** Non-blank values sorted by key, md5 left out, then the app secret; MD5 as upper-case hex. */
    public static String sign(Map<String, String> params, String appSecret) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            String v = e.getValue();
            if (v != null && v.trim().length() > 0 && !e.getKey().equalsIgnoreCase("md5")) sb.append(v);
        }
        return md5(sb.append(appSecret).toString());
    }

    public static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b & 0xff));
        return sb.toString();
    }

    public static byte[] unhex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return out;
    }
}
