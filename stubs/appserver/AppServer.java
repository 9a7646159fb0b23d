// Stands in for the app's own server: the account, membership, cloud-shelf and sync API under
// /app/api_v2/ (the endpoints of app/api/ApiService.java, answering in the JSON shapes of
// com.beldedex.neatreader.model.* and r2.nrshared.models.*), the object store the app uploads books
// to (OSS path-style PUT /<bucket>/<key>, signed with the STS credentials handed out by
// ossSign2Mobile) and downloads them from (GET /<bucket>/<key>), and the two website calls the app
// relies on (online-transfer upload, membership order). State lives in memory; the server listens
// on 127.0.0.1 on a free port. The object store listens on a second free port and speaks TLS when
// the JVM names a key store (javax.net.ssl.keyStore/keyStorePassword), as the app reaches stored
// files over https only.
package appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;

public class AppServer extends NanoHTTPD {
    private static final String API = "/app/api_v2/";
    private static final String BUCKET = "neat-books";
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long TRIAL_DAYS = 7;
    /** Longer than the 7300 days from which the profile screen shows a member without an end date. */
    private static final long LIFETIME_DAYS = 36500;
    private static final long STS_LIFETIME = 60L * 60 * 1000;
    private static final long TRANSFER_CODE_LIFETIME = 60L * 60 * 1000;
    /** Sent by the cloud shelf for "every file type". */
    private static final int ALL_FILE_TYPES = 123456;
    private static final String TRANSFER_CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    /** Membership kinds, as in the website's orders: 0 one year, 1 lifetime. */
    private static final int YEAR = 0;
    private static final int LIFETIME = 1;
    private static final float[] ORDER_PRICES = {68f, 168f};
    /** Google Play products: id -> membership kind; int003/int004 are the sale products. */
    private static final Map<String, Integer> PLAY_PRODUCTS = new HashMap<>();
    private static final List<String> SALE_PRODUCTS = List.of("int003", "int004");

    static {
        PLAY_PRODUCTS.put("int001", YEAR);
        PLAY_PRODUCTS.put("int002", LIFETIME);
        PLAY_PRODUCTS.put("int003", YEAR);
        PLAY_PRODUCTS.put("int004", LIFETIME);
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    /** The merchant key WeChat Pay signs prepay data with. */
    private final String weChatKey = newSecret();

    private final Map<String, User> users = new HashMap<>();          // by user name (e-mail)
    private final Map<String, Session> sessions = new HashMap<>();    // by token
    private final Map<String, Sts> stsTokens = new HashMap<>();       // by security token
    private final Map<String, StoredObject> objects = new HashMap<>(); // by object key
    private final Map<String, Transfer> transfers = new HashMap<>();  // by access code
    private final Map<String, Order> orders = new HashMap<>();        // by order id
    private final Map<String, Map<String, String>> versions = new HashMap<>(); // by os type
    private Map<String, Object> promotion;
    /** The object store's listener (uploads and downloads of stored files); same routes as this one. */
    private final NanoHTTPD objectStore = new NanoHTTPD("127.0.0.1", 0) {
        @Override
        public Response serve(IHTTPSession session) {
            return AppServer.this.serve(session);
        }
    };
    private boolean objectStoreTls;

    public AppServer() {
        super("127.0.0.1", 0);
        setLatestVersion("android", "8.1.8", "8.0.0", "https://www.app-global.example/download", "");
    }

    public void start() throws IOException {
        String keyStorePath = System.getProperty("javax.net.ssl.keyStore");
        if (keyStorePath != null) {
            char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
            try (InputStream in = new FileInputStream(keyStorePath)) {
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(in, password);
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(keyStore, password);
                objectStore.makeSecure(NanoHTTPD.makeSSLSocketFactory(keyStore, keys), null);
                objectStoreTls = true;
            } catch (GeneralSecurityException e) {
                throw new IOException("Cannot load the object store's key", e);
            }
        }
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        objectStore.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    @Override
    public void stop() {
        objectStore.stop();
        super.stop();
    }

    /** The API base URL, root path with a trailing slash, e.g. http://127.0.0.1:40123/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    // ---- hooks for tests ----

    /** Puts up a sale promotion for free and trial users until expireAtMillis (epoch ms). */
    public synchronized void setSalePromotion(String code, int param, long expireAtMillis) {
        long now = System.currentTimeMillis();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("activityExpireTime", formatTime(expireAtMillis));
        data.put("activityGuid", UUID.randomUUID().toString());
        data.put("activityId", promotion == null ? 1 : ((Integer) promotion.get("activityId")) + 1);
        data.put("activityUnixExpireTime", expireAtMillis / 1000); // Unix seconds, as the app reads it
        data.put("code", code);
        data.put("createTime", formatTime(now));
        data.put("expireTime", formatTime(expireAtMillis));
        data.put("param", param);
        promotion = data;
    }

    public synchronized void clearSalePromotion() {
        promotion = null;
    }

    /** The newest app version for an OS type; getNewVersion offers it to older versions. */
    public synchronized void setLatestVersion(String osType, String version, String minVersion,
                                              String downloadUrl, String description) {
        Map<String, String> record = new LinkedHashMap<>();
        record.put("description", description);
        record.put("downloadUrl", downloadUrl);
        record.put("newVersionNumber", version);
        record.put("targetMinVersion", minVersion);
        record.put("targetPlatform", osType);
        versions.put(osType, record);
    }

    /** Disables an account: its tokens stop working and it cannot log in (code -999). */
    public synchronized void disableUser(String userName) {
        User user = users.get(userName);
        if (user != null) {
            user.disabled = true;
        }
    }

    /** Lets a user's membership (trial or paid) run out now. */
    public synchronized void endMembership(String userName) {
        User user = users.get(userName);
        if (user != null) {
            user.membershipExpire = System.currentTimeMillis();
        }
    }

    /** What the website does when a file is sent online: stores it and returns its access code. */
    public synchronized String addTransferBook(String fileName, int fileType, byte[] content) {
        String code;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                b.append(TRANSFER_CODE_CHARS.charAt(random.nextInt(TRANSFER_CODE_CHARS.length())));
            }
            code = b.toString();
        } while (transfers.containsKey(code));
        String key = "transfer/" + code;
        objects.put(key, new StoredObject(content, "application/octet-stream", null));
        transfers.put(code, new Transfer(fileName, fileType, key, content.length,
                System.currentTimeMillis() + TRANSFER_CODE_LIFETIME));
        return code;
    }

    /**
     * What another device of the user does when it sends a book to the cloud: the file goes to the
     * object store under a new guid and the book is registered. Returns the guid.
     */
    public synchronized String addCloudBook(String userName, String bookName, int fileType, byte[] content) {
        return addCloudBook(userName, bookName, bookName, fileType, content);
    }

    public synchronized String addCloudBook(String userName, String bookName, String fileName, int fileType, byte[] content) {
        User user = users.get(userName);
        String guid = UUID.randomUUID().toString();
        objects.put(guid, new StoredObject(content, "application/octet-stream", user));
        CloudBook book = new CloudBook(guid);
        book.bookName = bookName;
        book.fileName = fileName;
        book.fileType = fileType;
        book.fileSize = content.length;
        book.md5 = md5Base64(content);
        book.ossAddress = objectHost() + "/" + guid;
        book.createUnixTime = System.currentTimeMillis();
        for (String field : new String[]{"readProgress", "bookMark", "note"}) {
            book.times.put(field, 0L);
        }
        user.books.put(guid, book);
        return guid;
    }

    // ---- HTTP ----

    @Override
    public Response serve(IHTTPSession session) {
        try {
            byte[] body = readBody(session);
            String uri = session.getUri();
            Method method = session.getMethod();
            if (uri.startsWith(API)) {
                Map<String, String> params = decodeForm(session.getQueryParameterString());
                String contentType = session.getHeaders().getOrDefault("content-type", "");
                JsonObject json = null;
                if (contentType.startsWith("application/json")) {
                    json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                } else if (method == Method.POST) {
                    params.putAll(decodeForm(new String(body, StandardCharsets.UTF_8)));
                }
                Map<String, Object> answer = api(uri.substring(API.length()), params, json);
                return answer == null ? error(Response.Status.NOT_FOUND, "NotFound", "No such API")
                        : newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", gson.toJson(answer));
            }
            if (uri.equals("/web/transfer") && method == Method.POST) {
                Map<String, String> q = decodeForm(session.getQueryParameterString());
                String code = addTransferBook(q.getOrDefault("fileName", "book"), parseInt(q.get("fileType")), body);
                return json(map("code", 1, "msg", "", "accessCode", code));
            }
            if (uri.equals("/web/membershipOrder") && method == Method.POST) {
                // Sent by the plans page from the app's assets, whose origin is not this server.
                Response r = json(createMembershipOrder(decodeForm(new String(body, StandardCharsets.UTF_8))));
                r.addHeader("Access-Control-Allow-Origin", "*");
                return r;
            }
            if (uri.startsWith("/" + BUCKET + "/")) {
                String key = uri.substring(BUCKET.length() + 2);
                if (method == Method.PUT) {
                    return putObject(key, session.getHeaders(), body);
                }
                if (method == Method.GET) {
                    return getObject(key);
                }
                return error(Response.Status.METHOD_NOT_ALLOWED, "MethodNotAllowed", "Method not allowed");
            }
            return error(Response.Status.NOT_FOUND, "NotFound", "Not found");
        } catch (IOException | RuntimeException e) {
            return error(Response.Status.BAD_REQUEST, "BadRequest", String.valueOf(e.getMessage()));
        }
    }

    private synchronized Map<String, Object> api(String name, Map<String, String> p, JsonObject body) {
        switch (name) {
            case "login":
                return login(p.get("username"), p.get("password"), p.get("deviceId"), p.get("deviceType"), p.get("deviceInfo"));
            case "registerAndGetTrialMembership":
                return signUp(p.get("username"), p.get("password"), p.get("deviceId"), p.get("deviceType"), p.get("deviceInfo"));
            case "isTokenValid": {
                boolean valid = user(p) != null;
                return map("code", valid ? 1 : 0, "msg", "", "data", valid);
            }
            case "getUserProfile":
                return profile(user(p));
            case "getSuitableActivityInfoByUser":
                return suitableActivity(user(p));
            case "getServerCategoryInfo":
                return categories(user(p));
            case "updateServerCategoryInfo":
                return updateCategories(user(p), p.get("categoryInfo"), parseLong(p.get("categoryInfoUpdateTime")));
            case "getCloudBookList":
                return cloudBooks(user(p), parseInt(p.get("fileType")));
            case "ossSign2Mobile":
                return ossSign(user(p));
            case "addNewBookToServer":
                return addBook(user(body), body);
            case "deleteCloudBook":
                return deleteBook(user(p), p.get("bookGuid"));
            case "getServerBookReadInfo":
                return readInfo(user(p), p.get("bookGuid"));
            case "updateServerReadProgress":
                return updateReadInfo(user(p), p.get("bookGuid"), "readProgress", p.get("readProgress"),
                        parseLong(p.get("updateTime")));
            case "updateServerBookMark":
                return updateReadInfo(user(body), str(body, "bookGuid"), "bookMark", str(body, "bookMark"),
                        parseLong(str(body, "updateTime")));
            case "updateServerNote":
                return updateReadInfo(user(body), str(body, "bookGuid"), "note", str(body, "note"),
                        parseLong(str(body, "updateTime")));
            case "handle-pay-google-success":
                return verifyGooglePurchase(user(body), body);
            case "createWeiXinOrderForAndroid":
                return weiXinOrder(p.get("orderCode"), p.get("amount"));
            case "getNewVersion":
                return newVersion(p.get("osType"), p.get("version"));
            case "getOnlineTransferBook":
                return transferBook(p.get("accessCode"));
            default:
                return null;
        }
    }

    // ---- account ----

    private Map<String, Object> login(String userName, String password, String deviceId, String deviceType, String deviceInfo) {
        User user = userName == null ? null : users.get(userName);
        if (user == null || password == null || !password.equals(user.password) || isBlank(deviceId)) {
            return map("code", -1, "msg", "Wrong account or password", "nickName", null, "token", "", "userName", "");
        }
        if (user.disabled) {
            return map("code", -999, "msg", "This account has been disabled", "nickName", null, "token", "", "userName", "");
        }
        String token = openSession(user, deviceId, deviceType, deviceInfo);
        return map("code", 1, "msg", "", "nickName", user.nickName, "token", token, "userName", user.name);
    }

    private Map<String, Object> signUp(String userName, String password, String deviceId, String deviceType, String deviceInfo) {
        if (isBlank(userName) || !userName.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || isBlank(password) || isBlank(deviceId)) {
            return map("code", -1, "msg", "Invalid account, password or device", "token", "");
        }
        if (users.containsKey(userName)) {
            return map("code", -1, "msg", "This account already exists", "token", "");
        }
        User user = new User(userName, password);
        user.membershipType = 1;
        user.trial = 1;
        user.membershipExpire = user.registered + TRIAL_DAYS * DAY;
        users.put(userName, user);
        return map("code", 1, "msg", "", "token", openSession(user, deviceId, deviceType, deviceInfo));
    }

    /** One token per user and device; logging in again on a device replaces its token. */
    private String openSession(User user, String deviceId, String deviceType, String deviceInfo) {
        sessions.values().removeIf(s -> s.user == user && s.deviceId.equals(deviceId));
        String token = newSecret();
        sessions.put(token, new Session(user, deviceId));
        user.devices.put(deviceId, deviceType + " " + deviceInfo);
        return token;
    }

    /** The user of a (token, deviceId) pair, or null if the pair is unknown or the account disabled. */
    private User user(String token, String deviceId) {
        Session s = token == null ? null : sessions.get(token);
        if (s == null || !s.deviceId.equals(deviceId) || s.user.disabled) {
            return null;
        }
        return s.user;
    }

    private User user(Map<String, String> p) {
        return user(p.get("token"), p.get("deviceId"));
    }

    private User user(JsonObject body) {
        return body == null ? null : user(str(body, "token"), str(body, "deviceId"));
    }

    private Map<String, Object> profile(User user) {
        if (user == null) {
            return invalidToken("userName", "", "nickName", null, "avatar", null, "registerTime", "", "registerSource", 0,
                    "qqId", "", "weixinId", "", "weiboId", "", "googleId", "", "facebookId", "",
                    "membershipExpireTime", 0L, "membershipType", 0, "trial", 0);
        }
        boolean active = isMember(user);
        return map("code", 1, "msg", "", "userName", user.name, "nickName", user.nickName, "avatar", user.avatar,
                "registerTime", formatTime(user.registered), "registerSource", 0,
                "qqId", "", "weixinId", "", "weiboId", "", "googleId", "", "facebookId", "",
                "membershipExpireTime", user.membershipExpire,
                "membershipType", active ? user.membershipType : 0, "trial", active ? user.trial : 0);
    }

    /** Trial or premium membership that has not run out; the cloud shelf needs it. */
    private static boolean isMember(User user) {
        return user.membershipType == 1 && user.membershipExpire > System.currentTimeMillis();
    }

    private static boolean isPremium(User user) {
        return isMember(user) && user.trial == 0;
    }

    private Map<String, Object> suitableActivity(User user) {
        if (user == null) {
            return invalidToken("activityType", 0);
        }
        if (promotion == null || isPremium(user)
                || (Long) promotion.get("activityUnixExpireTime") * 1000 <= System.currentTimeMillis()) {
            return map("code", 0, "msg", "No activity for this user", "activityType", 0);
        }
        return map("code", 1, "msg", "", "activityType", 1, "activityData", promotion);
    }

    // ---- membership purchase ----

    private Map<String, Object> verifyGooglePurchase(User user, JsonObject body) {
        if (user == null) {
            return invalidToken("bookGuid", "");
        }
        String productId = PlayLedger.redeem(str(body, "receipt"), str(body, "dataSignature"));
        Integer kind = productId == null ? null : PLAY_PRODUCTS.get(productId);
        if (kind == null) {
            return map("code", -1, "msg", "Purchase could not be verified", "bookGuid", "");
        }
        boolean isSale = body.has("isSale") && body.get("isSale").getAsBoolean();
        if (isSale != SALE_PRODUCTS.contains(productId)) {
            return map("code", -1, "msg", "Sale flag does not match the product", "bookGuid", "");
        }
        grantPremium(user, kind);
        return map("code", 1, "msg", "Membership upgraded", "bookGuid", "");
    }

    private void grantPremium(User user, int kind) {
        long from = isPremium(user) ? user.membershipExpire : System.currentTimeMillis();
        user.membershipType = 1;
        user.trial = 0;
        user.membershipExpire = from + (kind == LIFETIME ? LIFETIME_DAYS : 365) * DAY;
    }

    /** The website's order for a membership (type 0 one year, 1 lifetime), paid later with WeChat. */
    private synchronized Map<String, Object> createMembershipOrder(Map<String, String> p) {
        User user = user(p);
        int type = parseInt(p.get("type"));
        if (user == null) {
            return map("code", -999, "msg", "Invalid token");
        }
        if (type != YEAR && type != LIFETIME) {
            return map("code", -1, "msg", "Unknown membership type");
        }
        long now = System.currentTimeMillis();
        String id = "NR" + now + random.nextInt(1000);
        orders.put(id, new Order(ORDER_PRICES[type]));
        long until = now + (type == LIFETIME ? LIFETIME_DAYS : 365) * DAY;
        Map<String, Object> data = map("order", id, "startTime", now, "expireTime", formatTime(until),
                "price", ORDER_PRICES[type], "type", type, "duration", type == LIFETIME ? 0 : 365);
        return map("code", 1, "data", data);
    }

    /**
     * Prepay data for WeChat Pay, for an order the website made and the amount it costs. No
     * membership comes of it: that would need WeChat's payment notice, which nothing here stands in for.
     */
    private Map<String, Object> weiXinOrder(String orderCode, String amount) {
        Order order = orderCode == null ? null : orders.get(orderCode);
        float paid;
        try {
            paid = Float.parseFloat(amount);
        } catch (RuntimeException e) {
            paid = -1;
        }
        if (order == null || Math.abs(paid - order.price) > 0.001f) {
            return map("code", -1, "msg", "Unknown order or wrong amount", "appId", "", "nonceStr", "",
                    "packageValue", "", "partnerId", "", "prepayId", "", "sign", "", "timeStamp", "");
        }
        if (order.prepayId == null) {
            order.prepayId = "wx" + newSecret().substring(0, 28);
        }
        String nonce = newSecret().substring(0, 32);
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String signed = "appid=wx-standin-app&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=standin-merchant&prepayid="
                + order.prepayId + "&timestamp=" + timeStamp;
        return map("code", 1, "msg", "", "appId", "wx-standin-app", "nonceStr", nonce, "packageValue", "Sign=WXPay",
                "partnerId", "standin-merchant", "prepayId", order.prepayId, "sign", md5Hex(signed + "&key=" + weChatKey),
                "timeStamp", timeStamp);
    }

    // ---- categories ----

    private Map<String, Object> categories(User user) {
        if (user == null) {
            return invalidToken("categoryInfo", null, "categoryUpdateTime", 0L);
        }
        return map("code", 1, "msg", "", "categoryInfo", user.categoryInfo, "categoryUpdateTime", user.categoryUpdateTime);
    }

    /** Stores the category list (a JSON array, or "null") unless the server copy is newer (code 2). */
    private Map<String, Object> updateCategories(User user, String categoryInfo, long updateTime) {
        if (user == null) {
            return invalidToken("bookGuid", "");
        }
        String value = categoryInfo == null || categoryInfo.isEmpty() || categoryInfo.equals("null") ? null : categoryInfo;
        if (value != null) {
            try {
                if (!JsonParser.parseString(value).isJsonArray()) {
                    return map("code", -1, "msg", "categoryInfo must be a JSON array", "bookGuid", "");
                }
            } catch (RuntimeException e) {
                return map("code", -1, "msg", "categoryInfo must be a JSON array", "bookGuid", "");
            }
        }
        if (updateTime < user.categoryUpdateTime) {
            return map("code", 2, "msg", "The server has newer categories", "bookGuid", "");
        }
        user.categoryInfo = value;
        user.categoryUpdateTime = updateTime;
        return map("code", 1, "msg", "", "bookGuid", "");
    }

    // ---- cloud shelf ----

    private Map<String, Object> cloudBooks(User user, int fileType) {
        if (user == null) {
            return invalidToken("bookList", new ArrayList<>(), "cloudSize", 0L);
        }
        if (!isMember(user)) {
            return noMembership("bookList", new ArrayList<>(), "cloudSize", 0L);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        long size = 0;
        for (CloudBook book : user.books.values()) {
            size += book.fileSize;
            if (fileType == ALL_FILE_TYPES || fileType == book.fileType) {
                list.add(book.toJson());
            }
        }
        return map("code", 1, "msg", "", "bookList", list, "cloudSize", size);
    }

    private String objectHost() {
        return (objectStoreTls ? "https://" : "http://") + objectEndPoint() + "/" + BUCKET;
    }

    /** The object store's address without a scheme, as OSS names an endpoint. */
    private String objectEndPoint() {
        return "127.0.0.1:" + objectStore.getListeningPort();
    }

    private Map<String, Object> ossSign(User user) {
        if (user == null) {
            return invalidToken("statusCode", 401, "accessKeyId", "", "accessKeySecret", "", "securityToken", "",
                    "expiration", "", "host", "", "bucketName", "", "endPoint", "");
        }
        if (!isMember(user)) {
            return noMembership("statusCode", 403, "accessKeyId", "", "accessKeySecret", "", "securityToken", "",
                    "expiration", "", "host", "", "bucketName", "", "endPoint", "");
        }
        Sts sts = new Sts(user, "STS." + newSecret().substring(0, 20), newSecret(), newSecret(),
                System.currentTimeMillis() + STS_LIFETIME);
        stsTokens.put(sts.securityToken, sts);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return map("statusCode", 200, "accessKeyId", sts.accessKeyId, "accessKeySecret", sts.secret,
                "securityToken", sts.securityToken, "expiration", utc.format(new Date(sts.expiresAt)),
                "host", objectHost(), "code", 1, "msg", "", "bucketName", BUCKET,
                "endPoint", objectEndPoint());
    }

    /** Registers a book whose file the same user has uploaded to the object store under its guid. */
    private Map<String, Object> addBook(User user, JsonObject body) {
        if (user == null) {
            return invalidToken("bookGuid", "");
        }
        String guid = str(body, "bookGuid");
        if (!isMember(user)) {
            return noMembership("bookGuid", guid == null ? "" : guid);
        }
        StoredObject file = guid == null ? null : objects.get(guid);
        if (file == null || file.owner != user) {
            return map("code", -1, "msg", "The book file has not been uploaded", "bookGuid", guid == null ? "" : guid);
        }
        CloudBook book = new CloudBook(guid);
        book.bookName = str(body, "bookName");
        book.fileName = str(body, "fileName");
        book.fileType = parseInt(str(body, "fileType"));
        book.fileSize = file.data.length;
        book.md5 = str(body, "md5");
        book.ossAddress = objectHost() + "/" + guid;
        String coverKey = str(body, "ossCover");
        StoredObject cover = coverKey == null ? null : objects.get(coverKey);
        book.bookCover = cover != null && cover.owner == user ? objectHost() + "/" + coverKey : null;
        book.coverKey = book.bookCover == null ? null : coverKey;
        long addTime = parseLong(str(body, "addTime"));
        book.createUnixTime = addTime > 0 ? addTime : System.currentTimeMillis();
        book.values.put("readProgress", str(body, "readProgress"));
        book.times.put("readProgress", parseLong(str(body, "readProgressUpdateTime")));
        book.values.put("bookMark", str(body, "bookMark"));
        book.times.put("bookMark", parseLong(str(body, "bookMarkUpdateTime")));
        book.values.put("note", str(body, "note"));
        book.times.put("note", parseLong(str(body, "noteUpdateTime")));
        user.books.put(guid, book);
        return map("code", 1, "msg", "", "bookGuid", guid);
    }

    private Map<String, Object> deleteBook(User user, String guid) {
        if (user == null) {
            return invalidToken("bookGuid", "");
        }
        CloudBook book = guid == null ? null : user.books.remove(guid);
        if (book == null) {
            return map("code", -1, "msg", "No such cloud book", "bookGuid", guid == null ? "" : guid);
        }
        objects.remove(guid);
        if (book.coverKey != null) {
            objects.remove(book.coverKey);
        }
        return map("code", 1, "msg", "", "bookGuid", guid);
    }

    private Map<String, Object> readInfo(User user, String guid) {
        if (user == null) {
            return invalidToken("bookMark", "", "bookMarkUpdateTime", 0L, "noteUpdateTime", 0L, "readProgressUpdateTime", 0L);
        }
        CloudBook book = guid == null ? null : user.books.get(guid);
        if (!isMember(user) || book == null) {
            return map("code", -1, "msg", isMember(user) ? "No such cloud book" : "Membership required",
                    "bookMark", "", "bookMarkUpdateTime", 0L, "noteUpdateTime", 0L, "readProgressUpdateTime", 0L);
        }
        String bookMark = book.values.get("bookMark");
        return map("code", 1, "msg", "", "bookMark", bookMark == null ? "" : bookMark,
                "bookMarkUpdateTime", book.times.get("bookMark"),
                "note", book.values.get("note"), "noteUpdateTime", book.times.get("note"),
                "readProgress", book.values.get("readProgress"), "readProgressUpdateTime", book.times.get("readProgress"));
    }

    /**
     * Stores one of a cloud book's reading progress, bookmarks or notes if it is at least as new as
     * the server copy (code 1); an older one is refused with code 2, the server copy being newer.
     */
    private Map<String, Object> updateReadInfo(User user, String guid, String field, String value, long updateTime) {
        if (user == null) {
            return invalidToken("bookGuid", guid == null ? "" : guid);
        }
        CloudBook book = guid == null ? null : user.books.get(guid);
        if (!isMember(user) || book == null) {
            return map("code", -1, "msg", isMember(user) ? "No such cloud book" : "Membership required",
                    "bookGuid", guid == null ? "" : guid);
        }
        if (updateTime < book.times.get(field)) {
            return map("code", 2, "msg", "The server has newer data", "bookGuid", guid);
        }
        book.values.put(field, value);
        book.times.put(field, updateTime);
        return map("code", 1, "msg", "", "bookGuid", guid);
    }

    // ---- version, online transfer ----

    private Map<String, Object> newVersion(String osType, String version) {
        Map<String, String> record = osType == null ? null : versions.get(osType);
        if (record == null || version == null) {
            return map("code", -1, "msg", "Unknown platform or version");
        }
        if (compareVersions(version, record.get("newVersionNumber")) >= 0) {
            return map("code", 0, "msg", "Already the latest version");
        }
        return map("code", 1, "msg", "", "record", record);
    }

    private Map<String, Object> transferBook(String accessCode) {
        Transfer t = accessCode == null ? null : transfers.get(accessCode.toUpperCase(Locale.ROOT));
        if (t == null || t.expiresAt < System.currentTimeMillis()) {
            return map("code", 0, "msg", "No file for this code", "fileName", "", "fileSize", 0, "fileType", 0, "address", "");
        }
        return map("code", 1, "msg", "", "fileName", t.fileName, "fileSize", t.size, "fileType", t.fileType,
                "address", objectHost() + "/" + t.key);
    }

    // ---- object store ----

    private synchronized Response putObject(String key, Map<String, String> headers, byte[] body) {
        String securityToken = headers.get("x-oss-security-token");
        Sts sts = securityToken == null ? null : stsTokens.get(securityToken);
        // An expired token also gets InvalidAccessKeyId here, whereas OSS answers an expired
        // security token with SecurityTokenExpired.
        if (sts == null || sts.expiresAt < System.currentTimeMillis()) {
            return error(Response.Status.FORBIDDEN, "InvalidAccessKeyId", "The security token is unknown or expired");
        }
        String contentType = headers.getOrDefault("content-type", "");
        String contentMd5 = headers.getOrDefault("content-md5", "");
        // OSS puts every x-oss-* header, lowercased and sorted, into the string to sign, but here
        // only the security token line is included, so a request that signs further x-oss- headers
        // fails with SignatureDoesNotMatch. The Date header is copied into the string but its age
        // is never checked, unlike OSS, which refuses a request time that is skewed by more than
        // 15 minutes.
        String stringToSign = "PUT\n" + contentMd5 + "\n" + contentType + "\n" + headers.getOrDefault("date", "") + "\n"
                + "x-oss-security-token:" + securityToken + "\n/" + BUCKET + "/" + key;
        String expected = "OSS " + sts.accessKeyId + ":" + hmacSha1(sts.secret, stringToSign);
        if (!expected.equals(headers.get("authorization"))) {
            return error(Response.Status.FORBIDDEN, "SignatureDoesNotMatch", "The request signature does not match");
        }
        if (!contentMd5.isEmpty() && !contentMd5.equals(md5Base64(body))) {
            return error(Response.Status.BAD_REQUEST, "InvalidDigest", "The Content-MD5 does not match the body");
        }
        StoredObject old = objects.get(key);
        if (old != null && old.owner != sts.user) {
            return error(Response.Status.FORBIDDEN, "AccessDenied", "The object belongs to another user");
        }
        objects.put(key, new StoredObject(body, contentType, sts.user));
        Response r = newFixedLengthResponse(Response.Status.OK, "text/plain", "");
        // The ETag is the body's MD5 in Base64 inside quotes, whereas OSS gives a simple upload's
        // ETag as the MD5 in uppercase hex.
        r.addHeader("ETag", "\"" + md5Base64(body) + "\"");
        return r;
    }

    private synchronized Response getObject(String key) {
        StoredObject o = objects.get(key);
        if (o == null) {
            return error(Response.Status.NOT_FOUND, "NoSuchKey", "The specified key does not exist.");
        }
        String type = o.contentType.isEmpty() ? "application/octet-stream" : o.contentType;
        return newFixedLengthResponse(Response.Status.OK, type, new ByteArrayInputStream(o.data), o.data.length);
    }

    // ---- helpers ----

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    /** Code -999 (unknown token, token of another device, or disabled account) plus the model's other fields. */
    private static Map<String, Object> invalidToken(Object... rest) {
        Map<String, Object> m = map("code", -999, "msg", "Invalid token, please log in again");
        m.putAll(map(rest));
        return m;
    }

    private static Map<String, Object> noMembership(Object... rest) {
        Map<String, Object> m = map("code", -1, "msg", "Membership required");
        m.putAll(map(rest));
        return m;
    }

    private Response json(Map<String, Object> answer) {
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", gson.toJson(answer));
    }

    private static Response error(Response.Status status, String code, String message) {
        // OSS error bodies also carry RequestId and HostId elements, which this body leaves out.
        return newFixedLengthResponse(status, "application/xml",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message + "</Message></Error>");
    }

    private static byte[] readBody(IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        int n = length == null ? 0 : Integer.parseInt(length.trim());
        byte[] body = new byte[n];
        InputStream in = session.getInputStream();
        int off = 0;
        while (off < n) {
            int r = in.read(body, off, n - off);
            if (r < 0) {
                throw new IOException("Body shorter than Content-Length");
            }
            off += r;
        }
        return body;
    }

    private static Map<String, String> decodeForm(String text) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return m;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static String str(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int parseInt(String s) {
        return (int) parseLong(s);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(i < x.length ? parseLong(x[i]) : 0, i < y.length ? parseLong(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    private String newSecret() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String hmacSha1(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Base64(byte[] data) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- state ----

    private static final class User {
        final String name;
        final String password;
        final long registered = System.currentTimeMillis();
        final Map<String, String> devices = new HashMap<>();
        final Map<String, CloudBook> books = new LinkedHashMap<>();
        String nickName;
        String avatar;
        int membershipType;
        int trial;
        long membershipExpire;
        boolean disabled;
        String categoryInfo;
        long categoryUpdateTime;

        User(String name, String password) {
            this.name = name;
            this.password = password;
        }
    }

    private static final class Session {
        final User user;
        final String deviceId;

        Session(User user, String deviceId) {
            this.user = user;
            this.deviceId = deviceId;
        }
    }

    private static final class Sts {
        final User user;
        final String accessKeyId;
        final String secret;
        final String securityToken;
        final long expiresAt;

        Sts(User user, String accessKeyId, String secret, String securityToken, long expiresAt) {
            this.user = user;
            this.accessKeyId = accessKeyId;
            this.secret = secret;
            this.securityToken = securityToken;
            this.expiresAt = expiresAt;
        }
    }

    private static final class StoredObject {
        final byte[] data;
        final String contentType;
        final User owner;

        StoredObject(byte[] data, String contentType, User owner) {
            this.data = data;
            this.contentType = contentType;
            this.owner = owner;
        }
    }

    private static final class CloudBook {
        final String guid;
        String bookName;
        String fileName;
        String md5;
        String bookCover;
        String coverKey;
        String ossAddress;
        int fileSize;
        int fileType;
        long createUnixTime;
        /** readProgress, bookMark and note, each with its own update time. */
        final Map<String, String> values = new HashMap<>();
        final Map<String, Long> times = new HashMap<>();

        CloudBook(String guid) {
            this.guid = guid;
        }

        Map<String, Object> toJson() {
            return map("guid", guid, "md5", md5, "bookName", bookName == null ? "" : bookName,
                    "fileName", fileName == null ? "" : fileName, "bookCover", bookCover, "fileSize", fileSize,
                    "fileType", fileType, "ossAddress", ossAddress, "createTime", formatTime(createUnixTime),
                    "readProgressUpdateTime", times.get("readProgress"), "bookMarkUpdateTime", times.get("bookMark"),
                    "noteUpdateTime", times.get("note"), "createUnixTime", createUnixTime);
        }
    }

    private static final class Transfer {
        final String fileName;
        final int fileType;
        final String key;
        final int size;
        final long expiresAt;

        Transfer(String fileName, int fileType, String key, int size, long expiresAt) {
            this.fileName = fileName;
            this.fileType = fileType;
            this.key = key;
            this.size = size;
            this.expiresAt = expiresAt;
        }
    }

    private static final class Order {
        final float price;
        String prepayId;

        Order(float price) {
            this.price = price;
        }
    }
}
