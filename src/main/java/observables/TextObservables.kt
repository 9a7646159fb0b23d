package observables

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import io.reactivex.Observable

object TextObservables {

    /**
     * The view's text now and after each change, on the main thread. The current text comes first,
     * so a fresh subscription after the field was cleared still reports the empty text.
     */
    @JvmStatic
    fun textChanges(view: TextView): Observable<CharSequence> = Observable.create { emitter ->
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!emitter.isDisposed) emitter.onNext(s)
            }
            override fun afterTextChanged(s: Editable) {}
        }
        emitter.onNext(view.text)
        view.addTextChangedListener(watcher)
        emitter.setCancellable { view.removeTextChangedListener(watcher) }
    }
}
