/*
 * Base activity that turns on edge-to-edge layout and sets orientation at creation, fits bar space
 * through either a window-insets listener or ImmersionBar, and wraps runtime permission requests
 * around EasyPermissions. A request goes from requestPermissions to the system, comes back through
 * onRequestPermissionsResult into EasyPermissions, and from there reaches the abstract handle*
 * methods that subclasses supply. onResume and onPause report the simple class name to the
 * application as an attach/detach pair. Touch dispatch tells subclasses when a press lands outside
 * a focused EditText.
 */
package com.beldedex.neatreader.r2.nrshared.ui

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.beldedex.neatreader.r2.nrshared.R
import callback.AppStatusHolder
import callback.ApplicationCallbacks

import dev.chrisbanes.insetter.InsetterApplyTypeDsl
import dev.chrisbanes.insetter.InsetterDsl
import dev.chrisbanes.insetter.applyInsetter

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

import app.reader.util.DeviceInfo2
import app.reader.util.DeviceUtils
import app.reader.util.ModeChecker
import app.reader.util.ToastHelper

/**
 * 自定义的BaseAty
 */
abstract class BaseActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    abstract fun handlePermissionsGranted(requestCode: Int)
    abstract fun handlePermissionsDenied(requestCode: Int)
    abstract fun handleRationaleAccepted(requestCode: Int)

    companion object {
        // requestPermissions accepts only this code and RC_STORAGE_PERMISSION; any other code
        // passed there throws IllegalStateException.
        const val RC_POST_NOTIFICATION_PERMISSION = 1020
        const val RC_STORAGE_PERMISSION = 1010
        const val RC_ACCOUNT = 1050
        const val RC_WIFI_TRANSFER = 2050
        const val RC_ONLINE_TRANSFER = 3050
        const val RC_CATEGORY_MANAGE = 4050
        const val RC_SAF = 1040
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The sensor and user decide orientation only when DeviceUtils allows rotation; otherwise
        // the activity is locked to portrait.
        requestedOrientation = if (DeviceUtils.isRotationAllowed(this))
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        else
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    private fun applyInsetsPadding(
        v: View,
        windowInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // Left and right padding stay as they are, while top and bottom take the combined system
        // bar and cutout insets. For example, a 24px status bar and a 48px navigation bar give top
        // 24 and bottom 48, overwriting any earlier top or bottom padding.
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        // Apply the insets as column paddings
        v.setPadding(
            v.paddingLeft,
            insets.top,
            v.paddingRight,
            insets.bottom
        )
        // Return CONSUMED so the insets don't get propagated to ancestors
        return WindowInsetsCompat.CONSUMED
    }

    /**
     * Picks one of two mechanisms. With the insets listener, isBlackColor is ignored and nothing
     * happens if rootView is null. Otherwise ImmersionBar either shows a white bar with dark icons
     * or hides the bars, and only the white-bar case pads rootView at the top.
     */
    fun setupImmersiveStatusBar(isBlackColor: Boolean, rootView: View?) {
        // 使用窗口Insets监听代替沉浸式状态栏
        if (ModeChecker.useInsetsListener()) {
            // 设置根布局的参数
            if (rootView != null) {
                ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, windowInsets ->
                    applyInsetsPadding(v, windowInsets)
                }
            }
        } else {
            ImmersionBar.with(this)
                .apply {
                    if (!isBlackColor) {
                        statusBarDarkFont(true, 0.2f)
                        statusBarColor(R.color.white)
                    } else {
                        hideBar(BarHide.FLAG_HIDE_BAR)
                    }
                    init()
                    if (!isBlackColor && rootView != null) {
                        applyContainerInsets(rootView, true, false)
                    }
                }
        }
    }

    fun setupStatusBarGray(): ImmersionBar =
        ImmersionBar.with(this)
            .apply {
                statusBarDarkFont(true, 0.2f)
                transparentStatusBar()
                navigationBarColor(R.color.gray1)
                hideBar(BarHide.FLAG_HIDE_BAR)
                init()
            }


    /* 存储权限相关 */

    fun getStoragePermissions(): Array<String> {
        // 不需要存储权限时返回空数组
        return if (ModeChecker.skipStoragePermission())
            // With nothing to ask for, hasStoragePermissions reports true, because EasyPermissions
            // finds nothing ungranted in an empty array.
            arrayOf()

        // 否则请求读取和写入外部存储的权限
        else arrayOf(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    fun hasStoragePermissions(): Boolean {
        val perms = getStoragePermissions()
        return EasyPermissions.hasPermissions(this, *perms)
    }


    /*  通知权限相关 */

    fun getNotificationPermissions(): Array<String> =
        arrayOf(android.Manifest.permission.POST_NOTIFICATIONS)

    fun hasNotificationPermission(): Boolean {
        // 不需要申请通知权限时，默认返回true
        return if (!ModeChecker.needsNotificationPermission())
            true
        else EasyPermissions.hasPermissions(this, *getNotificationPermissions())
    }


    /* 处理权限 */

    fun requestPermissions(
        requestCode: Int,              // 请求码.
        rationaleRes: Int,             // 权限申请提示, 告诉用户为什么需要这个权限.
        settingsRationaleRes: Int,     // 如果之前被拒绝了, 再次打开时进行提示跳转至系统设置页.
        positiveButtonRes: Int,        // 正向按钮提示
        showSettingsDialog: Boolean
    ) {
        //拿到设置好的参数， 主要用于根据请求码通过检查是否拥有对应的权限
        //如果没有这些权限， 我们就会用弹窗去询问用户, 你同意吗？？？
        val perms =
            when (requestCode) {
                RC_POST_NOTIFICATION_PERMISSION -> getNotificationPermissions()
                RC_STORAGE_PERMISSION -> getStoragePermissions()

                else -> throw IllegalStateException("不匹配的requestCode = $requestCode")
            }

        // When the permissions are already held, every dialog is skipped and the granted handler
        // runs at once, so no EasyPermissions callback follows.
        if (EasyPermissions.hasPermissions(this, *perms)) {
            handlePermissionsGranted(requestCode)
            return
        }


        if (showSettingsDialog) {
            try {
                AppSettingsDialog
                    .Builder(this)
                    .setTitle(getString(R.string.perm_title))
                    .setRationale(getString(settingsRationaleRes))
                    .setPositiveButton(getString(R.string.positive_btn))
                    .build()
                    .show()

            } catch (e: Exception) {
                // If the settings dialog cannot be shown, a toast is shown instead, posted through
                // runOnUiThread so it runs on the main thread.
                runOnUiThread { showOpenSettingsFailed(activity = this) }
            }
            return
        }


        // The result arrives later through onRequestPermissionsResult, which hands it to
        // EasyPermissions and from there to onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.requestPermissions(
            // 生成弹窗参数(包含"权限申请提示", "正向按钮的文字", "子请求码", "需要申请的权限")
            PermissionRequest.Builder(
                this,
                requestCode,
                *perms
            )
                .setRationale(getString(rationaleRes))
                .setPositiveButtonText(getString(positiveButtonRes))
                .setNegativeButtonText(R.string.perm_neg)
                .build()
        )
    }


    // 无法打开应用设置页时提示用户
    private fun showOpenSettingsFailed(activity: BaseActivity) {
        ToastHelper.getInstance().show(
            activity,
            activity.getString(R.string.permission_unable_open_app_setting)
        )
    }

    /* 处理权限 */

    // easypermissions库实现的回调.
    // 当权限申请成功时回调
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        handlePermissionsGranted(requestCode)
    }

    // 当权限申请失败时回调
    override fun onPermissionsDenied(
        requestCode: Int,
        perms: MutableList<String>
    ) {
        handlePermissionsDenied(requestCode)
    }


    // 当用户点击第二次弹窗确认时回调
    override fun onRationaleAccepted(requestCode: Int) {
        handleRationaleAccepted(requestCode)
    }

    // 当用户拒绝权限说明弹窗时回调
    override fun onRationaleDenied(requestCode: Int) {
    }


    // 当权限申请结果时回调
    override
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {

        // super runs first, then EasyPermissions reads the result and calls this activity's
        // PermissionCallbacks and RationaleCallbacks overrides.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // easypermissions库的回调
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    /**
     * The application class must implement ApplicationCallbacks, or this cast throws. Activities
     * are reported by simple class name.
     */
    override fun onResume() {
        // Attach is reported after super.onResume and detach before super.onPause, so the two
        // calls bracket the time the activity is in the foreground.
        super.onResume()
        (application as ApplicationCallbacks)
            .onNetworkAttached(javaClass.simpleName)
    }

    override
    fun onPause() {
        (application as ApplicationCallbacks)
            .onNetworkDetached(javaClass.simpleName)
        super.onPause()
    }



    override fun attachBaseContext(newBase: Context) {

        // super.attachBaseContext is called exactly once: with the wrapped context when
        // DeviceInfo2 supplies one, or with newBase when it returns null.
        DeviceInfo2.wrapContext(newBase)?.let { super.attachBaseContext(it) }
            ?: super.attachBaseContext(newBase)
    }


    //返回是否检查结果
    fun checkAppStatus(): Boolean {
        // Any network type other than 1 makes DeviceInfo2 handle the invalid status and the method
        // return false; the cast requires the application to implement AppStatusHolder.
        if ((application as AppStatusHolder).getNetworkType() != 1) {
            DeviceInfo2.handleInvalidStatus(this)
            return false
        }
        return true
    }

    fun applyContainerInsets(container: View, applyTop: Boolean, applyBottom: Boolean) {
        container.applyInsetter {
            applyInsetsConfig(applyBottom, applyTop, this)
        }
    }


    /**
     * Only the two caller flags vary and every other type flag stays false; configureTypeInsets
     * sets the selected insets to be applied as padding.
     */
    private fun applyInsetsConfig(applyBottom: Boolean, applyTop: Boolean, applier: InsetterDsl) {
        // 第二、三个参数依次控制底部和顶部
        applier.type(
            false,
            applyBottom,
            applyTop,
            false,
            false,
            false,
            false,
            false,
            ::configureTypeInsets // 直接绑定函数行为
        )
    }

    private fun configureTypeInsets(type: InsetterApplyTypeDsl) {
        type.padding()
    }

    /**
     * 触摸位置在当前获得焦点的输入框之外时回调
     */
    abstract fun onTouchOutsideInput()

    /**
     * On ACTION_DOWN the outside-input check runs before normal dispatch, so the callback fires
     * even when a child view then consumes the press.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (isOutsideEditText(this.currentFocus, ev)) {
                onTouchOutsideInput()
            }
            return super.dispatchTouchEvent(ev)
        }
        // Other actions go straight to the window and fall back to onTouchEvent when nothing
        // handles them, the same path the platform's default dispatch takes for them.
        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else onTouchEvent(ev)
    }

    /**
     * Returns false when no EditText has focus, so a touch while another view, or no view, has
     * focus never counts as outside.
     */
    private fun isOutsideEditText(view: View?, event: MotionEvent): Boolean {
        if (view != null && view is EditText) {
            val location = intArrayOf(0, 0)
            view.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val bottom = top + view.height
            val right = left + view.width
            // Bounds come from the view's window location plus its size and use strict
            // comparisons, so a touch exactly on an edge counts as outside. For example, a field
            // at (10, 100) sized 200x50 takes x strictly between 10 and 210.
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        return false
    }
}
