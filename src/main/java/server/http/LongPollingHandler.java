/*
 * Holds each long-poll request open, then answers 200 with an empty plain-text body.
 */
package server.http;

import java.util.Random;

import logging.Logger;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

public class LongPollingHandler implements RequestHandler {
    private static final String TAG = "LongPollingDispatcher";

    @Override // server.http.RequestHandler
    public Response serve(IHTTPSession session) {
        try {
            // nextInt(1000) gives 0 to 999, so the wait is 15000 to 15999 ms; an interrupt cuts it
            // short and is logged.
            Thread.sleep((long) (new Random().nextInt(1000) + 15000));
        } catch (Exception e) {
            Logger.debug(e, TAG);
        }
        return NanoHTTPD.newFixedLengthResponse(Status.OK, "text/plain", "");
    }
}
