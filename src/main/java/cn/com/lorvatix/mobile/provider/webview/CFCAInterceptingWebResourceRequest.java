package cn.com.lorvatix.mobile.provider.webview;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Map;

/**
 * Wraps a WebView request with its URL stripped of the tracking marker and the body the page
 * recorded for it.
 */
public class CFCAInterceptingWebResourceRequest {

    private final WebResourceRequest request;
    private final Uri url;
    private final Payload payload;

    /* package */
    CFCAInterceptingWebResourceRequest(WebResourceRequest request, Uri url, Payload payload) {
        // request is null when built from the String-URL callback; getMethod, getRequestHeaders,
        // hasGesture and isForMainFrame then throw NullPointerException.
        this.request = request;
        this.url = url;
        this.payload = payload;
    }

    /**
     * Returns the method associated with the request.
     */
    public String getMethod() {
        return this.request.getMethod();
    }

    /**
     * 实际的请求body
     *
     * @return Payload
     */
    public Payload getPayLoad() {
        return this.payload;
    }

    /**
     * Returns the headers associated with the request.
     */
    public Map<String, String> getRequestHeaders() {
        return this.request.getRequestHeaders();
    }

    /**
     * 拦截url
     *
     * @return Url
     */
    public Uri getUrl() {
        return this.url;
    }

    /**
     * Gets whether a gesture (such as a click) was associated with the request.
     */
    public boolean hasGesture() {
        return this.request.hasGesture();
    }

    /**
     * 是否拥有Payload
     *
     * @return true: 拥有，false: 无
     */
    public boolean hasPayload() {
        // False when no non-empty body was recorded under the request id, or the recorder could
        // not parse it.
        return payload != null;
    }

    /**
     * Gets whether the request was made for the main frame.
     */
    public boolean isForMainFrame() {
        return this.request.isForMainFrame();
    }

    /**
     * Not supported.
     *
     * @throws UnsupportedOperationException 不存在的api
     */
    public boolean isRedirect() {
        throw new UnsupportedOperationException();
    }
}
