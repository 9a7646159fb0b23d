/*
 * Callbacks from settings controls: counts, toggles, tabs, renamed names, view toggles, selected
 * indexes, a range moving from a previous to a new value, and clicks.
 */
package app.listener;

import android.view.View;

public interface SettingsListener {

    void onCountChanged(int count, int pos);
    void onToggleChanged(boolean enabled, int pos);
    void onTabChanged(int index);
    void onNameEdited(String oldName, String newName);
    void onViewToggled(View v, boolean enabled);
    void onIndexChanged(int pos);
    void onRangeChanged(int pre, int now);
    void onSettingsClick(View v);
}
