package com.tencent.mqqmusic;

/**
 * Server addresses and default track labels. The server base comes from the setting
 * "server.url": the MIDlet property (applied at start-up through setServerUrl), else the Java
 * system property, else the loopback address.
 */
public final class ResourceKeys {
    /** Setting name, read as MIDlet property and as system property. */
    public static final String SERVER_PROPERTY = "server.url";
    /** Base address of the server, without a trailing '/'. */
    public static String serverUrl;
    /** Gateway for the XML requests. */
    public static String gatewayUrl;
    /** Base address of the album-art images. */
    public static String imageBaseUrl;
    /** Default artist. */
    public static String defaultArtist = "Unknown artist";
    /** Default album. */
    public static String defaultAlbum = "Unknown album";
    /** Default title. */
    public static String defaultTitle = "Unknown title";
    /** Default title when a tag holds a blank title. */
    public static String blankTagTitle = "Unknown title";

    static {
        String url = null;
        try {
            url = System.getProperty(SERVER_PROPERTY);
        } catch (Exception e) {
        }
        setServerUrl(url);
    }

    private ResourceKeys() {
    }

    /**
     * Sets the server base and the addresses built on it. Null or empty selects the loopback
     * default.
     */
    public static void setServerUrl(String url) {
        if (url == null || url.trim().length() == 0) {
            url = "http://127.0.0.1:8080";
        }
        url = url.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        serverUrl = url;
        gatewayUrl = url + "/api";
        imageBaseUrl = url + "/img";
    }
}
