/*
 * Turns a byte count into text with a unit read from string resources, stepping up by 1024 per
 * unit from KB through TB and printing two decimals for every unit above bytes.
 */
package com.transsion.onekeytransfer.util;

import android.content.Context;

import com.transsion.onekeytransfer.R;

public class FileSizeFormatter {

    public static String formatFileSize(Context context, long size) {
        String unit = context.getResources().getString(R.string.bytes);
        String sizeStr;

        // Only sizes under 100 print as whole bytes; from 100 on the value is shown in KB or
        // larger, so 500 gives 0.49 KB.
        if (size < 100) {
            sizeStr = String.format("%d", size) + " " + unit;
        } else {
            double dsize = size;
            unit = context.getResources().getString(R.string.kb);

            dsize /= 1024;
            if (dsize > 1024) {
                unit = context.getResources().getString(
                        R.string.mb);
                dsize /= 1024;
            }
            if (dsize > 1024) {
                unit = context.getResources().getString(
                        R.string.gb);
                dsize /= 1024;
            }
            if (dsize > 1024) {
                unit = context.getResources().getString(
                        R.string.tb);
                dsize /= 1024;
            }

            // Adding 0.005 before truncating to hundredths rounds half up: 1536 bytes gives 1.5,
            // then 150, then "1.50" in KB.
            long ldsize = (long) ((dsize + 0.005) * 100);
            sizeStr = String.format("%.2f", ldsize / 100.0) + " " + unit;
        }
        return sizeStr;
    }
}
