package com.allevex.encommunication;

import cn.com.lorvatix.mobile.provider.CFCASm2Pfx;
import cn.com.lorvatix.mobile.provider.CFCASmProvider;

import com.allevex.busimobile.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import timber.log.Timber;

public final class Https {

    /**
     * 从SM2 pfx输入流构建一个keymanager
     */
    public static X509KeyManager keyManagerForSm2Pfx(InputStream keyInputStream,
                                                     char[] keyPassword)
            throws GeneralSecurityException {
        try {
            KeyStore keyStore = KeyStore.getInstance("CFCASm2Pfx",
                    Constants.smProvider);
            keyStore.load(keyInputStream, keyPassword);
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509",
                    Constants.smProvider);
            keyManagerFactory.init(keyStore, keyPassword);
            KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
            if (keyManagers.length != 1 || !(keyManagers[0] instanceof X509KeyManager)) {
                throw new IllegalStateException(
                        "Unexpected default key managers:" + Arrays.toString(keyManagers));
            }
            return (X509KeyManager) keyManagers[0];
        } catch (IOException e) {
            throw new KeyStoreException(e);
        }

    }

    /**
     * 用签名证书和加密证书构建一个keymanager
     */
    public static X509KeyManager keyManagerForSm2Pfx(CFCASm2Pfx cfcaPfxSign, char[] signPassword,
                                                    CFCASm2Pfx cfcaPfxEnc, char[] encPassword)
            throws GeneralSecurityException {
        try {
            char[] password = "password".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("CFCASmKs",
                    Constants.smProvider);
            keyStore.load(null, password);

            // 加密证书的别名是签名证书别名加上SM2加密后缀
            String encAlias = "0" + CFCASmProvider.getSm2EncSuffix();

            X509Certificate signCert = cfcaPfxSign.getCertificate();
            keyStore.setCertificateEntry("0", signCert);
            Key signKey = cfcaPfxSign.getKey(signPassword);
            keyStore.setKeyEntry("0", signKey,
                    password,
                    new Certificate[] {signCert});

            X509Certificate encCert = cfcaPfxEnc.getCertificate();
            keyStore.setCertificateEntry(encAlias, encCert);
            Key enckey = cfcaPfxEnc.getKey(encPassword);
            keyStore.setKeyEntry(encAlias, enckey, password, new Certificate[] {encCert});

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509",
                    Constants.smProvider);
            keyManagerFactory.init(keyStore, password);
            KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
            if (keyManagers.length != 1 || !(keyManagers[0] instanceof X509KeyManager)) {
                throw new IllegalStateException(
                        "Unexpected default key managers:" + Arrays.toString(keyManagers));
            }
            return (X509KeyManager) keyManagers[0];
        } catch (IOException e) {
            throw new KeyStoreException(e);
        }

    }

    /**
     * 构建一个默认的X509TrustManager
     */
    public static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
        TrustManagerFactory keyManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init((KeyStore) null);
        TrustManager[] managerArray = keyManagerFactory.getTrustManagers();
        if (managerArray.length != 1 || !(managerArray[0] instanceof X509TrustManager)) {
            throw new IllegalStateException(
                    "Unexpected default trust managers:" + Arrays.toString(managerArray));
        }
        return (X509TrustManager) managerArray[0];
    }

    /**
     * 从输入流中构建一个X509TrustManager
     */
    public static X509TrustManager trustManagerForCertificates(InputStream in)
            throws GeneralSecurityException {
        CertificateFactory factory = CertificateFactory.getInstance("X509",
                Constants.smProvider);
        Collection<? extends Certificate> certificates = factory.generateCertificates(in);
        if (certificates.isEmpty()) {
            throw new IllegalArgumentException("expected non-empty set of trusted certificates");
        }
        char[] password = "password".toCharArray();
        KeyStore keyStore = newEmptyKeyStore(password);
        int index = 0;
        for (Certificate certificate : certificates) {
            Timber.d("Certificate: %s", certificate);
            keyStore.setCertificateEntry(Integer.toString(index++), certificate);
        }
        TrustManagerFactory keyManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore);
        TrustManager[] trustManagers = keyManagerFactory.getTrustManagers();
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException(
                    "Unexpected default trust managers:" + Arrays.toString(trustManagers));
        }
        return (X509TrustManager) trustManagers[0];
    }

    private static KeyStore newEmptyKeyStore(char[] password) throws GeneralSecurityException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            InputStream in = null; // By convention, 'null' creates an empty key store.
            keyStore.load(in, password);
            return keyStore;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * 构建一个包含CFCA根证书的输入流
     */
    public static InputStream trustedRsaCertificatesInputStream() {
        return utf8Stream(""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + "", ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + "");
    }

    /**
     * 构建一个包含CFCA国密根证书的输入流
     */
    public static InputStream trustedCertificatesInputStream() {
        return utf8Stream(""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + "", ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + "", ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + "", ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + ""
                + "");
    }

    /**
     * 将字符串数组包装成输入流
     */
    public static InputStream utf8Stream(String... array) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (String in : array) {
                out.write(in.getBytes("UTF-8"));
            }
            return new ByteArrayInputStream(out.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException("Utf8 stream error", e);
        }
    }

    static final class Certificates {

        /**
         * 中金增强型电子认证服务中心根证书
         */
        static final String CFCA_EV_ROOT = (""
                + "-----BEGIN CERTIFICATE-----\n"
                + "MIIFjTCCA3WgAwIBAgIEGErM1jANBgkqhkiG9w0BAQsFADBWMQswCQYDVQQGEwJD\n"
                + "TjEwMC4GA1UECgwnQ2hpbmEgRmluYW5jaWFsIENlcnRpZmljYXRpb24gQXV0aG9y\n"
                + "aXR5MRUwEwYDVQQDDAxDRkNBIEVWIFJPT1QwHhcNMTIwODA4MDMwNzAxWhcNMjkx\n"
                + "MjMxMDMwNzAxWjBWMQswCQYDVQQGEwJDTjEwMC4GA1UECgwnQ2hpbmEgRmluYW5j\n"
                + "aWFsIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MRUwEwYDVQQDDAxDRkNBIEVWIFJP\n"
                + "T1QwggIiMA0GCSqGSIb3DQEBAQUAA4ICDwAwggIKAoICAQDXXWvNED8fBVnVBU03\n"
                + "sQ7smCuOFR36k0sXgiFxEFLXUWRwFsJVaU2OFW2fvwwbwuCjZ9YMrM8irq93VCpL\n"
                + "TIpTUnrD7i7es3ElweldPe6hL6P3KjzJIx1qqx2hp/Hz7KDVRM8Vz3IvHWOX6Jn5\n"
                + "/ZOkVIBMUtRSqy5J35DNuF++P96hyk0g1CXohClTt7GIH//62pCfCqktQT+x8Rgp\n"
                + "7hZZLDRJGqgG16iI0gNyejLi6mhNbiyWZXvKWfry4t3uMCz7zEasxGPrb382KzRz\n"
                + "EpR/38wmnvFyXVBlWY9ps4deMm/DGIq1lY+wejfeWkU7xzbh72fROdOXW3NiGUgt\n"
                + "hxwG+3SYIElz8AXSG7Ggo7cbcNOIabla1jj0Ytwli3i/+Oh+uFzJlU9fpy25IGvP\n"
                + "a931DfSCt/SyZi4QKPaXWnuWFo8BGS1sbn85WAZkgwGDg8NNkt0yxoekN+kWzqot\n"
                + "aK8KgWU6cMGbrU1tVMoqLUuFG7OA5nBFDWteNfB/O7ic5ARwiRIlk9oKmSJgamNg\n"
                + "TnYGmE69g60dWIolhdLHZR4tjsbftsbhf4oEIRUpdPA+nJCdDC7xij5aqgwJHsfV\n"
                + "PKPtl8MeNPo4+QgO48BdK4PRVmrJtqhUUy54Mmc9gn900PvhtgVguXDbjgv5E1hv\n"
                + "cWAQUhC5wUEJ73IfZzF4/5YFjQIDAQABo2MwYTAfBgNVHSMEGDAWgBTj/i39KNAL\n"
                + "tbq2osS/BqoFjJP7LzAPBgNVHRMBAf8EBTADAQH/MA4GA1UdDwEB/wQEAwIBBjAd\n"
                + "BgNVHQ4EFgQU4/4t/SjQC7W6tqLEvwaqBYyT+y8wDQYJKoZIhvcNAQELBQADggIB\n"
                + "ACXGumvrh8vegjmWPfBEp2uEcwPenStPuiB/vHiyz5ewG5zz13ku9Ui20vsXiObT\n"
                + "ej/tUxPQ4i9qecsAIyjmHjdXNYmEwnZPNDatZ8POQQaIxffu2Bq41gt/UP+TqhdL\n"
                + "jOztUmCypAbqTuv0axn96/Ua4CUqmtzHQTb3yHQFhDmVOdYLO6Qn+gjYXB74BGBS\n"
                + "ESgoA//vU2YApUo0FmZ8/Qmkrp5nGm9BC2sGE5uPhnEFtC+NiWYzKXZUmhH4J/qy\n"
                + "P5Hgzg0b8zAarb8iXRvTvyUFTeGSGn+ZnzxEk8rUQElsgIfXBDrDMlI1Dlb4pd19\n"
                + "xIsNER9Tyx6yF7Zod1rg1MvIB671Oi6ON7fQAUtDKXeMOZePglr4UeWJoBjnaH9d\n"
                + "Ci77o0cOPaYjesYBx4/IXr9tgFa+iiS6M+qf4TIRnvHST4D2G0CvOJ4RUHlzEhLN\n"
                + "5mydLIhyPDCBBpEi6lmt2hkuIsKNuYyH4Ga8cyNfIWRjgEj1oDwYPZTISEEdQLpe\n"
                + "/v5WOaHIz16eGWRGENoXkbcFgKyLmZJ956LYBws2J+dIeWCKw9cTXPhyQN9Ky8+Z\n"
                + "AAoACxGV2lZFA4gKn2fQ1XmxqI1AbQ3CekD6819kR5LLU7m7Wc5P/dAVUwHY3+vZ\n"
                + "5nbv0CO7O6l5s9UCKc2Jo5YPSjXnTkLAdc0Hz+Ys63su\n"
                + "-----END CERTIFICATE-----\n");

        /**
         * 中金测试CA证书
         */
        static final String CFCA_TEST_CS_CA = (""
                + "-----BEGIN CERTIFICATE-----\n"
                + "MIIDkzCCAnugAwIBAgIKUhN+zB19hbc65jANBgkqhkiG9w0BAQUFADBZMQswCQYD\n"
                + "VQQGEwJDTjEwMC4GA1UEChMnQ2hpbmEgRmluYW5jaWFsIENlcnRpZmljYXRpb24g\n"
                + "QXV0aG9yaXR5MRgwFgYDVQQDEw9DRkNBIFRFU1QgQ1MgQ0EwHhcNMTIwODI5MDUw\n"
                + "MTI5WhcNMzIwODI5MDUwMTI5WjBZMQswCQYDVQQGEwJDTjEwMC4GA1UEChMnQ2hp\n"
                + "bmEgRmluYW5jaWFsIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MRgwFgYDVQQDEw9D\n"
                + "RkNBIFRFU1QgQ1MgQ0EwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDa\n"
                + "rMJGruH6rOBPFxUI7T1ybydSRRtOM1xvkVjQNX0qmYir8feE6Tb0ctgtKR7a20DI\n"
                + "YCj9kZ5ANBQqjRcj3Soq9XH3cirqhYHJ723OKyTpS0RPQ0N6vtVt3P5JQ+ztjWHd\n"
                + "qIbbTOQ6O024TGTiqi6uHgMuz9/OVur81X3a5YVkK7jFeZ9o8cTcvQxD853/1sgZ\n"
                + "QcmR9aUSw0RXH4XFLTrn7n4QSfWKiNotlD8Ag5gS1pH9ONUb6nGkMn3gh1xfJqjm\n"
                + "ONMSknPXTGiNpXtqvYi8oIvByVCbUDO59IwPP1r1SYyE3P8Nr7DdQRu0KQSdXLoG\n"
                + "iugSR3fn+toObVAQmplDAgMBAAGjXTBbMB8GA1UdIwQYMBaAFHTexY0KfRAaqmmD\n"
                + "W00hzoabzHE4MAwGA1UdEwQFMAMBAf8wCwYDVR0PBAQDAgEGMB0GA1UdDgQWBBR0\n"
                + "3sWNCn0QGqppg1tNIc6Gm8xxODANBgkqhkiG9w0BAQUFAAOCAQEAM0eTkM35D4hj\n"
                + "RlGC63wY0h++wVPUvOrObqAVBbzEEQ7ScBienmeY8Q6lWMUTXM9ALibZklpJPcJv\n"
                + "3ntht7LL6ztd4wdX7E9RzZCQnRvbL9A/BU3NxWdeSpCg/OyPod5oCKP+6Uc7kApi\n"
                + "F9OtYNWnt3l2Zp/NiedzEQD8H4qEWQLAq+0dFo5BkfVhb/jPcktndpfPOuH1IMhP\n"
                + "tVcvo6jpFHw4U/nP2Jv59osIE97KJz/SPt2JAYnZOlIDqWwp9/Afvt0/MDr8y0PK\n"
                + "Q9c6eqIzBx7a9LpUTUl5u1jS+xSDZ/KF2lXnjwaFp7jICLWEMlBstCoogi7KwH9A\n"
                + "LpJP7/dj9g==\n"
                + "-----END CERTIFICATE-----\n");

        /**
         * 中金测试CA证书(SM2)
         */
        static final String CFCA_TEST_CS_SM2_CA = (""
                + "-----BEGIN CERTIFICATE-----\n"
                + "MIICFDCCAbegAwIBAgIKPYozwkCO86Nd9TAMBggqgRzPVQGDdQUAMF0xCzAJBgNV\n"
                + "BAYTAkNOMTAwLgYDVQQKDCdDaGluYSBGaW5hbmNpYWwgQ2VydGlmaWNhdGlvbiBB\n"
                + "dXRob3JpdHkxHDAaBgNVBAMME0NGQ0EgVEVTVCBDUyBTTTIgQ0EwHhcNMTIwODI5\n"
                + "MDMyOTQ2WhcNMzIwODI5MDMyOTQ2WjBdMQswCQYDVQQGEwJDTjEwMC4GA1UECgwn\n"
                + "Q2hpbmEgRmluYW5jaWFsIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MRwwGgYDVQQD\n"
                + "DBNDRkNBIFRFU1QgQ1MgU00yIENBMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAE\n"
                + "tTjB3O4JueYFDDOtxH678HBZbEmrsgd3BDIdGf0BekyA26n9S0/pKPnjBh/zLouS\n"
                + "8+GB5EEnjbn4An24yo1Gv6NdMFswHwYDVR0jBBgwFoAUtdiQb1zw2DPSY71+ssON\n"
                + "xk8SemEwDAYDVR0TBAUwAwEB/zALBgNVHQ8EBAMCAQYwHQYDVR0OBBYEFLXYkG9c\n"
                + "8Ngz0mO9frLDjcZPEnphMAwGCCqBHM9VAYN1BQADSQAwRgIhAKwuuqoBS1bwDowW\n"
                + "a4IU//UsvudswJYSlltqrd/PQ9q+AiEAyTUAjFdaGI+8yPdr3A93UiA38wtGPf9e\n"
                + "6B6O/6abyWE=\n"
                + "-----END CERTIFICATE-----\n");

        /**
         * 中金测试SM2中间CA证书
         */
        static final String CFCA_TEST_SM2_OCA11 = (""
                + "-----BEGIN CERTIFICATE-----\n"
                + "MIICTzCCAfOgAwIBAgIKJFSZ4SRVDndYUTAMBggqgRzPVQGDdQUAMF0xCzAJBgNV\n"
                + "BAYTAkNOMTAwLgYDVQQKDCdDaGluYSBGaW5hbmNpYWwgQ2VydGlmaWNhdGlvbiBB\n"
                + "dXRob3JpdHkxHDAaBgNVBAMME0NGQ0EgVEVTVCBDUyBTTTIgQ0EwHhcNMTIwODI5\n"
                + "MDU0ODQ3WhcNMzIwODI0MDU0ODQ3WjBdMQswCQYDVQQGEwJDTjEwMC4GA1UECgwn\n"
                + "Q2hpbmEgRmluYW5jaWFsIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MRwwGgYDVQQD\n"
                + "DBNDRkNBIFRFU1QgU00yIE9DQTExMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAE\n"
                + "L1mx4wriQUojGsIkNL14kslv9nwiqsiVpELOZauzghrbccNlPYKNYKZOCvXwIIqU\n"
                + "9QY02d4weqKqo/JMcNsKEaOBmDCBlTAfBgNVHSMEGDAWgBS12JBvXPDYM9JjvX6y\n"
                + "w43GTxJ6YTAMBgNVHRMEBTADAQH/MDgGA1UdHwQxMC8wLaAroCmGJ2h0dHA6Ly8y\n"
                + "MTAuNzQuNDIuMy90ZXN0cmNhL1NNMi9jcmwxLmNybDALBgNVHQ8EBAMCAQYwHQYD\n"
                + "VR0OBBYEFL6mfk09fI+gVebBLwkuLCBDs0J/MAwGCCqBHM9VAYN1BQADSAAwRQIh\n"
                + "AKuk7s3eYCZDck5NWU0eNQmLhBN/1zmKs517qFrDrkJWAiAP4cVfLtdza/OkwU9P\n"
                + "PrIDl+E4aL3FypntFXHG3T+Keg==\n"
                + "-----END CERTIFICATE-----\n");

        /**
         * SM2中间CA证书
         */
        static final String CFCA_SM2_OCA21 = (""
                + "-----BEGIN CERTIFICATE-----\n"
                + "MIIDJzCCAsugAwIBAgIFEAAAADQwDAYIKoEcz1UBg3UFADBYMQswCQYDVQQGEwJD\n"
                + "TjEwMC4GA1UECgwnQ2hpbmEgRmluYW5jaWFsIENlcnRpZmljYXRpb24gQXV0aG9y\n"
                + "aXR5MRcwFQYDVQQDDA5DRkNBIENTIFNNMiBDQTAeFw0yMDEwMTYwNjAwMDBaFw0z\n"
                + "NTA3MDQxNTU5NTlaMFsxCzAJBgNVBAYTAkNOMTAwLgYDVQQKDCdDaGluYSBGaW5h\n"
                + "bmNpYWwgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkxGjAYBgNVBAMMEUNGQ0EgR1Qg\n"
                + "U00yIE9DQTIxMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEfaibBP1o0v170Qpg\n"
                + "u1aQkJUdYHLRwGMUrgRqFMKdo77NcRd0wgeMKJoGsbj1cMgbEwym1a3yVWxCFIdF\n"
                + "qsvqr6OCAXswggF3MDgGCCsGAQUFBwEBBCwwKjAoBggrBgEFBQcwAYYcaHR0cDov\n"
                + "L29jc3AuY2ZjYS5jb20uY24vb2NzcDAfBgNVHSMEGDAWgBTkjt3Uo+e2D+4dJ5bN\n"
                + "ddwlJXJp3TBEBgNVHSAEPTA7MDkGBFUdIAAwMTAvBggrBgEFBQcCARYjaHR0cDov\n"
                + "L3d3dy5jZmNhLmNvbS5jbi91cy91cy0xMS5odG0wDwYDVR0TAQH/BAUwAwEB/zCB\n"
                + "kwYDVR0fBIGLMIGIMFWgU6BRpE8wTTELMAkGA1UEBhMCQ04xEzARBgNVBAoMCkNG\n"
                + "Q0EgQ1MgQ0ExDDAKBgNVBAsMA0NSTDEMMAoGA1UECwwDU00yMQ0wCwYDVQQDDARj\n"
                + "cmwxMC+gLaArhilodHRwOi8vY3JsLmNmY2EuY29tLmNuL2NzcmNhL1NNMi9jcmwx\n"
                + "LmNybDAOBgNVHQ8BAf8EBAMCAQYwHQYDVR0OBBYEFHoMMruCEb6vwLoif+zs1mMo\n"
                + "tJZcMAwGCCqBHM9VAYN1BQADSAAwRQIhAPTivSJT0+KDyPLh5ERCezoIM0QL+3Cq\n"
                + "uK4gW1DCFdPZAiA6Z7MwdG23iWNC0r9IHCPjiapOTV1jX1UZK/2UkqgRiQ==\n"
                + "-----END CERTIFICATE-----\n");

        /**
         * 中金测试SM2中间CA证书
         */
        static final String CFCA_TEST_SM2_OCA1 = (""
                + "-----BEGIN CERTIFICATE-----\n"
                + "MIICTTCCAfKgAwIBAgIKZCTXgL0MKPOtBzAMBggqgRzPVQGDdQUAMF0xCzAJBgNV\n"
                + "BAYTAkNOMTAwLgYDVQQKDCdDaGluYSBGaW5hbmNpYWwgQ2VydGlmaWNhdGlvbiBB\n"
                + "dXRob3JpdHkxHDAaBgNVBAMME0NGQ0EgVEVTVCBDUyBTTTIgQ0EwHhcNMTIxMjI1\n"
                + "MTIyNTA2WhcNMzIwNzIzMTIyNTA2WjBcMQswCQYDVQQGEwJDTjEwMC4GA1UECgwn\n"
                + "Q2hpbmEgRmluYW5jaWFsIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MRswGQYDVQQD\n"
                + "DBJDRkNBIFRFU1QgU00yIE9DQTEwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAAQz\n"
                + "uFgJbedY55u6NToJElGWzPT+9UF1dxcopnerNO3fqRd4C1lDzz9LJZSfmMyNYaky\n"
                + "YC+6zh9G6/aPXW1Od/RFo4GYMIGVMB8GA1UdIwQYMBaAFLXYkG9c8Ngz0mO9frLD\n"
                + "jcZPEnphMAwGA1UdEwQFMAMBAf8wOAYDVR0fBDEwLzAtoCugKYYnaHR0cDovLzIx\n"
                + "MC43NC40Mi4zL3Rlc3RyY2EvU00yL2NybDEuY3JsMAsGA1UdDwQEAwIBBjAdBgNV\n"
                + "HQ4EFgQUa/4Y2o9COqa4bbMuiIM6NKLBMOEwDAYIKoEcz1UBg3UFAANHADBEAiAR\n"
                + "kDmkQ0Clio48994IUs63nA8k652O2C4+7EQs1SSbuAIgcwNUrHJyEYX8xT5BKl9T\n"
                + "lJOefzCNNJW5Z0f3Y/SjaG0=\n"
                + "-----END CERTIFICATE-----\n");

        /**
         * 第二层次的签名CA证书
         */
        static final String CFCA_SM2_OCA1 = (""
                + "-----BEGIN CERTIFICATE-----\n"
                + "MIICNTCCAdmgAwIBAgIFEAAAAAgwDAYIKoEcz1UBg3UFADBYMQswCQYDVQQGEwJD\n"
                + "TjEwMC4GA1UECgwnQ2hpbmEgRmluYW5jaWFsIENlcnRpZmljYXRpb24gQXV0aG9y\n"
                + "aXR5MRcwFQYDVQQDDA5DRkNBIENTIFNNMiBDQTAeFw0xMzAxMjQwODQ2NDBaFw0z\n"
                + "MzAxMTkwODQ2NDBaMCUxCzAJBgNVBAYTAkNOMRYwFAYDVQQKDA1DRkNBIFNNMiBP\n"
                + "Q0ExMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEfJqQoo0+JoyCRy0msS2Ym076\n"
                + "8nV1pSLuK9utS1ij38obWDymq0oMRRwUzDMEQI19Cajo3JUoGFxOvsA+YWu3XKOB\n"
                + "wDCBvTAfBgNVHSMEGDAWgBTkjt3Uo+e2D+4dJ5bNddwlJXJp3TAMBgNVHRMEBTAD\n"
                + "AQH/MGAGA1UdHwRZMFcwVaBToFGkTzBNMQswCQYDVQQGEwJDTjETMBEGA1UECgwK\n"
                + "Q0ZDQSBDUyBDQTEMMAoGA1UECwwDQ1JMMQwwCgYDVQQLDANTTTIxDTALBgNVBAMM\n"
                + "BGNybDEwCwYDVR0PBAQDAgEGMB0GA1UdDgQWBBRck1ggWiRzVhAbZFAQ7OmnygdB\n"
                + "ETAMBggqgRzPVQGDdQUAA0gAMEUCIBVscoZJhUy4eToK4C//LjvhjKK2qpBFac/h\n"
                + "Pr6yYTLzAiEAiyqrqsGUU5vGkDo5bEpmF1EbnY8xovsM9vCx98yBrVM=\n"
                + "-----END CERTIFICATE-----\n");

        /**
         * 签名CA证书 发证用
         */
        static final String CFCA_SM2_OCA11 = (""
                + "-----BEGIN CERTIFICATE-----\n"
                + "MIICbDCCAg+gAwIBAgIFEAAAAAcwDAYIKoEcz1UBg3UFADBYMQswCQYDVQQGEwJD\n"
                + "TjEwMC4GA1UECgwnQ2hpbmEgRmluYW5jaWFsIENlcnRpZmljYXRpb24gQXV0aG9y\n"
                + "aXR5MRcwFQYDVQQDDA5DRkNBIENTIFNNMiBDQTAeFw0xMjA4MzEwMzAyMTRaFw0z\n"
                + "MTA1MTUwMzAyMTRaMFsxCzAJBgNVBAYTAkNOMTAwLgYDVQQKDCdDaGluYSBGaW5h\n"
                + "bmNpYWwgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkxGjAYBgNVBAMMEUNGQ0EgQ1Mg\n"
                + "U00yIE9DQTExMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEpw5G3rTlXtErnIzZ\n"
                + "pT7uQJgjc+s1Y+yoe63tBP9p8/7EXlaymC4aZVCen2+MG+kgGN/xVcGIRAHpyeZv\n"
                + "LpAWa6OBwDCBvTAfBgNVHSMEGDAWgBTkjt3Uo+e2D+4dJ5bNddwlJXJp3TAMBgNV\n"
                + "HRMEBTADAQH/MGAGA1UdHwRZMFcwVaBToFGkTzBNMQswCQYDVQQGEwJDTjETMBEG\n"
                + "A1UECgwKQ0ZDQSBDUyBDQTEMMAoGA1UECwwDQ1JMMQwwCgYDVQQLDANTTTIxDTAL\n"
                + "BgNVBAMMBGNybDEwCwYDVR0PBAQDAgEGMB0GA1UdDgQWBBRCyiGJj6I6nUsUGD2k\n"
                + "zOhQiHDiETAMBggqgRzPVQGDdQUAA0kAMEYCIQC4JV+4pRCsVeocC6mlPl37JK8o\n"
                + "9vcOfdEH0jnKVJHZ0wIhAND4BNV18JxupYfQPWRiIgFyPiP/3PSFliaeWZ/p4y9q\n"
                + "-----END CERTIFICATE-----\n");

        /**
         * 签名CA证书 发证用
         */
        static final String CFCA_ACS_SM2_OCA31 = (""
                + "-----BEGIN CERTIFICATE-----\n"
                + "MIICpjCCAkqgAwIBAgIFEAAAABIwDAYIKoEcz1UBg3UFADBYMQswCQYDVQQGEwJD\n"
                + "TjEwMC4GA1UECgwnQ2hpbmEgRmluYW5jaWFsIENlcnRpZmljYXRpb24gQXV0aG9y\n"
                + "aXR5MRcwFQYDVQQDDA5DRkNBIENTIFNNMiBDQTAeFw0xNTA5MjcwMTU1MTFaFw0z\n"
                + "NTA3MDQwMTU1MTFaMFwxCzAJBgNVBAYTAkNOMTAwLgYDVQQKDCdDaGluYSBGaW5h\n"
                + "bmNpYWwgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkxGzAZBgNVBAMMEkNGQ0EgQUNT\n"
                + "IFNNMiBPQ0EzMTBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABCcSwBTmaKLmtQAw\n"
                + "ObvZD+SklpbAPTfxs1qNJCS9X3Fm6UsdXpuaWH+5GXI1y60fLRxI2bncwhROqoxX\n"
                + "RNx84TGjgfowgfcwHwYDVR0jBBgwFoAU5I7d1KPntg/uHSeWzXXcJSVyad0wDwYD\n"
                + "VR0TAQH/BAUwAwEB/zCBkwYDVR0fBIGLMIGIMFWgU6BRpE8wTTELMAkGA1UEBhMC\n"
                + "Q04xEzARBgNVBAoMCkNGQ0EgQ1MgQ0ExDDAKBgNVBAsMA0NSTDEMMAoGA1UECwwD\n"
                + "U00yMQ0wCwYDVQQDDARjcmwxMC+gLaArhilodHRwOi8vY3JsLmNmY2EuY29tLmNu\n"
                + "L2NzcmNhL1NNMi9jcmwxLmNybDAOBgNVHQ8BAf8EBAMCAQYwHQYDVR0OBBYEFAjY\n"
                + "0SbESH2c7KyY6fF/YrmAzqlFMAwGCCqBHM9VAYN1BQADSAAwRQIhANrobDS529tG\n"
                + "CQn3BsgNr77fqBdx61d+UYYjkbHt8P87AiAPP7uJTXHJSH8/uey+IGqvRdEwxySA\n"
                + "92szUYtFBCnVtw==\n"
                + "-----END CERTIFICATE-----\n");

        /**
         * 签名CA证书 发证用
         */
        static final String CFCA_ACS_SM2_OCA33 = (""
                + "-----BEGIN CERTIFICATE-----\n"
                + "MIICpjCCAkqgAwIBAgIFEAAAACEwDAYIKoEcz1UBg3UFADBYMQswCQYDVQQGEwJD\n"
                + "TjEwMC4GA1UECgwnQ2hpbmEgRmluYW5jaWFsIENlcnRpZmljYXRpb24gQXV0aG9y\n"
                + "aXR5MRcwFQYDVQQDDA5DRkNBIENTIFNNMiBDQTAeFw0xNzA5MDQwNjA5NTBaFw0z\n"
                + "NTA3MDQwNjA5NTBaMFwxCzAJBgNVBAYTAkNOMTAwLgYDVQQKDCdDaGluYSBGaW5h\n"
                + "bmNpYWwgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkxGzAZBgNVBAMMEkNGQ0EgQUNT\n"
                + "IFNNMiBPQ0EzMzBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABPKsFb94jy++PGk3\n"
                + "E8pqrjIgchl4Xt19wzu81SQGxLSFXrHW2rwsd4qxCHMLwmRBsGuw3Yp6mVYfGFoA\n"
                + "N8BOakSjgfowgfcwHwYDVR0jBBgwFoAU5I7d1KPntg/uHSeWzXXcJSVyad0wDwYD\n"
                + "VR0TAQH/BAUwAwEB/zCBkwYDVR0fBIGLMIGIMFWgU6BRpE8wTTELMAkGA1UEBhMC\n"
                + "Q04xEzARBgNVBAoMCkNGQ0EgQ1MgQ0ExDDAKBgNVBAsMA0NSTDEMMAoGA1UECwwD\n"
                + "U00yMQ0wCwYDVQQDDARjcmwxMC+gLaArhilodHRwOi8vY3JsLmNmY2EuY29tLmNu\n"
                + "L2NzcmNhL1NNMi9jcmwxLmNybDAOBgNVHQ8BAf8EBAMCAQYwHQYDVR0OBBYEFBHQ\n"
                + "KCGe9HJZ/mQI6Z3bpGmEEnG8MAwGCCqBHM9VAYN1BQADSAAwRQIgF34Iz+NKqyZc\n"
                + "sAkqp0xRg8s9o264LqsPhNsliSqZnIkCIQDiCdM6jFxmwCWRL3tmqUTG3mPNVgJq\n"
                + "S2zGghB33R/kLg==\n"
                + "-----END CERTIFICATE-----\n");

        /**
         * CA 证书
         */
        static final String CFCA_ACS_SM2_CA = (""
                + "-----BEGIN CERTIFICATE-----\n"
                + "MIICAzCCAaegAwIBAgIEFy9CWTAMBggqgRzPVQGDdQUAMFgxCzAJBgNVBAYTAkNO\n"
                + "MTAwLgYDVQQKDCdDaGluYSBGaW5hbmNpYWwgQ2VydGlmaWNhdGlvbiBBdXRob3Jp\n"
                + "dHkxFzAVBgNVBAMMDkNGQ0EgQ1MgU00yIENBMB4XDTEyMDgzMTAyMDY1OVoXDTQy\n"
                + "MDgyNDAyMDY1OVowWDELMAkGA1UEBhMCQ04xMDAuBgNVBAoMJ0NoaW5hIEZpbmFu\n"
                + "Y2lhbCBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eTEXMBUGA1UEAwwOQ0ZDQSBDUyBT\n"
                + "TTIgQ0EwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAATuRh26wmtyKNMz+Pmneo3a\n"
                + "Sme+BCjRon8SvAxZBgLSuIxNUewq4kNujeb1I4A0yg7xNcjuOgXglAoQv+Tc+P0V\n"
                + "o10wWzAfBgNVHSMEGDAWgBTkjt3Uo+e2D+4dJ5bNddwlJXJp3TAMBgNVHRMEBTAD\n"
                + "AQH/MAsGA1UdDwQEAwIBBjAdBgNVHQ4EFgQU5I7d1KPntg/uHSeWzXXcJSVyad0w\n"
                + "DAYIKoEcz1UBg3UFAANIADBFAiBhP/rmIvles3RK1FfcmmEeS9RZdu+5lCzxF0nk\n"
                + "cof2QAIhAPVRpqOuceEQHsR77FBe/DgVPqF6lOyoZs0TzTDHrN8c\n"
                + "-----END CERTIFICATE-----\n");

        /**
         * 测试签名CA证书 发证用
         */
        static final String CFCA_TEST_SM2_OCA21 = (""
                + "-----BEGIN CERTIFICATE-----\n"
                + "MIICpTCCAkmgAwIBAgIKIQkiBwMtJZNdRDAMBggqgRzPVQGDdQUAMF0xCzAJBgNV\n"
                + "BAYTAkNOMTAwLgYDVQQKDCdDaGluYSBGaW5hbmNpYWwgQ2VydGlmaWNhdGlvbiBB\n"
                + "dXRob3JpdHkxHDAaBgNVBAMME0NGQ0EgVEVTVCBDUyBTTTIgQ0EwHhcNMjAwMzEz\n"
                + "MDgwMDAwWhcNMzUwNzA0MTU1OTU5WjArMQswCQYDVQQGEwJDTjEcMBoGA1UECgwT\n"
                + "Q0ZDQSBTTTIgVEVTVCBPQ0EyMTBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABHOH\n"
                + "42DHVjg4lUivgrtH+HoISL0qcjScGomXRh+baHWJUxWF2fdrSoZE4fNZ0xg658xq\n"
                + "7PF99R1aZSj7v5BvKCijggEfMIIBGzA5BggrBgEFBQcBAQQtMCswKQYIKwYBBQUH\n"
                + "MAGGHWh0dHA6Ly8yMTAuNzQuNDIuMTE6ODA4MC9vY3NwMB8GA1UdIwQYMBaAFLXY\n"
                + "kG9c8Ngz0mO9frLDjcZPEnphMA8GA1UdEwEB/wQFMAMBAf8wQwYDVR0gBDwwOjA4\n"
                + "BgRVHSAAMDAwLgYIKwYBBQUHAgEWImh0dHA6Ly93d3cuY2ZjYS5jb20uY24vdXMv\n"
                + "dXMtOS5odG0wOAYDVR0fBDEwLzAtoCugKYYnaHR0cDovLzIxMC43NC40Mi4zL3Rl\n"
                + "c3RyY2EvU00yL2NybDEuY3JsMA4GA1UdDwEB/wQEAwIBBjAdBgNVHQ4EFgQU4n62\n"
                + "ELuU6xXmrtEVCv/o16BXOZ0wDAYIKoEcz1UBg3UFAANIADBFAiBx3eLoGAyR1e1y\n"
                + "ZgUy3maZDg4OYxNf+Trpz4bhzepV+wIhAKVyrAa6no2QJ2/FEgbTKKIBAOktFTWT\n"
                + "kOwWEQ2KUtMH\n"
                + "-----END CERTIFICATE-----\n");

        /**
         * 测试CA 证书 sm2
         */
        static final String CFCA_TEST_ACS_SM2_CA = (""
                + "-----BEGIN CERTIFICATE-----\n"
                + "MIICIDCCAcWgAwIBAgIQXyVkKFQO51UIs61l1hfo6zAMBggqgRzPVQGDdQUAMF4x\n"
                + "CzAJBgNVBAYTAkNOMTAwLgYDVQQKDCdDaGluYSBGaW5hbmNpYWwgQ2VydGlmaWNh\n"
                + "dGlvbiBBdXRob3JpdHkxHTAbBgNVBAMMFENGQ0EgQUNTIFRFU1QgU00yIENBMB4X\n"
                + "DTE1MTAyMjAzMzU0N1oXDTQzMDMwODAzMzU0N1owXjELMAkGA1UEBhMCQ04xMDAu\n"
                + "BgNVBAoMJ0NoaW5hIEZpbmFuY2lhbCBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eTEd\n"
                + "MBsGA1UEAwwUQ0ZDQSBBQ1MgVEVTVCBTTTIgQ0EwWTATBgcqhkjOPQIBBggqgRzP\n"
                + "VQGCLQNCAASxupBbO763hKV2Q6GIOFDW9/8dXzsd/awyVTg845cqacgK6qkoJ1yB\n"
                + "FOEK2XC72WQjrs9PUeFrJ2DZY4FHOMSHo2MwYTAfBgNVHSMEGDAWgBTlrdf0xbvH\n"
                + "IbsUtO6bpnUV8pt5zDAPBgNVHRMBAf8EBTADAQH/MA4GA1UdDwEB/wQEAwIBBjAd\n"
                + "BgNVHQ4EFgQU5a3X9MW7xyG7FLTum6Z1FfKbecwwDAYIKoEcz1UBg3UFAANHADBE\n"
                + "AiAIHcabxJIagcqQZgoro2gmFfW+nI2lEmlflgn69Qn76gIgZJfGpfU2NhttuN1W\n"
                + "VH+s0IonwlTK7ymt/usCQJpWjU0=\n"
                + "-----END CERTIFICATE-----\n");

        /**
         * 测试签名CA证书 发证用
         */
        static final String CFCA_TEST_ACS_SM2_OCA31 = (""
                + "-----BEGIN CERTIFICATE-----\n"
                + "MIICXzCCAgOgAwIBAgIQIBUEoz6uP0g/ZcRSn55V9DAMBggqgRzPVQGDdQUAMF4x\n"
                + "CzAJBgNVBAYTAkNOMTAwLgYDVQQKDCdDaGluYSBGaW5hbmNpYWwgQ2VydGlmaWNh\n"
                + "dGlvbiBBdXRob3JpdHkxHTAbBgNVBAMMFENGQ0EgQUNTIFRFU1QgU00yIENBMB4X\n"
                + "DTE1MTAyMjA2MzI1MVoXDTM1MTAxNzA2MzI1MVowYTELMAkGA1UEBhMCQ04xMDAu\n"
                + "BgNVBAoMJ0NoaW5hIEZpbmFuY2lhbCBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eTEg\n"
                + "MB4GA1UEAwwXQ0ZDQSBBQ1MgVEVTVCBTTTIgT0NBMzEwWTATBgcqhkjOPQIBBggq\n"
                + "gRzPVQGCLQNCAAS+mYpgRFg7f3leU8nynU79WWsD2n+JbFzjw/QoLC7EzGC57sIM\n"
                + "oyIyesP9MAPqj8qkfj3h+u41pj5IoBEoU+NLo4GdMIGaMB8GA1UdIwQYMBaAFOWt\n"
                + "1/TFu8chuxS07pumdRXym3nMMA8GA1UdEwEB/wQFMAMBAf8wNwYDVR0fBDAwLjAs\n"
                + "oCqgKIYmaHR0cDovLzIxMC43NC40Mi4zL0FDU19DQS9TTTIvY3JsMS5jcmwwDgYD\n"
                + "VR0PAQH/BAQDAgEGMB0GA1UdDgQWBBQEx7z5WQFpPow0NiBiGDzevLW7DDAMBggq\n"
                + "gRzPVQGDdQUAA0gAMEUCIAFPuUW1nee7OvNcWP80AI4yocPpgN1IxrOUpUf1fNLh\n"
                + "AiEAkoweDM1pbh4xc1yzO6qbb72knVzRtN8XmvWHckDmBwc=\n"
                + "-----END CERTIFICATE-----\n");

        /**
         * 测试签名CA证书 发证用
         */
        static final String CFCA_TEST_ACS_SM2_OCA33 = (""
                + "-----BEGIN CERTIFICATE-----\n"
                + "MIICXjCCAgOgAwIBAgIQIBUE2e8lluKcyjnK+jg3qDAMBggqgRzPVQGDdQUAMF4x\n"
                + "CzAJBgNVBAYTAkNOMTAwLgYDVQQKDCdDaGluYSBGaW5hbmNpYWwgQ2VydGlmaWNh\n"
                + "dGlvbiBBdXRob3JpdHkxHTAbBgNVBAMMFENGQ0EgQUNTIFRFU1QgU00yIENBMB4X\n"
                + "DTE3MTAyNDA0Mjk1NVoXDTM3MTAxOTA0Mjk1NVowYTELMAkGA1UEBhMCQ04xMDAu\n"
                + "BgNVBAoMJ0NoaW5hIEZpbmFuY2lhbCBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eTEg\n"
                + "MB4GA1UEAwwXQ0ZDQSBBQ1MgVEVTVCBTTTIgT0NBMzMwWTATBgcqhkjOPQIBBggq\n"
                + "gRzPVQGCLQNCAARwpk5fN81AcD1HhLZghTcjgew5d12LfTbTdOG9bj/7BPhSL7l4\n"
                + "DWwwYWJ+H6xjXLRlVCrdvzhGyhm06y5+tIISo4GdMIGaMB8GA1UdIwQYMBaAFOWt\n"
                + "1/TFu8chuxS07pumdRXym3nMMA8GA1UdEwEB/wQFMAMBAf8wNwYDVR0fBDAwLjAs\n"
                + "oCqgKIYmaHR0cDovLzIxMC43NC40Mi4zL0FDU19DQS9TTTIvY3JsMS5jcmwwDgYD\n"
                + "VR0PAQH/BAQDAgEGMB0GA1UdDgQWBBQObS0zBI7wCm48/LZ8tTP1uhF7+DAMBggq\n"
                + "gRzPVQGDdQUAA0cAMEQCIHv5SI4cmJ/3pfmpSTgsKLg9rUuHwNtBbEY1Ml1vM9Fc\n"
                + "AiAtPNvgHkQih6a0cAb+isGs5iz+SHAflBIZ4XSTPzKSIQ==\n"
                + "-----END CERTIFICATE-----\n");
    }
}
