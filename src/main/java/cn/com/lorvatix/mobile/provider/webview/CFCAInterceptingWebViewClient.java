/*
 * Intercepts WebView resource loads so that a subclass sees each request's body as well as its
 * URL. The constructor exposes a PayloadRecorder to page script. Both shouldInterceptRequest
 * overloads look for the __CFCAINTERCEPTING__ marker that the injected script adds, fetch the
 * recorded body by the id after it, strip the marker from the URL and pass both to
 * shouldInterceptRequest2. When the subclass returns a text/html response, the recording script is
 * inserted into it, so pages loaded through that response keep marking their requests.
 */
package cn.com.lorvatix.mobile.provider.webview;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;

public abstract class CFCAInterceptingWebViewClient extends WebViewClient {

    private final PayloadRecorder payloadRecorder = new PayloadRecorder();

    public CFCAInterceptingWebViewClient(WebView webView) {
        // The bridge name must equal the name the injected script calls, and the interface only
        // becomes visible to pages loaded after this call.
        webView.addJavascriptInterface(payloadRecorder, "ANDROID_PAYLOAD_RECORDER");
    }

    private static Uri parseUrlBeforeMarker(String url, String marker) {
        String pureUrl = url.split(marker)[0];
        return Uri.parse(pureUrl);
    }

    private static WebResourceResponse rewriteHtmlResponse(WebResourceResponse response) {
        String encoding = response.getEncoding();
        String mimeType = response.getMimeType();
        InputStream data = response.getData();
        data = PayloadRecorder.injectScriptIntoHtml(data, mimeType, encoding);
        // Only the body is replaced; status, reason phrase and headers are kept.
        response.setData(data);
        return response;
    }

    private Payload extractPayload(String url) {
        String requestId = extractRequestId(url);
        return payloadRecorder.getPayload(requestId);
    }

    private static String extractRequestId(String urlWithId) {
        String[] parts = urlWithId.split("__CFCAINTERCEPTING__");
        // Index 1 is the text after the first marker, abc in that example.
        return parts[1];
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        String urlStr = url.toString();
        Payload payload = null;
        if (urlStr.contains("__CFCAINTERCEPTING__")) {
            payload = extractPayload(urlStr);
            url = parseUrlBeforeMarker(urlStr, "__CFCAINTERCEPTING__");
        }
        WebResourceResponse response = shouldInterceptRequest2(view, new CFCAInterceptingWebResourceRequest(request, url, payload));
        if (response != null && "text/html".equals(response.getMimeType())) {
            return rewriteHtmlResponse(response);
        }
        return response;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String urlStr) {
        Uri url = Uri.parse(urlStr);
        Payload payload = null;
        if (urlStr.contains("__CFCAINTERCEPTING__")) {
            payload = extractPayload(urlStr);
            url = parseUrlBeforeMarker(urlStr, "__CFCAINTERCEPTING__");
        }

        // This overload has no WebResourceRequest, so the wrapper holds null and only its URL and
        // payload accessors carry data.
        WebResourceResponse response = shouldInterceptRequest2(view, new CFCAInterceptingWebResourceRequest(null, url, payload));
        if (response != null && "text/html".equals(response.getMimeType())) {
            return rewriteHtmlResponse(response);
        }
        return response;
    }

    public abstract WebResourceResponse shouldInterceptRequest2(WebView view, CFCAInterceptingWebResourceRequest request);

}
