/*
 * Declares JNI entry points of the native tun2socks library; MundoGlobalService calls
 * setScriptPath, setAssetPath and startService.
 */
package com.velrivia.ipc;

/**
 * Native bindings of the tun2socks library.
 */
public final class MundoTunnel {

    public static final native byte[] pokePublicKey(byte[] publicKey);

    public static final native void setAssetPath(String path);

    public static final native void setScriptPath(String path);

    public static final native byte[] fetchUrl(String domain, String method, String userAgent, String alternativeIntegrity);

    public static final native long startService(String url, int fd);

    public static final native long obtainTrafficBytes();

    static {
        // Runs once at class initialisation, before any native method here can be called; if the
        // library is missing, initialising the class throws UnsatisfiedLinkError.
        System.loadLibrary("tun2socks");
    }
}
