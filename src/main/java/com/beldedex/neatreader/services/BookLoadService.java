/*
 * Runs book downloads and uploads as a bound foreground service. Downloads go from downloadBook
 * through startDownload to the injected downloader. Each download subscription is kept in
 * DownloadManager under its book guid, so it can be disposed later. Uploads start in startUpload,
 * which fetches an STS token when the cached one is missing or near expiry. The book file is then
 * put to OSS, and the cover follows after the file succeeds, with running put tasks kept in
 * uploadTasks. Progress, completion and errors go to an optional CloudSyncListener, tagged 5 for
 * downloads and 6 for uploads, and the shared task store's size drives the ongoing notification.
 */
package com.beldedex.neatreader.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleService;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.beldedex.neatreader.r2.apiclient.exception.ApiException;
import com.beldedex.neatreader.r2.apiclient.exception.OSSException;
import com.beldedex.neatreader.r2.main.NeatApplication;
import com.beldedex.neatreader.model.BookLoadTask;
import com.beldedex.neatreader.model.CloudBook;
import com.beldedex.neatreader.model.OssConfigResponse;
import com.beldedex.neatreader.model.ShelfBook;
import com.beldedex.neatreader.r2.nrshared.R;
import com.beldedex.neatreader.utils.BookUtils;
import com.beldedex.neatreader.utils.LogUtils;
import com.beldedex.neatreader.core.datautils.BookListManager;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import logging.ErrorLogger;
import logging.Logger;

import app.api.ApiProvider;
import app.di.component.BookLoadComponent;
import app.di.component.ServiceComponent;
import app.di.module.ServiceModule;
import app.download.BookDownloadTask;
import app.download.BookDownloader;
import app.listener.CloudSyncListener;
import rx.DownloadManager;
import rx.SchedulerTransformer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;

/**
 * Clients bind through LocalBinder and call the public methods on the returned instance directly;
 * dependencies are only usable after onCreate has injected them.
 */
public class BookLoadService extends LifecycleService {
    private static final String TAG = "BookLoadService";
    private static final String TAG_OSS_TOKEN = "GET_OSS_TOKEN";
    /**
     * Key under which cancelAllLoads registers its own subscription in DownloadManager, beside the
     * book-guid keys that downloads use.
     */
    private static final String TAG_CANCEL_LOAD_TASK = "CANCEL_LOAD_TASK";
    /**
     * Prefixed to the endpoint from the token response to form the OSS client URL.
     */
    private static final String HTTPS ="https://";
    private static final String CHANNEL_ID = "notification.channel.book.load";
    /**
     * Shared by startForeground and every later notify call, so each update replaces the same
     * notification instead of adding one.
     */
    private static final int NOTIFICATION_ID = 100;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    /* oss token 过期阈值, 当token过期时间到阈值时重新获取token */
    private static final int TOKEN_EXPIRE_THRESHOLD = 30;

    /**
     * Host, bucket, endpoint and expiration come from the last token response with code 1;
     * isTokenExpired treats any of them being null as expired, so the first upload fetches a
     * token.
     */
    private String host;
    private String bucket;
    private String endpoint;
    private String expiration;
    /**
     * Built once in startUpload and passed to the OSSClient built in this class; onDestroy nulls
     * it together with the client and provider, so the next upload rebuilds all three.
     */
    private ClientConfiguration clientConfiguration;
    private OSSStsTokenCredentialProvider credentialProvider;
    private OSSClient ossClient;
    /**
     * Running OSS put tasks, keyed by the book's guid5 for the file and guid5 plus "-cover" for
     * the cover; cleanUpUploadTask removes entries one by one and cancelAllLoads clears them all.
     */
    private final Map uploadTasks = new HashMap();

    /**
     * May be null at any time, so every callback checks it before reporting.
     */
    private CloudSyncListener listener;

    /**
     * Injected in onCreate; the store's load-task map, keyed by book guid, is what the cancel
     * paths and the notification count read.
     */
    @Inject BookListManager taskStore;
    @Inject ErrorLogger logger;
    @Inject BookDownloader downloader;

    /**
     * Gives a client bound in the same process direct access to this service instance.
     */
    public class LocalBinder extends Binder {
        public BookLoadService getService() {
            return BookLoadService.this;
        }
    }

    public void setListener(CloudSyncListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * Returns true when any cached token field is null, when the expiration cannot be parsed, or
     * when fewer than TOKEN_EXPIRE_THRESHOLD seconds remain. The UTC expiration is formatted in
     * the device zone and parsed back, which gives the same instant as epoch seconds. An
     * expiration 100 seconds ahead gives 100 < 30, false, so the token is reused. One 20 seconds
     * ahead gives true and forces a refetch.
     */
    private boolean isTokenExpired(String host, String bucket, String endpoint,
                                   String expiration) {
        Logger.debug("图书传输, 上传流程, 开始判断token是否过期: " +
                "host= " + host + " bucket= " + bucket + " endpoint= " + endpoint + " expiration= " + expiration);
        if (host == null || bucket == null || endpoint == null || expiration == null) {
            return true;
        }
        SimpleDateFormat utcSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        SimpleDateFormat localSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        final String output;
        try {
            // The quoted 'Z' in the pattern is only a literal, so the zone must be set to UTC here
            // or the time would be read as local.
            utcSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = utcSdf.parse(expiration);

            // set local device timezone
            localSdf.setTimeZone(TimeZone.getDefault());
            output = localSdf.format(date.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

        final long expirationTime;
        try {
            Date date = localSdf.parse(output);
            expirationTime = date.getTime() / 1000;
            Logger.debug("图书传输, 上传流程, token过期时间: " + expirationTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }

        // Both values are whole seconds; a token already past expiry gives a negative difference,
        // which also falls under the threshold.
        long nowTime = BookUtils.currentTimeMillis() / 1000;
        return expirationTime - nowTime < TOKEN_EXPIRE_THRESHOLD;
    }

    /* 取消所有加载任务 */
    private void cancelAllTasks(CompletableEmitter emitter) {

        // Type 5 is a download: its disposable is dropped and its partial book directory deleted.
        // Type 6 is an upload: running OSS tasks under the book-file key and the cover key are
        // cancelled.
        for (Map.Entry<String, BookLoadTask> entry : taskStore.getLoadTasks().entrySet()) {
            BookLoadTask task = entry.getValue();
            String bookGuid = task.getBookGuid();
            if (task.getTaskType() == 5) {
                DownloadManager.getInstance().dispose(bookGuid);//取消下载
                BookUtils.deleteBookDir(this.getBaseContext(), bookGuid);
            } else if (task.getTaskType() == 6) {
                OSSAsyncTask ossTask = (OSSAsyncTask) uploadTasks.get(bookGuid);
                if (ossTask != null && !ossTask.isCompleted()) {
                    ossTask.cancel();//取消上传
                }
                OSSAsyncTask coverTask = (OSSAsyncTask) uploadTasks.get(bookGuid + "-cover");
                if (coverTask != null && !coverTask.isCompleted()) {
                    coverTask.cancel();
                }
            }
        }
        // Completion only means the running work was stopped; the upload map and the store are
        // cleared afterwards by the observer in cancelAllLoads.
        emitter.onComplete();
    }

    /**
     * Handles every listed guid the same way. It disposes the DownloadManager entry and deletes
     * the book directory when the store holds a task, then removes the guid from the store whether
     * or not it was present.
     */
    private void cancelTasks(List<String> guidsToRemove, CompletableEmitter emitter) {
        for (String bookGuid : guidsToRemove) {
            BookLoadTask task = taskStore.getLoadTasks().get(bookGuid);
            if (task != null) {
                DownloadManager.getInstance().dispose(task.getBookGuid());
                BookUtils.deleteBookDir(this.getBaseContext(), task.getBookGuid());
            }
            taskStore.getLoadTasks().remove(bookGuid);
        }
        emitter.onComplete();
    }

    /**
     * Runs on the io scheduler with the token response. A code of 1 counts as success: the
     * returned host, endpoint, bucket and expiration are cached for isTokenExpired. The credential
     * provider and client are created once and afterwards only given the new keys. The pending
     * upload then continues with the book file or the cover, as isCover says. Any other code is
     * reported as a type 6 failure for the book's guid5.
     */
    private void onTokenSuccess(boolean isCover, String fileName, String bookGuid, Object object,
                                OssConfigResponse response) {
        Logger.info( "图书传输, 上传流程, 3 阿里云token获取, onSuccess");
        if(response.getCode() == 1) {
            host = response.getHost();
            endpoint = response.getEndPoint();
            bucket = response.getBucketName();
            Logger.info("图书传输, 上传流程, host = %s, bucket = %s, endpoint = %s, expiration = %s", host, bucket, endpoint, response.getExpiration());
            expiration = response.getExpiration();
            String ak = response.getAccessKeyId();
            String sk = response.getAccessKeySecret();
            String token = response.getSecurityToken();

            if (credentialProvider == null) {
                Logger.info("图书传输, 上传流程, 3.1 创建OSSStsTokenCredentialProvider");
                credentialProvider = new OSSStsTokenCredentialProvider(ak, sk, token);
            }else {
                Logger.info("图书传输, 上传流程, 3.2 更新OSSStsTokenCredentialProvider");
                credentialProvider.setAccessKeyId(ak);
                credentialProvider.setSecretKeyId(sk);
                credentialProvider.setSecurityToken(token);
            }
            // An existing client keeps the endpoint it was first built with; only its credential
            // provider is swapped for the refreshed one.
            if (ossClient == null) {
                Logger.info("图书传输, 上传流程, 4.1 创建OSSClient");
                ossClient = new OSSClient(NeatApplication.Companion.getInstance(this).getApplicationContext(), HTTPS + endpoint, credentialProvider, clientConfiguration);
            }else {
                Logger.info("图书传输, 上传流程, 4.2 更新OSSClient中的授权信息");
                ossClient.updateCredentialProvider(credentialProvider);
            }
            Logger.info("图书传输, 上传流程, 5. 授权信息准备完毕, 开始上传");

            if (!isCover) {
                Logger.info("图书传输, 上传流程, 6. 开始上传图书文件");
                uploadBookFile(fileName, bookGuid, ossClient, bucket, object);
            } else {
                Logger.info("图书传输, 上传流程, 6. 开始上传封面");
                uploadCover(ossClient, bucket, object);
            }
        }else {
            if (listener != null)
                listener.onSyncResult(this.getString(R.string.upload_oss_token_failed),
                        ((ShelfBook)object).getGuid5(), 6);
            logger.report("上传失败, bookGuid: " +((ShelfBook)object).getGuid5(), new OSSException("连接阿里云上传授权失败"));
        }
    }

    /**
     * Token request failures land here; the object is the ShelfBook that startUpload received, so
     * its guid5 names the failed upload for the listener and the error logger.
     */
    private void onTokenError(Object object, Throwable throwable) {
        Logger.error(throwable, "图书传输, 上传流程");
        if (listener != null)
            listener.onSyncResult(throwable.getMessage(), ((ShelfBook)object).getGuid5(),
                    6);
        logger.report("上传失败, 获得oss失败, bookGuid: " +((ShelfBook)object).getGuid5(), throwable);
    }
    /**
     * Reports cover progress under the cover key, marking it finished once the bytes sent equal
     * the total.
     */
    private void onCoverProgress(String ossCoverKey, PutObjectRequest request, long current, long total) {
        if (listener != null)
            listener.onSyncProgress(current, total, current == total,
                    ossCoverKey, 6, null);
    }

    private void onBookProgress(String coverPath, String bookGuid, PutObjectRequest request, long current, long total) {
        if (listener != null) {
            // With a cover still to send, finishing the file does not finish the book. For
            // example, 500 of 500 bytes with a non-null coverPath reports false, and the cover's
            // own callbacks close the upload.
            boolean finishUpload = current == total && coverPath == null;
            if (finishUpload) {
                LogUtils.INSTANCE.log("图书传输, 上传流程, 文件", "6.8 图书文件上传完毕 Complete");
            }
            listener.onSyncProgress(current, total, finishUpload, bookGuid, 6, null);
        }
    }

    /**
     * Does nothing when the store is empty. Otherwise it runs cancelAllTasks on the schedulers
     * that SchedulerTransformer picks. On completion it clears both the upload map and the store
     * and calls updateNotification, which with an empty store drops the notification and leaves
     * the foreground.
     */
    public void cancelAllLoads() {
        if (!taskStore.getLoadTasks().isEmpty()) {
            Completable.create(this::cancelAllTasks).compose(SchedulerTransformer.forCompletable()).subscribe(new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable disposable) {
                    // Registering under a fixed tag lets both the completion and the error path
                    // dispose this subscription afterwards.
                    DownloadManager.getInstance().add(TAG_CANCEL_LOAD_TASK, disposable);
                }

                @Override
                public void onComplete() {
                    Logger.info("上传/下载中断清理, onComplete: 任务数: %s", taskStore.getLoadTasks().size());
                    uploadTasks.clear();
                    taskStore.getLoadTasks().clear();
                    updateNotification();
                    // 当释放完所有云同步任务后释放lock
                    if (taskStore.getLoadTasks().isEmpty()) {
                        releaseWakeLock();
                    }
                    DownloadManager.getInstance().dispose(TAG_CANCEL_LOAD_TASK);
                }

                @Override
                public void onError(Throwable throwable) {
                    Logger.logThrowable(throwable);
                    DownloadManager.getInstance().dispose(TAG_CANCEL_LOAD_TASK);
                }
            });
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The superclass call lets LifecycleService record the bind; each bind returns a new
        // LocalBinder wrapping this same instance.
        super.onBind(intent);

        return new BookLoadService.LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Injection must come first: taskStore, logger and downloader stay null until this runs.
        ServiceComponent serviceComponent = createComponent();
        serviceComponent.inject(this);
    }

    private void releaseWakeLock() {
        // 释放 wake lock
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NEAT: TAG_BOOK_LOAD_LOCK");
        if (wakeLock != null && wakeLock.isHeld()) {
            LogUtils.INSTANCE.log("下载测试wakeLock", "releaseWakeLock: ");
            wakeLock.release();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        cancelAllLoads();

        // Clearing the client, configuration and provider makes the next startUpload build them
        // afresh, fetching a new token if the cached one has expired.
        ossClient = null;
        clientConfiguration = null;
        credentialProvider = null;

        clearListener();

        // Passing true also removes the ongoing notification.
        stopForeground(true);
        super.onDestroy();
    }

    private ServiceComponent createComponent() {
        return BookLoadComponent.builder()
                .baseComponent(NeatApplication.Companion.getInstance(this).getBaseComponent())
                .serviceModule(new ServiceModule())
                .build();
    }

    /**
     * Runs cancelTasks through SchedulerTransformer, bound to ON_DESTROY so the subscription is
     * disposed along with the service. When it completes, releaseIfEmpty runs its check on the now
     * smaller store.
     */
    public void removeTasks(List<String> guidsToRemove) {
        Completable.create(emitter -> cancelTasks(guidsToRemove, emitter))
                .compose(SchedulerTransformer.forCompletable())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(() -> releaseIfEmpty(), throwable -> Logger.error(throwable, TAG));
    }

    /**
     * Stops one task by its store guid. For uploads, any running file and cover puts are
     * cancelled. Their map entries are left for cleanUpUploadTask or cancelAllLoads. For
     * downloads, the subscription is disposed, and the book directory is deleted only for a normal
     * click; a long click keeps the files. The store then drops the task through cancelLoadTask,
     * and unknown guids go straight to the empty-store check.
     */
    public void cancelTask(String bookGuid, boolean isLongClick) {
        if (taskStore.getLoadTasks() != null) {
            BookLoadTask task = taskStore.getLoadTasks().get(bookGuid);
            /*
             *  先取消正在下载或上传的任务, 取消后删除下载的文件夹
             */
            if (task != null) {
                switch (task.getTaskType()) {
                    case 6:
                        OSSAsyncTask ossTask = (OSSAsyncTask) uploadTasks.get(task.getBookGuid());
                        if (ossTask != null && !ossTask.isCompleted()) {
                            ossTask.cancel();
                        }
                        OSSAsyncTask coverTask = (OSSAsyncTask) uploadTasks.get(task.getBookGuid() + "-cover");
                        if (coverTask != null && !coverTask.isCompleted()) {
                            coverTask.cancel();
                        }
                        break;

                    case 5:
                        // 取消下载
                        DownloadManager.getInstance().dispose(task.getBookGuid());
                        if (!isLongClick) {
                            BookUtils.deleteBookDir(this.getBaseContext(), task.getBookGuid());
                        }
                        break;
                }
                taskStore.cancelLoadTask(bookGuid, this);
            }
            if (taskStore.getLoadTasks().isEmpty()) {// 当释放完所有云同步任务后释放lock
                releaseWakeLock();
            }
        }
    }

    private void releaseIfEmpty() {
        if (taskStore.getLoadTasks().isEmpty()) {
            releaseWakeLock();
        }
    }

    /**
     * Refreshes the notification, builds the target path from the guid and the suffix for
     * fileType, and hands a BookDownloadTask to the downloader. Its callbacks forward to the
     * listener with task type 5.
     */
    private void startDownload(final String fileName,
                               final String bookGuid,
                               String url,
                               int fileSize,
                               int fileType,
                               String md5) {
        updateNotification();
        logger.report("图书下载开始, 通知服务器开始下载: " + bookGuid, null);
        String fileSuffix = "." + BookUtils.bookTypeName(fileType);
        String filePath = BookUtils.bookFilePath(this, bookGuid, fileSuffix);
        BookDownloadTask bookTask = new BookDownloadTask(bookGuid, filePath) {
            @Override
            public void onSubscribe(Disposable disposable, String bookGuid) {
                if (listener != null) {
                    listener.onSubscribed(disposable, bookGuid);
                }
                // Stored under the book guid, so a later dispose by guid in cancelTask,
                // cancelTasks or cancelAllTasks stops this download.
                DownloadManager.getInstance().add(bookGuid, disposable);
                Logger.info("下载图书, %s 任务开始", fileName);
            }

            @Override
            public void onProgress(long current, long total, boolean finish, String bookGuid, String message) {
                if (listener != null)
                    listener.onSyncProgress(current, total, finish, bookGuid, 5, message);
            }

            @Override
            public void onComplete(String bookGuid) {
                if(listener != null)
                    listener.onFileOpened(bookGuid, 5);
                // Removes the finished subscription from DownloadManager under the same guid it
                // was added with.
                DownloadManager.getInstance().dispose(bookGuid);
                Logger.info("下载图书, %s 任务完成", fileName);
            }

            @Override
            public void onError(String throwable, String bookGuid) {
                if (listener != null) {
                    listener.onSyncResult(throwable, bookGuid, 5);
                }
                Logger.failure("下载图书, 任务出错: %s, thread = %s", throwable, Thread.currentThread().getName());
            }
        };
        downloader.download(url, bookTask, bookGuid);
    }

    /**
     * Puts the cover image under guid5 plus "-cover". A cover that fails isValidImage is reported
     * to the listener as opened without any upload, so the book's upload still ends as complete. A
     * real put is stored under the cover key, which cleanUpUploadTask later strips back to the
     * book key.
     */
    private void uploadCover(OSSClient ossClient, String bucket, Object object) {
        String coverPath;
        String ossCoverKey;
        ShelfBook book = (ShelfBook) object;
        coverPath = book.getCoverPath();
        ossCoverKey = book.getGuid5() + "-cover"; //ossAddress
        logger.report("图书封面上传开始 bookGuid: " + ossCoverKey, null);
        LogUtils.INSTANCE.log("图书传输, 上传流程, 封面","获得封面路径path: " + coverPath
                + " ossPath: " + ossCoverKey);

        if (!BookUtils.isValidImage(coverPath)) {
            LogUtils.INSTANCE.log("图书传输, 上传流程, 封面","11. 封面文件不存在直接回调doOnComplete");
            if (listener != null)
                listener.onFileOpened(ossCoverKey, 6);
            return;
        }

        PutObjectRequest put = new PutObjectRequest(bucket, BookUtils.httpToHttps(ossCoverKey), coverPath);
        // 设置上传回调
        put.setProgressCallback((request, currentSize, totalSize) ->
                onCoverProgress(ossCoverKey, request, currentSize, totalSize));
        OSSAsyncTask task = ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (listener != null) {
                    logger.report("图书封面上传成功 bookGuid: " + ossCoverKey, null);
                    listener.onFileOpened(ossCoverKey, 6);
                    LogUtils.INSTANCE.log("图书传输, 上传流程, 封面","12. 封面上传成功, 图书上传完毕, onLoadComplete");
                }
                // 取消订阅
                cleanUpUploadTask(ossCoverKey);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (listener != null) {
                    String errMsg;
                    // A service error carries the server's raw message; otherwise the failure was
                    // on the client side and its exception message is used.
                    if (serviceException != null) {
                        errMsg = serviceException.getRawMessage();
                    } else {
                        errMsg = clientException.getMessage();
                    }
                    listener.onSyncResult(errMsg, ossCoverKey, 6);
                    LogUtils.INSTANCE.log("图书传输, 上传流程, 封面","12. 封面上传失败 onLoadError " + errMsg);
                    logger.report("上传封面失败, bookGuid: " + ossCoverKey, serviceException);
                }
                // Cleanup runs whether or not a listener is attached, and for a cover key it also
                // releases the book file's entry.
                cleanUpUploadTask(ossCoverKey);
            }
        });

        uploadTasks.put(ossCoverKey, task);
    }

    /**
     * True for a cover key, the book's guid5 with the "-cover" suffix.
     */
    public boolean isCoverKey(String bookGuid){
        return bookGuid.endsWith("-cover");
    }

    /**
     * Uploads the book file with guid5 as the object key. A null path is reported to the listener
     * and sent to the error logger. A path whose file does not exist is reported to the listener
     * only. On success, a book with a cover path chains into the cover upload; otherwise the book
     * is reported as opened and its task is cleaned up.
     */
    private void uploadBookFile(String fileName, String bookGuid, OSSClient ossClient, String bucket, Object object) {
        updateNotification();
        logger.report("图书文件上传开始 bookGuid: " + ((ShelfBook) object).getGuid5(), null);
        // 先上传书籍文件, 有封面时再上传封面
        String bookFilePath = ((ShelfBook)object).getFilePath();
        String coverPath = ((ShelfBook)object).getCoverPath(); // may be null
        String newBookGuid = ((ShelfBook)object).getGuid5(); //ossAddress
        if (bookFilePath == null) {
            if(listener != null)
                listener.onSyncResult("Book File Not Exist", newBookGuid, 6);
            logger.report("上传图书文件失败, bookGuid: " + ((ShelfBook) object).getGuid5(), new FileNotFoundException("图书文件未找到: " + ((ShelfBook) object).getBookName()));
            return;
        }
        File bookFile = new File(bookFilePath);
        LogUtils.INSTANCE.log("图书传输, 上传流程, 文件","uploadBookFile: " + host + "/" + newBookGuid);
        if (!bookFile.exists()) {
            LogUtils.INSTANCE.log("图书传输, 上传流程, 文件","6. 图书文件不存在, 回调doOnError");
            if(listener != null) {
                listener.onSyncResult("Book File Not Exist", newBookGuid, 6);
            }
            return;
        }
        // Records where the object will live on the store's task as host, a slash and guid5; for
        // example, host "h" and guid5 "g" give "h/g".
        if (taskStore.getLoadTasks().get(newBookGuid) != null){
            String ossAddress = host + "/" + newBookGuid;
            taskStore.getLoadTasks().get(newBookGuid).setOssAddress(ossAddress);
        }
        PutObjectRequest put = new PutObjectRequest(bucket, newBookGuid, bookFilePath);
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("application/octet-stream");
        try {
            // Content-MD5 lets OSS check the received bytes against the local file; if hashing
            // throws, the put still goes ahead without it.
            metadata.setContentMD5(BinaryUtil.calculateBase64Md5(bookFilePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        put.setMetadata(metadata);
        // 设置上传回调
        put.setProgressCallback((request, currentSize, totalSize) ->
                onBookProgress(coverPath, newBookGuid, request, currentSize, totalSize));
        // 阿里云OSS通过OSSClient异步上传一个object。
        OSSAsyncTask task = ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, PutObjectResult result) {
                // The isCoverKey check keeps a key that already ends in "-cover" from chaining
                // another cover upload.
                if(coverPath != null && !isCoverKey(newBookGuid)) {
                    LogUtils.INSTANCE.log("图书传输, 上传流程, 文件","7.1 图书文件上传成功, 有封面，上传封面");
                    // The cover upload is posted to the main thread and goes back through
                    // startUpload, so the token is rechecked before the second put. The book's own
                    // entry stays in uploadTasks until the cover's cleanup removes it.
                    new Handler(Looper.getMainLooper()).post(() -> startUploadWithCover(fileName, bookGuid, object));
                }else {
                    LogUtils.INSTANCE.log("图书传输, 上传流程, 文件","7.2 图书文件上传成功, 无封面，回调doOnComplete");
                    if(listener != null)
                        listener.onFileOpened(newBookGuid, 6);
                    cleanUpUploadTask(newBookGuid);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (listener != null) {
                    String errMsg;
                    if (serviceException != null) {
                        Logger.error(serviceException, "图书传输, 上传流程, 文件");
                        errMsg = serviceException.getRawMessage();
                    } else {
                        Logger.error(clientException, "图书传输, 上传流程, 文件");
                        // Client-side failures are passed through
                        // ApiException.handleClientException to get the message given to the
                        // listener.
                        errMsg = ApiException.handleClientException(clientException).getMessage();
                    }
                    listener.onSyncResult(errMsg, newBookGuid, 6);
                    LogUtils.INSTANCE.log("图书传输, 上传流程, 文件","7.1 图书文件上传失败, 回调doOnError " + errMsg);
                    logger.report("上传图书文件失败, bookGuid: " + newBookGuid, serviceException);
                }
                cleanUpUploadTask(newBookGuid);
            }
        });
        LogUtils.INSTANCE.log("图书传输, 上传流程, 文件","8. 保存上传task");
        // Stored under guid5 so the cancel paths and cleanUpUploadTask can reach the running put.
        uploadTasks.put(newBookGuid, task);
    }
    private void startUploadWithCover(String fileName, String bookGuid, Object object) {
        startUpload(fileName, bookGuid, object, true);
    }

    /**
     * Entry point for uploads of either the file or, with isCover set, the cover. The shared
     * client configuration is built once, with 30,000 ms connection and socket timeouts, at most
     * 50 concurrent requests and no retries. When isTokenExpired reports true, a fresh token is
     * requested and the upload continues in onTokenSuccess. Otherwise the cached client, created
     * here if missing, starts the put at once.
     */
    public void startUpload(final String fileName, final String bookGuid, Object object, boolean isCover) {
        // 1: 创建客户端配置
        if (clientConfiguration == null) {
            Logger.info("图书传输, 上传流程, 文件, 1. 创建ClientConfiguration");
            clientConfiguration = new ClientConfiguration();
            clientConfiguration.setConnectionTimeout(30 * 1000); // 连接超时
            clientConfiguration.setSocketTimeout(30 * 1000);// socket超时
            clientConfiguration.setMaxConcurrentRequest(50); // 最大并发请求
            clientConfiguration.setMaxErrorRetry(0);//失败后重试次数, 失败之后不需要重试
        }

        boolean nullOrExpired = isTokenExpired(host, bucket, endpoint, expiration);
        if (nullOrExpired) {
            Logger.info("图书传输, 上传流程, 2. 阿里云token过期, 重新获取");
            // 2: 创建客户端访问云服务凭证
            // The first argument is the user's token (MainActivity passes it as fileName); the
            // server wants this device's id beside it, not the book's guid.
            String deviceId = NeatApplication.Companion.getInstance(this).getBaseComponent().getPreferences().getDeviceId();
            // The request is bound to ON_DESTROY, so a token fetch still pending when the service
            // is destroyed is disposed and that upload does not start.
            ApiProvider.Companion.getInstance().getService()
                    .getOssSign(fileName, deviceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(o -> onTokenSuccess(isCover, fileName, bookGuid, object, (OssConfigResponse)o),
                            o -> onTokenError(object, (Throwable) o));
        } else {//证书没过期
            Logger.info("图书传输, 上传流程, 文件, 2. 阿里云token未过期, 直接开始上传");
            if(ossClient == null){
                Logger.info("图书传输, 上传流程, 文件, 3 创建OSSClient");
                ossClient = new OSSClient(NeatApplication.Companion.getInstance(this).getApplicationContext(), HTTPS + endpoint, credentialProvider, clientConfiguration);
            }
            if (!isCover) {
                Logger.info("图书传输, 上传流程, 文件, 4. 开始上传图书文件");
                uploadBookFile(fileName, bookGuid, ossClient, bucket, object);
            } else {
                Logger.info("图书传输, 上传流程, 封面, 4. 开始上传封面");
                uploadCover(ossClient, bucket, object);
            }
        }
    }

    // 清理任务
    private void cleanUpUploadTask(String ossBookKey){
        LogUtils.INSTANCE.log("上传调试, cover","20. 文件/封面上传完毕, 释放任务asyncTask");
        // For a cover key, the book file's entry is released too, because the file's success path
        // leaves it in place when a cover follows. Cutting six characters removes "-cover", so
        // "abc-cover" gives "abc".
        if (isCoverKey(ossBookKey)) {
            // 去掉 "-cover" 后缀得到图书文件的 key
            String bookGuid = ossBookKey.substring(0, ossBookKey.length() - 6);
            OSSAsyncTask bookTask = (OSSAsyncTask) uploadTasks.get(bookGuid);
            if (bookTask != null && !bookTask.isCompleted()) {
                bookTask.cancel();
            }
            uploadTasks.remove(bookGuid);
        }
        // Cancel is only called on a task still running; the entry is removed either way.
        OSSAsyncTask task = (OSSAsyncTask) uploadTasks.get(ossBookKey);
        if (task != null && !task.isCompleted()) {
            task.cancel();
        }
        uploadTasks.remove(ossBookKey);
    }

    /**
     * Chooses the source by taskType. Type 7 reads a ShelfBook keyed by guid5, type 2 reads a
     * CloudBook keyed by its guid, and any other type is ignored. Both paths start the same
     * download, reported to the listener as type 5.
     */
    public void downloadBook(Object object, int taskType) {
        String bookKey;
        String fileName;
        int fileSize;
        int fileType;
        String md5;
        String url;
        switch (taskType){
            case 7:
                ShelfBook book =(ShelfBook)object;
                fileName = book.getFileName();
                bookKey = book.getGuid5();
                url = book.getOssAddress();
                fileSize = book.getFileSize();
                fileType = book.getFileType();
                md5 = book.getMd5();
                Logger.info("%s, downloadBook, url = %s", TAG, url);
                startDownload(fileName, bookKey, url, fileSize,fileType, md5);
                break;
            case 2:
                CloudBook book2 =(CloudBook)object;
                fileName = book2.getFileName();
                bookKey = book2.getGuid();
                url = book2.getOssAddress();
                fileSize = book2.getFileSize();
                fileType = book2.getFileType();
                md5 = book2.getMd5();
                Logger.info("%s, downloadBook, url = %s", TAG, url);
                startDownload(fileName, bookKey, url, fileSize,fileType, md5);
                break;
            default:
                break;
        }
    }
    /**
     * Null until a token response with code 1 has been received.
     */
    public String getHost() {
        return host;
    }

    /**
     * While no builder exists, a call builds the ongoing notification and enters the foreground,
     * showing a count of 1 whatever the store holds. Later calls refresh the text with the store's
     * task count. Once the store is empty, they drop the builder and leave the foreground, so the
     * next call starts over.
     */
    public void updateNotification() {
        if (notificationBuilder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_LOW;
                // From Android O a notification needs a channel; it is registered before
                // startForeground posts the first notification, and low importance keeps it
                // silent.
                NotificationChannel channel = new NotificationChannel(
                        CHANNEL_ID,
                        getString(R.string.book_load_channel_name),
                        importance);
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentTitle(getString(R.string.book_load_notification_title))
                        .setContentText(getString(R.string.book_load_notification_message, 1))
                        .setSmallIcon(com.beldedex.neatreader.r2.main.R.mipmap.ic_launcher)
                        .setWhen(System.currentTimeMillis())
                        .setOngoing(true);
                /* Create channel */
                notificationManager.createNotificationChannel(channel);
                startForeground(NOTIFICATION_ID, notificationBuilder.build());
            } else {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Before O the builder takes no channel id.
                notificationBuilder = new NotificationCompat.Builder(this)
                        .setContentTitle(getString(R.string.book_load_notification_title))
                        .setContentText(getString(R.string.book_load_notification_message, 1))
                        .setSmallIcon(com.beldedex.neatreader.r2.main.R.mipmap.ic_launcher)
                        .setWhen(System.currentTimeMillis())
                        .setOngoing(true)
                        .setAutoCancel(true);
                startForeground(NOTIFICATION_ID, notificationBuilder.build());
            }
        } else {
            if (!taskStore.getLoadTasks().isEmpty()) {
                notificationBuilder.setContentText(getString(R.string.book_load_notification_message, taskStore.getLoadTasks().size()));
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            }else {
                LogUtils.INSTANCE.log("测试通知","initNotification: " + taskStore.getLoadTasks().size() +
                        "主线程: " + (Looper.getMainLooper().getThread() == Thread.currentThread()));
                notificationBuilder = null;
                stopForeground(true);
            }
        }
    }
}
