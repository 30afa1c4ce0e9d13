/*
 * Builds and encodes short codes and stores a Wi-Fi flag in the default SharedPreferences.
 * generateRandomCode uses SecureRandom to pick codeLength characters from 62 letters and digits.
 * encodeCode turns each of the first codeLength characters into its decimal index in another
 * 62-character table, joins the indexes and keeps codeLength digits. For example, "ABCDEFGH"
 * becomes "01234567".
 */
package com.transsion.onekeytransfer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.security.SecureRandom;

public class WifiConfigUtil {
    /**
     * Shared by both methods and non-final. encodeCode needs the input to have at least this many
     * characters, or substring throws.
     */
    public static int codeLength = 8;
    public static String generateRandomCode() {
        SecureRandom random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        String baseString = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int range = baseString.length();
        for (int i = 0; i < WifiConfigUtil.codeLength; i++) {
            int pos = random.nextInt(range);
            sb.append(baseString.substring(pos, pos + 1));
        }
        return sb.toString();
    }

    /**
     *
     * @param buffer 原始字符串
     * @return  buffer.length==8
     */
    public static String encodeCode(String buffer) {
        String codeTable = "ABCDEFGHIJKLMNOP0123456789QRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuffer encodeCode = new StringBuffer();
        for (int i = 0; i < WifiConfigUtil.codeLength; i++) {
            int pos = codeTable.indexOf(buffer.substring(i, i+1));
            // A character missing from the table encodes as 0.
            pos = pos==-1?0:pos;
            encodeCode.append(pos);
        }
        // Indexes of 10 or more add two digits each, so truncation keeps only the first codeLength
        // digits.
        return encodeCode.toString().substring(0, WifiConfigUtil.codeLength);
    }

    public static void setWifiState(Context context, boolean state){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("wifi_state", state);
        editor.apply();
    }
    public static boolean getWifiState(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false until setWifiState has stored a value.
        return prefs.getBoolean("wifi_state", false);
    }
}
