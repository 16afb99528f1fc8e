/*
 * Opens an HTTPS GET through an SSLContext for the "GMTLS" protocol, taken from the provider in
 * Constants.smProvider, and logs the negotiated cipher suite and the response body. initSslContext
 * must run before any connection, because startGmtlsWithConnection reads the sslContext field.
 * startGmtlsWithExecutor queues the same call on one background thread and only prints its
 * failures.
 */
package com.allevex.encommunication;

import android.util.Log;

import com.allevex.busimobile.Constants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import timber.log.Timber;

/**
 * 连接国密HTTP确认有效服务：https://gmssl.lorvatix.com.cn/
 *
 */

public class CFCAHttpUtils
{
    /**
     * A single worker thread, so queued connection attempts run one at a time in the order they
     * were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Null until initSslContext has run.
     */
    private SSLContext               sslContext;
    private X509TrustManager         x509TrustManager;


    /**
     * to test ssl connection
     */
    public String       currentUrl = "https://gmssl.lorvatix.com.cn/";


    /**
     * to test ssl connection
     */
    public void startGmtlsWithExecutor(String url) {

        // The call runs off the caller's thread, and the caller gets no result back; any exception
        // is printed and then dropped.
        executor.execute(new Runnable()
        {
            public void run() {
                try {
                    startGmtlsWithConnection(url);

                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        });
    }

    /**
     * 真正测试SSL连接
     */
    public void startGmtlsWithConnection(String url) throws Exception {


                // If initSslContext was never called this is null, and getSocketFactory below
                // throws a NullPointerException.
                SSLContext context = this.sslContext;

                URL realUrl = new URL(url);

                HttpsURLConnection connection = (HttpsURLConnection) realUrl.openConnection();

                //--
                try {

                    connection.setRequestMethod("GET");

                    // Makes this connection use the GMTLS context instead of the platform's
                    // default socket factory.
                    connection.setSSLSocketFactory(context.getSocketFactory());

                    connection.setDoInput(true);

                    connection.connect();

                    // The cipher suite is only available once connect has completed the handshake.
                    String cipherSuite = connection.getCipherSuite();
                    Timber.d("CipherSuite: %s", cipherSuite);

                    // The body is always decoded as UTF-8 whatever charset the server reports;
                    // try-with-resources closes the reader before the finally block disconnects.
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8")))
                    {
                        StringBuilder builder = new StringBuilder();

                        String temp;
                        while ((temp = reader.readLine()) != null) {
                            // readLine strips line ends, so one '\n' is added back after each
                            // line.
                            builder.append(temp).append('\n');
                        }

                        Log.e("CFCASmProvider", "响应数据：" + builder.toString());

                        Timber.d(builder.toString());
                    }

                } finally {
                    // Runs even when connect or reading throws.
                    connection.disconnect();
                }

    }


    public void initSslContext() throws GeneralSecurityException {

        // Throws a GeneralSecurityException if the provider cannot supply the "GMTLS" protocol.
        sslContext = SSLContext.getInstance("GMTLS", Constants.smProvider);
        x509TrustManager = Https.defaultTrustManager();

        // Null key managers mean no client certificate is offered; a null SecureRandom leaves the
        // default source in use.
        sslContext.init(null, new TrustManager[] { x509TrustManager }, null);
    }

}
