/*
 * Answers with a JSON body after looking up the SSID of the current WiFi connection through the
 * application's WifiManager.
 */
package server.http;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.beldedex.neatreader.r2.main.NeatApplication;

import org.json.JSONObject;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

public class WifiInfoHandler extends ApiRequestHandler {
    public WifiInfoHandler(Context context) {
        super(context);
    }

    @Override // server.http.RequestHandler
    public Response serve(IHTTPSession session) {
        return NanoHTTPD.newFixedLengthResponse(Status.OK, "application/json", buildJson(getWifiSsid()));
    }

    // The SSID is not put into the response; an empty JSON object is returned.
    private String buildJson(String ssid) {
        return new JSONObject().toString();
    }

    private String getWifiSsid() {
        // The WifiManager comes from the application context reached through NeatApplication, and
        // its connection info may be null when there is none.
        WifiInfo wifiInfo = ((WifiManager) NeatApplication.Companion.getApplication(context).getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo();
        if (wifiInfo != null) {
            // Android reports the SSID wrapped in double quotes when it can be read as UTF-8.
            return wifiInfo.getSSID();
        }
        return null;
    }
}
