/*
 * Checks that Launch.launch() ends on a usable MainActivity: the wifi, scan, receive and manager
 * controls and the toolbar are all visible, and the toolbar title shows the app_name string.
 */
package com.transsion.onekeytransfer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherEndsInMainActivity() {
        MainActivity main = Launch.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.wifi_button).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.scan_button).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.receive_view).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.transsion_toolbar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imbtn_manager).getVisibility());
        // Compared as strings because getText() returns a CharSequence, which may be styled text
        // rather than a String.
        assertEquals(main.getString(R.string.app_name),
                ((TextView) main.findViewById(R.id.transsion_toolbar_title)).getText().toString());
    }
}
