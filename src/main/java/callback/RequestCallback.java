package callback;

/**
 * Callbacks of one book import request (BookImporter): started, result, failure, ended.
 */
public interface RequestCallback<T> {
    default void onStart() {
    }

    void onSuccess(T result);

    void onFailure(String message);

    /** The importer reports its errors here; they reach the screen through onFailure. */
    default void onError(String message) {
        onFailure(message);
    }

    default void onFinish() {
    }
}
