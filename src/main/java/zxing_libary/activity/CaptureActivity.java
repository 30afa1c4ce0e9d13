package zxing_libary.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.transsion.onekeytransfer.BaseActivity;
import com.transsion.onekeytransfer.R;
import com.transsion.onekeytransfer.TransferActivity;
import com.transsion.onekeytransfer.reciver.WifiStateListener;
import com.transsion.onekeytransfer.util.ToastUtils;
import com.transsion.onekeytransfer.util.WifiConfigUtil;
import com.transsion.onekeytransfer.util.WifiManagerHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The sending phone's scan of the receiver's QR code, and its way onto the receiver's network.
 * There is no camera here: this part stands in for the camera and decodes the QR picture handed
 * over as the intent's data (the Uri of an image file). Without a readable code the screen closes.
 * The code is the receiver's Wi-Fi Direct group
 * ("final_direct_onekeytransfer:battery_freeBytes_networkName_passphrase") or its hotspot
 * ("final_onekeytransfer:battery_freeBytes_ssid"); this phone joins that network and hands the
 * receiver's address on to TransferActivity.
 */
public class CaptureActivity extends BaseActivity implements WifiStateListener {
    private static final String TAG = "CaptureActivity";
    private static final String DIRECT_PREFIX = "final_direct_onekeytransfer:";
    private static final String AP_PREFIX = "final_onekeytransfer:";

    /**
     * The text of the scanned code.
     */
    String mResult;
    private WifiManager mWifiManager;
    private String mBattery;
    private String mFreeSize;
    private boolean mIsDirect;
    private int mNetworkId = -1;
    private boolean mConnected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResult = decode(getIntent().getData());
        Log.d(TAG, "scan result: " + mResult);
        if (mResult == null) {
            finish();
            return;
        }
        // Also sets mIsDirect, mBattery and mFreeSize, which onConnect and openTransferActivity
        // read.
        WifiConfiguration config = parse(mResult);
        if (config == null) {
            ToastUtils.showToastRes(getApplicationContext(), R.string.scan_not_transfer_code);
            finish();
            return;
        }
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Turns Wi-Fi on so that the join below can go ahead.
        mWifiManager.setWifiEnabled(true);
        // Registered before connecting, so the state change for this join is not missed.
        registerWifiReciver(this, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // addNetwork returns -1 when it fails.
        mNetworkId = mWifiManager.addNetwork(config);
        WifiManagerHelper.connectWifi(mWifiManager, mNetworkId);
    }

    /**
     * Reads battery and free bytes of the receiver and the network to join; null for a code of
     * another kind. The network name may hold '_': the first two fields are numbers and the
     * passphrase comes last.
     */
    private WifiConfiguration parse(String text) {
        String rest;
        if (text.startsWith(DIRECT_PREFIX)) {
            mIsDirect = true;
            rest = text.substring(DIRECT_PREFIX.length());
        } else if (text.startsWith(AP_PREFIX)) {
            rest = text.substring(AP_PREFIX.length());
        } else {
            return null;
        }
        // A limit of 3 keeps every '_' after the second field in the last field:
        // "80_1024_My_Net_pass" gives 80, 1024 and "My_Net_pass".
        String[] fields = rest.split("_", 3);
        // Both numbers must be plain digits, and a code with fewer than three fields is refused.
        if (fields.length < 3 || !fields[0].matches("\\d+") || !fields[1].matches("\\d+")) {
            return null;
        }
        mBattery = fields[0];
        mFreeSize = fields[1];
        String ssid = fields[2];
        String key;
        if (mIsDirect) {
            // The passphrase follows the last '_', so the name may hold '_' but the passphrase may
            // not: "My_Net_pass" gives "My_Net" and "pass".
            int split = fields[2].lastIndexOf('_');
            if (split < 0) {
                return null;
            }
            ssid = fields[2].substring(0, split);
            key = fields[2].substring(split + 1);
        } else {
            // The hotspot code carries no passphrase; it is derived from the name, so the receiver
            // has to derive it the same way.
            key = WifiConfigUtil.encodeCode(ssid);
        }
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration needs the SSID and the passphrase in double quotes, because unquoted
        // values are read as hex.
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + key + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        return config;
    }

    @Override
    public void onConnect() {
        // NETWORK_STATE_CHANGED can arrive many times and for other networks. Only the first
        // connection to the network added here goes on.
        if (mConnected || mWifiManager.getConnectionInfo().getNetworkId() != mNetworkId) {
            return;
        }
        mConnected = true;
        // On the receiver's network the DHCP server is the receiver itself, so its address is the
        // one to send to.
        final String address = Formatter.formatIpAddress(mWifiManager.getDhcpInfo().serverAddress);
        Log.d(TAG, "connected, receiver at " + address);
        if (!mIsDirect) {
            openTransferActivity(address);
            return;
        }
        // The Wi-Fi Direct receiver waits for one connection on its port before it opens its
        // receive screen.
        new Thread() {
            @Override
            public void run() {
                // After each failed try it waits one second and tries again, until the screen
                // finishes. Each try waits up to 5 s for the connection.
                while (!isFinishing()) {
                    try {
                        Socket socket = new Socket();
                        // The probe connection is closed at once; its only job is to tell the
                        // receiver to get ready.
                        socket.connect(new InetSocketAddress(address, 12400), 5000);
                        socket.close();
                        // Hands back to the main thread, where the hotspot case already calls
                        // openTransferActivity.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openTransferActivity(address);
                            }
                        });
                        return;
                    } catch (IOException e) {
                        Log.d(TAG, "receiver not ready: " + e);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ie) {
                            // An interrupt stops the probing without opening the transfer screen.
                            return;
                        }
                    }
                }
            }
        }.start();
    }

    private void openTransferActivity(String address) {
        Intent intent = new Intent(this, TransferActivity.class);
        intent.putExtra("IPADRESS", address);
        intent.putExtra("netWorkId", mNetworkId);
        intent.putExtra("can_use_szie", mFreeSize);
        intent.putExtra("battery", mBattery);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDisConnect() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisEnable() {
    }

    @Override
    public void handleScanResult() {
    }

    /**
     * The text of the QR code in the picture at uri; null when there is no picture or no code.
     */
    private String decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One int per pixel: a 4000 x 3000 picture needs 12 million ints, about 48 MB, on top
            // of the bitmap itself.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)));
            // decode throws NotFoundException when the picture holds no QR code; the catch below
            // turns that into null.
            return new QRCodeReader().decode(binaryBitmap).getText();
        } catch (Exception e) {
            Log.e(TAG, "decode: " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "close: " + e);
                }
            }
        }
    }
}
