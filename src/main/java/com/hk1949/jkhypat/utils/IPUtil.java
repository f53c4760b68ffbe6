/*
 * Finds an IPv4 address for the device by walking its network interfaces. It falls back to the
 * loopback text when none is found or the lookup throws.
 */
package com.hk1949.jkhypat.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class IPUtil {

    /**
     * The device's IPv4 address on its active network (the payer's IP that WeChat Pay asks for),
     * or 127.0.0.1 when it has none.
     */
    public static String getIP(Context context) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when the device has no interfaces, so that is
            // checked before iterating.
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // The first non-loopback IPv4 address in the system's enumeration order wins;
                    // IPv6 addresses are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("IPUtil", e.toString());
        }
        return "127.0.0.1";
    }
}
