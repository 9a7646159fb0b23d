/*
 * Accepts uploaded files over HTTP and copies each into a set upload folder. NanoHTTPD's parseBody
 * stores uploaded parts as temporary files and fills a map from form field name to temp path,
 * while the session parameters carry the client's file name for each field. serve pairs the two by
 * field name, copies each temp file under that name, and answers "ok", or an error text if a copy
 * or the body parse fails.
 */
package server.http;

import android.text.TextUtils;

import com.beldedex.neatreader.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

import webserver.MultipartSession;

public class UploadHandler implements RequestHandler {
    public static final String DIR_IN_SDCARD = "tempFile";
    /**
     * Target folder for copied uploads; created on first use if missing.
     */
    private final String uploadDir;

    public UploadHandler(String uploadDir) {
        this.uploadDir = uploadDir;
        LogUtils.INSTANCE.log("WIFI传书", "wifi传书临时文件夹路径: filePath= " + uploadDir);
    }

    @Override // server.http.RequestHandler
    public Response serve(IHTTPSession session) {
        Map<String, String> files = new HashMap<>();
        try {
            session.parseBody(files);
            // With no file parts the reply is the text "404" under a normal 200 status.
            if (files.isEmpty()) {
                return NanoHTTPD.newFixedLengthResponse("404");
            }
            // Sessions of this type answer "ok" at once, with no copying done here.
            if (session instanceof MultipartSession) {
                return NanoHTTPD.newFixedLengthResponse("ok");
            }

            Map<String, List<String>> parameters = session.getParameters();
            IOException copyFailure = null;
            for (Map.Entry<String, List<String>> entry : parameters.entrySet()) {
                String fieldName = entry.getKey();
                List<String> fieldData = entry.getValue();
                String filePath = files.get(fieldName);
                if (!TextUtils.isEmpty(filePath)) {
                    String filename = fieldName;
                    // The last value sent for the field is taken as the file name, e.g. ["a.epub",
                    // "b.epub"] gives "b.epub"; with no value the field name is used.
                    if (fieldData != null && fieldData.size() > 0) {
                        filename = fieldData.get(fieldData.size() - 1);
                    }
                    File file = new File(filePath);
                    File dir = new File(this.uploadDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Only the last path segment is used so the upload stays inside the upload directory
                    File destFile = new File(dir, new File(filename).getName());
                    try {
                        copyFile(file, destFile);
                    } catch (IOException e) {
                        // A failed copy is reported to the client once later files are copied.
                        e.printStackTrace();
                        copyFailure = e;
                    }
                }
            }
            // Only the most recent failure's message is sent, since each failed copy overwrites
            // copyFailure.
            if (copyFailure != null) {
                return NanoHTTPD.newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain",
                        "Internal Error IO Exception: " + copyFailure.getMessage());
            }
            return NanoHTTPD.newFixedLengthResponse("ok");
        } catch (IOException e2) {
            // A body parse failure is answered with status 200 and the error text.
            e2.printStackTrace();
            return NanoHTTPD.newFixedLengthResponse("Internal Error IO Exception: " + e2.getMessage());
        } catch (NanoHTTPD.ResponseException re) {
            re.printStackTrace();
            return NanoHTTPD.newFixedLengthResponse(re.getStatus(), "text/plain", re.getMessage());
        }
    }

    /**
     * Copies the source into dest, replacing any existing content, and closes both channels even
     * when the copy throws.
     */
    private void copyFile(File source, File dest) throws IOException {
        try (FileChannel inputChannel = new FileInputStream(source).getChannel();
             FileChannel outputChannel = new FileOutputStream(dest).getChannel()) {
            inputChannel.transferTo(0L, inputChannel.size(), outputChannel);
        }
    }
}
