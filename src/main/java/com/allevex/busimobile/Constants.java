/*
 * Shared helpers for security provider setup and stream I/O. Loading the class registers
 * smProvider with java.security.Security in its static block; init() is empty, so calling it only
 * forces that class loading. The class also offers quiet closing, reading a whole stream, and a
 * host name verifier that defers to the platform default.
 */
package com.allevex.busimobile;

import cn.com.lorvatix.mobile.provider.CFCASmProvider;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class Constants {
    public static final String TAG = "CFCASmProvider";
    public static final String DEFAULT_SM2_URL = "https://gmssl.lorvatix.com.cn/";
    public static final String DEFAULT_SM2_PASSWORD = "<SM2_PASSWORD>";
    public static final String DEFAULT_SCAP_PASSWORD = "<SCAP_PASSWORD>";
    public static final SimpleDateFormat STANDARD_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
            Locale.CHINA);
    public static final CFCASmProvider smProvider = new CFCASmProvider();

    static {
        // Runs once per class loader; addProvider appends the provider at lowest preference and
        // returns -1 without change if a provider with that name is already installed.
        Security.addProvider(smProvider);
    }

    public static void init() {

    }

    /**
     * Accepts null; an IOException thrown by close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            }
            catch (IOException ignore) {
            }
        }
    }

    /**
     * Holds the entire remaining stream in memory; the stream is left open for the caller to
     * close.
     */
    public static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Constants.copyStream(stream, outputStream);
        return outputStream.toByteArray();
    }

    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        int readCount;
        byte[] buffer = new byte[1024 * 4];
        // Copies in chunks of up to 4096 bytes until read returns -1 at end of stream; a
        // 10000-byte input could arrive as 4096, 4096 and 1808.
        while ((readCount = inputStream.read(buffer, 0, 1024 * 4)) > 0) {
            outputStream.write(buffer, 0, readCount);
        }

    }

    public static final HostnameVerifier noVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Delegates to HttpsURLConnection's default verifier, so host names are checked just
            // as they would be without it.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
    
}
