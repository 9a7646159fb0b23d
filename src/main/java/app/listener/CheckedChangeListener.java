/*
 * Callback reporting a checked-state change and the position where it happened.
 */
package app.listener;

public interface CheckedChangeListener {
    void onCheckedChanged(boolean enabled, int pos);
}
