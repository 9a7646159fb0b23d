/*
 * Contract for one HTTP route: turn a NanoHTTPD session into a response.
 */
package server.http;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

public interface RequestHandler {
    Response serve(IHTTPSession session);
}
