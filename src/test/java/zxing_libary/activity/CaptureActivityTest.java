/*
 * Tests CaptureActivity's handoff to TransferActivity. scan() renders the text as a QR PNG with
 * CodeUtils and opens the activity on that file's uri. The activity then joins the network the
 * code describes, and connected() reports that network up with DHCP server 127.0.0.1.
 * "final_onekeytransfer:" codes join a network whose key is WifiConfigUtil.encodeCode of its name.
 * "final_direct_onekeytransfer:" codes carry the key themselves, and the activity waits for port
 * 12400 to accept before handing over. Either way TransferActivity receives the address, network
 * id, battery and free size, and the activity finishes; other text is refused with a toast.
 */
package zxing_libary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.transsion.onekeytransfer.TransferActivity;
import com.transsion.onekeytransfer.util.WifiConfigUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

/**
 * The sender's start: the scanned QR picture is joined as a network and handed over to
 * TransferActivity with the receiver's address, taken from the DHCP info (loopback here).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Networks the activity adds through this manager show up in getConfiguredNetworks.
     */
    private final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    /**
     * Opens CaptureActivity on a picture of the text, as the scan would see it.
     */
    private CaptureActivity scan(String text) throws Exception {
        File file = new File(app.getCacheDir(), "qr.png");
        // Renders a 300 by 300 code with no logo.
        Bitmap bitmap = CodeUtils.createImage(text, 300, 300, null);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(app, CaptureActivity.class).setData(Uri.fromFile(file));
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    /**
     * The joined network comes up with the receiver at 127.0.0.1.
     */
    private void connected() {
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo stores the address little-endian, so the bytes 7f 00 00 01 read as 127.0.0.1.
        dhcp.serverAddress = 0x0100007f;
        Shadows.shadowOf(wifiManager).setDhcpInfo(dhcp);
        // Type 1 is ConnectivityManager.TYPE_WIFI, with subtype 0 and marked available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                1, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        // Runs the broadcast receivers that react to the state change.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private WifiConfiguration joined() {
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        // Exactly one network must have been added by the scan.
        assertEquals(1, networks.size());
        return networks.get(0);
    }

    private static void assertHandedOver(CaptureActivity activity, int networkId, String battery,
            String freeBytes) {
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(TransferActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("127.0.0.1", next.getStringExtra("IPADRESS"));
        // -2 is the default, so a missing extra cannot pass for a real network id.
        assertEquals(networkId, next.getIntExtra("netWorkId", -2));
        assertEquals(battery, next.getStringExtra("battery"));
        assertEquals(freeBytes, next.getStringExtra("can_use_szie"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hotspotCodeJoinsTheHotspotAndOpensTransferActivity() throws Exception {
        CaptureActivity activity = scan("final_onekeytransfer:80_1024_AbCd1234");
        WifiConfiguration network = joined();
        // WifiConfiguration holds a text SSID and key in double quotes. The key is derived from
        // the name "AbCd1234", which appears in the code after 80 (battery) and 1024 (free size).
        assertEquals("\"AbCd1234\"", network.SSID);
        assertEquals("\"" + WifiConfigUtil.encodeCode("AbCd1234") + "\"", network.preSharedKey);
        connected();
        assertHandedOver(activity, network.networkId, "80", "1024");
    }

    @Test
    public void directCodeWaitsForTheReceiversPortThenOpensTransferActivity() throws Exception {
        // A plain server socket plays the receiver, so the activity's connection attempt to 12400
        // can succeed.
        ServerSocket receiver = new ServerSocket(12400);
        try {
            CaptureActivity activity = scan("final_direct_onekeytransfer:55_2048_DIRECT-xy_Phone_pass1234");
            WifiConfiguration network = joined();
            // In this code the name "DIRECT-xy_Phone" keeps its own underscore, and only
            // "pass1234" after the last one becomes the key.
            assertEquals("\"DIRECT-xy_Phone\"", network.SSID);
            assertEquals("\"pass1234\"", network.preSharedKey);
            connected();
            // accept gives up after 10 seconds with SocketTimeoutException, failing the test.
            receiver.setSoTimeout(10000);
            Socket socket = receiver.accept();
            socket.close();
            // The handoff comes after the port check and must be delivered on the main looper, so
            // this polls up to 100 times 50 ms, idling the looper each round.
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                Thread.sleep(50);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            assertHandedOver(activity, network.networkId, "55", "2048");
        } finally {
            receiver.close();
        }
    }

    @Test
    public void codeOfAnotherKindIsRefused() throws Exception {
        // The prefix is not at the start of the text, so the code is rejected.
        CaptureActivity activity = scan("https://example.com/final_onekeytransfer:80_1024_x");
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        // A refused code adds no network and starts no activity.
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void networkThatNeverConnectsOpensNothing() throws Exception {
        CaptureActivity activity = scan("final_onekeytransfer:80_1024_AbCd1234");
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                1, 0, true, NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // A disconnected state leaves the activity open and starts nothing.
        assertFalse(activity.isFinishing());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
