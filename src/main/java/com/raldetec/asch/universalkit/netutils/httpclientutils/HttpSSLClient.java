/*
 * Builds an Apache HttpClient whose HTTPS connections trust the certificates in a BKS keystore
 * read from the app's raw resources, with HTTP registered on port 80 and HTTPS on 443. The static
 * context must be set through setContext before the connection manager is created, because the SSL
 * factory reads it at that point. The constructor taking a ClientConnectionManager uses that
 * manager instead of this override.
 */
package com.raldetec.asch.universalkit.netutils.httpclientutils;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

public class HttpSSLClient extends DefaultHttpClient{
		//上下文
		private static Context context;
		//设置上下文
		public static void setContext(Context context){
		    // The field is static, so one call serves every instance, and the latest call replaces
		    // any earlier context.
		    HttpSSLClient.context = context;
		}

		public HttpSSLClient(HttpParams params) {
		    super(params);
		}

		public HttpSSLClient(ClientConnectionManager conman, HttpParams params) {
		    super(conman, params);
		}

		@Override
		protected ClientConnectionManager createClientConnectionManager() {
		    SchemeRegistry registry = new SchemeRegistry();
		    //默认HTTP连接的端口号为80 HTTPS连接的端口号为443
		    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		    // Building this factory loads the keystore, so any keystore failure surfaces here as
		    // an AssertionError while the manager is being created.
		    registry.register(new Scheme("https", customSSLSocketFactory(), 443));
		    // SingleClientConnManager keeps only one connection open at a time for this client.
		    return new SingleClientConnManager(getParams(), registry);
		}

		/**
		 * 自定义的SSL工厂
		 * @return SSLSocketFactory
		 */
		private SSLSocketFactory customSSLSocketFactory() {
		    KeyStore keyStore;
		    SSLSocketFactory sslSocketFactory = null;
		    try {
		        // BKS is the Bouncy Castle keystore format that Android supports.
		        keyStore = KeyStore.getInstance("BKS");
		        InputStream instr = context.getResources()
		                .openRawResource(0);
		        try {
		            // A bad format or wrong password becomes an AssertionError, but the finally
		            // block closes the stream first.
		            keyStore.load(instr, "keystore密码".toCharArray());
		        } catch (Exception e) {
		            throw new AssertionError(e);
		        } finally {
		            instr.close();
		        }
		        // The loaded keystore acts as the trust store, and strict hostname checking
		        // requires the server's host name to match its certificate.
		        sslSocketFactory = new SSLSocketFactory(keyStore);
		        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
		        return sslSocketFactory;
		    } catch (KeyStoreException e) {
		        throw new AssertionError(e);
		    }catch (Exception e) {
		        throw new AssertionError(e);
		    }
		}
}
