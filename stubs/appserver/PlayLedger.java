// Stands in for Google Play's own record of purchases, which the real app server checks a receipt
// against. Only the Billing stand-in records purchases (and only one a test has set up); the
// app-server stand-in redeems each receipt at most once.
package appserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class PlayLedger {
    private static final byte[] KEY = new byte[32];
    private static final Map<String, String> RECEIPTS = new HashMap<>(); // purchaseToken -> originalJson
    private static final Set<String> REDEEMED = new HashSet<>();

    static {
        new SecureRandom().nextBytes(KEY);
    }

    private PlayLedger() {
    }

    /** Records a purchase made in the Billing stand-in; returns its signature. */
    public static synchronized String record(String purchaseToken, String originalJson) {
        RECEIPTS.put(purchaseToken, originalJson);
        return sign(originalJson);
    }

    /**
     * Checks a receipt as the app sent it: signed here, recorded under its purchaseToken with the
     * same text, not redeemed before. Returns the product id, or null when the receipt is refused.
     */
    static synchronized String redeem(String receipt, String signature) {
        if (receipt == null || signature == null || !sign(receipt).equals(signature)) {
            return null;
        }
        JsonObject json;
        try {
            json = JsonParser.parseString(receipt).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
        String token = json.has("purchaseToken") ? json.get("purchaseToken").getAsString() : null;
        if (token == null || !receipt.equals(RECEIPTS.get(token)) || !REDEEMED.add(token)) {
            return null;
        }
        return json.has("productId") ? json.get("productId").getAsString() : null;
    }

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
