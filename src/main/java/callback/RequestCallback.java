package callback;

/**
 * Outcome of a book import or save run by BookImporter: onStart when the work is subscribed, then
 * onSuccess or onFailure, then onFinish. Also imported as q5.RequestCallback.
 */
public abstract class RequestCallback<T> {

    public void onStart() {
    }

    public void onFinish() {
    }

    public abstract void onFailure(String message);

    public abstract void onSuccess(T result);

    /** BookImporter's name for onFailure. */
    public void onError(String message) {
        onFailure(message);
    }
}
