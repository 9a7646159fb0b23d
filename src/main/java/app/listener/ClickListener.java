package app.listener;

import android.view.View;

import app.reader.util.ClickGuard;

/**
 * A click listener that lets a second tap within the double-click guard's interval pass unhandled.
 */
public abstract class ClickListener implements View.OnClickListener {

     @Override
     public void onClick(View v) {
          if (ClickGuard.INSTANCE.isNotDoubleClick()) {
               onViewClick(v);
          }
     }

     public abstract void onViewClick(View v);
}
