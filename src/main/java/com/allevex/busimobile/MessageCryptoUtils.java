/*
 * Thin static wrappers over a MessageCrypto session, each passing the server certificate as its
 * DER encoding in single-line Base64. generateServerRandomRequest builds a request whose server
 * response is then fed to exchangeKey. encryptMessage and decryptMessage handle traffic once that
 * exchange has run. Every method returns null (or false) when messageCrypto is null or the
 * certificate cannot be encoded. A CodeException raised by the library is not caught here and
 * reaches the caller.
 */
package com.allevex.busimobile;

import android.util.Base64;

import com.cfca.mobile.messagecrypto.CodeException;
import com.cfca.mobile.messagecrypto.MessageCrypto;
import com.raldetec.asch.universalkit.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * MessageCrypto工具类
 */
public class MessageCryptoUtils {

    public static final String ClassName = "CFCA";

    /**
     * 获取随机数请求
     * @param messageCrypto：MessageCrypto对象
     * @param certificate：服务器证书
     * @return
     * @throws CodeException
     */
    public static String generateServerRandomRequest(MessageCrypto messageCrypto, X509Certificate certificate) throws CodeException{
        // Stays null when messageCrypto is null or certificate encoding fails; the caller must
        // check for null.
        String msg = null;
        if (messageCrypto != null) {
            try {
                // NO_WRAP keeps the Base64 certificate on one line with no line breaks, in the
                // same form the other three methods pass.
                msg = messageCrypto.generateServerRandomRequest(Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP));
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }
            // Logging happens only inside the non-null branch. After an encoding failure it logs
            // "randomRequest: null".
            Logger.e("randomRequest: " + msg);
        }
        return msg;
    }

    /**
     * 协商密钥
     * @param messageCrypto：MessageCrypto对象
     * @param certificate：服务器证书
     * @param response：服务器随机数响应
     * @return
     * @throws CodeException
     */
    public static boolean exchangeKey(MessageCrypto messageCrypto, X509Certificate certificate, String response) throws CodeException {
        if (messageCrypto != null) {
            try {
                // Returns the library's own result directly. False also comes back when
                // messageCrypto is null or the certificate cannot be encoded, so a false result
                // does not say which of these happened.
                return messageCrypto.exchangeKey(response, Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP));
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 密钥协商成功后，加密请求报文（交易报文）
     * @param messageCrypto：MessageCrypto对象
     * @param certificate：服务器证书
     * @param plainText：待加密的（普通）请求报文
     * @return
     * @throws CodeException
     */
    public static String encryptMessage(MessageCrypto messageCrypto, X509Certificate certificate, String plainText) throws CodeException {
        if (messageCrypto != null) {
            try {
                // The plaintext is encoded as UTF-8 bytes before encryption; an
                // UnsupportedEncodingException is caught in the same block as a certificate
                // encoding failure.
                byte[] cipher = messageCrypto.encryptMessage(plainText.getBytes("UTF-8"), Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP));
                // The raw cipher bytes become single-line Base64, so the returned request is plain
                // text.
                String encryptRequest = Base64.encodeToString(cipher, Base64.NO_WRAP);
                return encryptRequest;
            } catch (UnsupportedEncodingException | CertificateEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 用MessageCrypto对象解密密文响应
     * @param messageCrypto：MessageCrypto对象
     * @param certificate：服务器证书
     * @param cipherText：待解密的密文响应
     * @return String：解密后的文本
     * @throws CodeException
     */
    public static String decryptMessage(MessageCrypto messageCrypto, X509Certificate certificate, String cipherText) throws CodeException {
        if (messageCrypto != null) {
            try {
                // The ciphertext string goes to the library unchanged; no Base64 decoding is done
                // here.
                byte[] plainText = messageCrypto.decryptMessage(cipherText, Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP));
                // The decrypted bytes are turned into a String with the platform's default
                // charset, not with the UTF-8 that encryptMessage uses.
                String plainResponse = new String(plainText);
                return plainResponse;
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


}
