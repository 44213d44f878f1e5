package com.garmelio.activity;

import android.os.Build;

/**
 * Values shared by the screens, and the one place the app's setting is read: the Java system
 * property garmelio.server, an origin such as http://127.0.0.1:8080. When it is set, every
 * outside URL the app calls goes to that origin instead (the Volley queue of AppController and
 * the URLs here); when it is not, the code's own URLs go out unchanged.
 */
public class Constants {

    /**
     * The card gateway's keys: placeholders, sent as the Authorization headers of its calls.
     */
    public static final String PUBLIC_KEY = "pk_placeholder_public_key";
    public static final String SECRET_KEY = "sk_placeholder_secret_key";
    public static final String PROCESSING_CHANNEL_ID = "pc_placeholder_channel";

    public static final String APP_VERSION = "1.0.0";
    public static final String OS_VERSION = Build.VERSION.RELEASE;

    /**
     * The advertising id sent with the home menu request; the app has none.
     */
    public static final String GAID = "";

    /**
     * The device's public address sent with orders; empty until something stores the lookup of
     * IP_BASEURL here.
     */
    public static String EXTERNAL_IP_ADDRESS = "";

    /**
     * The outside URLs, on the setting's origin when it is set. Built when this class loads and
     * again by setUrls when the app starts.
     */
    public static String IP_BASEURL, CHECKOUT_TOKEN_URL, CHECKOUT_BASEURL;

    static {
        setUrls();
    }

    /**
     * Reads the setting: the origin every outside URL goes to, or null.
     */
    public static String server() {
        return System.getProperty("garmelio.server");
    }

    /**
     * url with its scheme://host[:port] swapped for the setting's origin, path and query kept;
     * url unchanged when the setting is absent. For example https://api.gateway.example/tokens
     * becomes http://127.0.0.1:8080/tokens.
     */
    public static String onServer(String url) {
        String origin = server();
        int host = url.indexOf("://");
        if (origin == null || host < 0) {
            return url;
        }
        int rest = host + 3;
        while (rest < url.length() && "/?#".indexOf(url.charAt(rest)) < 0) {
            rest++;
        }
        // Android's HTTP stack percent-encodes characters a URL may not hold (Network's GET
        // overloads append values such as "cur=€" unencoded); the JVM's does not.
        StringBuilder out = new StringBuilder(origin.replaceAll("/+$", ""));
        for (byte b : url.substring(rest).getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            out.append(b >= 0x21 && b < 0x7f ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
        }
        return out.toString();
    }

    static void setUrls() {
        // The reply's body is taken as the address itself, so the lookup asks for plain text.
        IP_BASEURL = onServer("https://api.ipify.example/");
        CHECKOUT_TOKEN_URL = onServer("https://api.gateway.example/tokens");
        CHECKOUT_BASEURL = onServer("https://api.gateway.example/payments");
    }
}
