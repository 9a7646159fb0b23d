package webserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import config.AppVersionProvider;
import files.FileExtensions;
import fi.iki.elonen.NanoHTTPD.CookieHandler;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.ResponseException;
import fi.iki.elonen.NanoHTTPD.Response.Status;

/**
 * A multipart/form-data upload from the Wi-Fi transfer page. parseBody streams the body part by part:
 * each file part with a book extension is written to {@code <libraryDir>/<uuid>/<uuid>.<ext>}, put
 * into {@code files} under its field name, and its original name into the parameters. Progress and
 * errors go to the listener; each saved file gets one final progress call with current == total.
 */
public class MultipartSession implements IHTTPSession {
    private static final int BUFFER_SIZE = 64 * 1024;
    private static final int MAX_HEADER_LINE = 8 * 1024;
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";,]+)\"?");
    private static final Pattern FIELD_NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?i)(?:^|;)\\s*filename=\"([^\"]*)\"");

    private final IHTTPSession session;
    private final String libraryDir;
    private final listener.ReaderStats listener;
    private final String unsupportedFormat;
    private final Map<String, List<String>> parameters;

    public MultipartSession(IHTTPSession session, String libraryDir, listener.ReaderStats listener,
                            String unsupportedFormat) {
        this.session = session;
        this.libraryDir = libraryDir;
        this.listener = listener;
        this.unsupportedFormat = unsupportedFormat;
        this.parameters = new HashMap<>(session.getParameters());
    }

    /** True for a POST whose body is multipart/form-data. */
    public static boolean isMultipart(IHTTPSession session) {
        String type = session.getHeaders().get("content-type");
        return session.getMethod() == Method.POST && type != null
                && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data");
    }

    @Override
    public void parseBody(Map<String, String> files) throws IOException, ResponseException {
        Matcher boundary = BOUNDARY.matcher(String.valueOf(getHeaders().get("content-type")));
        if (!boundary.find()) {
            throw new ResponseException(Status.BAD_REQUEST, "Missing multipart boundary");
        }
        String length = getHeaders().get("content-length");
        long total;
        try {
            total = Long.parseLong(String.valueOf(length).trim());
        } catch (NumberFormatException e) {
            throw new ResponseException(Status.LENGTH_REQUIRED, "Content-Length required");
        }
        Body body = new Body(session.getInputStream(), total, boundary.group(1));
        List<String[]> saved = new ArrayList<>();
        try {
            readParts(body, files, saved);
            body.drain();
        } catch (IOException e) {
            for (String[] file : saved) {
                deleteBookDir(file[0]);
            }
            files.clear();
            listener.onTransferError(e.getMessage() != null ? e.getMessage() : e.toString());
            throw e;
        }
        for (String[] file : saved) {
            listener.onProgress(total, total, file[0], file[1]);
        }
    }

    private void readParts(Body body, Map<String, String> files, List<String[]> saved) throws IOException {
        // Anything before the first boundary is preamble.
        if (!body.copyToDelimiter(null)) {
            throw new IOException("Upload ended before its first part");
        }
        while (!body.isLastPart()) {
            // The rest of the boundary line.
            body.readLine();
            String disposition = "";
            for (String line = body.readLine(); !line.isEmpty(); line = body.readLine()) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    disposition = line.substring(line.indexOf(':') + 1);
                }
            }
            String field = group(FIELD_NAME, disposition);
            String fileName = group(FILE_NAME, disposition);
            if (fileName != null) {
                // Some browsers send the whole client path; keep its last segment.
                fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
            }
            if (field == null || fileName == null || fileName.isEmpty()) {
                body.skipPart();
                continue;
            }
            // Saved in lower case: the book type is looked up by the lower-case extension.
            String ext = FileExtensions.getExtension(fileName).toLowerCase(Locale.ROOT);
            if (!Arrays.asList(AppVersionProvider.INSTANCE.getChannels()).contains(ext)) {
                body.skipPart();
                listener.onTransferError(fileName + " " + unsupportedFormat);
                continue;
            }
            String guid = UUID.randomUUID().toString();
            File file = new File(new File(libraryDir, guid), guid + "." + ext);
            saved.add(new String[]{file.getAbsolutePath(), fileName});
            body.fileName = fileName;
            file.getParentFile().mkdirs();
            boolean complete;
            try (OutputStream out = new FileOutputStream(file)) {
                complete = body.copyToDelimiter(out);
            }
            if (!complete) {
                throw new IOException("Upload of " + fileName + " ended early");
            }
            String key = field;
            for (int i = 1; files.containsKey(key); i++) {
                key = field + i;
            }
            files.put(key, file.getAbsolutePath());
            List<String> names = parameters.get(key);
            if (names == null) {
                names = new ArrayList<>();
                parameters.put(key, names);
            }
            names.add(fileName);
        }
    }

    private static String group(Pattern pattern, String text) {
        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static void deleteBookDir(String path) {
        File dir = new File(path).getParentFile();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                child.delete();
            }
        }
        dir.delete();
    }

    /**
     * The request body, read no further than its Content-Length, with the count of bytes consumed
     * reported to the listener (never as complete; parseBody reports that once the files are closed).
     */
    private final class Body {
        private final InputStream in;
        private final long total;
        private final byte[] delimiter;
        private final byte[] buf = new byte[BUFFER_SIZE];
        private int start;
        private int end;
        private long consumed;
        String fileName;

        Body(InputStream in, long total, String boundary) {
            this.in = in;
            this.total = total;
            this.delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            // The first boundary has no line break before it; supply one.
            buf[0] = '\r';
            buf[1] = '\n';
            end = 2;
        }

        /**
         * Copies the bytes up to the next delimiter to out (or drops them when out is null) and
         * consumes the delimiter. False when the body ends first.
         */
        boolean copyToDelimiter(OutputStream out) throws IOException {
            while (true) {
                int index = indexOfDelimiter();
                if (index >= 0) {
                    if (out != null) {
                        out.write(buf, start, index - start);
                    }
                    start = index + delimiter.length;
                    return true;
                }
                // The last delimiter.length - 1 bytes may be the start of a delimiter.
                int flush = Math.max(0, end - start - (delimiter.length - 1));
                if (out != null) {
                    out.write(buf, start, flush);
                }
                start += flush;
                if (!fill()) {
                    return false;
                }
            }
        }

        void skipPart() throws IOException {
            if (!copyToDelimiter(null)) {
                throw new IOException("Malformed multipart body");
            }
        }

        /** After a delimiter: true when it is the closing one ("--"). */
        boolean isLastPart() throws IOException {
            while (end - start < 2) {
                if (!fill()) {
                    throw new IOException("Malformed multipart body");
                }
            }
            return buf[start] == '-' && buf[start + 1] == '-';
        }

        /** Reads what is left of the body (the epilogue), so the connection can take the next request. */
        void drain() throws IOException {
            start = end;
            while (fill()) {
                start = end;
            }
        }

        /** One header line (UTF-8, without its CRLF). */
        String readLine() throws IOException {
            while (true) {
                for (int i = start; i + 1 < end; i++) {
                    if (buf[i] == '\r' && buf[i + 1] == '\n') {
                        String line = new String(buf, start, i - start, StandardCharsets.UTF_8);
                        start = i + 2;
                        return line;
                    }
                }
                if (end - start > MAX_HEADER_LINE || !fill()) {
                    throw new IOException("Malformed multipart body");
                }
            }
        }

        private int indexOfDelimiter() {
            outer:
            for (int i = start; i <= end - delimiter.length; i++) {
                for (int j = 0; j < delimiter.length; j++) {
                    if (buf[i + j] != delimiter[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /** Moves the unread bytes to the front and reads more; false at the end of the body. */
        private boolean fill() throws IOException {
            System.arraycopy(buf, start, buf, 0, end - start);
            end -= start;
            start = 0;
            long left = total - consumed;
            if (left <= 0 || end == buf.length) {
                return false;
            }
            int read = in.read(buf, end, (int) Math.min(buf.length - end, left));
            if (read <= 0) {
                return false;
            }
            end += read;
            consumed += read;
            if (consumed < total) {
                listener.onProgress(consumed, total, null, fileName);
            }
            return true;
        }
    }

    @Override
    public void execute() throws IOException {
        session.execute();
    }

    @Override
    public CookieHandler getCookies() {
        return session.getCookies();
    }

    @Override
    public Map<String, String> getHeaders() {
        return session.getHeaders();
    }

    @Override
    public InputStream getInputStream() {
        return session.getInputStream();
    }

    @Override
    public Method getMethod() {
        return session.getMethod();
    }

    @Override
    @Deprecated
    public Map<String, String> getParms() {
        return session.getParms();
    }

    @Override
    public Map<String, List<String>> getParameters() {
        return parameters;
    }

    @Override
    public String getQueryParameterString() {
        return session.getQueryParameterString();
    }

    @Override
    public String getUri() {
        return session.getUri();
    }

    @Override
    public String getRemoteIpAddress() {
        return session.getRemoteIpAddress();
    }

    @Override
    public String getRemoteHostName() {
        return session.getRemoteHostName();
    }
}
