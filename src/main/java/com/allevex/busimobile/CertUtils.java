/*
 * Static helpers for certificates, HTTP responses and random strings. getX509Certificate parses an
 * X.509 certificate from the app's assets and logs its main fields, and getCertBase64 turns a
 * certificate's encoded bytes into single-line Base64. getResponseBody reads an OkHttp response
 * body as text. getRandomBase64String builds on getRandomString, taking SecureRandom characters
 * from a lowercase-alphanumeric alphabet and Base64-encoding the result.
 */
package com.allevex.busimobile;

import android.content.Context;
import android.util.Base64;

import com.raldetec.asch.universalkit.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Objects;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class CertUtils {
    /**
     * 获取证书Base64编码字符串
     *
     * @param x509Cert X509证书
     * @return 证书Base64编码字符串
     */
    public static String getCertBase64(X509Certificate x509Cert) {
        // An encoding error is swallowed and the initial value is returned and logged.
        String certStr = "";
        try {
            certStr = Base64.encodeToString(x509Cert.getEncoded(), Base64.NO_WRAP);
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }

        Logger.e("证书Base64="+certStr);
        return certStr;
    }

    /**
     * Any failure, whether a missing asset or a parse error, is logged and yields null, so callers
     * must check the result.
     */
    public static X509Certificate getX509Certificate(Context context, String fileName) {
        X509Certificate x509Cert = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream inStrem = context.getAssets().open(fileName);//放置证书的地方
            x509Cert = (X509Certificate) cf.generateCertificate(inStrem);
            inStrem.close();

            Logger.e("[SerialNumber]", "序列号:" + x509Cert.getSerialNumber());
            Logger.e("[IssuerDN]", "发布方标识名:" + x509Cert.getIssuerDN());
            Logger.e("[SubjectDN]", "主题标识:" + x509Cert.getSubjectDN());
            Logger.e("[SigAlgOID]", "证书算法OID字符串:" + x509Cert.getSigAlgOID());
            Logger.e("[NotAfter]", "证书有效期:" + x509Cert.getNotAfter());
            Logger.e("[SigAlgName]", "签名算法:" + x509Cert.getSigAlgName());
            Logger.e("[Version]", "版本号:" + x509Cert.getVersion());
            Logger.e("[PublicKey]", "公钥:" + x509Cert.getPublicKey());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Exception", "读证书异常：" + e.toString());
        }

        return x509Cert;
    }

    /**
     * A null response gives null; a null body makes requireNonNull throw. string() reads the whole
     * body, which OkHttp allows only once per response.
     */
    public static String getResponseBody(Response response) throws IOException {
        if (response == null) return null;
        int code = response.code();
        String message = response.message();
        ResponseBody body = response.body();
        return Objects.requireNonNull(body).string();
    }

    /**
     * Each character is drawn uniformly from the 36-character alphabet; a length of 0 gives an
     * empty string.
     */
    public static String getRandomString(int length) {
        final String str = "abcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(str.length());
            char charAt = str.charAt(number);
            sb.append(charAt);
        }
        return sb.toString();
    }

    /**
     * The random characters are ASCII, so each becomes one UTF-8 byte and the output has
     * 4*ceil(n/3) characters. Example: length 16 gives 16 bytes, encoded as 24 characters.
     */
    public static String getRandomBase64String(int length) {
        String randomStr = getRandomString(length);
        String encryptStr = Base64.encodeToString(randomStr.getBytes(StandardCharsets.UTF_8),Base64.NO_WRAP);

        Logger.e("密码控件Base64随机数已生成");
        return encryptStr;
    }
}
