/*
 * Builds an Apache SSLSocketFactory that trusts exactly one X.509 certificate, read from an asset
 * file or, when no file name is given, from an embedded PEM string. getSocketFactory parses that
 * certificate and stores it under a single alias in an empty in-memory PKCS12 keystore. It then
 * passes the keystore as the trust store to this subclass's constructor. Failures are logged and
 * return null instead of throwing, so callers must check the result before using it.
 */
package com.raldetec.asch.universalkit.netutils.httpclientutils;

import android.content.Context;

import com.raldetec.asch.universalkit.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SocketFactory_CustomKeyStore extends SSLSocketFactory {
	
	/**
	 * The truststore holds the certificates that a server's chain must lead to; the super
	 * constructor may throw any of the declared checked exceptions.
	 */
	public SocketFactory_CustomKeyStore(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);
	}
 
	/**
	 * For example, "server.cer" opens that file from the assets folder, while null or "" falls
	 * back to the embedded certificate; the result is null if any step fails.
	 */
	public static SSLSocketFactory getSocketFactory(Context context,String cacertfile) {
		InputStream ins = null;
		SSLSocketFactory factory = null;
		Logger.e("SSL工厂开始运行："+cacertfile);
		try {
			// Null and empty names both take the embedded branch, so the asset manager is never
			// asked to open an empty path.
			if (cacertfile!=null && cacertfile.length()>0){
				Logger.e("SSL工厂证书文件："+cacertfile);
				ins = context.getAssets().open(cacertfile);
			}else {
				// In this branch the logged name is always null or empty.
				Logger.e("SSL工厂字符串来源："+cacertfile);
				// PEM text is ASCII, so its UTF-8 bytes are exactly the Base64 block with its
				// BEGIN and END lines, which CertificateFactory accepts.
				ins = new ByteArrayInputStream(GZT_CER_RFC.getBytes("UTF-8"));
			}
			CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");
			// generateCertificate reads only the first certificate in the stream, so a file
			// holding a whole chain contributes only its first entry.
			Certificate cer = cerFactory.generateCertificate(ins);
 
			// Asks the "BC" provider for the PKCS12 type; if that provider is not installed, the
			// exception is caught below and the method returns null.
			KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
			// Loading a null stream initialises an empty keystore; setCertificateEntry would throw
			// on a keystore that was never loaded.
			keyStore.load(null, null);
			// Using one fixed alias leaves exactly one trusted certificate in the store.
			keyStore.setCertificateEntry("trust", cer);

			factory = new SocketFactory_CustomKeyStore(keyStore);
		} catch (Exception e) {
			// A missing asset, a malformed certificate or an unavailable provider is only printed
			// and logged, which leaves factory null.
			e.printStackTrace();
			Logger.e("SSL工厂发生异常："+e.toString());
		} finally {
			// Closing in finally releases the stream on failure too; an error while closing is
			// printed but does not change the return value.
			try {
				if(ins != null) {
					ins.close();
					ins = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		// A null return is the only sign of failure that callers receive.
		return factory;
	}
	
	/**
	 * 未指定证书文件时使用的默认证书
	 */
	private static String GZT_CER_RFC=
				"-----BEGIN CERTIFICATE-----\n" +
		        "MIIGDDCCBPSgAwIBAgIQCXTkaPLuck2HiFbK33aOLjANBgkqhkiG9w0BAQsFADB+MQswCQYDVQQG\n" +
		        "EwJVUzEdMBsGA1UEChMUU3ltYW50ZWMgQ29ycG9yYXRpb24xHzAdBgNVBAsTFlN5bWFudGVjIFRy\n" +
		        "dXN0IE5ldHdvcmsxLzAtBgNVBAMTJlN5bWFudGVjIENsYXNzIDMgU2VjdXJlIFNlcnZlciBDQSAt\n" +
		        "IEc0MB4XDTE2MDgyMjAwMDAwMFoXDTE3MTAyMTIzNTk1OVowgYoxCzAJBgNVBAYTAkNOMRIwEAYD\n" +
		        "VQQIDAljaG9uZ3FpbmcxEjAQBgNVBAcMCWNob25ncWluZzEoMCYGA1UECgwfQ0hPTkdRSU5HIFBV\n" +
		        "QkxJQyBFLUNBUkQgQ28uLEx0ZDEQMA4GA1UECwwHSXQgZGVwdDEXMBUGA1UEAwwOd3d3LmNjYzY4\n" +
		        "MC5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCGDY1F4LNgXhNqPkTKtId2cGW0\n" +
		        "33Q6E3BGZ9XiXveYcbfyxQi3TQqr2msTdeaY47FY73kRb59aj9RbgC8PXgw+9xBB0qYxDM5j8oaD\n" +
		        "tIXzJeQ4AV8zJIXD+pM5e7aFVdPXOEhSopHPn91qHrVuDLAAj7m85S5GXW/nsbCV5e8tIj9402AP\n" +
		        "LReI9+pW9hGTkYPOa35fLqRMox34GncOQ2ORBFSxdsJEQQVfrhW3ZHnz1JXW6HTDIFI5y531I/Tz\n" +
		        "+9910JF1nJPGJk77jZx0B2Erg9M4+2IY9uxvcg16wgLwCVDb5tTNg4+sxVx0MA1NdtUWt+uxkQeK\n" +
		        "7/FoWwDJyL0TAgMBAAGjggJ3MIICczAlBgNVHREEHjAcgg53d3cuY2NjNjgwLmNvbYIKY2NjNjgw\n" +
		        "LmNvbTAJBgNVHRMEAjAAMA4GA1UdDwEB/wQEAwIFoDBhBgNVHSAEWjBYMFYGBmeBDAECAjBMMCMG\n" +
		        "CCsGAQUFBwIBFhdodHRwczovL2Quc3ltY2IuY29tL2NwczAlBggrBgEFBQcCAjAZDBdodHRwczov\n" +
		        "L2Quc3ltY2IuY29tL3JwYTArBgNVHR8EJDAiMCCgHqAchhpodHRwOi8vc3Muc3ltY2IuY29tL3Nz\n" +
		        "LmNybDAdBgNVHSUEFjAUBggrBgEFBQcDAQYIKwYBBQUHAwIwHwYDVR0jBBgwFoAUX2DPYZBV34RD\n" +
		        "FIpgKrL1evRDGO8wVwYIKwYBBQUHAQEESzBJMB8GCCsGAQUFBzABhhNodHRwOi8vc3Muc3ltY2Qu\n" +
		        "Y29tMCYGCCsGAQUFBzAChhpodHRwOi8vc3Muc3ltY2IuY29tL3NzLmNydDCCAQQGCisGAQQB1nkC\n" +
		        "BAIEgfUEgfIA8AB2AN3rHSt6DU+mIIuBrYFocH4ujp0B1VyIjT0RxM227L7MAAABVrAw0lwAAAQD\n" +
		        "AEcwRQIgTHE4BsxS4+mb6Q6tFgkIKOVFQbXrqzU9RmyQvBvIqPkCIQDipZqKKtbRHUFtxKW7HdKL\n" +
		        "SIc1v6en4hM070DSumLBXwB2AKS5CZC0GFgUh7sTosxncAo8NZgE+RvfuON3zQ7IDdwQAAABVrAw\n" +
		        "058AAAQDAEcwRQIhAPUx2aRafKQpseVBUz/fqAbNRuAJjJotxQWGrlGzRJWBAiAOexyDgKnETadg\n" +
		        "uCZ/9yIPXfXluMSpEk76VTexA6dlSzANBgkqhkiG9w0BAQsFAAOCAQEAcpXLEkRj2OVzKHCWlYVW\n" +
		        "yGNZc1wCDcYjZb7MGfxqsFd9rjV+OEVS0BNmBu29An7vbMQa5xSUxKSRtBTJlFovc/sVZwGU1inx\n" +
		        "0cAk7oZ/Lq9LwbwN/HGx/pz1OORIweYF+O83ZXBje6+L4hTEGqh2USQ9oJ0K85PB1+mFZud2Ce+Y\n" +
		        "8RcokrOm6n8jEk9XTLOiwo+ffmPWk1Q0JcvGke6S+s7KyLCTvIm6tuK/sr0uorHl62/tN8n4tmVq\n" +
		        "8AF303gTpaMcnsgz+gtysg3x+FzBOXBFMAjfzy0t08Z9uHMzxZuoHmmKkjlwCqRZ2MoxSKcM/DAC\n" +
		        "GpL9L9t5xB8sYWzIYg==\n" +
		        "-----END CERTIFICATE-----";
	
	/**
	 * A second embedded PEM certificate kept beside the default one; getSocketFactory reads only
	 * the default string.
	 */
	private static String CER_RFC_12306 =
					"-----BEGIN CERTIFICATE-----\n" +
        			"MIICsTCCAhqgAwIBAgIIODtw6bZEH1kwDQYJKoZIhvcNAQEFBQAwRzELMAkGA1UEBhMCQ04xKTAn\n" +
        			"BgNVBAoTIFNpbm9yYWlsIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MQ0wCwYDVQQDEwRTUkNBMB4X\n" +
        			"DTE0MDUyNjAxNDQzNloXDTE5MDUyNTAxNDQzNlowazELMAkGA1UEBhMCQ04xKTAnBgNVBAoTIFNp\n" +
        			"bm9yYWlsIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MRkwFwYDVQQLHhCUwY3vW6JiN2cNUqFOLV/D\n" +
        			"MRYwFAYDVQQDEw1reWZ3LjEyMzA2LmNuMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8Cxlz\n" +
        			"+V/4KkUk8YTxVxzii7xp2gZPWuuVBiwQ6iwL98it75WNGiYCUasDXy3O8wY+PtZFvgEKkpHqQ1U6\n" +
        			"uemiHStthUS1xTBsU/TuXF6AHc+oduP6zCGKcUnHRAksRb8BGSgzBA/X3B9CUKnYa9YA2EBIYccr\n" +
        			"zIh6aRAjDHbvYQIDAQABo4GBMH8wHwYDVR0jBBgwFoAUeV62d7fiUoND7cdRiExjhSwAQ1gwEQYJ\n" +
        			"YIZIAYb4QgEBBAQDAgbAMAsGA1UdDwQEAwIC/DAdBgNVHQ4EFgQUj/0m74jhq993ItPCldNHYLJ8\n" +
        			"84MwHQYDVR0lBBYwFAYIKwYBBQUHAwIGCCsGAQUFBwMBMA0GCSqGSIb3DQEBBQUAA4GBAEXeoTkv\n" +
        			"UVSeQzAxFIvqfC5jvBuApczonn+Zici+50Jcu17JjqZ0zEjn4HsNHm56n8iEbmOcf13fBil0aj4A\n" +
        			"Qz9hGbjmvQSufaB6//LM1jVe/OSVAKB4C9NUdY5PNs7HDzdLfkQjjDehCADa1DH+TP3879N5zFoW\n" +
        			"DgejQ5iFsAh0\n" +
        			"-----END CERTIFICATE-----"	;

}
