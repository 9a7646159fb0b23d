// Stand-in for the Aliyun OSS Android SDK's PutObjectResult: the answer to a successful upload.
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
}
