package server.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import fi.iki.elonen.NanoHTTPD;

/**
 * Base of the handlers that answer from the app: the upload page's files live in the assets
 * folder "wifi/".
 */
public abstract class ApiRequestHandler implements RequestHandler {
    private static final String ASSET_DIR = "wifi/";

    protected final Context context;

    protected ApiRequestHandler(Context context) {
        this.context = context;
    }

    /** The MIME type for the path's extension, or null when the type is not known. */
    protected String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        return NanoHTTPD.mimeTypes().get(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    protected InputStream openStream(String path) throws IOException {
        return context.getAssets().open(ASSET_DIR + path);
    }
}
