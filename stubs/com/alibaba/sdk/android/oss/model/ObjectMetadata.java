// Stand-in for the Aliyun OSS Android SDK's ObjectMetadata: headers sent with an uploaded object.
package com.alibaba.sdk.android.oss.model;

public class ObjectMetadata {
    String contentType;
    String contentMD5;

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setContentMD5(String contentMD5) {
        this.contentMD5 = contentMD5;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentMD5() {
        return contentMD5;
    }
}
