/*
 * Holds one saved Wi-Fi network's ssid, psk and info; Gson fills the private fields from JSON keys
 * with the same names.
 */
package com.transsion.onekeytransfer.backupandrestory.model;

public class WlanData {
    private String ssid;
    private String psk;
    private String info;

    public String getInfo() {
        return info;
    }

    public String getPsk() {
        return psk;
    }

    public String getSsid() {
        return ssid;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setPsk(String psk) {
        this.psk = psk;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public String toString() {
        // Values are wrapped in double quotes without escaping, and a null field prints as "null"
        // inside the quotes.
        return "{ssid=\"" + ssid + "\", psk=\"" + psk + "\", info=\"" + info + "\"}";
    }
}
