/*
 * Pins FileSizeFormatter's text for sizes from bytes up to terabytes: each unit is 1024 of the one
 * below, shown with two decimals, and a value moves to the next unit only well after reaching it.
 */
package com.transsion.onekeytransfer.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileSizeFormatterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sizesStepUpThroughTheUnits() {
        assertEquals("99 B", FileSizeFormatter.formatFileSize(context, 99));
        // 100 / 1024 = 0.0977, which rounds to 0.10, so kilobytes take over at 100 bytes, not at
        // 1024.
        assertEquals("0.10 KB", FileSizeFormatter.formatFileSize(context, 100));
        assertEquals("1024.00 KB", FileSizeFormatter.formatFileSize(context, 1024 * 1024));
        assertEquals("5.00 MB", FileSizeFormatter.formatFileSize(context, 5242880));
        // 1331439861 / 1073741824 is 1.24 to two decimals.
        assertEquals("1.24 GB", FileSizeFormatter.formatFileSize(context, 1331439861L));
        assertEquals("2.00 TB", FileSizeFormatter.formatFileSize(context, 2L << 40));
    }
}
