package server.http;

import org.readium.r2.streamer.nanohttpd.protocols.http.IHTTPSession;
import org.readium.r2.streamer.nanohttpd.protocols.http.response.Response;

/**
 * Builds the whole response for one HTTP request routed to it.
 */
public interface RequestHandler {
    Response serve(IHTTPSession session);
}
