/*
 * Main-thread message handler that turns events from other threads into UI changes and exits for
 * the QR-code screen. Message 9 reports Wi-Fi Direct progress through arg1: 1 shows the QR code, 2
 * shows progress, and 3 toasts and finishes. Message 11 carries the socket-check result, 7 stores
 * the battery count and free space, and 8 carries the hotspot result. Message 0 is a
 * self-repeating watchdog that finishes the screen while hotspotReady is false. Several branches
 * end the activity.
 */
package com.transsion.onekeytransfer;

import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.transsion.onekeytransfer.reciver.P2pServerReceiver;
import com.transsion.onekeytransfer.util.AirplaneModeUtils;
import com.transsion.onekeytransfer.util.LogUtils;
import com.transsion.onekeytransfer.util.PreferenceUtil;
import com.transsion.onekeytransfer.util.ToastUtils;
import com.transsion.onekeytransfer.util.WifiManagerHelper;

class QRCodeMessageHandler extends Handler {
    final QRCodeActivity activity;

    QRCodeMessageHandler(QRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        LogUtils.logDebug("QRCodeActivity", "handleMessage mHandler msg.what:" + msg.what);
        switch (msg.what) {
            case 9:
                // GroupInfoHandler posts arg1 1 after the QR code is built. Only from that point
                // are P2P and Wi-Fi state broadcasts listened for.
                if (msg.arg1 == 1) {
                    activity.showQrImage();
                    activity.hideProgress();
                    // The receiver is kept with the screen's others, which onDestroy unregisters.
                    IntentFilter filter = new IntentFilter(
                            "android.net.wifi.p2p.STATE_CHANGED");
                    filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                    activity.register(new P2pServerReceiver(new WifiEventListener(activity)), filter);
                } else if (msg.arg1 == 2) {
                    activity.showProgress();
                } else if (msg.arg1 == 3) {
                    // The toast names a cause: airplane mode or an active hotspot gives the
                    // disconnected text, ultra power mode gives its own text, and anything else
                    // gives the timeout text. The screen finishes in every case.
                    if (AirplaneModeUtils.isAirplaneModeOn(activity.getContentResolver())
                            || WifiManagerHelper.isWifiApEnabled(activity.mWifiManager)) {
                        LogUtils.logError("QRCodeActivity", "handleWifiDisable:");
                        ToastUtils.showToastRes(activity.mTransferApp, R.string.transfer_disconnected);
                    } else {
                        // The global setting is read with a default of 0, so a missing setting
                        // counts as off.
                        if (Settings.Global.getInt(activity.getContentResolver(), "ultra_power_mode", 0) == 1) {
                            ToastUtils.showToastRes(activity.mTransferApp, R.string.transfer_ultra_power_mode);
                        } else {
                            ToastUtils.showToastRes(activity, R.string.transfer_timeout);
                        }
                    }
                    activity.finish();
                }
                break;
            case 11:
                if (msg.arg1 == 1) {
                    activity.openReceiveActivity();
                } else if (msg.arg1 == 0 && !activity.mHaveDestoryed) {
                    LogUtils.logError("QRCodeActivity", "handleWifiDisable MSG_WIFI_SOCKET_CHECK");
                    ToastUtils.showToastRes(activity.mTransferApp, R.string.transfer_timeout);
                    activity.finish();
                }
                break;
            // Message 7 carries QRCodeBatteryListener's count in arg1, stored under "battery"
            // with the free size of the data directory.
            case 7:
                String rootPath = Environment.getDataDirectory()
                        .getAbsolutePath();
                long availableSize = QRCodeActivity.availableBytesOf(activity, rootPath);
                PreferenceUtil.put(activity, "battery", msg.arg1);
                PreferenceUtil.put(activity, "can_use_szie", availableSize);
                break;
            case 8:
                if (msg.arg1 == 1) {
                    activity.showQrImage();
                    // From Android 7.1 (N_MR1) the settings dialog is shown. Older versions listen
                    // for hotspot changes and start the watchdog, whose first run after 15 s
                    // checks hotspotReady.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        activity.showSettingsDialog();
                    } else {
                        activity.registerWifiApReceiver();
                        activity.handler.sendEmptyMessageDelayed(0, 15000);//15s
                    }
                } else if (msg.arg1 == 0) {
                    activity.finish();
                }
                break;
            case 0:
                // Either branch finishes the screen while hotspotReady is false. Once the hotspot
                // is up, the poll keeps running silently.
                if (activity.firstPoll) {
                    if (!activity.hotspotReady) {
                        ToastUtils.showToastRes(activity.mTransferApp, R.string.bt_timeout);
                        activity.finish();
                    }
                    // The firstPoll flag picks the toast only on the first run; later polls use the
                    // hotspot-open toast.
                    activity.firstPoll = false;
                } else {
                    if (!activity.hotspotReady) {
                        ToastUtils.showToastRes(activity.mTransferApp, R.string.wifi_ap_open_timeout);
                        activity.finish();
                    }
                }
                // Re-posted on every run, including after finish, so the check repeats every 2 s.
                // Nothing in this handler cancels it.
                activity.handler.sendEmptyMessageDelayed(0, 2000);
                break;
            default:
                break;
        }
    }
}
