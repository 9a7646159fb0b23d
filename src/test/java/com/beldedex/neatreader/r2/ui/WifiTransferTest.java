package com.beldedex.neatreader.r2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppRobolectric.app;
import static testsupport.AppRobolectric.dialog;
import static testsupport.AppRobolectric.mainScreen;
import static testsupport.AppRobolectric.nextStarted;
import static testsupport.AppRobolectric.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldedex.neatreader.r2.main.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import testsupport.Books;

/** Wi-Fi transfer: a browser on the same network sends books to the screen the add-book sheet opens. */
@RunWith(RobolectricTestRunner.class)
public class WifiTransferTest {

    /**
     * Loopback, with the same port the screen shows beside the Wi-Fi address.
     */
    private static final String SERVER = "http://127.0.0.1:12121";
    /**
     * The read timeout is raised to 30 s because the long-poll test holds a request for about 15
     * s, longer than OkHttp's default 10 s read timeout.
     */
    private final OkHttpClient http = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).build();
    /**
     * Stays null in tests that never open the screen, which is why the teardown checks it.
     */
    private ActivityController<WifiActivity> wifi;

    @After
    public void closeScreen() {
        // The server has a fixed port; the next test needs it free.
        if (wifi != null) wifi.pause().stop().destroy();
    }

    /** The Wi-Fi screen as the add-book sheet opens it, with the device on Wi-Fi at 192.168.1.23. */
    private WifiActivity openWifiScreen(MainActivity main) throws IOException {
        // Wi-Fi must be set before the tap: without it the sheet shows a toast and starts nothing,
        // as withoutWifiTheScreenDoesNotOpen checks.
        joinWifi();
        tapWifiTransfer(main);
        Intent intent = nextStarted();
        assertEquals(WifiActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume. The tests contact the server right after it, so its
        // listener is up by then, or the screen is already finishing when the port can't be bound.
        wifi = Robolectric.buildActivity(WifiActivity.class, intent).setup();
        return wifi.get();
    }

    private static void joinWifi() throws IOException {
        // Two separate shadows are set: the active network's capabilities say its transport is
        // Wi-Fi, and WifiManager's connection info supplies the address the screen shows.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities onWifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(onWifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), onWifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static void tapWifiTransfer(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.v_main_bottom_nav)).setSelectedItemId(R.id.im_book_lib);
        shelf(main).requireView().findViewById(R.id.ibtn_add).performClick();
        dialog(main, "ADD_BOOK_DIALOG").requireView().findViewById(R.id.tv_wifi_book).performClick();
        // Runs the work the click posted, so the screen start or the toast is recorded before the
        // caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shelf(MainActivity main) {
        // The fragment is added after the tab change rather than at once, so the lookup waits for
        // it.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("BOOK_LIB_FRAGMENT") != null);
        return main.getSupportFragmentManager().findFragmentByTag("BOOK_LIB_FRAGMENT");
    }

    private String get(String path) throws IOException {
        try (Response response = call(new Request.Builder().url(SERVER + path))) {
            return response.body().string();
        }
    }

    private Response call(Request.Builder request) throws IOException {
        return http.newCall(request.build()).execute();
    }

    private String upload(File book) throws IOException {
        // A form with one part named file, carrying the file's name and bytes.
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", book.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), book))
                .build();
        try (Response response = call(new Request.Builder().url(SERVER + "/upload").post(form))) {
            return response.body().string();
        }
    }

    private static boolean shows(View view, String text) {
        // Depth-first search of the view tree that returns on the first match; contentEquals
        // compares the characters of any CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void booksSentFromABrowserAreImportedListedAndPutOnTheShelf() throws Exception {
        MainActivity main = mainScreen();
        WifiActivity screen = openWifiScreen(main);
        // The address joins the IP from joinWifi with the fixed port.
        assertEquals("http://192.168.1.23:12121", ((TextView) screen.findViewById(R.id.tv_wifi_address)).getText().toString());
        assertNotNull(((ImageView) screen.findViewById(R.id.iv_wifi_icon)).getDrawable());

        // The browser opens the address: the upload page and the device info.
        assertTrue(get("/").contains("action=\"/upload\""));
        assertEquals("{}", get("/getDeviceInfo"));

        File book = Books.writeEpub(new File(app().getCacheDir(), "Alice in Wonderland.epub"), "Alice");
        assertEquals("ok", upload(book));
        // A GET on /upload reports progress. The test expects total to exceed the file's length
        // and size to equal total once the upload has answered ok.
        JSONObject progress = new JSONObject(get("/upload"));
        assertTrue(progress.getLong("total") > book.length());
        assertEquals(progress.getLong("total"), progress.getLong("size"));

        RecyclerView received = screen.findViewById(R.id.rv_wifi_result);
        // Import finishes on another thread after the reply, so the list is waited on rather than
        // checked at once.
        waitUntil(() -> received.getAdapter().getItemCount() == 1);
        waitUntil(() -> shows(received, "Alice in Wonderland"));
        // Each imported book gets its own directory under library, named by its guid and holding
        // guid.epub.
        File[] library = new File(app().getExternalFilesDir(null), "library").listFiles(File::isDirectory);
        assertEquals(1, library.length);
        String guid = library[0].getName();
        assertTrue(new File(library[0], guid + ".epub").isFile());

        // A file the app doesn't read is refused and not imported.
        File notes = new File(app().getCacheDir(), "notes.docx");
        Files.write(notes.toPath(), new byte[]{1, 2, 3});
        // The refusal comes back as the body text 404, which upload reads like any other reply.
        assertEquals("404", upload(notes));
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("notes.docx"));
        // Still one entry and one book directory after the refusal.
        assertEquals(1, received.getAdapter().getItemCount());
        assertEquals(1, new File(app().getExternalFilesDir(null), "library").listFiles(File::isDirectory).length);

        // Leaving the screen hands the received books to the shelf.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Robolectric doesn't pass a finished screen's result back by itself; receiveResult
        // delivers it to the main screen as Android would.
        shadowOf(main).receiveResult(screen.getIntent(), Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        waitUntil(() -> shows(shelf(main).requireView(), "Alice in Wonderland"));
    }

    @Test
    public void statsLongPollingAndUnknownPathsAnswerAsTheirHandlersSay() throws Exception {
        WifiActivity screen = openWifiScreen(mainScreen());
        JSONObject stats = new JSONObject(get("/upload"));
        assertEquals(0, stats.getLong("size"));
        assertEquals(0, stats.getLong("total"));

        // A poll with nothing new is held for 15 to 16 seconds, then ends empty.
        long start = System.currentTimeMillis();
        // An empty POST body; the null media type sends no content type.
        try (Response poll = call(new Request.Builder().url(SERVER + "/longpolling").post(RequestBody.create(null, new byte[0])))) {
            long waited = System.currentTimeMillis() - start;
            assertEquals(200, poll.code());
            assertEquals("", poll.body().string());
            // The upper bound of 17.5 s leaves slack over the 16 s the handler may hold the
            // request.
            assertTrue(waited + " ms", waited >= 15_000 && waited < 17_500);
        }

        // No route, or a page file that isn't there.
        try (Response none = call(new Request.Builder().url(SERVER + "/books"))) {
            assertEquals(404, none.code());
        }
        try (Response missing = call(new Request.Builder().url(SERVER + "/js/missing.js"))) {
            assertEquals(404, missing.code());
        }

        // Leaving with nothing received hands the shelf nothing.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void withoutWifiTheScreenDoesNotOpen() {
        MainActivity main = mainScreen();
        tapWifiTransfer(main);
        // The sheet checks the connection itself; since joinWifi was not called, the shadows
        // report no Wi-Fi.
        assertEquals("No Wi-Fi connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aPortInUseClosesTheScreenWithTheError() throws Exception {
        // Holding the port before the screen opens makes its server fail to bind. The resource
        // statement frees the port after the checks so later tests can use it.
        try (ServerSocket taken = new ServerSocket(12121)) {
            WifiActivity screen = openWifiScreen(mainScreen());
            assertTrue(screen.isFinishing());
            assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Wi-Fi transfer failed: "));
        }
    }

    @Test
    public void aBookSentTwiceIsImportedOnce() throws Exception {
        WifiActivity screen = openWifiScreen(mainScreen());
        RecyclerView received = screen.findViewById(R.id.rv_wifi_result);
        File book = Books.writeEpub(new File(app().getCacheDir(), "Alice.epub"), "Alice");
        assertEquals("ok", upload(book));
        waitUntil(() -> received.getAdapter().getItemCount() == 1);

        // The duplicate upload is still answered ok; it is refused later during import, which only
        // a toast reports.
        assertEquals("ok", upload(book));
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("already exists"));
        assertEquals("Alice.epub failed: alice.epub already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(1, received.getAdapter().getItemCount());
    }

    @Test
    public void anUploadCutOffMidwayLeavesNoBook() throws Exception {
        WifiActivity screen = openWifiScreen(mainScreen());
        // A raw socket lets the request be cut off: the header declares 100000 bytes, but only the
        // part header and two bytes of file data follow.
        String head = "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"Alice.epub\"\r\n\r\n";
        try (Socket browser = new Socket("127.0.0.1", 12121)) {
            OutputStream out = browser.getOutputStream();
            out.write(("POST /upload HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Type: multipart/form-data; boundary=b\r\n"
                    + "Content-Length: 100000\r\n\r\n" + head + "PK").getBytes(StandardCharsets.UTF_8));
            out.flush();
            // Half-closes the socket: the server reads end of stream while the reply can still
            // come back on the input side.
            browser.shutdownOutput();
            InputStream in = browser.getInputStream();
            // readAllBytes blocks until the server closes the connection.
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(reply, reply.contains("ended early"));
        }
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ended early"));
        assertEquals(0, screen.<RecyclerView>findViewById(R.id.rv_wifi_result).getAdapter().getItemCount());
        File library = new File(app().getExternalFilesDir(null), "library");
        // The library folder may not exist at all; either way, no book directory may be there.
        assertFalse(library.exists() && library.listFiles(File::isDirectory).length > 0);
    }
}
