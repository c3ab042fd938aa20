/*
 * Builds one tracking record per call and uploads it through TrackManager under the given action
 * name. The record combines app identity (package, channel, fixed version code and name) and
 * device details (brand, model, identifiers from DeviceUtils, MAC). It also holds a local IP
 * address, the OS version, the OAID when MyApp reports MIIT support, and the current time in
 * milliseconds.
 */
package com.evvinix.camera.magic.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.android.manager.track.TrackManager;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.DeviceUtils;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.common.lib.utils.CommonUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;

public class TrackHelp {
    public static void trackEvent(String action) {
        HashMap<String, String> trackMap = new HashMap<String, String>();
        trackMap.put("app_bundle", CommonUtils.getContext().getPackageName());
        trackMap.put("channel", MyApp.channel);
        // Version code 91 and name 2.9.1 are literals here rather than values read from the
        // installed package.
        trackMap.put("app_version_code", String.valueOf(91));
        trackMap.put("app_version_name", "2.9.1");
        trackMap.put("dev_brand", Build.BRAND.trim());
        trackMap.put("dev_model", Build.MODEL.trim());
        trackMap.put("dev_m1", DeviceUtils.getImei(MyApp.sInstance));
        trackMap.put("dev_android_id", DeviceUtils.getAndroidId(MyApp.sInstance));

        trackMap.put("dev_mac", DeviceUtils.getMACAddress(MyApp.sInstance));

        String ip = null;
        WifiManager wifiManager = (WifiManager) MyApp.sInstance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo != null) {
            int ipAddress = wifiInfo.getIpAddress();
            // WifiInfo gives 0 when there is no Wi-Fi address, which leaves ip null and sends the
            // lookup to the interface scan below.
            if (ipAddress != 0) {
                byte[] rawAddress = new byte[4];
                for (int i = 0; i < rawAddress.length; i++) {
                    // Byte i is (ipAddress >> 8*i) & 0xFF, since 32 - 8*(4-i) equals 8*i, so the
                    // lowest byte becomes the first octet. For example, 0x0101A8C0 gives C0, A8,
                    // 01, 01, which is 192.168.1.1.
                    rawAddress[i] = (byte) (ipAddress >> ((32 - 8 * (rawAddress.length - i))) & 0x000000FF);
                }
                try {
                    ip = InetAddress.getByAddress(rawAddress).getHostAddress();
                } catch (UnknownHostException e) {
                    //Ignore
                }
            }
        }
        // Without a Wi-Fi address, take the first non-loopback interface address
        if (ip == null) {
            try {
                // The labelled break leaves both loops at the first address that is neither
                // loopback nor 0.0.0.0. Interfaces are taken in the order the system lists them,
                // and IPv6 addresses also qualify.
                outer:
                for (Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces(); enNetI.hasMoreElements(); ) {
                    NetworkInterface netI = enNetI.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && (inetAddress.getHostAddress().compareTo("0.0.0.0") != 0)) {
                            ip = inetAddress.getHostAddress().toString();
                            break outer;
                        }
                    }
                }
            } catch (SocketException ex) {
                //Ignore
            }
        }
        if (ip == null) {
            // When no address is found, an empty string is sent instead of null, so dev_ip is
            // present in every record.
            ip = "";
        }
        trackMap.put("dev_ip", ip);
        trackMap.put("os", "0");
        trackMap.put("os_version", Build.VERSION.RELEASE);

        // dev_oaid is added only after MiitHelper has marked support; otherwise the key is absent
        // rather than empty.
        if (MyApp.miitSupported) {
            LOG.d("Oaid", "Oaid=" + MyApp.oaid);
            trackMap.put("dev_oaid", MyApp.oaid);
        }
        trackMap.put("activate_time", String.valueOf(System.currentTimeMillis()));

        TrackManager.upload(trackMap, action);
    }
}
