package com.velrivia.stubs;

import com.velrivia.ipc.MundoTunnel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for libtun2socks, the native side of MundoTunnel, which the host cannot load. It keeps
 * the configuration it is started with instead of running a tunnel, and fetches URLs over HTTP.
 */
@Implements(MundoTunnel.class)
public final class ShadowMundoTunnel {
    /** The running configuration; null when stopped. */
    public static String config;
    /** The tun descriptor the tunnel was started with, -1 for none. */
    public static int fd = -1;
    public static long trafficBytes;
    public static String assetPath;
    public static String scriptPath;

    /**
     * An empty body, so MundoTunnel's own static initializer never runs under Robolectric.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized long startService(String url, int fd) {
        if (url == null || url.isEmpty()) {
            config = null;
            ShadowMundoTunnel.fd = -1;
            return 0;
        }
        try {
            new JSONObject(url);
        } catch (JSONException e) {
            return -1;
        }
        config = url;
        ShadowMundoTunnel.fd = fd;
        return 0;
    }

    @Implementation
    protected static long obtainTrafficBytes() {
        return trafficBytes;
    }

    @Implementation
    protected static void setAssetPath(String path) {
        assetPath = path;
    }

    @Implementation
    protected static void setScriptPath(String path) {
        scriptPath = path;
    }

    /** The response body, or null when the request fails. */
    @Implementation
    protected static byte[] fetchUrl(String domain, String method, String userAgent, String alternativeIntegrity) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(domain).openConnection();
            connection.setRequestMethod(method);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
