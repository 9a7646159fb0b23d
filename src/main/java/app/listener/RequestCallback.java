/*
 * Callback for an Rx request: it receives the Disposable on subscribe, then either a result or an
 * ApiException.
 */
package app.listener;

import com.beldedex.neatreader.r2.apiclient.exception.ApiException;

import io.reactivex.disposables.Disposable;

public interface RequestCallback {

    void onSubscribe(Disposable disposable);

    void onSuccess(Object result);

    void onError(ApiException err);
}
