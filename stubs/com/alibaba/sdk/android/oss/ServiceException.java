// Stand-in for the Aliyun OSS Android SDK's ServiceException: the object store answered with an
// error status; the raw answer body is kept.
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {
    private final String rawMessage;

    public ServiceException(int statusCode, String message, String rawMessage) {
        super("[StatusCode]: " + statusCode + " [Message]: " + message);
        this.rawMessage = rawMessage;
    }

    public String getRawMessage() {
        return rawMessage;
    }
}
