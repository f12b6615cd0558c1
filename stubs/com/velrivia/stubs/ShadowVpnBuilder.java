package com.velrivia.stubs;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the VPN device behind VpnService.Builder, which the host lacks (its address
 * parsing and package checks need the device). It keeps the interface it is given and checks
 * that the apps named are installed; establish gives one end of a pipe as the interface, or null
 * while the VPN is not consented to.
 */
@Implements(VpnService.Builder.class)
public final class ShadowVpnBuilder {
    /** The last interface established. */
    public static ShadowVpnBuilder established;

    @RealObject
    VpnService.Builder builder;

    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> allowed = new ArrayList<>();
    public final List<String> disallowed = new ArrayList<>();

    /**
     * Here and in addRoute and addDnsServer, addresses are stored unchecked, whereas
     * VpnService.Builder throws IllegalArgumentException for an invalid address or prefix length.
     */
    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        allowed.add(installed(packageName));
        return builder;
    }

    /**
     * This stub lets both allowed and disallowed lists be filled, whereas VpnService.Builder
     * throws UnsupportedOperationException once the two kinds are mixed.
     */
    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        disallowed.add(installed(packageName));
        return builder;
    }

    private static String installed(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        return packageName;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) return null;
        established = this;
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        // The app's end; closing it takes the device's end down too.
        return new ParcelFileDescriptor(pipe[0]) {
            @Override
            public void close() throws IOException {
                super.close();
                pipe[1].close();
            }
        };
    }
}
