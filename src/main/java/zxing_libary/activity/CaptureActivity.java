package zxing_libary.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * The sending phone's scan of the receiver's QR code. There is no camera here: this part stands
 * in for the camera and decodes the QR picture handed over as the intent's data (the Uri of an
 * image file). Without a readable code the screen closes.
 */
public class CaptureActivity extends AppCompatActivity {
    private static final String TAG = "CaptureActivity";

    /**
     * The text of the scanned code.
     */
    String mResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResult = decode(getIntent().getData());
        Log.d(TAG, "scan result: " + mResult);
        if (mResult == null) {
            finish();
        }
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
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)));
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
