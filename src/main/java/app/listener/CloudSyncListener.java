/*
 * Callbacks for a cloud sync job: its Disposable once subscribed, progress as bytes done of total,
 * a result message, and an opened file.
 */
package app.listener;

import io.reactivex.disposables.Disposable;

public interface CloudSyncListener {

    void onSubscribed(Disposable disposable, String cloudId);

    void onSyncResult(String cloudId, String msg, int flag);

    void onSyncProgress(long now, long total, boolean remote, String name, int flag, String msg);

    void onFileOpened(String cloudId, int flag);
}
