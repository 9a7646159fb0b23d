// Stand-in for the Aliyun OSS Android SDK's BinaryUtil: the Base64 MD5 of a file (Content-MD5 header).
package com.alibaba.sdk.android.oss.common.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * The SDK's BinaryUtil has further MD5 and Base64 helpers; only this one is here.
 */
public class BinaryUtil {
    public static String calculateBase64Md5(String filePath) throws IOException {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        try (InputStream in = new FileInputStream(filePath)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md5.update(buf, 0, n);
            }
        }
        return Base64.getEncoder().encodeToString(md5.digest());
    }
}
