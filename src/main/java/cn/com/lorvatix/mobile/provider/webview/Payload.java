/*
 * Holds one recorded request body. When PayloadRecorder builds it, the content type and length are
 * set only for form data and stay null for Base64 and text bodies.
 */
package cn.com.lorvatix.mobile.provider.webview;

/**
 * 请求参数
 */
public final class Payload {

    private final String contentType;
    private final String contentLength;
    private final byte[] body;

    public Payload(String contentType, String contentLength, byte[] body) {
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.body = body;
    }

    public final byte[] getBody() {
        return body;
    }

    public final String getContentLength() {
        return contentLength;
    }

    public final String getContentType() {
        return contentType;
    }
}
