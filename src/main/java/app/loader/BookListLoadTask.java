/*
 * Lists book files in one folder off the main thread and hands the list to a ScanCallback.
 * doInBackground calls FileDocUtils.listBySize with the folder, the extension filter, the
 * subfolder flag and the timestamp. onPostExecute then runs on the main thread and passes the
 * folder path and the list to the callback's onFilesLoaded.
 */
package app.loader;

import android.os.AsyncTask;

import app.filter.ExtensionFileFilter;
import callback.ScanCallback;
import file.picker.util.FileDocUtils;

import java.util.List;

public class BookListLoadTask extends AsyncTask<Void, Void, List> {

    private final ExtensionFileFilter config;
    private final ScanCallback callback;
    private final String folderPath;
    private final long timestamp;
    private final boolean includeSubdirs;

    public BookListLoadTask(String folderPath, ExtensionFileFilter config, boolean includeSubdirs, long timestamp, ScanCallback callback) {
        this.folderPath = folderPath;
        this.config = config;
        this.includeSubdirs = includeSubdirs;
        this.timestamp = timestamp;
        this.callback = callback;
    }

    protected List loadBooks(Void... params) {
        return FileDocUtils.listBySize(folderPath, config, includeSubdirs, timestamp);
    }

    /**
     * When no callback was given, the loaded list is dropped and nothing else is told of it.
     */
    protected void notifyResult(List result) {
        if (callback != null) {
            callback.onFilesLoaded(folderPath, result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List doInBackground(Void... params) {
        return loadBooks(params);
    }

    @Override
    protected void onPostExecute(List result) {
        notifyResult(result);
    }
}
