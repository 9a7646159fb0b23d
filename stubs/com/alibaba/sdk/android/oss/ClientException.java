// Stand-in for the Aliyun OSS Android SDK's ClientException: a failure on the client side (network,
// I/O, cancel) as opposed to an error answer from the object store.
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(String message, Throwable cause) {
        // Callers read getMessage() without a null check, so it is never null.
        super(message != null ? message : String.valueOf(cause), cause);
    }
}
