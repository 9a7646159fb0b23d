package rx

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Running subscriptions grouped by a tag, so a screen or a task can cancel its own. */
class DownloadManager private constructor() {

    private val tasks = HashMap<String, CompositeDisposable>()

    @Synchronized
    fun add(tag: String, disposable: Disposable) {
        tasks.getOrPut(tag) { CompositeDisposable() }.add(disposable)
    }

    fun addDisposable(tag: String, disposable: Disposable) = add(tag, disposable)

    /** Disposes every subscription under the tag and forgets the tag. */
    @Synchronized
    fun dispose(tag: String) {
        tasks.remove(tag)?.dispose()
    }

    fun cancel(tag: String) = dispose(tag)
    fun remove(tag: String) = dispose(tag)
    fun removeDisposable(tag: String) = dispose(tag)

    companion object {
        private val instance = DownloadManager()

        @JvmStatic
        fun getInstance(): DownloadManager = instance
    }
}
