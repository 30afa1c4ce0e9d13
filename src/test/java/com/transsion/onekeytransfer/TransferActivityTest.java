/*
 * Starts TransferActivity under Robolectric with the extras a scan passes on, then checks that the
 * data fragment is visible, the peer address is kept and the storage text contains the formatted
 * free space; open and start are static so other tests can reuse them.
 */
package com.transsion.onekeytransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.transsion.onekeytransfer.util.FileSizeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TransferActivityTest {

    /**
     * Opens TransferActivity with the extras CaptureActivity hands over.
     */
    static TransferActivity open() {
        // 1073741824 bytes is 1 GiB, which the storage check formats; the battery is 80.
        return start("1073741824", "80").get();
    }

    /**
     * Starts TransferActivity with the peer's free space and battery as the scan hands them over.
     */
    static ActivityController<TransferActivity> start(String usableSize, String battery) {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(BaseActivity.PERMISSIONS);
        // Free space and battery are passed as strings, the network id as an int.
        Intent intent = new Intent(app, TransferActivity.class)
                .putExtra("IPADRESS", "127.0.0.1")
                .putExtra("netWorkId", 3)
                .putExtra("can_use_szie", usableSize)
                .putExtra("battery", battery);
        ActivityController<TransferActivity> controller = Robolectric.buildActivity(TransferActivity.class, intent).setup();
        // Runs the work posted during setup before callers read the views.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void opensTheDataScreenFromTheScanExtras() {
        TransferActivity activity = open();
        TransferDataFragment data = (TransferDataFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("data_show_fragment");
        assertTrue(data.isVisible());
        assertEquals("127.0.0.1", activity.ipAddress);
        TextView storage = (TextView) activity.findViewById(R.id.storage_size_statis);
        // The text is compared with the formatter's own output for 1 GiB, so the test holds
        // whatever unit or locale it uses.
        assertTrue(storage.getText().toString(), storage.getText().toString().contains(FileSizeFormatter.formatFileSize(activity, 1073741824L)));
    }
}
