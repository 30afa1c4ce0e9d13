/*
 * Shows a QR code for this receiving device, sets up a Wi-Fi hotspot (below Android 7.1) or a
 * Wi-Fi Direct group to carry the link, waits for a peer to connect, and then opens
 * ReciveDataActivity. onCreate starts a LooperThread, and startTransfer picks the path: initWifiAp
 * or initiWifiDirect, both serialized on sWifiLock. Progress goes to QRCodeMessageHandler as
 * numbered messages. checkServerSocket blocks on port 12400 until a peer connects, and
 * getClientList reads the kernel ARP table for that peer's IP, which openReceiveActivity passes on
 * with the hotspot config. onDestroy undoes the hotspot, Wi-Fi and P2P group changes only while
 * mAlreadySend is false, that is, when no hand-off happened.
 */
package com.transsion.onekeytransfer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.transsion.onekeytransfer.reciver.PowerReciver;
import com.transsion.onekeytransfer.reciver.CountListener;
import com.transsion.onekeytransfer.reciver.WifiApListener;
import com.transsion.onekeytransfer.util.LogUtils;
import com.transsion.onekeytransfer.util.ToastUtils;
import com.transsion.onekeytransfer.util.WifiConfigUtil;
import com.transsion.onekeytransfer.util.WifiManagerHelper;
import com.transsion.onekeytransfer.util.WifiP2pHelper;
import com.transsion.onekeytransfer.util.WriteSettingsUtils;
import com.transsion.onekeytransfer.view.DialogBuilder;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import zxing_libary.DisplayUtil;
import zxing_libary.activity.CodeUtils;

/**
 * 1.请求所需要的权限。
 * 2.初始化wifiManager，判断是否支持wifiDirect,如果支持，使用wifiDirect传输数据，
 * 3.如果不支持就，初始化Ap。
 * 4.传输完成后，关闭开启的AP和WifiDirect连接。
 */
public class QRCodeActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = "QRCodeActivity";
    /**
     * Static, so setup calls from every instance of this activity share one lock, and a hotspot
     * start and a Wi-Fi Direct start never run at the same time.
     */
    private static final Object sWifiLock = new Object();

    /**
     * Receives the step results as message codes: 8 (hotspot start, arg1 1 or 0), 9 (Wi-Fi Direct,
     * arg1 2 on start, 3 when retries run out), 11 (socket check, arg1 1 or 0) and 0 (sent 15 s
     * after the hotspot is confirmed in settings).
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new QRCodeMessageHandler(this);
    private ImageView mImageView;
    private TextView mTextView;
    WifiManager mWifiManager;
    /**
     * Set once this screen has turned the hotspot on. It makes initWifiAp a no-op from then on and
     * tells onDestroy to restore mSavedWifiConfig.
     */
    private boolean mIsApOpen = false;
    private LinearLayout mProgress;
    /**
     * The hotspot config that was in place before this screen changed it. loadWifiConfig reads it
     * and onDestroy puts it back.
     */
    private WifiConfiguration mSavedWifiConfig;
    boolean mKeepWifiOn = false;
    boolean mLocationOpen = false;

    private Bitmap mCodeBitmap;
    /**
     * True once startTransfer has chosen Wi-Fi Direct. getClientList then counts only p2p rows,
     * and onDestroy may turn Wi-Fi off.
     */
    private boolean isWifiDirectCreate;
    /**
     * While true, initiWifiDirect skips setup, so the P2P channel is not created twice.
     */
    boolean isDirectWifiReady;
    boolean mHaveDestoryed;
    WifiDirectHandler mRetryHandler;
    private WifiConfiguration mApconfig;
    private String mSsid;

    boolean mUserPermissionCharger=true;
    boolean mFinishReceiveFile;
    /**
     * Set by openReceiveActivity. Once true, onDestroy leaves the hotspot, Wi-Fi and P2P group as
     * they are for the receiving screen to use.
     */
    boolean mAlreadySend = false;
    private int mPermissionRequestCode = 100;
    int mCheckCount = 0;
    Dialog mSettingsDialog;

    boolean serverCheckStarted;
    boolean hotspotReady;
    boolean firstPoll = true;

    CountListener countListener = new QRCodeBatteryListener(this);
    private WifiApListener mWifiApStateReceiver = new WifiEnableCallback(this);
    private PowerReciver mPowerReceiver;

    /**
     * Static accessor for the free space, in bytes available to the app, on the file system that
     * holds path. StatFs throws if the path is not a valid mount path.
     */
    static long availableBytesOf(QRCodeActivity activity, String path) {
        return activity.getAvailableSize(path);
    }

    private long getAvailableSize(String path) {
        return new StatFs(path).getAvailableBytes();
    }

    /**
     * Builds the QR text for the Wi-Fi Direct path from stored prefs, with 0 for missing values.
     * For example, battery 80, size 1024, password pw and ssid net give
     * "final_direct_onekeytransfer:80_1024_pw_net".
     */
    final String buildDirectTransferKey(String password, String ssid) {
        StringBuffer queryString = new StringBuffer();
        queryString.append("final_direct_onekeytransfer:");
        int battery = PreferenceManager.getDefaultSharedPreferences(this).getInt("battery", 0);
        long size = PreferenceManager.getDefaultSharedPreferences(this).getLong("can_use_szie", 0);
        queryString.append(battery).append("_").append(size).append("_");
        queryString.append(password).append("_").append(ssid);
        return  queryString.toString();
    }

    /**
     * Relaunches this activity in front only when the task query returns at least one task. A
     * launch failure is logged and ignored.
     */
    private void backToQRCodeActivity(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RecentTaskInfo currentACtivityInfo = null;
        // Before Lollipop the recent-task list is used, from Lollipop on the app's own task list.
        // Either way only the first entry is checked for presence.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RecentTaskInfo> activityInfo = activityManager.getRecentTasks(1, 1);
            if (activityInfo != null && !activityInfo.isEmpty()) {
                currentACtivityInfo = activityInfo.get(0);
            }
        } else {
            List<ActivityManager.AppTask> tasksInfo = activityManager.getAppTasks();
            if (tasksInfo != null && !tasksInfo.isEmpty()) {
                currentACtivityInfo = tasksInfo.get(0).getTaskInfo();
            }
        }
        if (currentACtivityInfo != null) {
            final Intent toQRcodeActivity = new Intent();
            toQRcodeActivity.setComponent(new ComponentName("com.transsion.onekeytransfer", "com.transsion.onekeytransfer.QRCodeActivity"));
            // CLEAR_TOP removes anything stacked above an existing instance. NEW_TASK is required
            // because context need not be an Activity.
            toQRcodeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            toQRcodeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                context.startActivity(toQRcodeActivity);
                Log.d(LOG_TAG, "backToQRcodeActivity: ");
            } catch (ActivityNotFoundException e) {
                Log.d(LOG_TAG, "backToQRcodeActivity: " + e.toString());
            }
        }
    }


    /**
     * Calls setWifiP2pChannels through reflection, since it is not public WifiP2pManager API. A
     * missing method or failed call is only logged, and group creation then goes on with whatever
     * channels the system picks.
     */
    private void setP2pChannels(WifiP2pManager.Channel c, int lc, int oc) {
        Log.d(LOG_TAG, "setWifiP2pChannels: lc=" + lc + ", oc=" + oc);

        // The listener's callbacks report the result of the channel request, which is
        // asynchronous.
        final ChannelSetListener listener = new ChannelSetListener(this);

        try {
            Method mSetWifiP2pChannels;
            mSetWifiP2pChannels = mWifiP2pManager.getClass().getMethod("setWifiP2pChannels", new Class[]{WifiP2pManager.Channel.class, int.class, int.class, WifiP2pManager.ActionListener.class});
            if (mSetWifiP2pChannels != null) {
                mSetWifiP2pChannels.invoke(mWifiP2pManager, c, lc, oc, listener);
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "setWifiP2pChannels e1 = " + e);
            e.printStackTrace();
        }

    }

    static void bringBackQRCodeActivity(QRCodeActivity activity, Context context) {
        activity.backToQRCodeActivity(context);
    }

    /**
     * Encodes queryString as a square bitmap 180 dp wide and keeps it in mCodeBitmap. Nothing is
     * displayed until showQrImage runs.
     */
    final void createQRCode(String queryString) {
        LogUtils.logDebug(LOG_TAG, "createQRCode text:" + queryString);
        // Dp are converted to pixels, so the code has the same physical size on any screen
        // density.
        int dp2px = DisplayUtil.dip2px(this, 180.0F);
        LogUtils.logDebug(LOG_TAG, "createQRCode imageSize:" + dp2px);
        mCodeBitmap = CodeUtils.createImage(queryString, dp2px, dp2px, null);
        LogUtils.logDebug(LOG_TAG, "createQRCode mCodeBitmap:" + mCodeBitmap);
    }

    /**
     * Hands the hotspot config and the peer IP found by getClientList to the receiving screen. The
     * P2P channel goes through TransferApplication because it cannot be put into an Intent.
     */
    final void openReceiveActivity() {
        Intent intent = new Intent(this, ReciveDataActivity.class);
        intent.putExtra("wifi_ap_config", mApconfig);
        intent.putExtra("ip_adress", mConnectAdress);
        TransferApplication.setP2pChannel(mChannel);
        startActivity(intent);
        // Must be set before finish so that onDestroy, which checks it, keeps the link alive for
        // ReciveDataActivity.
        mAlreadySend = true;
        this.finish();

    }

    final void showQrImage() {
        LogUtils.logDebug(LOG_TAG, "setQRImage mCodeBitmap:" + mCodeBitmap);
        if (mCodeBitmap != null && !mCodeBitmap.isRecycled()) {
            mImageView.setImageBitmap(mCodeBitmap);
        }
    }

    /**
     * Keeps the user's current hotspot config both here and in TransferApplication so it can be
     * restored later. Does nothing until mWifiManager is set.
     */
    final void loadWifiConfig() {
        if (mWifiManager != null) {
            mSavedWifiConfig = WifiManagerHelper.getWifiApConfiguration(mWifiManager);
            TransferApplication.setApConfig(mSavedWifiConfig);
        }
    }

    /**
     * Does nothing without the write-settings permission. Below Android 7.1 it uses a hotspot;
     * from 7.1 on it uses Wi-Fi Direct and marks that mode for getClientList and onDestroy.
     */
    final void startTransfer() {
      if(WriteSettingsUtils.canWriteSettings(this)){
          if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N_MR1){
              initWifiAp();
          }else{
              isWifiDirectCreate = true;
              initiWifiDirect();
          }
      }
    }

    /**
     * Turns Wi-Fi on, because P2P needs it, opens a P2P channel and starts group creation. It runs
     * at most once per ready state under sWifiLock.
     */
    private void initiWifiDirect(){
        synchronized (sWifiLock) {
            if (mWifiManager != null && !isDirectWifiReady) {
                mWifiManager.setWifiEnabled(true);
                mWifiP2pManager = (WifiP2pManager) getApplicationContext().getSystemService(Context.WIFI_P2P_SERVICE);

                // Callbacks of the channel run on the main thread. No listener is given, so a lost
                // channel is not reported here.
                mChannel = mWifiP2pManager.initialize(this.getApplicationContext(), Looper.getMainLooper(), null);
                // Message 9 with arg1 2 tells the handler that Wi-Fi Direct setup has begun.
                Message message = handler.obtainMessage(9);
                message.arg1 = 2;
                handler.sendMessage(message);
                createWifiDirect();
            } else {
                Log.d(LOG_TAG, "wifimanager is null or wifi has already init ");
            }
        }
    }
    final void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }
    final void hideProgress() {
        mProgress.setVisibility(View.GONE);
    }
    private int counter;

    /**
     * Each call counts as one attempt. Calls 1 to 10 request a P2P group, and from the 11th call
     * on, message 9 with arg1 3 is sent instead. The counter is not reset in this class, so the
     * limit spans the activity's life.
     */
    final void createWifiDirect(){
        counter++;
        if (counter > 10) {
            Message message = handler.obtainMessage(9);
            message.arg1 = 3;
            handler.sendMessage(message);

        }else{
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                if(mWifiManager == null){
                    mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                }
               boolean is5GHzSupport= mWifiManager.is5GHzBandSupported();
                Log.i(LOG_TAG, "is5GHzSupport = " + is5GHzSupport);
                // On 5 GHz-capable devices both the listen and the operating channel are pinned to
                // 11 before the group is created.
                if(is5GHzSupport){
                    setP2pChannels(mChannel,11,11);
                }
            }
            mWifiP2pManager.createGroup(mChannel, new CreateGroupListener(this));
        }

    }

    /**
     * Result arrives asynchronously in GroupInfoHandler.
     */
    final void requestGroupInfo(){
        mWifiP2pManager.requestGroupInfo(mChannel, new GroupInfoHandler(this));
    }

    /**
     * Hotspot state and hotspot client changes are sent to WifiEnableCallback through
     * mWifiApStateReceiver.
     */
    final void registerWifiApReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.WIFI_HOTSPOT_CLIENTS_CHANGED");
        registerWifiApReciver(mWifiApStateReceiver, intentFilter);
    }

    /**
     * Battery broadcasts reach countListener through PowerReciver. onDestroy unregisters it only
     * if this ran.
     */
    private void registerBatteryReceiver() {
        mPowerReceiver = new PowerReciver(countListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mPowerReceiver, filter);
    }

    /**
     * Closes the accepted socket, then the listening one. Closing the server socket makes a
     * blocked accept in checkServerSocket throw, so that check ends with message 11 and arg1 0. An
     * IOException from the first close skips the second.
     */
    final void closeSockets() {
        try {
            Log.d(LOG_TAG, "interrupt: CheckServerThread ");
            if (mSocket != null && !mSocket.isClosed()) {
                Log.d(LOG_TAG, "interrupt: CheckServerThread 1");
                mSocket.close();
                mSocket = null;
            }
            if (mServerSocket != null && !mServerSocket.isClosed()) {
                mServerSocket.close();
                mServerSocket = null;
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "closeCheckedSocket e:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * For the hotspot path, a new random code serves both as the hotspot SSID and as the last QR
     * field. For example, battery 50 and size 2048 give "final_onekeytransfer:50_2048_" followed
     * by the code.
     */
    private String buildApQueryString() {
        StringBuffer queryString = new StringBuffer();
        queryString.append("final_onekeytransfer:");
        int battery = PreferenceManager.getDefaultSharedPreferences(this).getInt("battery", 0);
        long size = PreferenceManager.getDefaultSharedPreferences(this).getLong("can_use_szie", 0);
        queryString.append(battery).append("_").append(size).append("_");
        // Side effect: mSsid is overwritten here, and initWifiAp reads it right after this call.
        mSsid = WifiConfigUtil.generateRandomCode();
        return queryString.append(mSsid).toString();
    }

    /**
     * Handles request code 100 only. Any single denied permission shows a toast and closes the
     * screen.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionRequestCode == requestCode) {
            boolean granted = true;
            // An empty result array, as when the request is cancelled, leads to no action at all.
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }

                if (granted) {
                    // If a retry handler exists it gets message 10 after 500 ms. Otherwise the
                    // check thread is started, but only if none exists yet.
                    if(mRetryHandler!=null){
                        mRetryHandler.sendEmptyMessageDelayed(10, 500);
                    }else if(mCheckThread==null){
                        mCheckThread=new LooperThread(this);
                        mCheckThread.start();
                    }
                } else {
                    ToastUtils.showToastRes(mTransferApp, R.string.permission_refused);
                    finish();
                }
            }
        }
        return;

    }

    /**
     * Blocks in accept() on port 12400 until a peer connects, so it must run off the UI thread.
     * Message 11 is always sent from finally, even when the catch returns: arg1 is 1 on success and
     * 0 on a failure.
     */
    public void checkServerSocket() {
        Message msg = handler.obtainMessage(11);
        msg.arg1 = 0;
        try {
            mServerSocket = new ServerSocket();
            // Address reuse is set before bind so port 12400 can be bound again right after an
            // earlier check closed it.
            mServerSocket.setReuseAddress(true);
            mServerSocket.bind(new InetSocketAddress(12400));
            mSocket = mServerSocket.accept();
            // Called for its side effect of recording the peer's IP in mConnectAdress; its count
            // is not used.
            getClientList();
            msg.arg1 = 1;
            Log.d(LOG_TAG, "checkServerSocket WIFI_RESULT_SUCCESS ");
        } catch (Exception e) {
            Log.e(LOG_TAG, "checkServerSocket  exception 1:" + e.toString());
            return;
        } finally {
            try {
                if (mSocket != null && !mSocket.isClosed()) {
                    Log.d(LOG_TAG, "checkServerSocket:  socket close");
                    mSocket.close();
                    mSocket = null;
                }
                if (mServerSocket != null && !mServerSocket.isClosed()) {
                    Log.d(LOG_TAG, "checkServerSocket: serverSocket close");
                    mServerSocket.close();
                    mServerSocket = null;
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "checkServerSocket  exception 2:" + e.toString());
            }
            handler.sendMessage(msg);
        }

    }

    private String mConnectAdress;
    private ServerSocket mServerSocket;
    private Socket mSocket;
    private LooperThread mCheckThread;
    private final Object arpLock = new Object();
    /**
     * 读取 /proc/net/arp，统计已连接的客户端数量，并记录客户端的IP地址。
     *
     * @return 已连接的客户端数量，读取失败时返回0
     */
    public int getClientList() {
        // Synchronized on arpLock, so concurrent callers do not interleave their writes to
        // mConnectAdress.
        synchronized (arpLock) {
            BufferedReader reader = null;
            int count = 0;
            try {
                reader = new BufferedReader(new FileReader("/proc/net/arp"));


                String line;
                while ((line = reader.readLine()) != null) {
                    // Columns are split on runs of spaces: 0 is the IP, 2 the flags, 3 the MAC and
                    // 5 the device.
                    String[] splitted = line.split(" +");
                    if ((null != splitted)) {
                        String mac = splitted[3]; //3是Mac地址位置
                        System.out.println("Mac : Outside If " + mac);
                        // The header line's fourth token is a word, not MAC-shaped, so the header
                        // is skipped here. All-zero MACs still match and are left to the flag
                        // test.
                        if (mac.matches("..:..:..:..:..:..")) {

                            String ipAddress = splitted[0];
                            System.out.println("Mac : " + mac + " IP Address : " + ipAddress);
                            System.out.println("Mac_Count  " + count + " MAC_ADDRESS  " + mac);
                            String flag = splitted[2];

                            if (isWifiDirectCreate) {
                                String device = splitted[5];
                                LogUtils.logDebug(LOG_TAG, "getClientList:   device :" + device + "  ipaddress: " + mConnectAdress);
                                if (device.contains("p2p") && flag.equals("0x2")) {
                                    mConnectAdress = ipAddress;
                                    count++;
                                }
                            } else {
                                // In hotspot mode every MAC-shaped row sets the address, whatever
                                // its flag, so the last such row wins.
                                if (flag.equals("0x2")) {
                                    count++;
                                }
                                mConnectAdress = ipAddress;
                            }
                            LogUtils.logDebug(LOG_TAG, "connect Adress: " + mConnectAdress);
                            LogUtils.logDebug(LOG_TAG, "count : " + count + " flag : " + flag + " connect Adress: " + mConnectAdress);
                        }
                        LogUtils.logDebug(LOG_TAG, "Mac_Count  " + count + "   MAC_ADDRESS  " + mac);

                    }
                }


            } catch (Exception e) {
                // Any failure, including a row with too few columns, returns 0. An address
                // recorded before the failure stays in mConnectAdress.
                count = 0;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }


            return count;
        }
    }

    /**
     * Built once and reused. It cannot be dismissed by Back or an outside tap, so the user must
     * pick either the settings button or the cancel button.
     */
    protected void showSettingsDialog() {
        if (mSettingsDialog == null) {
            DialogBuilder builder = new DialogBuilder(this);
            builder.setMessage(2131558460);
            builder.setPositiveButton(2131558461, new OpenSettingsClickListener(this));
            builder.setNegativeButton(2131558433, new DialogCancelCallback(this));
            builder.setNoTitle(this);
            builder.setButtonColor(Color.WHITE, getResources().getColor(2131034192));
            mSettingsDialog = builder.create();
            mSettingsDialog.setCanceledOnTouchOutside(false);
            mSettingsDialog.setCancelable(false);
        }
        // Guards against stacking a second show on repeated calls.
        if (!mSettingsDialog.isShowing()) {
            mSettingsDialog.show();
        }
    }

    /**
     * Starts a hotspot named after a fresh random code, with a key derived from that code, and
     * shows the matching QR code. It runs at most once while mIsApOpen is true.
     */
    public void initWifiAp() {
        synchronized (sWifiLock) {
            if (mIsApOpen) {
                LogUtils.logDebug(LOG_TAG, "WIFI AP is Already Open");
            } else {
                // Station Wi-Fi is switched off before the hotspot is started.
                if (mWifiManager.isWifiEnabled()) {
                    mWifiManager.setWifiEnabled(false);
                }
                Message message = handler.obtainMessage(8);
                try {
                    // Must come first: buildApQueryString sets the mSsid used below.
                    createQRCode(buildApQueryString());
                    // A hotspot already running under the saved config is stopped before the new
                    // config is applied.
                    if (mSavedWifiConfig != null && WifiManagerHelper.isWifiApEnabled(mWifiManager)) {
                        WifiManagerHelper.setWifiApEnabled(mWifiManager, mSavedWifiConfig, false);
                    }
                    mApconfig = new WifiConfiguration();
                    mApconfig.SSID = mSsid;
                    mApconfig.preSharedKey = WifiConfigUtil.encodeCode(mSsid);
                    // Sets key-management bit 4, the same bit that onActivityResult checks when
                    // confirming the config.
                    mApconfig.allowedKeyManagement.set(4);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        WifiManagerHelper.openWifiAp(mWifiManager, mApconfig);
                    } else {
                        WifiManagerHelper.setWifiApEnabled(mWifiManager, mApconfig, true);
                    }
                    mIsApOpen = true;
                    message.arg1 = 1;
                } catch (SecurityException e) {
                    LogUtils.logDebug(LOG_TAG, "SecurityException: " + e.toString());
                    message.arg1 = 0;
                }
                // Message 8 is sent with arg1 1 on success or 0 on SecurityException. Any other
                // exception propagates and no message is sent.
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Request 101 returns from a settings screen. The hotspot counts as ready only if its live
     * config matches mApconfig exactly. mApconfig must already be set by initWifiAp, since its
     * SSID is read here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==101){
            Log.d(LOG_TAG, "onActivityResult: come in");
            mWaitingForSettings=false;
            if (WifiManagerHelper.isWifiApEnabled(mWifiManager)) {
                WifiConfiguration config=WifiManagerHelper.getWifiApConfiguration(mWifiManager);
               if(config!=null){
                   String ssid=config.SSID;
                   String password=config.preSharedKey ;
                   if(config.allowedKeyManagement.get(4)
                           &&mApconfig.SSID.equals(ssid)&&mApconfig.preSharedKey.equals(password)){
                       mIsApOpen=true;
                       // Message 0 reaches the handler after 15 seconds.
                       handler.sendEmptyMessageDelayed(0,15*1000);
                   }else{
                       ToastUtils.showToastRes(this,R.string.wifi_ap_setting_failed );
                       // A hotspot with a different config is switched off before the screen
                       // closes.
                       WifiManagerHelper.setWifiApEnabledWithConfig(mWifiManager,false);
                       finish();
                   }
               }
            } else {
            showSettingsDialog();
            }
        }
    }
    /**
     * Cleared when the request-101 settings screen returns.
     */
    boolean mWaitingForSettings;
    @Override
    public void onBackPressed() {
        onStateNotSaved();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_open_Bluetooth_qrcode: {
                // getDefaultAdapter() returns null on devices without Bluetooth.
                if (BluetoothAdapter.getDefaultAdapter() != null && !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    BluetoothAdapter.getDefaultAdapter().enable();
                }

                // Bluetooth settings open whether or not enabling succeeded, since enable() only
                // starts the switch and returns.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * On Android 6 and up, a failed permission or write-settings check finishes at once, before
     * any view, receiver or thread is set up. onDestroy therefore checks those fields for null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M
                && (!checkPermission() || !WriteSettingsUtils.canWriteSettings(QRCodeActivity.this))){
            finish();
        }else{
            setContentView(R.layout.activity_qrcode);
            setToolbar();
            setToobarTitle(R.string.one_key_recevie);
            setToolBarBack(R.drawable.ic_return_220);
            this.hideAll();
            registerBatteryReceiver();
            mImageView = (ImageView) this.findViewById(R.id.img_qrcode);
            mTextView = (TextView) this.findViewById(R.id.tv_open_Bluetooth_qrcode);
            mTextView.setOnClickListener(QRCodeActivity.this);
            mProgress = (LinearLayout) findViewById(R.id.progress_view);
            mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The check thread keeps a reference to this activity. onDestroy interrupts it and
            // quits its looper.
            mCheckThread=new LooperThread(QRCodeActivity.this);
            mCheckThread.start();
        }

    }

    /**
     * Teardown order matters: pending messages are dropped first so no handler step runs on a
     * half-destroyed screen. Hotspot, Wi-Fi and P2P changes are undone only when mAlreadySend is
     * false.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        mHaveDestoryed=true;
        if(mPowerReceiver!=null){
            unregisterReceiver(mPowerReceiver);
        }
        // Puts back the hotspot config saved by loadWifiConfig, but only if this screen had opened
        // a hotspot.
        if(mIsApOpen&&!mAlreadySend){
            resetWifiAp(mWifiManager, mSavedWifiConfig);
        }
        // Wi-Fi is switched off only for the Wi-Fi Direct path, and not when mKeepWifiOn is set.
        if(!mKeepWifiOn){
            if(mWifiManager!=null&&!mAlreadySend){
                if(isWifiDirectCreate){
                    if(mWifiManager.isWifiEnabled())
                    mWifiManager.setWifiEnabled(false);

                }

            }
        }
        if(mCheckThread!=null){
            if(mCheckThread.isAlive()){
                mCheckThread.interrupt();
            }
            // Quitting the looper lets the thread end even if it was waiting for messages rather
            // than in an interruptible call.
            mCheckThread.quitLooper();
            mCheckThread=null;
        }
        // The QR bitmap is freed and dropped, so showQrImage will not display it afterward.
        if(mCodeBitmap!=null&&!mCodeBitmap.isRecycled()){
            mCodeBitmap.recycle();
            mCodeBitmap=null;
        }
       // Removes the P2P group this screen created. A stored last network id other than -1 also
       // has its persistent group deleted, so it is not rejoined later.
       if(mWifiP2pManager!=null&& mChannel!=null&&!mAlreadySend){
           Log.d(LOG_TAG, "onDestroy:  remove group ");
           mWifiP2pManager.removeGroup(mChannel, new RemoveGroupListener(this));
           if(TransferApplication.getLastNetworkId()!=-1){
               WifiP2pHelper.deletePersistentGroup(mWifiP2pManager,mChannel, TransferApplication.getLastNetworkId(), null);
           }
       }
   }


    /**
     * The mobile-data dialog is offered on every resume on Android 6 and up, including the return
     * from settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            this.showMobileDataDialog(R.string.mobile_data_message_p2p,R.string.mobile_data_uninstall_p2p);
        }
    }
}
