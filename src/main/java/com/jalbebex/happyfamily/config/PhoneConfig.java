/*
 * Collects device details into a Phone object: telephony identifiers, a carrier name taken from
 * the IMSI prefix, build model and brand, the SDK string and the Wi-Fi MAC address. Blank
 * identifiers are replaced by empty strings. The MAC is cached in a private preferences file. Only
 * when nothing is cached does getMacAddress query WifiManager, switching Wi-Fi on for a while if
 * needed and switching it off again afterwards. The IP helpers turn a Wi-Fi address integer, or
 * the first non-loopback interface address, into text.
 */
package com.jalbebex.happyfamily.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jalbebex.happyfamily.entity.Phone;
import com.jalbebex.happyfamily.preferences.PreferencesBase;
import com.jalbebex.happyfamily.utils.StringUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * phone config
 * 
 * 
 */
public class PhoneConfig {

    public static final String TAG = "PhoneConfig";

    /**
     * Keeps the cached MAC under a single key in the phone_config preferences file.
     */
    private class PhonePreferences extends PreferencesBase {

        private final static String MAC_KEY = "mac";

        public PhonePreferences(Context context, String pref_file) {
            super(context, pref_file);
        }

        public void saveMac(String mac) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString(MAC_KEY, mac);
            // commit writes before returning, so a later PhoneConfig reads the saved MAC from the
            // file.
            editor.commit();
        }

        public String getMac() {
            return getPreferences().getString(MAC_KEY, "");
        }
    }
    
    /**
     * get phone config
     * 
     * @return
     */
    public Phone getPhoneConfig(Context context) {
        Phone phone = new Phone();
        TelephonyManager tm;

        phone.Platform = "1";

        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phone.IMEI = tm.getDeviceId();
        if (StringUtils.isBlank(phone.IMEI)) {
            phone.IMEI = "";
        }

        phone.IMSI = tm.getSubscriberId();
        if (StringUtils.isBlank(phone.IMSI)) {
            phone.IMSI = "";
        }
        // Carrier is set only for the four listed prefixes; any other IMSI, or an empty one,
        // leaves Carrier at the Phone default.
        if (!StringUtils.isBlank(phone.IMSI)) {
            if (phone.IMSI.startsWith("46000") || phone.IMSI.startsWith("46002")) {
                phone.Carrier = "china mobile";
            } else if (phone.IMSI.startsWith("46001")) {
                phone.Carrier = "china united";
            } else if (phone.IMSI.startsWith("46003")) {
                phone.Carrier = "china telecom";
            }
        }

        phone.Model = android.os.Build.MODEL;
        if (StringUtils.isBlank(phone.Model)) {
            phone.Model = "";
        }

        phone.Manufactory = android.os.Build.BRAND;
        if (StringUtils.isBlank(phone.Manufactory)) {
            phone.Manufactory = "";
        }

        phone.PhoneNumber = tm.getLine1Number();
        if (StringUtils.isBlank(phone.PhoneNumber)) {
            phone.PhoneNumber = "";
        }

        phone.SDK = getAndroidSDKVersion();
        if (StringUtils.isBlank(phone.SDK)) {
            phone.SDK = "";
        }

        isWifi(context);
        phone.MAC = getMacAddress(context);
        
        if (StringUtils.isBlank(phone.MAC)) {
            phone.MAC = "";
        }
        phone.SN = "";

        return phone;
    }

    /**
     * Whether connected by wifi or not
     * 
     * @param context
     *            The Context
     * @return
     */
    private boolean isWifi(Context context) {
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            result = true;
        }
        
        return result;
    }

    private String getMacAddress(Context context) {
        PhonePreferences phonePref = new PhonePreferences(context, "phone_config");

        String result = phonePref.getMac();
        // An empty cached value means no MAC has been saved yet, so the Wi-Fi lookup runs. Once a
        // MAC is saved, later calls return it without touching Wi-Fi.
        if(result.equals("")) {
            boolean tempOpen = false;

            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);

            boolean opened = wifiManager.isWifiEnabled();
            if(!opened) {
                // Makes up to 11 checks, each followed by a request to enable Wi-Fi and a
                // one-second sleep, so this can block for about 11 seconds. tempOpen becomes true
                // only if one of the checks finds Wi-Fi enabled.
                for(int i = 0; i <= 10; ++i) {
                    if(wifiManager.isWifiEnabled()) {
                        tempOpen = true;
                        break;
                    }

                    wifiManager.setWifiEnabled(true);
                    try {
                        Thread.sleep(1000);
                    } catch(Exception e) {
                        ;
                    }
                }
            }

            // If Wi-Fi never came on, result keeps the empty cached value and nothing is saved.
            if(opened || tempOpen) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                result = wifiInfo.getMacAddress();

                if(!result.equals("")) {
                    phonePref.saveMac(result);
                }
            }

            // Turns Wi-Fi off again whenever it was off at the start, even if enabling never
            // succeeded, so the device ends in its starting Wi-Fi state.
            if(!opened) {
                wifiManager.setWifiEnabled(false);
            }
        }

        return result;
    }

    /**
     * Get ip by wifi
     * 
     * @param context
     *            the context
     * @return ip address
     */
    private String getIpByWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = intToIp(ipAddress);
        return ip;
    }
    
    private String intToIp(int i) {
        // The lowest byte holds the first octet, so 0x04030201 gives 1.2.3.4.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * Get ip by GPRS
     * 
     * @return
     */
    private String getIpByGPRS() {
        String result = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            // Returns the first non-loopback address found on any interface, which may be an IPv6
            // string. It returns an empty string if there is none or if a SocketException occurs.
            while (en.hasMoreElements()) {
                NetworkInterface netIf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = netIf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("TAG", "getIpByGPRS failed");
        }

        return result;
    }

    /**
     * Get android sdk version
     * 
     * @return
     */
    public String getAndroidSDKVersion() {
        String version = "";
        try {
            version = android.os.Build.VERSION.SDK;
        } catch (NumberFormatException e) {
            Log.e(TAG, "getAndroidSDKVersion failed");
        }
        return version;
    }
}
