/*
 * Shows short or long toast messages through one shared instance that reuses a single cached
 * Toast, so a new message updates the existing toast's text instead of creating another. Null or
 * empty messages are ignored. On API 28 each call builds a fresh toast. The show, showMessage and
 * showToast methods use the short duration; showError uses the long one.
 */
package app.reader.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastHelper {
  private static ToastHelper toastHelper;

  private Toast toast = null;

  private ToastHelper() {
  }

  public static ToastHelper getInstance() {
    // The null check is repeated inside the lock so two threads that both saw null create only one
    // instance.
    if (toastHelper == null) {
      synchronized (ToastHelper.class) {
        if (toastHelper == null) {
          toastHelper = new ToastHelper();
        }
      }
    }

    return toastHelper;
  }

  public void showShort(Context context, String message) {
    if (TextUtils.isEmpty(message)) {
      return;
    }

    // On API 28 a new toast is shown each time instead of reusing the cached one
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    } else {
      if (toast == null) {
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
      } else {
        toast.setText(message);
        // The duration is reset because showLong may have left the shared toast at LENGTH_LONG.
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
        // The duration is reset because showShort may have left the shared toast at LENGTH_SHORT.
        toast.setDuration(Toast.LENGTH_LONG);
      }

      toast.show();
    }
  }

  public void show(Context context, String message) {
    showShort(context, message);
  }

  public void showMessage(Context context, String message) {
    showShort(context, message);
  }

  public void showToast(Context context, String message) {
    showShort(context, message);
  }

  public void showError(Context context, String message) {
    showLong(context, message);
  }
}
