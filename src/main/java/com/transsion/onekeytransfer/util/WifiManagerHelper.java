/*
 * Calls WifiManager and WifiConfiguration members through reflection by name instead of direct
 * calls. Every method catches any exception and logs it. On failure the getters fall back to -1,
 * null or false, and the void setters just return. setWifiApEnabledWithConfig reads the current
 * hotspot configuration and passes it to setWifiApEnabled. openWifiAp only writes a configuration
 * through setWifiApConfiguration. A false result can mean either that the call returned false or
 * that reflection failed.
 */
package com.transsion.onekeytransfer.util;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WifiManagerHelper {
    /**
     * Reads the numAssociation field declared on WifiConfiguration. Any failure to find or read it
     * gives -1.
     */
    public static int getNumAssociation(WifiConfiguration wifiConfiguration) {
        int numAssociation = -1;
        try {
            Class<?> wifiConfigurationClass = Class
                    .forName("android.net.wifi.WifiConfiguration");
            Field field = wifiConfigurationClass
                    .getDeclaredField("numAssociation");
            numAssociation = field.getInt(wifiConfiguration);
        } catch (Exception e) {
            Log.e("WifiManagerHelper",
                    "Exception when getNumAssociation:" + e.getMessage());
            numAssociation = -1;
        }
        return numAssociation;
    }

    /**
     * Returns null when the method is missing or the call throws, so callers must handle a null
     * configuration.
     */
    public static WifiConfiguration getWifiApConfiguration(WifiManager wifiManager) {
        WifiConfiguration wifiConfiguration = null;
        try {
            Class<?> wifiManagerClass = getWifiManagerClass();
            Method getWifiApConfigurationMethod = wifiManagerClass.getDeclaredMethod("getWifiApConfiguration");
            wifiConfiguration =
                    (WifiConfiguration) getWifiApConfigurationMethod.invoke(wifiManager);

        } catch (Exception e) {
            Log.e("WifiManagerHelper",
                    "Exception when getWifiApConfiguration:" + e.getMessage());
            wifiConfiguration = null;
        }
        return wifiConfiguration;
    }

    /**
     * Callers catch the ClassNotFoundException in their general exception handler.
     */
    public static Class<?> getWifiManagerClass() throws ClassNotFoundException {
        return Class
                .forName("android.net.wifi.WifiManager");
    }

    /**
     * Failures are only logged, so the caller cannot tell whether the value was written.
     */
    public static void setNumAssociation(WifiConfiguration wifiConfiguration,
                                         int value) {
        try {
            Class<?> wifiConfigurationClass = Class
                    .forName("android.net.wifi.WifiConfiguration");
            Field field = wifiConfigurationClass
                    .getDeclaredField("numAssociation");
            field.setInt(wifiConfiguration, value);
        } catch (Exception e) {
            Log.e("WifiManagerHelper",
                    "Exception when setNumAssociation:" + e.getMessage());
        }
    }

    /**
     * The listener is passed as null, so the connect outcome is not reported. Only exceptions
     * raised by the reflective call are logged.
     */
    public static void connectWifi(WifiManager wifiManager, int networkID) {
        try {
            Class<?> wifiManagerClass = getWifiManagerClass();
            Class<?> wifiManagerActionListenerClass = Class.forName("android.net.wifi.WifiManager$ActionListener");

            Method connectMethod = wifiManagerClass.getDeclaredMethod("connect", int.class, wifiManagerActionListenerClass);
            connectMethod.invoke(wifiManager, networkID, null);
        } catch (Exception e) {
            Log.e("WifiManagerHelper",
                    "Exception when connect:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public static boolean setWifiApConfiguration(WifiManager wifiManager, WifiConfiguration wifiConfig) {
        boolean result = false;
        try {
            Class<?> wifiManagerClass = getWifiManagerClass();
            Method setWifiApConfiguration = wifiManagerClass.getDeclaredMethod("setWifiApConfiguration", WifiConfiguration.class);
            // The result is unboxed from the reflective return; a null return throws, which is
            // caught and gives false.
            result = (boolean)setWifiApConfiguration.invoke(wifiManager, wifiConfig);

        } catch (Exception e) {
            Log.e("WifiManagerHelper",
                    "Exception when setWifiApConfiguration:" + e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Writes the hotspot configuration that the hotspot uses once it is switched on; apps cannot
     * switch it on themselves from Android 7.1 on.
     */
    public static boolean openWifiAp(WifiManager wifiManager, WifiConfiguration wifiConfig) {
        return setWifiApConfiguration(wifiManager, wifiConfig);
    }

    /**
     * wifiConfig is passed through as is, including null.
     */
    public static boolean setWifiApEnabled(WifiManager wifiManager, WifiConfiguration wifiConfig, boolean enabled) {
        boolean result = false;
        try {
            Class<?> wifiManagerClass = getWifiManagerClass();
            Method setWifiApEnabled = wifiManagerClass.getDeclaredMethod(
                    "setWifiApEnabled", WifiConfiguration.class, boolean.class);
            result = (boolean)setWifiApEnabled.invoke(wifiManager, wifiConfig, enabled);
        } catch (Exception e) {
            Log.e("WifiManagerHelper",
                    "Exception when setWifiApEnabled:" + e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * 使用当前热点配置开启或关闭热点
     */
    public static boolean setWifiApEnabledWithConfig(WifiManager wifiManager, boolean enabled) {
        // If reading the configuration fails, null is passed on as the configuration.
        WifiConfiguration wifiConfig = getWifiApConfiguration(wifiManager);
        return setWifiApEnabled(wifiManager, wifiConfig, enabled);
    }

    /**
     * Returns false both when the hotspot is off and when the reflective call fails.
     */
    public static boolean isWifiApEnabled(WifiManager wifiManager) {
        boolean result = false;
        try {
            Class<?> wifiManagerClass = getWifiManagerClass();
            Method isWifiApEnabled = wifiManagerClass.getDeclaredMethod(
                    "isWifiApEnabled");
            result = (boolean)isWifiApEnabled.invoke(wifiManager);
        } catch (Exception e) {
            Log.e("WifiManagerHelper",
                    "Exception when isWifiApEnabled:" + e.getMessage());
            result = false;
        }
        return result;
    }
}
