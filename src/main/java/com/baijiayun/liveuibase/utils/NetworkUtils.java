/*
 * Reads the active network from ConnectivityManager through one private helper, which both
 * isNetConnected and getNetworkState build on. getIPAddress checks the connection the same way
 * before it walks the network interfaces. A null context or a missing service counts as no network
 * rather than an error. getNetworkState names Wi-Fi itself and sorts mobile subtypes by a fixed
 * list: five older subtypes are 2G, LTE is 4G, NR is 5G, and every other mobile subtype falls to
 * 3G.
 */
package com.baijiayun.liveuibase.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's network: whether it is connected, over what, and its IPv4 address.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        // A null context or a null system service both end as a null NetworkInfo, so callers read
        // "not connected" instead of throwing.
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static NetworkEnum getNetworkState(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not yet connected also reports NONE.
        if (info == null || !info.isConnected()) return NetworkEnum.NETWORK_STATE_NONE;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return NetworkEnum.NETWORK_STATE_WIFI;
        // Any connected type that is neither Wi-Fi nor mobile is reported as UNKNOWN, never as a
        // mobile generation.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return NetworkEnum.NETWORK_STATE_UNKNOWN;
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkEnum.NETWORK_STATE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkEnum.NETWORK_STATE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkEnum.NETWORK_STATE_5G;
            // Any mobile subtype not named above, including ones unknown to this switch, is
            // reported as 3G.
            default:
                return NetworkEnum.NETWORK_STATE_3G;
        }
    }

    /** The device's first non-loopback IPv4 address, or "" without a connection. */
    public static String getIPAddress(Context context) {
        if (!isNetConnected(context)) return "";
        try {
            // The first matching address in the platform's interface order wins, so with several
            // interfaces up the result depends on that order; any exception while listing lands in
            // the catch and gives "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses and loopback addresses are both skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) return address.getHostAddress();
                }
            }
        } catch (Exception ignored) {
            // no readable interface: no address
        }
        return "";
    }
}
