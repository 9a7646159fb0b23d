package com.beldedex.neatreader.r2.nrshared.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Process-wide singleton that keeps one cached Toast, so later calls on most API levels update
 * that toast instead of creating a new one.
 */
public class ToastUtils {
  private static ToastUtils toastUtils;

  private Toast toast = null;

  private ToastUtils() {
  }

  public static ToastUtils getInstance() {
    if (toastUtils == null) {
      synchronized (ToastUtils.class) {
        if (toastUtils == null) {
          toastUtils = new ToastUtils();
        }
      }
    }

    return toastUtils;
  }

  public void showShort(Context context, String message) {
    // Null or empty messages show nothing.
    if (TextUtils.isEmpty(message)) {
      return;
    }

    // On API 28 a new toast is shown each time instead of reusing the cached one
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    } else {
      // The cached toast keeps the Context from its first call; later contexts are only used on
      // API 28.
      if (toast == null) {
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
      } else {
        toast.setText(message);
        // Reset every time, because showLong may have left the shared toast set to long.
        toast.setDuration(Toast.LENGTH_SHORT);
      }

      toast.show();
    }
  }

  public void showLong(Context context, String message) {
    if (TextUtils.isEmpty(message)) {
      return;
    }

    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
      Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    } else {
      if (toast == null) {
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
      } else {
        toast.setText(message);
        toast.setDuration(Toast.LENGTH_LONG);
      }

      toast.show();
    }
  }
}
