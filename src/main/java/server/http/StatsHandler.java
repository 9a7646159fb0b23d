/*
 * Reports reader statistics as JSON with "size" and "total" keys, taken from a ReaderStats given
 * at construction.
 */
package server.http;

import org.json.JSONException;
import org.json.JSONObject;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import webserver.ReaderStats;

public class StatsHandler implements RequestHandler {
    private final ReaderStats stats;

    public StatsHandler(ReaderStats stats) {
        this.stats = stats;
    }

    @Override // server.http.RequestHandler
    public Response serve(IHTTPSession session) {
        ReaderStats readerStats = this.stats;
        // Without stats the body is the bare text "ok" instead of JSON.
        if (readerStats == null) {
            return NanoHTTPD.newFixedLengthResponse("ok");
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("size", readerStats.getSize());
            obj.put("total", this.stats.getTotal());
        } catch (JSONException e) {
            // If a put fails, the body holds only the keys added before the failure.
            e.printStackTrace();
        }
        return NanoHTTPD.newFixedLengthResponse(Status.OK, "application/json", obj.toString());
    }
}
