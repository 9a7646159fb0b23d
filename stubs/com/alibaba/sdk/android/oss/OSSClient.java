// Stand-in for the Aliyun OSS Android SDK's OSSClient: uploads a file with a real HTTP PUT to
// <endpoint>/<bucket>/<key> (path-style, as for an IP endpoint), signed with the STS credentials
// ("OSS <accessKeyId>:<signature>" and x-oss-security-token), reporting progress and ending with
// onSuccess or onFailure on a worker thread. The endpoint's scheme is used as given.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's OSSClient also offers synchronous calls, downloads, multipart and resumable uploads;
 * only asyncPutObject exists here.
 */
public class OSSClient {
    private final String endpoint;
    private final ClientConfiguration configuration;
    private final ExecutorService executor;
    private volatile OSSStsTokenCredentialProvider credentialProvider;

    public OSSClient(Context context, String endpoint, OSSStsTokenCredentialProvider credentialProvider,
                     ClientConfiguration configuration) {
        this.endpoint = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
        this.credentialProvider = credentialProvider;
        this.configuration = configuration != null ? configuration : new ClientConfiguration();
        this.executor = Executors.newFixedThreadPool(Math.max(1, this.configuration.maxConcurrentRequest), r -> {
            Thread t = new Thread(r, "oss-upload");
            t.setDaemon(true);
            return t;
        });
    }

    public void updateCredentialProvider(OSSStsTokenCredentialProvider credentialProvider) {
        this.credentialProvider = credentialProvider;
    }

    public OSSAsyncTask<PutObjectResult> asyncPutObject(PutObjectRequest request,
            OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        OSSAsyncTask<PutObjectResult> task = new OSSAsyncTask<>();
        task.setFuture(executor.submit(() -> runPut(request, callback, task)));
        return task;
    }

    private void runPut(PutObjectRequest request, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback,
                        OSSAsyncTask<PutObjectResult> task) {
        int attempt = 0;
        while (true) {
            try {
                put(request, task);
                callback.onSuccess(request, new PutObjectResult());
                return;
            } catch (ServiceException e) {
                // An error answer ends the upload at once here, while the SDK's retry handler also
                // retries answers with status 500 or above, up to maxErrorRetry.
                callback.onFailure(request, null, e);
                return;
            } catch (ClientException e) {
                if (task.isCanceled() || attempt++ >= configuration.maxErrorRetry) {
                    callback.onFailure(request, e, null);
                    return;
                }
            }
        }
    }

    private void put(PutObjectRequest request, OSSAsyncTask<PutObjectResult> task)
            throws ClientException, ServiceException {
        if (task.isCanceled()) {
            throw new ClientException("Task is cancelled!", null);
        }
        File file = new File(request.getUploadFilePath());
        if (!file.isFile()) {
            throw new ClientException("File does not exist: " + request.getUploadFilePath(), null);
        }
        ObjectMetadata metadata = request.getMetadata();
        String contentType = metadata != null && metadata.getContentType() != null
                ? metadata.getContentType() : "application/octet-stream";
        String contentMd5 = metadata != null && metadata.getContentMD5() != null ? metadata.getContentMD5() : "";
        OSSStsTokenCredentialProvider credentials = credentialProvider;
        String resource = "/" + request.getBucketName() + "/" + request.getObjectKey();
        SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        rfc1123.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = rfc1123.format(new Date());
        String stringToSign = "PUT\n" + contentMd5 + "\n" + contentType + "\n" + date + "\n"
                + "x-oss-security-token:" + credentials.getSecurityToken() + "\n" + resource;

        long total = file.length();
        OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(endpoint + resource).openConnection();
            connection.setConnectTimeout(configuration.connectionTimeout);
            connection.setReadTimeout(configuration.socketTimeout);
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(total);
            connection.setRequestProperty("Content-Type", contentType);
            if (!contentMd5.isEmpty()) {
                connection.setRequestProperty("Content-MD5", contentMd5);
            }
            connection.setRequestProperty("Date", date);
            connection.setRequestProperty("x-oss-security-token", credentials.getSecurityToken());
            connection.setRequestProperty("Authorization", "OSS " + credentials.getAccessKeyId() + ":"
                    + sign(credentials.getSecretKeyId(), stringToSign));
            long sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (task.isCanceled()) {
                        throw new ClientException("Task is cancelled!", null);
                    }
                    out.write(buf, 0, n);
                    sent += n;
                    if (progress != null) {
                        progress.onProgress(request, sent, total);
                    }
                }
            }
            if (total == 0 && progress != null) {
                progress.onProgress(request, 0, 0);
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                String body = readAll(connection.getErrorStream());
                throw new ServiceException(status, xmlValue(body, "Message"), body);
            }
            readAll(connection.getInputStream());
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String sign(String secret, String stringToSign) throws ClientException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new ClientException("Cannot sign the request", e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream s = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = s.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    private static String xmlValue(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : xml;
    }
}
