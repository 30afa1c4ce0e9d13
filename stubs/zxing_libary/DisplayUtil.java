/*
 * Stand-in for the QR library module's display helper (the module is not served by any
 * registry): keeps the screen density that ZXingLibrary.initDisplayOpinion reads and converts dp
 * to pixels with it.
 */
package zxing_libary;

public class DisplayUtil {
    public static float density = 1.0F;

    public static int dip2px(android.content.Context context, float dpValue) {
        return (int) (dpValue * density + 0.5F);
    }
}
