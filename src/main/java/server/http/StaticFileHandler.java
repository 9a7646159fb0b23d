/*
 * Serves files by URI path, streaming them in chunks with a MIME type chosen from the name.
 */
package server.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

public class StaticFileHandler extends ApiRequestHandler {
    public StaticFileHandler(Context context) {
        super(context);
    }

    @Override // server.http.RequestHandler
    public Response serve(IHTTPSession session) {
        try {
            // Example: "/books/My%20Book.epub?v=2" becomes "books/My Book.epub", and an empty path
            // falls back to "index.html".
            String url = session.getUri().replace("%20", " ");
            if (url.startsWith("/")) {
                url = url.substring(1);
            }
            // A "?" at index 0 is not stripped, since the test needs it after the first character.
            if (url.indexOf("?") > 0) {
                url = url.substring(0, url.indexOf("?"));
            }
            if (TextUtils.isEmpty(url)) {
                url = "index.html";
            }
            // A name with no known MIME type yields null instead of a response.
            if (TextUtils.isEmpty(getMimeType(url))) {
                return null;
            }
            String mimeType = getMimeType(url);
            return NanoHTTPD.newChunkedResponse(Status.OK, mimeType, openStream(url));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
