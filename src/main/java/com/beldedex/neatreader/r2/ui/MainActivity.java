/*
 * Runs the main screen: a bottom navigation bar that swaps tagged fragments in one container, and
 * the hub between those fragments, a bound BookLoadService that moves books to and from the
 * server, the shelf lists kept by bookShelfManager, Realm and the server API. Service callbacks
 * (onSyncProgress, onFileOpened, onSyncResult) scale progress and forward it to whichever
 * fragments exist. They then finish the save or server step, remove the task, and release the wake
 * lock once the task map is empty. Format 5 marks downloads and 6 uploads throughout. Sign-out and
 * account results end in refreshAfterAccountChange, which resets the shelf and the navigation bar.
 */
package com.beldedex.neatreader.r2.ui;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.beldedex.neatreader.r2.apiclient.exception.ApiException;
import com.beldedex.neatreader.r2.apiclient.exception.NeatServerException;
import com.beldedex.neatreader.r2.database.BookInfo;
import com.beldedex.neatreader.core.datautils.BookListManager;
import com.beldedex.neatreader.core.datautils.BookProgressSync;
import com.beldedex.neatreader.core.datautils.BookReaderFacade;
import com.beldedex.neatreader.core.datautils.BookSyncRepository;
import com.beldedex.neatreader.core.datautils.RealmRxHelper;
import com.beldedex.neatreader.r2.main.NeatApplication;
import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.model.BookCopyResponse;
import com.beldedex.neatreader.model.BookLoadTask;
import com.beldedex.neatreader.model.CategoryAndCloud;
import com.beldedex.neatreader.model.CategoryResponse;
import com.beldedex.neatreader.model.CloudBook;
import com.beldedex.neatreader.model.CloudResponse;
import com.beldedex.neatreader.model.GeneralResponse;
import com.beldedex.neatreader.model.JsonListHelper;
import com.beldedex.neatreader.model.Result;
import com.beldedex.neatreader.model.SelectedCategory;
import com.beldedex.neatreader.model.ShelfBook;
import com.beldedex.neatreader.model.TokenValidResponse;
import com.beldedex.neatreader.model.UploadNewBookRequest;
import com.beldedex.neatreader.model.VersionResponse;
import com.beldedex.neatreader.r2.nrshared.models.GetUserSaleResponse;
import com.beldedex.neatreader.r2.nrshared.ui.BaseActivity;
import com.beldedex.neatreader.services.BookLoadService;
import com.beldedex.neatreader.utils.BookOpener;
import com.beldedex.neatreader.utils.BookUtils;
import com.beldedex.neatreader.utils.CloudBookComparator;
import com.beldedex.neatreader.utils.DateUtils;
import com.beldedex.neatreader.utils.FragmentTransactions;
import com.beldedex.neatreader.utils.LogUtils;
import com.beldedex.neatreader.utils.NetworkUtils;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.CompletableSubscribeProxy;
import com.uber.autodispose.ObservableSubscribeProxy;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Triple;

import org.readium.r2.streamer.Parser.ParseResult;
import org.readium.r2.streamer.Server.BookType;

import pub.devrel.easypermissions.EasyPermissions;

import app.account.AccountActions;
import app.api.ApiProvider;
import callback.RequestCallback;
import app.di.component.MainActivityInjector;
import app.di.component.MainActivityComponent;
import app.dialog.AccountResultDialog;
import app.dialog.AlertMessageDialog;
import app.dialog.LoadingDialog;
import app.dialog.UnavailableDialog;
import app.bookshelf.BookShelfFragment;
import app.bookshelf.CategoryManageFragment;
import app.bookshelf.CloudBookFragment;
import app.bookshelf.MenuChoiceFragment;
import app.bookshelf.OnReadFragment;
import app.bookshelf.ProfileFragment;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import app.reader.util.ClickGuard;
import app.reader.util.DeviceInfo2;
import app.reader.util.FragmentUtils;
import helper.MembershipChecker;
import app.reader.util.ModeChecker;
import app.reader.util.ToastHelper;
import app.bookimport.BookImporter;
import app.listener.CloudShelfListener;
import app.listener.CloudSyncListener;
import app.listener.ItemActionListener;
import logging.Logger;
import app.di.module.ActivityModule;
import logging.ErrorLogger;
import rx.DownloadManager;
import rx.ApiObserver;
import rx.SchedulerTransformer;
import sale.SalePromotion;

/**
 * The fragments and the bound service call back through these listener interfaces. Each target
 * fragment is looked up by tag at call time, so a callback aimed at a fragment that is not in the
 * FragmentManager is simply dropped.
 */
public class MainActivity extends BaseActivity
    implements CloudSyncListener,
    CloudShelfListener,
    BottomNavigationView.OnNavigationItemSelectedListener, ItemActionListener {
  private static final String TAG = "MainActivity测试";
  /**
   * Intent extra read in initBottomNavigation on a fresh start and in onNewIntent through
   * handleRefreshIntent. It reads as -1 when absent, which handleRefreshIntent ignores and
   * initBottomNavigation treats as "open on the on-read tab".
   */
  public static final String EXTRA_REFRESH = "EXTRA_REFRESH";
  /**
   * Sent as the platform argument of the version check in checkAppVersion.
   */
  public static final String PLATFORM = "android";
  public static final String TAG_SYNC_CATEGORY_INFO = "SYNC_CATEGORY_INFO";

  /**
   * Bundle key under which onSaveInstanceState stores currentFragmentTag, so a recreated activity
   * can keep hiding and replacing relative to the restored fragment.
   */
  private static final String TAG_CURRENT_FRAGMENT = "CURRENT_FRAGMENT";
  /**
   * These tags are both the FragmentManager tags used by switchFragment and the lookup keys every
   * callback uses with findFragment. Changing one value changes both switching and event routing.
   */
  private static final String TAG_ON_READ_FRAGMENT = "ON_READ_FRAGMENT";
  private static final String TAG_BOOK_LIB_FRAGMENT = "BOOK_LIB_FRAGMENT";
  private static final String TAG_CLOUD_FRAGMENT = "CLOUD_FRAGMENT";
  private static final String TAG_USER_MANAGE_FRAGMENT = "USER_MANAGE_FRAGMENT";
  private static final String TAG_CATEGORY_UNLOGIN_FRAGMENT = "CATEGORY_UNLOGIN_FRAGMENT";
  private static final String TAG_CLOUD_UNLOGIN_FRAGMENT = "CLOUD_UNLOGIN_FRAGMENT";
  /**
   * DownloadManager key for the user-info request; this class only disposes it, during sign-out.
   */
  private static final String TAG_GET_USER_INFO = "GET_USER_INFO";
  /**
   * DownloadManager key shared by the pull-to-refresh fetch, the initial load and syncCategories.
   * The single dispose in cancelTasksAndSignOut therefore stops whichever of them is running.
   */
  private static final String TAG_SYNC_CATEGORY_CLOUD = "SYNC_CATEGORY_CLOUD";

  /**
   * Injected through buildActivityComponent at the start of onCreate, before super.onCreate; none
   * of these fields can be used earlier.
   */
  BookImporter bookImporter;
  SharedPreferenceHelper preferenceHelper;
  BookReaderFacade readerConfig;
  Gson gson;
  BookListManager bookShelfManager;
  BookProgressSync cloudSync;
  ErrorLogger logger;
  AccountActions bookSyncRepository;


  /**
   * 底部导航栏阅读按钮, 图书管理与书柜按钮所关联的Fragment
   */
  private Fragment[] fragments;
  /**
   * Set in initBottomNavigation. showSaleIcon, removeSaleIcon and hideSaleBadge look the view up
   * again when it is still null.
   */
  private BottomNavigationView bottomNavigationView;
  /**
   * Tag of the fragment now shown in the container, or null before the first switch.
   * switchFragment passes it as the fragment to hide or replace, then overwrites it with the
   * destination tag.
   */
  private String currentFragmentTag;
  /**
   * Loading dialog shared by the cloud delete, sign-out and import flows. It is created lazily by
   * whichever flow needs it first and dismissed by that same flow.
   */
  private LoadingDialog progressDialog;

  /**
   * Partial wake lock held while transfers run. It is created and acquired only when the field is
   * null, and released and nulled once bookShelfManager's task map is empty.
   */
  private PowerManager.WakeLock wakeLock;
  /**
   * Latest dialog from showAccountResultDialog; refreshAfterAccountChange and the close button
   * dismiss it.
   */
  private AccountResultDialog accountResultDialog;

  /**
   * Set when the binding connects, cleared on disconnect and in onDestroy. Every transfer call
   * checks it for null, so a request made before the connection exists is skipped without any
   * message.
   */
  private BookLoadService bookLoadService;
  /**
   * Records that bindService was called. registerBookService runs from both onCreate and onResume,
   * and this flag keeps it to one binding; onDestroy reads it to decide whether to unbind.
   */
  private boolean serviceBound = false;

  /**
   * Cached by getUserId and getUserToken; a null userId is what isLoggedIn reads as logged out.
   */
  private String userId;
  private String userToken;

  /**
   * Holds the token checks that start transfers. onStop clears it, which disposes checks still in
   * flight while leaving the container usable for new ones.
   */
  private final CompositeDisposable uploadDisposables = new CompositeDisposable();
  /**
   * Holds the sign-out work; disposed for good in onDestroy, so it accepts nothing after that.
   */
  private final CompositeDisposable syncDisposables = new CompositeDisposable();

  /**
   * On connect, this activity becomes the service's listener, which is what routes progress,
   * completion and error callbacks back here.
   */
  private final ServiceConnection bookServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      bookLoadService = ((BookLoadService.LocalBinder) service).getService();
      bookLoadService.setListener(MainActivity.this);
      Logger.debug("图书传输Service, 服务已连接: 上传/下载服务连接成功");
    }

    // serviceBound stays set: the binding remains and reconnects when the service restarts.
    @Override
    public void onServiceDisconnected(ComponentName name) {
      Logger.debug("图书传输Service, 服务已断开: %s", name);
      // The activity is detached as listener before the reference is dropped.
      bookLoadService.clearListener();
      bookLoadService = null;
    }
  };

  /**
   * Time of the last back press that showed the exit toast; 0 until the first such press.
   */
  private long lastBackPressTime = 0L;

  /**
   * Starts a download for a ShelfBook or CloudBook at an adapter position. With notification
   * permission it validates the token first and returns true. Without it, the permission is
   * requested, passing whether it was denied permanently before, and false is returned with no
   * download started.
   */
  @Override
  public boolean onItemChecked(Object o, int position) {
    Logger.info("download click");
    if (hasNotificationPermission()) {
      // The result goes to onDownloadResult; an error of the check becomes a download failure
      // (code 5) for the book's guid.
      Disposable codeCheck = bookSyncRepository.checkToken(userId, preferenceHelper.getDeviceId())
          .subscribe(result -> onDownloadResult(o, position, (TokenValidResponse) result),
              err -> onTransferError(o, (Throwable) err));
      uploadDisposables.add(codeCheck);
      return true;
    }
    requestPermissions(RC_POST_NOTIFICATION_PERMISSION, com.beldedex.neatreader.r2.nrshared.R.string.permission_post_notification,
        com.beldedex.neatreader.r2.nrshared.R.string.permission_post_notification_permanent_denied_message,
        com.beldedex.neatreader.r2.nrshared.R.string.perm_confirm,
        preferenceHelper.isPostNotificationPermanentlyDenied());
    return false;
  }

  /**
   * Only a response with code 0 that reports the token invalid stops the transfer; any other code
   * lets it go ahead. If the service is not bound yet, nothing happens.
   */
  private void onDownloadResult(Object o, int position, TokenValidResponse result) {
    if (result.getCode() == 0 && !result.isValid()) {
      showTokenInvalidDialog();
    } else {
      if (bookLoadService != null) {
        if (o instanceof ShelfBook) {
          Map<String, BookLoadTask> tasks = bookShelfManager.getTasks();
          Logger.info("图书传输, 下载流程, 通知服务器开始下载: %s", tasks.get(((ShelfBook) o).getGuid()));
          // A shelf entry without a storage address has nothing to fetch. Returning here also
          // keeps the wake lock from being taken for a task that never starts.
          if (((ShelfBook) o).getOssAddress() == null) {
            ToastHelper.getInstance().showShort(this,
                getString(com.beldedex.neatreader.r2.nrshared.R.string.download_failed));
            return;
          }
        }
        // The wake lock comes first so the CPU stays awake for the service's work; completion and
        // failure paths release it when the task map empties.
        acquireWakeLock();
        bookLoadService.downloadBook(o, position);
      }
    }
  }

  /**
   * Starts an upload of a ShelfBook, with the same permission and token gate as onItemChecked. A
   * token-check error is reported as an upload failure (code 6).
   */
  @Override
  public boolean onTagChanged(String bookGuid, Object o) {
    if (hasNotificationPermission()) {
      Disposable codeCheck = bookSyncRepository.checkToken(userId, preferenceHelper.getDeviceId())
          .subscribe(result -> uploadBook(o, bookGuid, (TokenValidResponse) result),
              err -> onUploadError(o, (Throwable) err));
      uploadDisposables.add(codeCheck);
      return true;
    }
    requestPermissions(RC_POST_NOTIFICATION_PERMISSION, com.beldedex.neatreader.r2.nrshared.R.string.permission_post_notification,
        com.beldedex.neatreader.r2.nrshared.R.string.permission_post_notification_permanent_denied_message,
        com.beldedex.neatreader.r2.nrshared.R.string.perm_confirm,
        preferenceHelper.isPostNotificationPermanentlyDenied());
    return false;
  }

  /**
   * Same token rule as onDownloadResult. The object must be a ShelfBook, since its guid is read
   * for the log line.
   */
  private void uploadBook(Object o, String bookGuid, TokenValidResponse result) {
    if (result.getCode() == 0 && !result.isValid()) {
      showTokenInvalidDialog();
    } else {
      if (bookLoadService != null) {
        Logger.info("图书传输, 上传流程, 通知服务器开始上传: %s",
            bookShelfManager.getTasks().get(((ShelfBook) o).getGuid()));
        acquireWakeLock();
        bookLoadService.startUpload(getUserId(false), bookGuid, o, false);
      }
    }
  }

  /**
   * The error is mapped through ApiException for a readable message and sent to onSyncResult with
   * code 6, which drops the task and may release the wake lock.
   */
  private void onUploadError(Object o, Throwable err) {
    String message = ApiException.Companion.fromThrowable(err).getMessage();
    onSyncResult(message, ((ShelfBook) o).getGuid(), 6);
  }

  /**
   * Download errors use code 5. An object that is neither a ShelfBook nor a CloudBook is ignored,
   * so no error reaches the UI for it.
   */
  private void onTransferError(Object o, Throwable err) {
    if (o instanceof ShelfBook) {
      onSyncResult(ApiException.Companion.fromThrowable(err).getMessage(), ((ShelfBook) o).getGuid(), 5);
      return;
    }
    if (o instanceof CloudBook) {
      onSyncResult(ApiException.Companion.fromThrowable(err).getMessage(), ((CloudBook) o).getGuid(), 5);
    }
  }

  /**
   * Called by the service when a transfer ends; format 5 is a download, 6 an upload. UI work is
   * wrapped in runOnUiThread because the call can arrive off the main thread.
   */
  @Override
  public void onFileOpened(String bookGuid, int format) {
    LogUtils logUtils = LogUtils.INSTANCE;
    logUtils.log("图书传输测试, 下载/上传完成", bookGuid + " 任务complete");
    // A download task marked complete (updateTaskState does this when the cover file arrives) is
    // saved to the shelf. An incomplete one has its files deleted and its interrupt message shown.
    // With no task for the guid, nothing happens.
    if (format == 5) {
      BookLoadTask task = bookShelfManager.getTasks().get(bookGuid);
      if (task != null) {
        if (task.isComplete()) {
          // Arguments are passed by position. The task's book name goes in as guidToOpen, the book
          // type as format, and the transfer format 5 as bookStatus.
          saveDownloadedBook(task.getBookGuid(), task.getBookName(), task.getFileType(), format);
        } else {
          runOnUiThread(() -> showDownloadTaskError(bookGuid, format, task));
        }
      }
    } else if (format == 6) {
      // When a cover was sent, the upload finishes on the guid with the "-cover" suffix: the
      // stripped guid finds the book and the full guid goes on as the server path. Without a
      // cover, the path passed on is null.
      if (isCoverBook(bookGuid)) {
        String originGuid = stripCoverSuffix(bookGuid);
        runOnUiThread(() -> showUploadComplete(originGuid, format, bookGuid));
      } else {
        runOnUiThread(() -> showDownloadComplete(bookGuid, format));
      }
    }
    // The finished task is usually still in the map here, because removal happens later in the
    // save or upload step; those steps call releaseWakeLockIfIdle again.
    if (bookShelfManager.getTasks().isEmpty()) {
      logUtils.log("下载测试wakeLock", "releaseWakeLock: ");
      releaseWakeLock();
    }
  }

  /**
   * True for cover guids such as "abc-cover".
   */
  private boolean isCoverBook(String bookGuid) {
    return bookGuid.endsWith("-cover");
  }

  /**
   * Cuts at the first "-cover", so "abc-cover" gives "abc". A guid without the suffix makes
   * indexOf return -1 and substring throw, so callers check isCoverBook first.
   */
  private String stripCoverSuffix(String bookGuid) {
    return bookGuid.substring(0, bookGuid.indexOf("-cover"));
  }

  /**
   * notifyFragments is true here, so onBookFilesDeleted skips markTaskFailed; onSyncResult has
   * already told the fragments.
   */
  private void deleteBookFileAndNotify(String originalGuid, int format) {
    deleteBook(originalGuid, true, format);
  }

  /**
   * Nothing happens when a lock object already exists, so concurrent transfers share one
   * acquisition and one release. PARTIAL_WAKE_LOCK keeps the CPU running; the screen may still
   * turn off.
   */
  private void acquireWakeLock() {
    if (wakeLock == null) {
      PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
      if (powerManager == null) {
        return;
      }
      wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
          (getString(com.beldedex.neatreader.r2.nrshared.R.string.TAG_WAKE_LOCK)));
      if (!wakeLock.isHeld()) {
        LogUtils.INSTANCE.log("图书传输", "通知系统保持屏幕常亮: ");
        wakeLock.acquire();
      }
    }
  }

  /**
   * Nulling the field lets the next acquireWakeLock create and acquire a fresh lock.
   */
  private void releaseWakeLock() {
    if (wakeLock != null && wakeLock.isHeld()) {
      LogUtils.INSTANCE.log("图书传输", "通知系统解除屏幕常亮: ");
      wakeLock.release();
      wakeLock = null;
    }
  }

  /**
   * Called after each task removal; the lock stays held while any task remains in the map.
   */
  private void releaseWakeLockIfIdle() {
    if (bookShelfManager.getTasks().isEmpty()) {
      releaseWakeLock();
    }
  }

  /**
   * Runs the pull-to-refresh fetch of categories and cloud books, combined through
   * processCategoryResponse. On failure the shelf's refresh spinner stops and the message is
   * toasted. The subscription is registered so that sign-out can cancel it.
   */
  @Override
  public void onCancel() {
    fetchCategoriesAndCloudBooks(false,
        (categories, cloudBooks) -> processCategoryResponse((CategoryResponse) categories,
            (CloudResponse) cloudBooks), new ApiObserver() {
      @Override
      public void onFailure(ApiException exception) {
        Logger.error(exception, "下拉刷新");
        Fragment libFragment =
            FragmentTransactions.INSTANCE.findFragment(MainActivity.this, TAG_BOOK_LIB_FRAGMENT);
        if (libFragment != null) {
          ((BookShelfFragment) libFragment).stopRefreshing();
        }
        ToastHelper.getInstance().showLong(getBaseContext(), exception.getMessage());
      }

      @Override
      public void onResult(Object result) {
        handleResult((CategoryAndCloud) result);
      }

      @Override
      public void onStart(Disposable d) {
        DownloadManager.getInstance().add(TAG_SYNC_CATEGORY_CLOUD, d);
      }

      public void handleResult(CategoryAndCloud result) {
        Logger.info("下拉刷新, %s", result);
        // -999 means the token was rejected, and the shelf is not refreshed. -1 only shows the
        // server message and carries on.
        if (result.getCloudResponse().getCode() == -999) {
          showTokenInvalidDialog();
          return;
        }
        if (result.getCloudResponse().getCode() == -1) {
          ToastHelper.getInstance().showLong(getBaseContext(), result.getCloudResponse().getMessage());
        }
        // Categories that were newer locally (needSync from processCategoryResponse) are pushed
        // back through onSyncProgress.
        if (result.getCategoryResponse() != null && result.getCategoryResponse().getCode() == 1
            && result.isCategoryNeedUpdate()) {
          onSyncProgress(result.getCategoryResponse().getCategoryInfo(),
              result.getCategoryResponse().getCategoryUpdateTime());
        }
        // Marks server data as loaded and refreshes the fragments with code 3.
        refreshAfterSync(3);
      }
    }, null);
  }


  /**
   * bookImporter.loadCategoryAndCloudBooks combines the two requests with func as the pairing
   * function; isSyncFlow and onComplete are passed through unchanged.
   */
  public void fetchCategoriesAndCloudBooks(boolean isSyncFlow,
      BiFunction<CategoryResponse, CloudResponse, CategoryAndCloud> func,
      ApiObserver<CategoryAndCloud> observer, Action onComplete) {
    bookImporter.loadCategoryAndCloudBooks(this, isSyncFlow, createCategoryObservable(),
        createSyncObservable(), func, observer, onComplete);
  }

  /**
   * An error becomes an empty CloudResponse carrying the message, not an error signal, so a failed
   * cloud list does not cancel the paired category request.
   */
  public Single<CloudResponse> createSyncObservable() {
    return ApiProvider.Companion.getInstance().getApi().getCloudBookList(getUserId(false), getUserToken(), 123456)
        .onErrorReturn(err -> CloudResponse.Companion.empty(ApiException.Companion.fromThrowable(err).getMessage()));
  }

  /**
   * Same pattern: a failure becomes a CategoryResponse failure value, which the combining step
   * uses only if its code is 1.
   */
  public Single<CategoryResponse> createCategoryObservable() {
    return ApiProvider.Companion.getInstance().getApi().getServerCategoryInfo(getUserId(false), getUserToken())
        .onErrorReturn(
            err -> CategoryResponse.Companion.failure(ApiException.Companion.fromThrowable(err).getMessage()));
  }

  /**
   * Refreshes requested by the fragments use refreshBookShelf with the same code.
   */
  @Override
  public void bookDataSourceRefreshed(int requestCode) {
    LogUtils.INSTANCE.log("书架图书变动刷新测试", "bookDataSourceRefreshed: " + requestCode);
    refreshBookShelf(requestCode);
  }

  /**
   * Caches the value read from preferenceHelper.getUserToken(). Passing true re-reads it;
   * onResume, loadUserId and updateProfileUser do this to pick up a log-in or log-out.
   */
  public String getUserId(boolean isRealtime) {
    if (userId == null || isRealtime) {
      userId = preferenceHelper.getUserToken();
    }
    return userId;
  }

  /**
   * Read once from preferenceHelper.getDeviceId() and not refreshed afterwards.
   */
  public String getUserToken() {
    if (userToken == null) {
      userToken = preferenceHelper.getDeviceId();
    }
    return userToken;
  }

  /**
   * The on-read fragment gets every code first, and code 8 stops there. The shelf fragment only
   * receives -2, -1, 1 to 6, 9 and 14; codes such as 10 or 13 never reach it through this method.
   */
  @Override
  public void refreshBookShelf(int requestCode) {
    FragmentTransactions instance = FragmentTransactions.INSTANCE;
    Fragment readFragment = instance.findFragment(this, TAG_ON_READ_FRAGMENT);
    if (readFragment != null) {
      ((OnReadFragment) readFragment).handleStatusCode(requestCode);
      if (requestCode == 8) {
        return;
      }
    }
    Fragment libFragment = instance.findFragment(this, TAG_BOOK_LIB_FRAGMENT);
    Logger.debug("获取图书, 书架刷新 %d, libFragment exist = %s", requestCode, libFragment != null);
    if (libFragment != null) {
      if (requestCode == -2 || requestCode == -1 || requestCode == 9 || requestCode == 14
          || requestCode == 1 || requestCode == 2 || requestCode == 3
          || requestCode == 4 || requestCode == 5 || requestCode == 6) {
        ((BookShelfFragment) libFragment).notifyBookListChanged(requestCode, null, -1);
      }
    }
  }

  private void openLogActivity() {
    startActivity(new Intent(this, LogActivity.class));
  }

  /**
   * Dispatches clicks by view id. Category management needs a login and returns as
   * RC_CATEGORY_MANAGE. The cloud login button opens the account screen with type 6. Any other
   * view with position -1 goes back to the shelf.
   */
  @Override
  public void onPageChanged(View v, int adapterPosition) {
    if (v.getId() == R.id.tv_manage_category) {
      if (isLoggedIn()) {
        Intent intent = new Intent(this, CategoryManageActivity.class);
        intent.putExtra("SELECTED_POSITION", adapterPosition);
        startActivityForResult(intent, RC_CATEGORY_MANAGE);
      } else {
        switchFragment(TAG_CATEGORY_UNLOGIN_FRAGMENT);
      }
    } else if (v.getId() == R.id.tv_cloud_unlogin_confirm) {
      startAccountActivity(6);
    } else {
      if (adapterPosition == -1) {
        switchFragment(TAG_BOOK_LIB_FRAGMENT);
      }
    }
  }

  /**
   * Whether the premium item exists is read from the menu size: 5 items means present, 4 means
   * removed. On first launch only the VIP removal runs; the other cases wait for
   * checkFreeUserSales after layout.
   */
  private void updateBottomNavigationTab(boolean isFirstLaunch) {
    LogUtils logUtils = LogUtils.INSTANCE;
    logUtils.log("账号切换", "updateBottomNavigationTab");
    if (isLoggedIn()) {
      logUtils.log("账号切换", "已登录");
      if (preferenceHelper.getMembership() == 1) {
        logUtils.log("账号切换", "VIP_USER 隐藏促销按钮");
        removeSaleIcon();
      } else {
        if (isFreeUser()) {
          logUtils.log("账号切换", "FREE_USER 显示促销按钮");
          if (!isFirstLaunch) {
            // Premium item present: its icon and badge are refreshed unless the stored promotion
            // has expired, which isMembershipExpired also clears from preferences.
            if (bottomNavigationView.getMenu().size() == 5) {
              if (!isMembershipExpired()) {
                SalePromotion premium = preferenceHelper.getSalePromotion();
                boolean isActiveSale = DateUtils.INSTANCE.isFuture(premium.getEndTime());
                showSaleIcon(isActiveSale);
              }
            } else if (bottomNavigationView.getMenu().size() == 4) {
              // Premium item absent, as after a VIP account. It is re-added at order 4, with the
              // sale title and badge when a promotion is stored, and then selectTab(4) runs.
              if (preferenceHelper.getSalePromotion() == null) {
                bottomNavigationView.getMenu()
                    .add(0, R.id.im_premium, 4,
                        getString(com.beldedex.neatreader.r2.nrshared.R.string.bottom_nav_premium));
              } else {
                bottomNavigationView.getMenu()
                    .add(0, R.id.im_premium, 4,
                        getString(com.beldedex.neatreader.r2.nrshared.R.string.bottom_nav_premium_sale));
                showSaleIcon(true);
              }
              selectTab(4);
            }
          }
        }
      }
    } else {
      // Logged out: the sale styling goes and a plain premium item with its own icon is added.
      logUtils.log("账号切换", "未登录, 显示会员按钮");
      if (!isFirstLaunch) {
        // removeSaleIcon drops the item when present, so the add below leaves exactly one premium
        // item.
        removeSaleIcon();
        bottomNavigationView.getMenu()
            .add(0, R.id.im_premium, 4,
                getString(com.beldedex.neatreader.r2.nrshared.R.string.bottom_nav_premium))
            .setIcon(R.drawable.ic_main_premium);
        selectTab(4);
      }
    }
  }

  /**
   * position is a menu index, e.g. 1 for the shelf as handleRefreshIntent uses it.
   * setSelectedItemId runs the same listener as a tap, and an index past the menu's end throws
   * from getItem.
   */
  @Override
  public void selectTab(int position) {
    if (bottomNavigationView != null) {
      MenuItem item = bottomNavigationView.getMenu().getItem(position);
      bottomNavigationView.setSelectedItemId(item.getItemId());
    }
  }

  /**
   * Runs once after the first layout. Only free users get sale styling. An expired or missing
   * promotion makes the server be asked for a current offer; otherwise the stored offer decides
   * whether the badge shows.
   */
  private void checkFreeUserSales() {
    LogUtils.INSTANCE.log("优惠图标更新", "checkFreeUserSalesInfo");
    if (isFreeUser()) {
      if (isMembershipExpired()) {
        ((ObservableSubscribeProxy) ApiProvider.Companion.getInstance().getApi()
            .getSuitableActivityInfo(getUserId(false), getUserToken())
            .compose(SchedulerTransformer.observableIo())
            .as(AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))))
            .subscribe(res -> handleUserSale((GetUserSaleResponse) res),
                err -> Logger.error((Throwable) err, "获得用户优惠"));
      } else {
        SalePromotion premium = preferenceHelper.getSalePromotion();
        boolean isActiveSale = DateUtils.INSTANCE.isFuture(premium.getEndTime());
        showSaleIcon(isActiveSale);
      }
    }
  }

  /**
   * Side effect: an expired promotion is removed from preferences, so later getSalePromotion reads
   * return null.
   */
  private boolean isMembershipExpired() {
    SalePromotion premium = preferenceHelper.getSalePromotion();
    boolean isExpired = MembershipChecker.INSTANCE.isSaleExpired(premium);
    if (isExpired) {
      preferenceHelper.saveSalePromotion(null);
    }
    return isExpired;
  }

  /**
   * Callers must make sure the premium item exists, since findItem returns null on a 4-item menu.
   * The badge shows the number 1 and is visible only while the sale is active.
   */
  private void showSaleIcon(boolean isActiveSale) {
    Logger.info("优惠图标更新, showSaleIcon");
    if (bottomNavigationView == null) {
      bottomNavigationView = (BottomNavigationView) findViewById(R.id.v_main_bottom_nav);
    }
    MenuItem saleMenuItem = bottomNavigationView.getMenu().findItem(R.id.im_premium);
    saleMenuItem.setIcon(R.drawable.ic_premium_sale)
        .setTitle(getString(com.beldedex.neatreader.r2.nrshared.R.string.bottom_nav_premium_sale));

    BadgeDrawable badge = bottomNavigationView.getOrCreateBadge(R.id.im_premium);
    badge.setNumber(1);
    badge.setVisible(isActiveSale);
  }

  /**
   * Only code 1 stores the offer, with its expiry as the promotion end time, and shows the icon
   * with a visible badge.
   */
  private void handleUserSale(GetUserSaleResponse userSale) {
    if (userSale.getCode() == 1) {
      preferenceHelper.saveSalePromotion(new SalePromotion(null, userSale.getActivityData().getActivityUnixExpireTime()));
      showSaleIcon(true);
    }
  }

  /**
   * Removes the premium item only when the menu has 5 items, so a second call has no effect.
   */
  private void removeSaleIcon() {
    Logger.info("优惠图标更新, removeSaleIcon");
    if (bottomNavigationView == null) {
      bottomNavigationView = (BottomNavigationView) findViewById(R.id.v_main_bottom_nav);
    }
    if (bottomNavigationView.getMenu().size() == 5) {
      bottomNavigationView.getMenu().removeItem(R.id.im_premium);
    }
  }

  /**
   * Opens the online transfer screen; its result comes back in onActivityResult as
   * RC_ONLINE_TRANSFER.
   */
  @Override
  public void onDismiss() {
    startActivityForResult(new Intent(this, OnlineTransferActivity.class), RC_ONLINE_TRANSFER);
  }

  /**
   * Returning true lets the bar mark the item selected; false keeps the previous selection.
   */
  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == R.id.im_on_read) {
      switchFragment(TAG_ON_READ_FRAGMENT);
      return true;
    } else if (itemId == R.id.im_book_lib) {
      // Re-tapping the selected tab returns false, so the fragment is not switched again.
      if (bottomNavigationView.getSelectedItemId() == R.id.im_book_lib) {
        return false;
      } else {
        switchFragment(TAG_BOOK_LIB_FRAGMENT);
      }
      return true;
    } else if (itemId == R.id.im_cloud) {
      if (bottomNavigationView.getSelectedItemId() == R.id.im_cloud) {
        return false;
      } else {
        // Cloud content needs a login and a membership value other than 0; otherwise the login
        // prompt fragment is shown instead.
        boolean logAndInfo = isLoggedIn() && preferenceHelper.getMembership() != 0;
        if (logAndInfo) {
          switchFragment(TAG_CLOUD_FRAGMENT);
        } else {
          switchFragment(TAG_CLOUD_UNLOGIN_FRAGMENT);
        }
        return true;
      }
    } else if (itemId == R.id.im_account) {
      // The double-click guard drops a rapid second tap, which then falls through to return false.
      if (ClickGuard.INSTANCE.isNotDoubleClick()) {
        switchFragment(TAG_USER_MANAGE_FRAGMENT);
        return true;
      }
    } else if (itemId == R.id.im_premium) {
      // Premium never becomes the selected tab: it only opens the account screen with type 6 and
      // returns false below.
      if (ClickGuard.INSTANCE.isNotDoubleClick()) {
        startAccountActivity(6);
      }
    }
    return false;
  }

  /**
   * A sale that ended while the screen was hidden loses its badge on return; the premium item
   * itself stays.
   */
  @Override
  protected void onStart() {
    super.onStart();
    if (bottomNavigationView != null && bottomNavigationView.getMenu().size() == 5) {
      SalePromotion premiumSale = preferenceHelper.getSalePromotion();
      if (premiumSale != null && !DateUtils.INSTANCE.isFuture(premiumSale.getEndTime())) {
        hideSaleBadge();
      }
    }
  }

  private void hideSaleBadge() {
    Logger.info("优惠图标更新, hideBadge");
    if (bottomNavigationView == null) {
      bottomNavigationView = (BottomNavigationView) findViewById(R.id.v_main_bottom_nav);
    }
    if (bottomNavigationView.getMenu().size() == 5) {
      BadgeDrawable badge = bottomNavigationView.getOrCreateBadge(R.id.im_premium);
      badge.setVisible(false);
    }
  }

  @Override
  public void onSubscribed(Disposable d, String filePath) {
    Logger.debug("图书传输测试, 订阅, 订阅成功");
  }

  /**
   * Opens a downloaded book in a reader activity. The file path and the guid given to the reader
   * add a dot and BookUtils.bookTypeName(format) to the suffixed guid. False is returned only for
   * the EPUB container error, leaving that case to the caller; every other path returns true.
   */
  @Override
  public boolean onUploadStarted(final String bookGuidWithSuffix, String fileName,
       boolean starred, int format) {
    Logger.info("图书guid %s", bookGuidWithSuffix);
    final String bookGuid = bookGuidWithSuffix + "." + BookUtils.bookTypeName(format);
    String bookPath = BookUtils.bookFilePath(this, bookGuidWithSuffix, "." + BookUtils.bookTypeName(format));
    Logger.info("图书路径, %s", bookPath);
    ParseResult ret;
    // Only EPUB is parsed; other formats get a ParseResult with no publication and an empty
    // message. Parse exceptions are reported and turned into a ParseResult holding the message, so
    // the code below always has a result.
    if (format == BookType.EPUB.getValue()) {
      try {
        ret = BookOpener.INSTANCE.parseEpub2(bookPath);
      } catch (Exception e) {
        logger.report("图书打开失败, bookGuid: " + bookGuidWithSuffix, e);
        ret = new ParseResult(null, "" + e.getMessage(), format);
      }
    } else {
      ret = new ParseResult(null, "", format);
    }
    if (format == BookType.EPUB.getValue()) {
      if (ret.getPubBox() != null) {
        Intent intent = BookOpener.INSTANCE.openBook(this,
            ret.getPubBox(), bookPath, bookGuid,
            bookGuidWithSuffix, readerConfig, fileName, starred, format);
        // The current read book is saved only when openBook produced an intent.
        if (intent != null) {
          startActivity(intent);
          preferenceHelper.saveCurrentReadBook(bookGuidWithSuffix, fileName, starred, format);
        }
        return true;
      } else {
        if (ret.getErrorMessage().equals("Could not generate container")) {
          return false;
        }
        ToastHelper.getInstance().showShort(getBaseContext(), ret.getErrorMessage());
        return true;
      }
    } else if (format == BookType.TXT.getValue() || format == BookType.MOBI.getValue()
        || format == BookType.AZW.getValue() || format == BookType.AZW3.getValue()) {
      Intent intent = BookOpener.INSTANCE.openBook(this, null, bookPath, bookGuid,
          bookGuidWithSuffix, readerConfig, fileName, starred, format);

      startActivity(intent);
      preferenceHelper.saveCurrentReadBook(bookGuidWithSuffix, fileName, starred, format);
      return true;
    } else if (format == BookType.PDF.getValue()) {
      // The PDF notice appears once: the flag is cleared before the dialog shows, and the reader
      // opens only when the user confirms.
      if (preferenceHelper.isPdfDialogDisplay()) {
        preferenceHelper.setPdfDialogDisplay(false);
        UnavailableDialog dialog = UnavailableDialog.Companion.newInstance(4);
        dialog.showDialog(getSupportFragmentManager(), "UNAVAILABLE_DIALOG");
        dialog.setConfirmListener(
            v -> openReaderFromDialog(bookPath, bookGuid, bookGuidWithSuffix, fileName, starred,
                format, v));
      } else {
        Intent intent = BookOpener.INSTANCE.openBook(this, null, bookPath, bookGuid,
            bookGuidWithSuffix, readerConfig, fileName, starred, format);

        startActivity(intent);
      }
      // Saved as the current book even while the notice is still open and no reader has started.
      preferenceHelper.saveCurrentReadBook(bookGuidWithSuffix, fileName, starred, format);
    }

    return true;
  }

  /**
   * Confirm handler for the PDF notice; it makes the same openBook call as the direct PDF path.
   */
  private void openReaderFromDialog(String bookPath, String bookGuid, String bookGuidWithSuffix,
      String fileName, boolean starred, int format, View view) {
    Intent intent =
        BookOpener.INSTANCE.openBook(this, null, bookPath, bookGuid, bookGuidWithSuffix,
            readerConfig, fileName, starred, format);
    startActivity(intent);
  }

  // 是否在主线程
  @Override
  public boolean isSelectionMode() {
    Looper main = Looper.getMainLooper();
    return Looper.myLooper() == main;
  }

  /**
   * Error sink for the service and the token checks. Code 5 tells each existing fragment about the
   * failed download, directly on the main thread or through runOnUiThread otherwise, then deletes
   * the partial files. Code 6 marks the shelf item failed, drops the task and may release the wake
   * lock. Every call ends with a toast.
   */
  @Override
  public void onSyncResult(String error, String bookGuid, int syncResult) {
    if (syncResult == 5) {
      Logger.warn("图书传输, 下载流程, 下载错误: %s", error);
      FragmentTransactions instance = FragmentTransactions.INSTANCE;
      Fragment cloudFragment = instance.findFragment(this, TAG_CLOUD_FRAGMENT);
      if (cloudFragment != null) {
        if (isSelectionMode()) {
          ((CloudBookFragment) cloudFragment).onBookDownloadError(bookGuid, syncResult);
        } else {
          runOnUiThread(
              () -> ((CloudBookFragment) cloudFragment).onBookDownloadError(bookGuid, syncResult));
        }
      }
      Fragment libFragment = instance.findFragment(this, TAG_BOOK_LIB_FRAGMENT);
      if (libFragment != null) {
        if (isSelectionMode()) {
          ((BookShelfFragment) libFragment).onTransferFailed(bookGuid, syncResult);
        } else {
          runOnUiThread(() -> ((BookShelfFragment) libFragment).onTransferFailed(bookGuid, syncResult));
        }
      }
      Fragment onReadFragment = instance.findFragment(this, TAG_ON_READ_FRAGMENT);
      if (onReadFragment != null) {
        if (isSelectionMode()) {
          ((OnReadFragment) onReadFragment).onDownloadError(bookGuid, syncResult);
        } else {
          runOnUiThread(() -> ((OnReadFragment) onReadFragment).onDownloadError(bookGuid, syncResult));
        }
      }
      // notifyFragments is true here, so onBookFilesDeleted removes the task without calling
      // markTaskFailed.
      runOnUiThread(() -> deleteBookFileAndNotify(bookGuid, syncResult));
    } else if (syncResult == 6) {
      Logger.warn("图书传输, 上传流程, 上传错误: %s", error);
      Fragment libFragment =
          FragmentTransactions.INSTANCE.findFragment(this, TAG_BOOK_LIB_FRAGMENT);
      if (libFragment != null) {
        ((BookShelfFragment) libFragment).onTransferFailed(bookGuid, syncResult);
      }
      bookShelfManager.removeTask(bookGuid, bookLoadService);
      releaseWakeLockIfIdle();
    }
    runOnUiThread(() -> showErrorToast(error));
  }

  /**
   * A null message falls back to the generic unknown-error string.
   */
  private void showErrorToast(String error) {
    ToastHelper.getInstance()
        .showLong(getBaseContext(),
            error == null ? getString(com.beldedex.neatreader.r2.nrshared.R.string.error_unknown) : error);
  }

  /**
   * Clears the local shelf with the loading dialog shown while it runs. Success and error both
   * lead into the same account-change step, so a failed clear does not stop sign-out.
   */
  private void signOut(int actionType, Object extra) {
    dismissBookShelfPopup();
    Disposable disposable = bookSyncRepository.clearLocalShelf(getBaseContext())
        .doOnSubscribe(d -> showProgressDialog((Disposable) d))
        .doFinally(() -> hideProgressDialog())
        .subscribe(() -> handleSignOutDeleteResult(actionType, extra),
            err -> handleSignOutDeleteError(actionType, extra, (Throwable) err));
    syncDisposables.add(disposable);
  }

  /**
   * Code 1 refreshes with 6 and selects the shelf; 2 opens sign-in; 5 forgets the current read
   * book and refreshes with 14 when books are loaded, or loads them first. Other codes, including
   * the default -1, do nothing.
   */
  private void handleRefreshIntent(int bookDataSourceCode) {
    LogUtils.INSTANCE.log("书架刷新", "handleIntentActions, refresh: " + bookDataSourceCode);
    if (bookDataSourceCode == 1) {
      bookDataSourceRefreshed(6);
      selectTab(1);
    } else if (bookDataSourceCode == 2) {
      startAccountActivity(1);
    } else if (bookDataSourceCode == 5) {
      preferenceHelper.clearCurrentReadBook();
      if (bookShelfManager.getTotalBooks() != null && !bookShelfManager.getTotalBooks().isEmpty()) {
        bookDataSourceRefreshed(14);
      } else {
        loadBooksOrLogin();
      }
    }
  }

  /**
   * Adds, replaces or shows the fragment for a tag in R.id.fl_container, relative to
   * currentFragmentTag. Fragments already in the FragmentManager are reused. Only on-read and the
   * shelf come from the fragments array, so initBottomNavigation must have filled it. Unknown tags
   * change nothing.
   */
  private void switchFragment(String destinationTag) {
    FragmentTransactions instance = FragmentTransactions.INSTANCE;
    Fragment destinationFragment = instance.findFragment(this, destinationTag);
    LogUtils.INSTANCE.log("tab初始化", destinationTag);
    switch (destinationTag) {
      case TAG_BOOK_LIB_FRAGMENT:
        if (destinationFragment == null) {
          instance.replaceFragment(getSupportFragmentManager(), R.id.fl_container, fragments[1],
              TAG_BOOK_LIB_FRAGMENT, currentFragmentTag);
        } else {
          instance.switchFragment(getSupportFragmentManager(), destinationFragment, currentFragmentTag);
        }
        currentFragmentTag = TAG_BOOK_LIB_FRAGMENT;
        break;
      case TAG_ON_READ_FRAGMENT:
        // The first fragment ever shown has nothing to replace, so it is added instead.
        if (destinationFragment == null) {
          if (currentFragmentTag != null) {
            instance.replaceFragment(getSupportFragmentManager(), R.id.fl_container, fragments[0],
                TAG_ON_READ_FRAGMENT, currentFragmentTag);
          } else {
            instance.addFragment(getSupportFragmentManager(), R.id.fl_container, fragments[0],
                TAG_ON_READ_FRAGMENT);
          }
        } else {
          instance.switchFragment(getSupportFragmentManager(), destinationFragment, currentFragmentTag);
        }
        currentFragmentTag = TAG_ON_READ_FRAGMENT;
        break;
      case TAG_CLOUD_FRAGMENT:
        if (destinationFragment == null) {
          instance.replaceFragment(getSupportFragmentManager(), R.id.fl_container,
              CloudBookFragment.Factory.newInstance(), TAG_CLOUD_FRAGMENT, currentFragmentTag);
        } else {
          instance.switchFragment(getSupportFragmentManager(), destinationFragment, currentFragmentTag);
        }
        currentFragmentTag = TAG_CLOUD_FRAGMENT;
        break;
      case TAG_CLOUD_UNLOGIN_FRAGMENT:
        if (destinationFragment == null) {
          instance.replaceFragment(getSupportFragmentManager(), R.id.fl_container,
              MenuChoiceFragment.factory.newInstance(),
              TAG_CLOUD_UNLOGIN_FRAGMENT,
              currentFragmentTag);
        } else {
          instance.switchFragment(getSupportFragmentManager(), destinationFragment, currentFragmentTag);
        }
        currentFragmentTag = TAG_CLOUD_UNLOGIN_FRAGMENT;
        break;
      case TAG_USER_MANAGE_FRAGMENT:
        // Locks the navigation bar through ClickGuard while the profile opens.
        ClickGuard.INSTANCE.lockView(bottomNavigationView, true);
        if (destinationFragment == null) {
          instance.replaceFragment(getSupportFragmentManager(), R.id.fl_container,
              ProfileFragment.Companion.newInstance(), TAG_USER_MANAGE_FRAGMENT, currentFragmentTag);
        } else {
          instance.switchFragment(getSupportFragmentManager(), destinationFragment, currentFragmentTag);
        }
        currentFragmentTag = TAG_USER_MANAGE_FRAGMENT;
        break;
      case TAG_CATEGORY_UNLOGIN_FRAGMENT:
        if (destinationFragment == null) {
          instance.replaceFragment(getSupportFragmentManager(), R.id.fl_container,
              CategoryManageFragment.Companion.newInstance(),
              TAG_CATEGORY_UNLOGIN_FRAGMENT,
              currentFragmentTag);
        } else {
          instance.switchFragment(getSupportFragmentManager(), destinationFragment, currentFragmentTag);
        }
        currentFragmentTag = TAG_CATEGORY_UNLOGIN_FRAGMENT;
        break;
      default:
        break;
    }
  }

  /**
   * Android 10 and later (scoped storage) uses the system document picker with multiple selection.
   * Older versions use the custom picker once storage permission is held, or request it. Both
   * results come back in onActivityResult.
   */
  @Override
  public void onAddBookRequested() {
    if (ModeChecker.INSTANCE.isScopedStorage()) {
      Logger.verbose("本地添加流程, 安卓10 启动SAF");
      Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      intent.setType("*/*");//无类型限制
      intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/*", "text/plain"});
      intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
      // With no activity able to handle the intent, startActivityForResult throws; this shows a
      // toast instead.
      try {
        startActivityForResult(intent, RC_SAF);
      } catch (Exception e) {
        ToastHelper.getInstance().showLong(getBaseContext(),
            getString(com.beldedex.neatreader.r2.nrshared.R.string.invalid_saf));
      }
    } else {
      Logger.verbose("本地添加流程, < 安卓10 启动自定义文件选择器");
      if (hasStoragePermissions()) {
        openFilePicker();
      } else {
        requestPermissions(RC_STORAGE_PERMISSION, com.beldedex.neatreader.r2.nrshared.R.string.permission_save_image_message,
            com.beldedex.neatreader.r2.nrshared.R.string.permission_add_book_permanent_denied_message,
            com.beldedex.neatreader.r2.nrshared.R.string.perm_confirm,
            preferenceHelper.isReadWritePermanentlyDenied());
      }
    }
  }

  /**
   * Reloads the shelf list and the cloud list in whichever of those fragments exist.
   */
  @Override
  public void onFileDownloaded() {
    FragmentTransactions instance = FragmentTransactions.INSTANCE;
    Fragment libFragment = instance.findFragment(this, TAG_BOOK_LIB_FRAGMENT);
    if (libFragment != null) {
      ((BookShelfFragment) libFragment).refreshList();
    }
    Fragment cloudFragment = instance.findFragment(this, TAG_CLOUD_FRAGMENT);
    if (cloudFragment != null) {
      ((CloudBookFragment) cloudFragment).loadCloudBooks();
    }
  }

  /**
   * Passes the loaded paths to the service to drop their tasks; skipped while unbound.
   */
  @Override
  public void onBooksLoaded(List paths) {
    if (bookLoadService != null) {
      bookLoadService.removeTasks(paths);
    }
  }

  /**
   * Permanent denial is stored so the next request for that permission passes it as the last
   * argument of requestPermissions.
   */
  @Override
  public void handlePermissionsDenied(int requestCode) {
    if (requestCode == RC_STORAGE_PERMISSION &&
        EasyPermissions.somePermissionPermanentlyDenied(this, Arrays.asList(getStoragePermissions()))) {
      preferenceHelper.setReadWritePermanentlyDenied(true);
    } else if (requestCode == RC_POST_NOTIFICATION_PERMISSION &&
        EasyPermissions.somePermissionPermanentlyDenied(this, Arrays.asList(getNotificationPermissions()))) {
      preferenceHelper.setPostNotificationPermanentlyDenied(true);
    }
  }

  /**
   * A storage grant goes straight on to the file picker. A notification grant only shows a toast;
   * the transfer has to be started again.
   */
  @Override
  public void handlePermissionsGranted(int requestCode) {
    if (requestCode == RC_STORAGE_PERMISSION) {
      openFilePicker();
    } else if (requestCode == RC_POST_NOTIFICATION_PERMISSION) {
      ToastHelper.getInstance()
          .showShort(getBaseContext(),
              getString(com.beldedex.neatreader.r2.nrshared.R.string.permission_post_notification_grant_message));
    }
  }

  @Override
  public void handleRationaleAccepted(int requestCode) {

  }

  @Override
  public void onTouchOutsideInput() {
  }

  /**
   * Deletes a book from the cloud. Any running transfer for it is cancelled, the delete API is
   * called, Realm and the shelf lists are updated, and the UI is refreshed by the book's sync
   * state. doFinally removes the task and dismisses the dialog from onStart on success and failure
   * alike.
   */
  @Override
  public void onCloudBookAction(CloudBook cloudBook, int position) {
    LogUtils.INSTANCE.log("云端删除流程", "删除图书: " + cloudBook.getBookName());
    String bookGuid = cloudBook.getGuid();
    cancelServiceTask(bookGuid, false);
    ((ObservableSubscribeProxy) ApiProvider.Companion.getInstance().getApi()
        .deleteCloudBook(getUserId(false), getUserToken(), cloudBook.getGuid())
        .flatMap(res -> deleteCloudBookFlow(bookGuid, (GeneralResponse) res))
        .compose(SchedulerTransformer.observableIo())
        .doFinally(() -> removeFromShelf(bookGuid))
        .as(AutoDispose.autoDisposable(
            AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))))
        .subscribe(new ApiObserver() {
          @Override
          public void onFailure(ApiException e) {
            ToastHelper.getInstance().showLong(getBaseContext(), e.getMessage());
          }

          @Override
          public void onResult(Object result) {
            handleResult((GeneralResponse) result);
          }

          @Override
          public void onStart(Disposable d) {
            // The dialog must exist here, because removeFromShelf in doFinally dismisses it.
            if (progressDialog == null) {
              progressDialog = LoadingDialog.Companion.newInstance();
            }
            progressDialog.showLoadingDialog(getSupportFragmentManager());
          }

          public void handleResult(GeneralResponse response) {
            int code = response.getCode();
            if (code == -999) {
              showTokenInvalidDialog();
            } else if (code == 1) {
              // On success the cloud fragment drops the row, then the display list is scanned for
              // the entry with this guid.
              FragmentTransactions instance = FragmentTransactions.INSTANCE;
              Fragment cloudFragment = instance.findFragment(MainActivity.this, TAG_CLOUD_FRAGMENT);
              if (cloudFragment != null) {
                ((CloudBookFragment) cloudFragment).handleCloudOperation(10, null, position);
              }
              for (int i = 0; i < bookShelfManager.getDisplayBooks().size(); i++) {
                ShelfBook book = bookShelfManager.getDisplayBooks().get(i);
                LogUtils logUtils = LogUtils.INSTANCE;
                logUtils.log("云端删除流程", "书架图书:" + book.getBookName() + " " + book.getSyncState());
                if (book.getGuid().equals(bookGuid)) {
                  Fragment libFragment = instance.findFragment(MainActivity.this, TAG_BOOK_LIB_FRAGMENT);
                  switch (book.getSyncState()) {
                    // State 8 is a book held only in the cloud: the shelf row gets code 10 and the
                    // on-read fragment gets 10 as well.
                    case 8:
                      logUtils.log("云端删除流程", "图书在云端, 未下载到本地");
                      if (libFragment != null) {
                        ((BookShelfFragment) libFragment).notifyBookListChanged(10, null, i);
                      }
                      Fragment onReadFragment = instance.findFragment(MainActivity.this, TAG_ON_READ_FRAGMENT);
                      if (onReadFragment != null) {
                        ((OnReadFragment) onReadFragment).handleStatusCode(10);
                      }
                      return;
                    // State 9 is a book stored locally: only the shelf is told, with code 11.
                    case 9:
                      logUtils.log("云端删除流程", "图书已下载到本地");
                      if (libFragment != null) {
                        ((BookShelfFragment) libFragment).notifyBookListChanged(11, null, i);
                      }
                      return;
                    default:
                      return;
                  }
                }
              }
            }
          }
        });
  }


  /**
   * Runs from doFinally and relies on progressDialog having been created in onStart.
   */
  private void removeFromShelf(String bookGuid) {
    bookShelfManager.removeTask(bookGuid, bookLoadService);
    releaseWakeLockIfIdle();
    progressDialog.dismissDialog();
  }

  /**
   * Performs the shelf and Realm update inside RealmRxHelper.fromQuery and emits the server
   * response onwards.
   */
  private ObservableSource deleteCloudBookFlow(String bookGuid, GeneralResponse response) {
    return RealmRxHelper.fromQuery(realm -> updateDeletedCloudBook(response, bookGuid, (Realm) realm));
  }

  /**
   * Only code 1 changes anything. A state-8 entry leaves the total list; a state-10 entry becomes
   * local only (unsynced, state 9). Realm's sync flag is then cleared for response.getBookGuid().
   * Other codes pass through untouched.
   */
  private GeneralResponse updateDeletedCloudBook(GeneralResponse response, String bookGuid, Realm realm) {
    if (response.getCode() == 1) {
      for (ShelfBook book : bookShelfManager.getTotalBooks()) {
        if (!book.getGuid().equals(bookGuid)) {
          continue;
        }
        if (book.getSyncState() == 8) {
          // The break right after this removal ends the for-each, so the iterator never advances
          // over the changed list.
          bookShelfManager.getTotalBooks().remove(book);
        } else if (book.getSyncState() == 10) {
          book.setSync(false);
          book.setSyncState(9);
        }
        break;
      }
      BookSyncRepository.getInstance().setBookSyncFlag(realm, response.getBookGuid(), false);
      return response;
    }
    return response;
  }

  /**
   * Action 5 deletes the local copy of a cloud book; 4 and 6 delete a shelf book after cancelling
   * its transfer. Both do the Realm and file work on the io scheduler and send the Result type on
   * to notifyBookListDataChangedAt.
   */
  @Override
  public void onGroupItemChanged(Object vh, int actionCode, int position) {
    if (actionCode == 5) {
      CloudBook cloudBook = (CloudBook) vh;
      String bookGuid = cloudBook.getGuid();
      ((ObservableSubscribeProxy) RealmRxHelper.fromQuery(realm ->
              deleteCloudBook(bookGuid, cloudBook, (Realm) realm))
          .compose(SchedulerTransformer.observableIo())
          .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this,
              Lifecycle.Event.ON_DESTROY))))
          .subscribe(res -> notifyBookListChangedWithResult(vh, actionCode, position, (Result) res),
              err -> showDeleteError((Throwable) err));
    } else if (actionCode == 4 || actionCode == 6) {
      ShelfBook shelfBook = (ShelfBook) vh;
      String bookGuid = shelfBook.getGuid();
      cancelServiceTask(bookGuid, false);
      ((ObservableSubscribeProxy) RealmRxHelper.fromQuery(realm ->
              deleteShelfBook(bookGuid, shelfBook, (Realm) realm))
          .compose(SchedulerTransformer.observableIo())
          .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this,
              Lifecycle.Event.ON_DESTROY))))
          .subscribe(res -> notifyBookListChanged(vh, actionCode, (Result) res),
              err -> showDeleteFailed((Throwable) err));
    }
  }

  /**
   * Removes the database record and the book directory, drops the cloud book from the all-books
   * list, and sets the matching total-list entry to state 8 so it shows as cloud only. The result
   * is always type 13.
   */
  private Result deleteCloudBook(String bookGuid, CloudBook cloudBook, Realm realm) {
    BookSyncRepository.getInstance().deleteBook(realm, bookGuid);
    BookUtils.deleteBookDir(getBaseContext(), bookGuid);
    bookShelfManager.getAllBooks().remove(cloudBook);
    for (ShelfBook book : bookShelfManager.getTotalBooks()) {
      if (book.getGuid().equals(bookGuid)) {
        book.setSyncState(8);
        break;
      }
    }
    return new Result(13);
  }

  /**
   * A synced book stays on the shelf as cloud only: state 8, with cover and storage address copied
   * from the equal cloud entry, or null when none matches; the result is type 13. An unsynced book
   * leaves the total list, with type 12.
   */
  private Result deleteShelfBook(String bookGuid, ShelfBook shelfBook, Realm realm) {
    BookSyncRepository.getInstance().deleteBook(realm, bookGuid);
    BookUtils.deleteBookDir(getBaseContext(), bookGuid);
    bookShelfManager.getAllBooks().remove(shelfBook);
    if (shelfBook.isSync()) {
      String coverUrl = null;
      String downloadUrl = null;
      for (CloudBook cloudBook : bookShelfManager.getCloudBookList()) {
        if (cloudBook.equals(shelfBook)) {
          coverUrl = cloudBook.getBookCover();
          downloadUrl = cloudBook.getOssAddress();
          break;
        }
      }
      for (ShelfBook book : bookShelfManager.getTotalBooks()) {
        if (book.equals(shelfBook)) {
          book.setSyncState(8);
          book.setCoverPath(coverUrl);
          book.setOssAddress(downloadUrl);
          break;
        }
      }
      return new Result(13);
    }
    bookShelfManager.getTotalBooks().remove(shelfBook);
    return new Result(12);
  }

  private void showDeleteError(Throwable err) {
    ToastHelper.getInstance()
        .showLong(getBaseContext(),
            getString(com.beldedex.neatreader.r2.nrshared.R.string.delete_failed) + err.getMessage());
  }

  /**
   * Cloud deletions keep the adapter position; shelf deletions in the next method pass -1.
   */
  private void notifyBookListChangedWithResult(Object vh, int actionCode, int position,
      Result result) {
    notifyBookListDataChangedAt(vh, actionCode, result.getType(), position);
  }

  private void notifyBookListChanged(Object vh, int actionCode, Result result) {
    notifyBookListDataChangedAt(vh, actionCode, result.getType(), -1);
  }

  private void showDeleteFailed(Throwable err) {
    Logger.error(err, "删除失败");
    ToastHelper.getInstance().showLong(getBaseContext(), err.getMessage());
  }

  /**
   * The on-read fragment always gets code 13. Shelf actions send the Result type and the book's
   * guid to the shelf fragment. Cloud action 5 also sends code 13 at the position to the cloud
   * fragment.
   */
  private void notifyBookListDataChangedAt(Object vh, int actionCode, int listCode,
      int position) {
    LogUtils.INSTANCE.log("书籍信息UI刷新",
        "notifyBookListDataChanged actionFrom: " + actionCode + " listAction: " + listCode +
            " position: " + position);
    FragmentTransactions instance = FragmentTransactions.INSTANCE;
    Fragment libFragment = instance.findFragment(this, TAG_BOOK_LIB_FRAGMENT);
    Fragment onReadFragment = instance.findFragment(this, TAG_ON_READ_FRAGMENT);
    if (onReadFragment != null) {
      ((OnReadFragment) onReadFragment).handleStatusCode(13);
    }
    if (actionCode == 4 || actionCode == 6) {
      ShelfBook shelfBook = (ShelfBook) vh;
      if (libFragment != null) {
        ((BookShelfFragment) libFragment).notifyBookListChanged(listCode, shelfBook.getGuid(), -1);
      }
    } else if (actionCode == 5) {
      CloudBook latestCloudBookSnapshot = (CloudBook) vh;
      Fragment cloudFragment = instance.findFragment(this, TAG_CLOUD_FRAGMENT);
      if (cloudFragment != null) {
        ((CloudBookFragment) cloudFragment).handleCloudOperation(13, null, position);
      }
      if (libFragment != null) {
        ((BookShelfFragment) libFragment).notifyBookListChanged(listCode,
            latestCloudBookSnapshot.getGuid(), -1);
      }
    }
  }

  /**
   * Wi-Fi transfer needs an active Wi-Fi connection; without one only a toast appears.
   */
  @Override
  public void onWifiTransferRequested() {
    if (!NetworkUtils.INSTANCE.isWifiConnected(NeatApplication.Companion.get(this))) {
      ToastHelper.getInstance().showLong(getBaseContext(),
          getString(com.beldedex.neatreader.r2.nrshared.R.string.no_wifi_connection));
      return;
    }
    startActivityForResult(new Intent(this, WifiActivity.class), RC_WIFI_TRANSFER);
  }

  /**
   * Fetches the cloud book list, merges it into the shelf lists on the io scheduler, then
   * refreshes with code 4, or -2 after an error. Loading indicators are hidden in both cases.
   * Registered under TAG_SYNC_CATEGORY_CLOUD so sign-out can cancel it.
   */
  private void syncCategories() {
    Disposable disposable = ((SingleSubscribeProxy) createSyncObservable()
        .doOnSuccess(res -> handleCategoryResult((CloudResponse) res))
        .compose(SchedulerTransformer.singleIo())
        .doFinally(() -> hideLoading())
        .as(AutoDispose.autoDisposable(
            AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))))
        .subscribe(res -> onLoginRefreshNext((CloudResponse) res),
            err -> onLoginRefreshError((Throwable) err));
    DownloadManager.getInstance().add(TAG_SYNC_CATEGORY_CLOUD, disposable);
  }

  private void onLoginRefreshError(Throwable err) {
    Logger.error(err, "登录刷新测试");
    refreshAfterSync(-2);
    ToastHelper.getInstance().showLong(getBaseContext(), ApiException.Companion.fromThrowable(err).getMessage());
  }

  private void onLoginRefreshNext(CloudResponse res) {
    Logger.info("登录刷新测试, onNext");
    refreshAfterSync(4);
  }

  /**
   * Completion action of loadBookCategories. A recreated activity dismisses the SYSTEM_RECREATE
   * dialog shown in onStart; a normal start hides the fragments' loading indicators.
   */
  private void restartAfterSync(boolean isRecreate) {
    if (isRecreate) {
      Fragment progressFragment = FragmentTransactions.INSTANCE.findFragment(this, "SYSTEM_RECREATE");
      if (progressFragment != null) {
        ((LoadingDialog) progressFragment).dismissDialog();
      }
    } else {
      hideLoading();
    }
  }

  private void hideLoading() {
    FragmentTransactions instance = FragmentTransactions.INSTANCE;
    Fragment onReadFragment = instance.findFragment(this, TAG_ON_READ_FRAGMENT);
    if (onReadFragment != null) {
      ((OnReadFragment) onReadFragment).showLoading(false);
    }
    Fragment bookShelfFragment = instance.findFragment(this, TAG_BOOK_LIB_FRAGMENT);
    if (bookShelfFragment != null) {
      ((BookShelfFragment) bookShelfFragment).setLoading(false);
    }
  }

  /**
   * Logged in means the cached id is non-null; the cache only changes through getUserId(true).
   */
  public boolean isLoggedIn() {
    return getUserId(false) != null;
  }

  /**
   * Membership 0 and 2 count as free here, and a logged-out user is never free.
   */
  public boolean isFreeUser() {
    int userType = preferenceHelper.getMembership();
    return isLoggedIn() && (userType == 0 || userType == 2);
  }

  /**
   * Reached for uploads without a cover; the server path stays null.
   */
  private void showDownloadComplete(String guid, int format) {
    uploadReadInfo(guid, format, null);
  }

  /**
   * Deletes the partial download with notifyFragments false, so onBookFilesDeleted marks the task
   * failed, then shows the task's interrupt message.
   */
  private void showDownloadTaskError(String originalGuid, int format, BookLoadTask task) {
    deleteBook(originalGuid, false, format);
    ToastHelper.getInstance().showLong(getBaseContext(), task.getInterruptMsg());
  }

  private void showUploadComplete(String originalGuid, int format, String guid) {
    uploadReadInfo(originalGuid, format, guid);
  }

  /**
   * Last step of an upload. The book's BookInfo is loaded from Realm, with its file MD5 computed
   * and stored when missing. It is sent to the server with path, and a code-1 reply sets the Realm
   * sync flag. Progress shows 99 on subscribe and 100 on success.
   */
  private void uploadReadInfo(String bookGuid, int format, String path) {
    logger.report("图书文件/封面上传成功, 开始上传阅读信息, bookGuid: " + bookGuid, null);
    ((ObservableSubscribeProxy) RealmRxHelper.fromQuery(realm -> {
          BookInfo rawReadInfoFromDb = BookSyncRepository.getInstance().findBookInfo((Realm) realm, bookGuid);
          if (rawReadInfoFromDb != null && rawReadInfoFromDb.getMD5() == null) {
            String calculatedMD5 = BookUtils.computeFileMd5(rawReadInfoFromDb.getFilePath());
            rawReadInfoFromDb.setMD5(calculatedMD5);
          }
          return rawReadInfoFromDb;
        }
    ).flatMap(readInfo -> uploadReadInfoToServer(path, (BookInfo) readInfo)
    ).flatMap(res -> markBookSynced(bookGuid, (GeneralResponse) res)
    ).compose(SchedulerTransformer.observableIo())
        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider
            .from(this, Lifecycle.Event.ON_DESTROY))))
        .subscribe(new ApiObserver() {
          @Override
          public void onFailure(ApiException e) {
            Logger.error(e, "上传调试, readInfo");
            markTaskFailed(bookGuid, format);
            bookShelfManager.removeTask(bookGuid, bookLoadService);
            releaseWakeLockIfIdle();
            logger.report("上传失败, uploadReadInfo, bookGuid: " + bookGuid, e);
          }

          @Override
          public void onResult(Object result) {
            handleResult((GeneralResponse) result);
          }

          @Override
          public void onStart(Disposable d) {
            LogUtils.INSTANCE.log("上传调试, readInfo", "doOnSubscribe ");
            updateTransferProgress(99, bookGuid, format);
          }

          public void handleResult(GeneralResponse result) {
            Logger.info("上传调试, readInfo: %s", result);
            if (result.getCode() == 1) {
              updateTransferProgress(100, bookGuid, format);
              // Adds a cloud entry for the new upload so the cloud list shows it without a reload.
              addUploadedCloudBook(bookGuid, path);
            } else {
              LogUtils.INSTANCE.log("上传调试, readInfo", "失败 ");
              if (bookShelfManager.getTasks().get(bookGuid) != null) {
                bookShelfManager.getTasks().get(bookGuid).setComplete(false);
              }
              logger.report("上传失败, uploadReadInfo bookGuid: " + bookGuid,
                  new NeatServerException(result.getMessage()));
            }
          }

          // Completion notifies the fragments and removes the task. onFailure does its own
          // removal, since onComplete never follows an error in RxJava.
          @Override
          public void onComplete() {
            LogUtils.INSTANCE.log("上传调试, readInfo", "onComplete ");
            notifyTransferComplete(bookGuid, format);
            bookShelfManager.removeTask(bookGuid, bookLoadService);
            releaseWakeLockIfIdle();
          }
        });
  }

  /**
   * 请求成功时更新数据库中的图书同步状态
   */
  private ObservableSource markBookSynced(String bookGuid, GeneralResponse response) {
    if (response.getCode() == 1) {
      LogUtils.INSTANCE.log("上传调试, readInfo", "doOnNext 请求成功, 更新数据库 图书同步状态");
      return RealmRxHelper.fromQuery(realm -> {
        BookSyncRepository.getInstance().setBookSyncFlag((Realm) realm, bookGuid, true);
        return response;
      });
    }
    // Any other code becomes an error carrying the server message, which sends the chain to
    // onFailure.
    return Observable.error(new Throwable(response.getMessage()));
  }

  /**
   * The request carries user id, device id, the server path (null without a cover) and the
   * BookInfo.
   */
  private ObservableSource uploadReadInfoToServer(String path, BookInfo info) {
    LogUtils.INSTANCE.log("上传调试, readInfo", "上传readInfo到服务器 " + info.toString());
    return ApiProvider.Companion.getInstance().getApi()
        .addNewBookToServer(UploadNewBookRequest.UploadNewBookRequestFactory.create(getUserId(false),
            preferenceHelper.getDeviceId(), path, info))
        .toObservable();
  }

  /**
   * Acts only while the task is still in the map. The url joins the service host and path with a
   * slash, e.g. host "h" and path "g-cover" give "h/g-cover".
   */
  private void addUploadedCloudBook(String originGuid, String path) {
    for (ShelfBook book : bookShelfManager.getTotalBooks()) {
      if (book.getGuid().equals(originGuid) && bookShelfManager.getTasks().get(originGuid) != null) {
        String bookPath = bookLoadService.getHost() + "/" + path;
        // BookLoadTask carries no size; the shelf entry holds the uploaded file's size.
        int size = book.getFileSize();
        CloudBook cloudBook = CloudBook.Companion.create(book.getGuid(), book.getBookName(), bookPath, size);
        bookShelfManager.getCloudBookList().add(cloudBook);
        break;
      }
    }
  }

  /**
   * With a null dialog no listener is set; the dialog's button signs out with action 4.
   */
  public void showTokenInvalidDialog() {
    AlertMessageDialog dialog = bookSyncRepository.showDisabledAccountDialog(getSupportFragmentManager());
    if (dialog != null) {
      dialog.setListener((v, which) -> onMembershipClick(v, which));
    }
  }

  private void onMembershipClick(View view, int which) {
    cancelTasksAndSignOut(4, null);
  }

  private void loadUserId() {
    getUserId(true);
  }

  /**
   * The field is replaced each time, so only the latest dialog is dismissed later.
   */
  private AccountResultDialog showAccountResultDialog() {
    accountResultDialog = AccountResultDialog.Companion.newInstance(4);
    accountResultDialog.showDialog(getSupportFragmentManager(), "ACCOUNT_RESULT_DIALOG");
    return accountResultDialog;
  }

  /**
   * Follows a logged-out shelf load: clears the cached lists and refreshes with code 9.
   */
  private void reloadBookShelfAfterRestore() {
    bookShelfManager.resetLists();
    refreshAfterSync(9);
  }

  private void onSignOutConfirmed(ArrayList actionTypeExtras, View view, int position, Object itemData) {
    cancelTasksAndSignOut(9, actionTypeExtras);
  }

  /**
   * Handles profile and dialog clicks by view id. The close icon with position 6 reopens the
   * profile; otherwise it dismisses the account dialog and selects the on-read tab. Sign-out shows
   * the result dialog, whose callback signs out with position as action type and data as extra.
   */
  @Override
  public void onItemAction(View v, int position, Object data) {
    int vId = v.getId();
    if (vId == R.id.iv_close) {
      if (position == 6) {
        switchFragment(TAG_USER_MANAGE_FRAGMENT);
      } else {
        if (accountResultDialog != null) {
          accountResultDialog.dismissDialog();
          selectTab(0);
        }
      }
    } else if (vId == R.id.tv_sign_out) {
      AccountResultDialog dialog = showAccountResultDialog();
      dialog.setCallback(
              (view, selection, extra) -> retrySignOut(position, data, view, selection, extra));
    } else if (vId == R.id.tv_membership_upgrade_main || vId == R.id.tv_membership_upgrade_label) {
      // ProfileFragment has just passed the same guard for this tap, so here it reads as a repeat.
      if (!ClickGuard.INSTANCE.isNotDoubleClick()) {
        startAccountActivity(6);
      }
    } else if (vId == R.id.tv_nick_name) {
      // Only while the label shows the sign-in text, meaning logged out, does a tap open sign-in.
      if (((TextView) v).getText().equals(getString(com.beldedex.neatreader.r2.nrshared.R.string.sign_action))) {
        startAccountActivity(1);
      }
    } else if (vId == R.id.tv_setting) {
      // Settings and about reuse the account screen, with types 9 and 10.
      startAccountActivity(9);
    } else if (vId == R.id.tv_about) {
      startAccountActivity(10);
    }
  }

  /**
   * retry is the action type; 9 expects extra to be a list of at least two integers.
   */
  private void retrySignOut(int retry, Object extra, View view , int position, Object data) {
    cancelTasksAndSignOut(retry, extra);
  }

  private void showProgressDialog(Disposable o) {
    if (progressDialog == null) {
      progressDialog = LoadingDialog.Companion.newInstance();
    }
    progressDialog.showLoadingDialog(getSupportFragmentManager());
  }

  /**
   * Pending user-info and sync requests are dropped and all transfers cancelled before logout. A
   * late result then cannot write into the next account's state. The wake lock taken for those
   * transfers is this screen's, so it is released here.
   */
  private void cancelTasksAndSignOut(int actionType, Object extra) {
    DownloadManager.getInstance().dispose(TAG_GET_USER_INFO);
    DownloadManager.getInstance().dispose(TAG_SYNC_CATEGORY_CLOUD);
    if (bookLoadService != null) {
      bookLoadService.cancelAllLoads();
    }
    releaseWakeLock();
    signOut(actionType, extra);
  }

  /**
   * Relies on showProgressDialog having run first, which doOnSubscribe in signOut ensures.
   */
  private void hideProgressDialog() {
    progressDialog.dismissDialog();
  }

  private void dismissBookShelfPopup() {
    Fragment libFragment = FragmentTransactions.INSTANCE.findFragment(this, TAG_BOOK_LIB_FRAGMENT);
    if (libFragment != null) {
      ((BookShelfFragment) libFragment).dismissPopupMenu();
    }
  }

  /**
   * Re-reads the user id from preferences, so the profile shows the account now signed in or out.
   */
  private void updateProfileUser() {
    Fragment profileFragment = FragmentTransactions.INSTANCE.findFragment(this, TAG_USER_MANAGE_FRAGMENT);
    if (profileFragment != null) {
      ((ProfileFragment) profileFragment).setUserId(getUserId(true));
    }
  }

  /**
   * The server is marked loaded before the fragments handle the code.
   */
  private void refreshAfterSync(int requestCode) {
    bookShelfManager.setServerLoaded(true);
    refreshBookShelf(requestCode);
  }

  /**
   * Reaching the picker means storage permission is held, so the permanent-denial flag is reset.
   * Request code 1000 is the one onActivityResult matches; the filter limits picks to the six
   * supported extensions.
   */
  private void openFilePicker() {
    preferenceHelper.setReadWritePermanentlyDenied(false);
    new LFilePicker()
        .withActivity(this)
        .withRequestCode(1000)
        .withMutilyMode(true)
        .withMaxNum(1000)
        .withFileFilter(new String[]{".epub", ".txt", ".pdf", ".mobi", ".azw", ".azw3"})
        .withFileSize(204800L)
        .start();
  }

  /**
   * Copies the saved book into its equal entry in the total list and adds that same object to the
   * all-books list; without a match nothing changes.
   */
  private void updateShelfBook(ShelfBook book) {
    for (ShelfBook shelfBook : bookShelfManager.getTotalBooks()) {
      if (shelfBook.equals(book)) {
        shelfBook.copyFrom(book);
        bookShelfManager.getAllBooks().add(shelfBook);
        break;
      }
    }
  }

  /**
   * Downloads reach the cloud and shelf fragments. Other formats reach the shelf fragment only
   * while it is the one shown.
   */
  private void updateTransferProgress(int progress, String bookGuid, int format) {
    if (format == 5) {
      FragmentTransactions instance = FragmentTransactions.INSTANCE;
      Fragment cloudFragment = instance.findFragment(this, TAG_CLOUD_FRAGMENT);
      if (cloudFragment != null) {
        ((CloudBookFragment) cloudFragment).showDownloadProgress(progress, bookGuid, format);
      }
      Fragment libFragment = instance.findFragment(this, TAG_BOOK_LIB_FRAGMENT);
      if (libFragment != null) {
        ((BookShelfFragment) libFragment).updateProgress(progress, bookGuid, format);
      }
    } else if (TAG_BOOK_LIB_FRAGMENT.equals(currentFragmentTag)) {
      Fragment libFragment =
          FragmentTransactions.INSTANCE.findFragment(this, currentFragmentTag);
      if (libFragment != null) {
        ((BookShelfFragment) libFragment).updateProgress(progress, bookGuid, format);
      }
    }
  }

  /**
   * Action 9 means a language and server change: the first two integers from the account result
   * are saved and the app restarts. Any other action refreshes the UI for the new account state.
   */
  private void handleSignOutDeleteResult(int SignOutDeleteFilesAndLocale, Object actionTypeExtra) {
    Logger.info("登出删除, success");
    if (SignOutDeleteFilesAndLocale == 9) {
      List<Integer> IDs = (ArrayList) actionTypeExtra;
      int[] ids = new int[2];
      ids[0] = IDs.get(0);
      ids[1] = IDs.get(1);
      saveIdsAndRestart(ids);
    } else {
      refreshAfterAccountChange();
    }
  }

  /**
   * Routed exactly like success, so a failed local clear still completes the sign-out.
   */
  private void handleSignOutDeleteError(int retry, Object extra, Throwable err) {
    Logger.error(err, "登出删除");
    if (retry == 9) {
      List<Integer> IDs = (ArrayList) extra;
      int[] ids = new int[2];
      ids[0] = IDs.get(0);
      ids[1] = IDs.get(1);
      saveIdsAndRestart(ids);
    } else {
      refreshAfterAccountChange();
    }
  }

  /**
   * Brings the screen in line with the current account: dismisses the result dialog, updates the
   * profile's user id and rebuilds the navigation bar, then reloads data as below.
   */
  private void refreshAfterAccountChange() {
    if (accountResultDialog != null) {
      accountResultDialog.dismissDialog();
    }
    updateProfileUser();
    updateBottomNavigationTab(false);
    // Staying on the cloud tab while logged in only re-shows the cloud fragment; the shelf is not
    // reloaded.
    if (bottomNavigationView.getSelectedItemId() == R.id.im_cloud && isLoggedIn()) {
      switchFragment(TAG_CLOUD_FRAGMENT);
    } else {
      // Server data is marked stale. A logged-in user gets refresh code 5 and a fresh cloud sync.
      // A logged-out user gets the premium item back, with empty lists refreshed with code 4.
      bookShelfManager.setServerLoaded(false);
      if (isLoggedIn()) {
        refreshBookShelf(5);
        syncCategories();
      } else {
        if (bottomNavigationView.getMenu().size() == 4) {
          bottomNavigationView.getMenu()
                  .add(0, R.id.im_premium, 4,
                          getString(com.beldedex.neatreader.r2.nrshared.R.string.bottom_nav_premium));
          bottomNavigationView.getMenu()
                  .findItem(R.id.im_premium)
                  .setIcon(R.drawable.ic_main_premium);
        }
        bookShelfManager.resetLists();
        refreshAfterSync(4);
      }
    }
  }

  /**
   * Saved before the restart so the new process starts with the chosen pair.
   */
  private void saveIdsAndRestart(int[] ids) {
    preferenceHelper.saveAppLanguageAndServer(ids);
    DeviceInfo2.INSTANCE.restartApp(getBaseContext().getApplicationContext());
  }

  private void handleVersionResponse(VersionResponse version) {
    if (version.getCode() == 1 && version.getRecord() != null) {
      String newVersion = version.getRecord().getNewVersionNumber();
      // A version already stored was announced before, so each new version is announced once.
      if (!newVersion.equals(preferenceHelper.getNewVersion())) {
        ToastHelper.getInstance().showLong(this, getString(com.beldedex.neatreader.r2.nrshared.R.string.new_version,
                newVersion, version.getRecord().getDescription()));
      }
      preferenceHelper.saveNewVersion(true, newVersion, version.getRecord().getDescription());
    }
  }

  /**
   * Asks the server for a newer version; errors are only logged, and AutoDispose ends the request
   * at ON_DESTROY.
   */
  private void checkAppVersion() {
    ((ObservableSubscribeProxy) ApiProvider.Companion.getInstance().getApi()
            .getNewVersion(PLATFORM, "8.1.8")
            .compose(SchedulerTransformer.observableIo())
            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider
                    .from(this, Lifecycle.Event.ON_DESTROY))))
            .subscribe(res -> handleVersionResponse((VersionResponse) res),
                    err -> Logger.error((Throwable) err, "version检查"));
  }

  /**
   * Imports picked files. On scoped storage the URIs come from ClipData for several picks or
   * getData for one; otherwise from the custom picker's "paths" list. The callback shows the
   * loading dialog during the import and adds returned books to the shelf on success.
   */
  private void importBooksFromIntent(Intent data) {
    RequestCallback callback = new RequestCallback() {
      @Override
      public void onStart() {
        if (MainActivity.this.progressDialog == null) {
          progressDialog = new LoadingDialog();
        }
        progressDialog.showLoadingDialog(getSupportFragmentManager());
      }

      @Override
      public void onFinish() {
        super.onFinish();
        progressDialog.dismissDialog();
      }

      @Override
      public void onFailure(String message) {
        ToastHelper.getInstance().showShort(getBaseContext(), message);
      }

      @Override
      public void onSuccess(Object response) {
       handleResponse((BookCopyResponse) response);
      }

      public void handleResponse(BookCopyResponse response) {
        // Success needs code 1 and a non-empty first list in the returned pair. Its size goes into
        // the toast, e.g. three imported books give a count of 3.
        if (response.getCode() == 1 && response.getBooks() != null &&
            !((List) response.getBooks().getFirst()).isEmpty()) {
          addImportedBooks((ArrayList) response.getBooks().getFirst());
          ToastHelper.getInstance().showShort(getBaseContext(),
              getString(com.beldedex.neatreader.r2.nrshared.R.string.book_add_success,
                  ((List) response.getBooks().getFirst()).size()));
        } else {
          LogUtils.INSTANCE.log("本地导入错误",
                              "错误: " + response.getErrorMessage());
          ToastHelper.getInstance().showShort(getBaseContext(), response.getErrorMessage());
        }
      }
    };
    if (ModeChecker.INSTANCE.isScopedStorage()) {
      if (data != null) {
        ClipData clipData = data.getClipData();
        List<Uri> uris = new ArrayList<>();
        if (clipData == null) {
          uris.add(data.getData());
        } else {
          for (int i = 0; i < clipData.getItemCount(); i++) {
            uris.add(clipData.getItemAt(i).getUri());
          }
        }
        if (!uris.isEmpty()) {
          bookImporter.associateBooks(uris, callback);
        }
      }
    } else {
      // data is non-null here because onActivityResult checks it before calling.
      List<String> paths = data.getStringArrayListExtra("paths");
      if (paths != null && !paths.isEmpty()) {
        Logger.info("添加图书 %s", paths);
        bookImporter.importSelectedFiles(paths, callback);
      }
    }
  }

  /**
   * Appends the books to both the all-books and total lists and refreshes with code 6. When a
   * category is selected, the sort-order pair then goes through onSyncProgress.
   */
  private void addImportedBooks(ArrayList<ShelfBook> response) {
    bookShelfManager.getAllBooks().addAll(response);
    bookShelfManager.getTotalBooks().addAll(response);
    bookDataSourceRefreshed(6);
    if (bookShelfManager.hasCategorySelected(this)) {
      Pair<String, Long> deletedAndSyncNow = bookShelfManager.getSortOrder();
      onSyncProgress(deletedAndSyncNow.first, deletedAndSyncNow.second);
    }
  }

  /**
   * Chooses local or server categories by update time, and local wins only when strictly newer.
   * E.g. local 200 against server 150 returns the local categories with time 200 and needSync
   * true. Equal or older applies the server's to the shelf and preferences. A code-1 cloud list is
   * merged into the shelf lists.
   */
  private CategoryAndCloud processCategoryResponse(CategoryResponse categories,
      CloudResponse cloudBooks) {
    CategoryResponse finalCategories = categories.getCode() == 1
        ? categories : null;
    boolean needSync = false;
    if (finalCategories != null) {
      long latestSyncTimeFromLocal = preferenceHelper.getCategoryUpdateTime();
      if (latestSyncTimeFromLocal > finalCategories.getCategoryUpdateTime()) {
        Logger.info("获取图书, 阅读中 分类 本地时间 > 服务器时间 需要上传");
        finalCategories = new CategoryResponse(finalCategories.getCode(), finalCategories.getMessage(),
            preferenceHelper.getBookCategory(), latestSyncTimeFromLocal);
        needSync = true;
      } else {
        Logger.info("获取图书, 分类 本地时间 < 服务器时间 使用服务器");
        String formattedJsonList = finalCategories.getCategoryInfo();
        updateBookShelfCategories(formattedJsonList);
        preferenceHelper.saveBookCategory(formattedJsonList, finalCategories.getCategoryUpdateTime());
      }
    }
    if (cloudBooks.getCode() == 1) {
      saveCategories(cloudBooks.getBookList());
    }
    return new CategoryAndCloud(finalCategories, cloudBooks, needSync);
  }

  /**
   * Same time rule as processCategoryResponse, but server categories are only saved, not sent to
   * the shelf fragment. A failed cloud list resets the lists, and sortCloudBooks orders the cloud
   * list with CloudBookComparator.
   */
  private CategoryAndCloud fetchCategoryData(boolean sortCloudBooks, CategoryResponse syncCategoryResult,
      CloudResponse syncCloudResult) {
    boolean needSync = false;
    Logger.info("获取图书, 阅读中 zip call: onError会直接跳过这一步");
    CategoryResponse finalCategories = syncCategoryResult.getCode() == 1
        ? syncCategoryResult : null;
    if (finalCategories != null) {
      long latestSyncTimeFromLocal = preferenceHelper.getCategoryUpdateTime();
      if (latestSyncTimeFromLocal > finalCategories.getCategoryUpdateTime()) {
        Logger.debug("获取图书, 阅读中 分类 本地时间 > 服务器时间 需要上传");
        finalCategories = new CategoryResponse(finalCategories.getCode(), finalCategories.getMessage(),
            preferenceHelper.getBookCategory(), latestSyncTimeFromLocal);
        needSync = true;
      } else {
        Logger.info("获取图书, 分类 本地时间 < 服务器时间 使用服务器");
        preferenceHelper.saveBookCategory(finalCategories.getCategoryInfo(), finalCategories.getCategoryUpdateTime());
      }
    }
    if (syncCloudResult.getCode() == 1) {
      saveCategories(syncCloudResult.getBookList());
    } else {
      bookShelfManager.resetLists();
    }
    if (sortCloudBooks) {
      Collections.sort(bookShelfManager.getCloudBookList(), new CloudBookComparator());
    }
    return new CategoryAndCloud(finalCategories, syncCloudResult, needSync);
  }

  /**
   * Merges the server list into the shelf through BookUtils.mergeBooks, then replaces the shelf
   * books with it.
   */
  public void saveCategories(List<CloudBook> bookList) {
    BookUtils.mergeBooks(bookShelfManager, bookList);
    bookShelfManager.replaceShelfBooks(bookList);
  }

  private void handleCategoryResult(CloudResponse cloudBooks) {
    if (cloudBooks.getCode() == 1) {
      saveCategories(cloudBooks.getBookList());
    }
  }

  /**
   * Deletes the book's directory on the io scheduler; afterwards onBookFilesDeleted removes the
   * task. A deletion error is only logged, and the task then stays in the map.
   */
  private void deleteBook(String originalGuid, boolean notifyFragments, int format) {
    ((CompletableSubscribeProxy) Completable.create(emitter -> {
      BookUtils.deleteBookDir(getBaseContext(), originalGuid);
      emitter.onComplete();
    }).compose(SchedulerTransformer.completableIo())
        .as(AutoDispose.autoDisposable(
            AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))))
        .subscribe(() -> onBookFilesDeleted(notifyFragments, format, originalGuid),
            err -> Logger.warn("删除出错图书, %s", ((Throwable) err).getMessage()));
  }

  /**
   * Failed downloads (notifyFragments false) are marked failed first, so the fragments see the
   * transfer end.
   */
  private void onBookFilesDeleted(boolean notifyFragments, int format, String bookGuid) {
    if (!notifyFragments && format == 5) {
      markTaskFailed(bookGuid, format);
    }
    bookShelfManager.removeTask(bookGuid, bookLoadService);
    releaseWakeLockIfIdle();
  }

  /**
   * Sets the task incomplete and sends the completion notice so the fragments leave the progress
   * state. With no task, no notice is sent.
   */
  private void markTaskFailed(String bookGuid, int format) {
    if (bookShelfManager.getTasks().get(bookGuid) != null) {
      bookShelfManager.getTasks().get(bookGuid).setComplete(false);
      notifyTransferComplete(bookGuid, format);
    }
  }

  /**
   * Public so fragments can cancel a transfer; no effect while the service is unbound.
   */
  public void cancelServiceTask(String bookGuid, boolean notifyFragments) {
    if (bookLoadService != null) {
      bookLoadService.cancelTask(bookGuid, notifyFragments);
    }
  }

  /**
   * Parses the category JSON with gson and hands the list to the shelf fragment when it exists.
   */
  public void updateBookShelfCategories(String category) {
    Fragment libFragment =
        FragmentTransactions.INSTANCE.findFragment(this, TAG_BOOK_LIB_FRAGMENT);
    if (libFragment != null) {
      BookShelfFragment bookShelfFragment = (BookShelfFragment) libFragment;
      bookShelfFragment.updateCategories(JsonListHelper.JsonListHelperCompanion.parseList(category, gson));
    }
  }

  /**
   * Turns a finished download into a shelf book through bookImporter.processCloudBook, showing 99
   * at start. A success with a guid updates the shelf entry, notifies the fragments and removes
   * the task. A failure deletes the files as a failed download.
   */
  public void saveDownloadedBook(String originalGuid, String guidToOpen, int format,
      int bookStatus) {
    Logger.verbose("图书传输测试, 下载, saveBookToDb: " + originalGuid + "  " + guidToOpen);
    bookImporter.processCloudBook(originalGuid, guidToOpen, format, new RequestCallback() {
      @Override
      public void onFailure(String message) {
        deleteBook(originalGuid, false, bookStatus);
        ToastHelper.getInstance().showShort(getBaseContext(), message);
      }

      @Override
      public void onStart() {
        updateTransferProgress(99, originalGuid, bookStatus);
      }

     @Override
     public void onSuccess(Object response) {
       handleResponse((ShelfBook) response);
      }

      public void handleResponse(ShelfBook response) {
        if (response.getGuid() != null) {
          updateShelfBook(response);
          notifyTransferComplete(originalGuid, bookStatus);
          bookShelfManager.removeTask(originalGuid, bookLoadService);
          releaseWakeLockIfIdle();
        }
      }
    });
  }

  /**
   * Order matters: the user id must be loaded before the navigation bar reads isLoggedIn, and the
   * bar fills fragments[] before book loading refreshes any fragment.
   */
  private void initViews(Bundle savedInstanceState) {
    loadUserId();
    initBottomNavigation(savedInstanceState);
    initBooksOnCreate(savedInstanceState);
  }

  /**
   * A restored activity reloads through loadBooksOrLogin. A fresh start fetches server data only
   * when logged in.
   */
  private void initBooksOnCreate(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      loadBooksOrLogin();
    } else {
      if (isLoggedIn()) {
        loadBookCategories(false);
      }
    }
  }

  /**
   * Logged in: reload with the recreate flag. Logged out: load the local shelf, then reset the
   * caches and refresh with code 9.
   */
  private void loadBooksOrLogin() {
    if (isLoggedIn()) {
      loadBookCategories(true);
    } else {
      bookImporter.loadShelfBooks(this, () -> reloadBookShelfAfterRestore());
    }
  }

  /**
   * Sale checks wait for the first layout pass, and the listener removes itself so they run once.
   * A restored activity keeps its saved fragment tag; a fresh one picks the starting tab from
   * EXTRA_REFRESH.
   */
  private void initBottomNavigation(Bundle savedInstanceState) {
    bottomNavigationView = (BottomNavigationView) findViewById(R.id.v_main_bottom_nav);
    bottomNavigationView.getViewTreeObserver()
        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            bottomNavigationView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            checkFreeUserSales();
          }
        });
    bottomNavigationView.setOnNavigationItemSelectedListener(this);
    updateBottomNavigationTab(true);
    // Index 0 is on-read and 1 the shelf, as switchFragment expects.
    fragments = new Fragment[]{
        OnReadFragment.Factory.createInstance(), BookShelfFragment.Companion.newInstance()
    };
    if (savedInstanceState != null) {
      currentFragmentTag = savedInstanceState.getString(TAG_CURRENT_FRAGMENT);
    } else {
      int refreshType = getIntent().getIntExtra(EXTRA_REFRESH, -1);
      // EXTRA_REFRESH 1 opens on the shelf tab, and anything else opens on the on-read tab; 2 (the
      // intro's log-in) also opens sign-in.
      if (refreshType == 1) {
        selectTab(1);
      } else {
        selectTab(0);
      }
      if (refreshType == 2) {
        startAccountActivity(1);
      }
    }
  }

  /**
   * BIND_AUTO_CREATE starts the service when needed; bookLoadService is set later by the
   * connection callback.
   */
  private void registerBookService() {
    if (!serviceBound) {
      Intent intentService = new Intent(MainActivity.this, BookLoadService.class);
      bindService(intentService, bookServiceConnection, BIND_AUTO_CREATE);
      serviceBound = true;
    }

  }

  /**
   * Loads categories and cloud books. With isRecreate, a SYSTEM_RECREATE dialog shows, the cloud
   * list is sorted and the refresh code is 9. A normal start refreshes with 1, or -1 on failure.
   * restartAfterSync runs as the completion action.
   */
  private void loadBookCategories(boolean isRecreate) {
    Logger.info("获取图书, 初始化图书数据");
    fetchCategoriesAndCloudBooks(isRecreate,
        (categories, cloudBooks) -> fetchCategoryData(isRecreate, (CategoryResponse) categories,
            (CloudResponse) cloudBooks), new ApiObserver() {
          @Override
          public void onFailure(ApiException e) {
            if (isRecreate) {
              Logger.error(e, "获取图书流程, activity重建");
              bookShelfManager.resetLists();
              refreshAfterSync(9);
            } else {
              Logger.error(e, "获取图书流程, activity正常");
              refreshAfterSync(-1);
            }
            ToastHelper.getInstance().showLong(getBaseContext(), e.getMessage());
          }

          @Override
          public void onResult(Object result) {
            handleResult((CategoryAndCloud) result);
          }

          @Override
          public void onStart(Disposable d) {
            Logger.info("获取图书流程, subscribe成功");
            DownloadManager.getInstance().add(TAG_SYNC_CATEGORY_CLOUD, d);
            if (isRecreate) {
              LoadingDialog progressDialog = LoadingDialog.Companion.newInstance();
              progressDialog.showDialog(getSupportFragmentManager(), "SYSTEM_RECREATE");
            }
          }

          public void handleResult(CategoryAndCloud cloudBooks) {
            Logger.debug("获取图书流程, 更新分类和云端数据, %s", cloudBooks.getCloudResponse().getCode());
            int code = cloudBooks.getCloudResponse().getCode();
            if (code == -999) {
              showTokenInvalidDialog();
              return;
            }
            if (code == -1) {
              ToastHelper.getInstance().showLong(getBaseContext(), cloudBooks.getCloudResponse().getMessage());
            }
            // After recreation the cloud fragment, if it is the current one, receives the fresh
            // cloud response with code 9.
            if (isRecreate && currentFragmentTag != null && currentFragmentTag.equals(TAG_CLOUD_FRAGMENT)) {
              Fragment cloudFragment =
                  FragmentTransactions.INSTANCE.findFragment(MainActivity.this, TAG_CLOUD_FRAGMENT);
              if (cloudFragment != null) {
                Logger.debug("获取图书流程, 更新云端列表");
                ((CloudBookFragment) cloudFragment).handleCloudOperation(9, cloudBooks.getCloudResponse(), -1);
              }
            }
            if (null != cloudBooks.getCategoryResponse() && cloudBooks.getCategoryResponse().getCode() == 1
                && cloudBooks.isCategoryNeedUpdate()) {
              onSyncProgress(cloudBooks.getCategoryResponse().getCategoryInfo(),
                  cloudBooks.getCategoryResponse().getCategoryUpdateTime());
            }
          }

          @Override
          public void onComplete() {
            if (isRecreate) {
              Logger.debug("获取图书流程, 系统重建activity");
              refreshAfterSync(9);
            } else {
              Logger.debug("获取图书流程, 正常启动activity");
              refreshAfterSync(1);
            }
          }
        }, () -> restartAfterSync(isRecreate));
  }

  /**
   * Fragments are restored inside super.onCreate, so injection runs first. When checkAppStatus
   * returns false, the service is not bound and the views are not set up.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    buildActivityComponent().inject(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    setupImmersiveStatusBar(false, (LinearLayout) findViewById(R.id.root_container));
    checkAppVersion();
    if (checkAppStatus()) {
      registerBookService();
      initViews(savedInstanceState);
    }
  }

  /**
   * Binds again if needed and re-reads the user id, picking up a log-in or log-out made on another
   * screen.
   */
  @Override
  protected void onResume() {
    super.onResume();
    registerBookService();
    getUserId(true);
  }

  /**
   * Token checks still pending are dropped when the screen stops.
   */
  @Override
  protected void onStop() {
    uploadDisposables.clear();
    super.onStop();
    Logger.debug("获取图书, onStop");
  }

  /**
   * Frees what the activity holds: cached lists, the service binding, the wake lock whether or not
   * tasks remain, and the sign-out work.
   */
  @Override
  protected void onDestroy() {
    Logger.debug("获取图书, onDestroy");
    bookShelfManager.clearCache();
    // Unbinding happens whenever a binding is recorded, connected or not.
    if (serviceBound) {
      Logger.info("%s, unbindService: ", TAG);
      unbindService(bookServiceConnection);
      serviceBound = false;
      bookLoadService = null;
    }
    Logger.verbose("%s, onDestroy: ", TAG);
    if (wakeLock != null) {
      wakeLock.release();
      wakeLock = null;
    }
    syncDisposables.dispose();
    super.onDestroy();
  }

  /**
   * Back needs two presses within 2000 ms. The first shows a toast and records the time. A second
   * press 1500 ms later finishes the activity; one 2500 ms later shows the toast again. Other keys
   * get the default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    long now = BookUtils.currentTimeMillis();
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (now - lastBackPressTime < 2000L) {
        finish();
      } else {
        ToastHelper.getInstance().showLong(this,
            getString(com.beldedex.neatreader.r2.nrshared.R.string.message_app_exit));
        lastBackPressTime = System.currentTimeMillis();
      }
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * A running instance receives refresh requests here rather than through onCreate.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    int refreshType = intent.getIntExtra(EXTRA_REFRESH, -1);
    LogUtils.INSTANCE.log("书架刷新", "onNewIntent: " + refreshType);
    handleRefreshIntent(refreshType);
  }

  /**
   * A null item opens the log screen directly, without the double-click guard.
   */
  @Override
  public void onPopMenuItemClick(MenuItem item) {
    if (item == null) {
      openLogActivity();
      return;
    }
    if (ClickGuard.INSTANCE.isNotDoubleClick()) {
      Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_BOOK_LIB_FRAGMENT);
      if (fragment != null) {
        ((BookShelfFragment) fragment).dismissPopupMenu();
      }
      if (item.getItemId() == R.id.im_log) {
        openLogActivity();
      }
    }
  }


  @Override
  public void onBackPressed() {
    // FragmentUtils gets the first chance to consume back before the default handling.
    if (!FragmentUtils.INSTANCE.handleBackPressed(this)) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    Logger.debug("获取图书, 保存当前fragment: ");
    outState.putString(TAG_CURRENT_FRAGMENT, currentFragmentTag);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 1000 is the custom picker's request code from openFilePicker; both pickers need RESULT_OK
    // and data.
    if (requestCode == 1000 || requestCode == RC_SAF) {
      if (resultCode == RESULT_OK && data != null) {
        importBooksFromIntent(data);
      }
    } else if (requestCode == RC_ACCOUNT) {
      if (data != null) {
        int actionType = data.getIntExtra("ACTION_TYPE", -1);
        if (actionType != -1) {
          // Action 9 carries a USER_LOCALE list; confirming the dialog signs out with 9, which
          // saves the list and restarts. Action 8 only refreshes the profile, and any other action
          // refreshes the whole account state.
          if (actionType == 9) {
            ArrayList<Integer> actionTypeExtras =
                data.getIntegerArrayListExtra("USER_LOCALE");
            AccountResultDialog dialog = showAccountResultDialog();
            dialog.setCallback(
                (view, position, extra) -> onSignOutConfirmed(actionTypeExtras, view, position, extra));
          } else if (actionType != 8) {
            LogUtils.INSTANCE.log("MainActivity测试", "onActivityResult: ");
            refreshAfterAccountChange();
          } else {
            Fragment profileFragment =
                FragmentTransactions.INSTANCE.findFragment(this, TAG_USER_MANAGE_FRAGMENT);
            if (profileFragment != null) {
              ((ProfileFragment) profileFragment).refreshUserInfo();
            }
          }
        }
      }
    } else if (requestCode == RC_WIFI_TRANSFER) {
      if (resultCode == RESULT_OK) {
        addImportedBooks(data.getParcelableArrayListExtra("WIFI_RESULT"));
      }
    } else if (requestCode == RC_ONLINE_TRANSFER) {
      if (resultCode == RESULT_OK) {
        addImportedBooks(data.getParcelableArrayListExtra("ONLINE_RESULT"));
      } else if (resultCode == 1) {
        // Result code 1 means books were added and one should be opened at once, through
        // onUploadStarted.
        addImportedBooks(data.getParcelableArrayListExtra("ONLINE_RESULT"));
        ShelfBook shelfBook = data.getParcelableExtra("ONLINE_READ_RESULT");
        onUploadStarted(shelfBook.getGuid(), shelfBook.getFileName(), shelfBook.isSync(),
            shelfBook.getFileType());
      }
    } else if (requestCode == RC_CATEGORY_MANAGE) {
      // Only delete and edit results for the selected category reach the shelf fragment; an edit
      // passes id, position and name as a Triple.
      if (resultCode == CategoryManageActivity.RESULT_DELETE || resultCode == CategoryManageActivity.RESULT_EDIT) {
        Fragment fragment = FragmentTransactions.INSTANCE.findFragment(this, TAG_BOOK_LIB_FRAGMENT);
        if (fragment != null) {
          BookShelfFragment libFragment = (BookShelfFragment) fragment;
          if (resultCode == CategoryManageActivity.RESULT_DELETE) {
            LogUtils.INSTANCE.log("分类管理", "选定分类被删除");
            libFragment.onCategoryChanged(resultCode, null);
          } else {
            SelectedCategory categoryInfo = data.getParcelableExtra("UPDATE_CATEGORY_INFO");
            LogUtils.INSTANCE.log("分类管理",
                "选定分类被修改: " + categoryInfo.getCategoryName());
            libFragment.onCategoryChanged(resultCode, new Triple<>(categoryInfo.getCategoryId(),
                categoryInfo.getSelectedPosition(), categoryInfo.getCategoryName()));
          }
        }
      }
    } else if (requestCode == 16061) {
      // For request 16061, the picker opens only if storage permission is now held.
      if (hasStoragePermissions()) {
        openFilePicker();
      }
    }
  }

  /**
   * Hands the string and time to cloudSync.saveReadingInfo with the current credentials. Callers
   * here pass category info with its update time, or the sort-order pair.
   */
  @Override
  public void onSyncProgress(final String bookGuid, long progress) {
    Logger.info("下拉刷新, 分类 -> 更新上传 %s", bookGuid);
    cloudSync.saveReadingInfo(this, getUserId(false), getUserToken(), bookGuid, progress);
  }

  /**
   * For downloads, the cloud and on-read fragments are told first. The shelf fragment is told for
   * every format.
   */
  private void notifyTransferComplete(String bookGuid, int format) {
    if (format == 5) {
      FragmentTransactions instance = FragmentTransactions.INSTANCE;
      Fragment cloudFragment = instance.findFragment(this, TAG_CLOUD_FRAGMENT);
      if (cloudFragment != null) {
        ((CloudBookFragment) cloudFragment).onBookDownloadStart(bookGuid, format);
      }
      Fragment onReadFragment = instance.findFragment(this, TAG_ON_READ_FRAGMENT);
      if (onReadFragment != null) {
        ((OnReadFragment) onReadFragment).onDownloadComplete(bookGuid, format);
      }
    }
    LogUtils.INSTANCE.log("图书传输测试", "notifyFragment: ");
    Fragment libFragment = FragmentTransactions.INSTANCE.findFragment(this, TAG_BOOK_LIB_FRAGMENT);
    if (libFragment != null) {
      ((BookShelfFragment) libFragment).onTransferComplete(bookGuid, format);
    }
  }

  /**
   * Byte progress from the service, scaled per phase: downloads map to 0-98, upload files to 0-90,
   * cover uploads to 90-95. 99 and 100 come from the later save or server step. UI updates go out
   * only at values divisible by 3, plus 98 for downloads.
   */
  @Override
  public void onSyncProgress(long loaded, long total, boolean isCoverFile, String bookGuid, int format,
      String filePath) {
    String guid = bookGuid;
    if (format == 5) {
      // E.g. 512 of 1024 bytes gives (int)(512*98/1024) = 49, which is skipped because 49 % 3 is
      // 1; 48 or 51 would be sent.
      int progress = (int) (loaded * 1.0F * 98.0F / total);
      Logger.debug("下载测试, cld, " + bookGuid + "onLoadProgress: " + loaded + "/" + total + " = " + progress + "%");
      updateTaskState(isCoverFile, bookGuid, filePath);
      if (progress % 3 == 0 || progress == 98) {
        LogUtils.INSTANCE.log("下载测试, lib", bookGuid + " onLoadProgress: " + loaded + "/" + total);
        if (bookShelfManager.getTasks().get(bookGuid) != null) {
          bookShelfManager.getTasks().get(bookGuid).setProgress(progress);
        }
        FragmentTransactions instance = FragmentTransactions.INSTANCE;
        Fragment cloudFragment = instance.findFragment(this, TAG_CLOUD_FRAGMENT);
        if (cloudFragment != null) {
          runOnUiThread(() -> ((CloudBookFragment) cloudFragment).showDownloadProgress(progress, bookGuid, format));
        }
        Fragment libFragment = instance.findFragment(this, TAG_BOOK_LIB_FRAGMENT);
        if (libFragment != null) {
          runOnUiThread(() -> ((BookShelfFragment) libFragment).updateProgress(progress, bookGuid, format));
        }
        Fragment onReadFragment = instance.findFragment(this, TAG_ON_READ_FRAGMENT);
        if (onReadFragment != null) {
          runOnUiThread(() -> ((OnReadFragment) onReadFragment).updateProgress(progress, bookGuid, format));
        }
      }
    } else if (format == 6) {
      if (isCoverBook(bookGuid)) {
        // The UI uses the stripped guid; the task lookup further down uses bookGuid as received.
        guid = stripCoverSuffix(bookGuid);
      }
      Logger.debug("图书传输, 上传流程, " + bookGuid + "onLoadProgress: " + loaded + "/" + total);
      int progress;
      // E.g. 512 of 1024 file bytes gives 45. For a cover, 300 of 600 bytes gives (int)2.5 + 90 =
      // 92.
      if (!isCoverBook(bookGuid)) {
        progress = (int) (loaded * 1.0F * 90.0F / total * 1.0F);
      } else {
        // 封面上传占最后的进度区间
        progress = (int) (loaded * 1.0F * 5.0F / total * 1.0F) + 90;
      }
      updateTaskState(isCoverFile, guid, filePath);
      if (progress % 3 == 0) {
        if (bookShelfManager.getTasks().get(bookGuid) != null) {
          bookShelfManager.getTasks().get(bookGuid).setProgress(progress);
        }
        Fragment libFragment = FragmentTransactions.INSTANCE.findFragment(this, TAG_BOOK_LIB_FRAGMENT);
        if (libFragment != null) {
          LogUtils.INSTANCE.log("图书传输, 上传流程", "进度更新 onLoadProgress: " + progress);
          ((BookShelfFragment) libFragment).updateProgress(progress, guid, format);
        }
      }
    }
  }

  /**
   * Builds the activity's DI component from the application component; onCreate injects with it.
   */
  private MainActivityInjector buildActivityComponent() {
    return MainActivityComponent.builder()
        .setAppComponent(NeatApplication.Companion.get(this).getAppComponent())
        .setModule(new ActivityModule(this))
        .build();
  }

  /**
   * A cover file marks the task complete, which onFileOpened checks before saving a download. Any
   * other file stores the path passed in the parameter named userId.
   */
  private void updateTaskState(boolean isCoverFile, String bookGuid, String userId) {
    if (isCoverFile) {
      if (bookShelfManager.getTasks() != null &&
          bookShelfManager.getTasks().get(bookGuid) != null) {
        bookShelfManager.getTasks().get(bookGuid).setComplete(true);
      }
    } else {
      if (bookShelfManager.getTasks() != null &&
          bookShelfManager.getTasks().get(bookGuid) != null) {
        bookShelfManager.getTasks().get(bookGuid).setFilePath(userId);
      }
    }
  }

  /**
   * signUpType selects the account screen's mode; the outcome comes back as RC_ACCOUNT in
   * onActivityResult.
   */
  @Override
  public void startAccountActivity(int signUpType) {
    Intent intent = new Intent(this, AccountActivity.class);
    intent.putExtra("IS_SIGN_UP", signUpType);
    startActivityForResult(intent, RC_ACCOUNT);
  }
}
