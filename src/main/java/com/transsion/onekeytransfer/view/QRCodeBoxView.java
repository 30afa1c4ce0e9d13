/*
 * Draws four L-shaped corner marks inside the layout's own bounds, like the frame of a QR scan
 * window, and then lets the layout draw as usual. Each constructor does three things that onDraw
 * relies on: it turns drawing on, it reads the bar thickness and bar length from XML attributes
 * into mWidth and mHeight, and it creates the single Paint that every draw reuses.
 */
package com.transsion.onekeytransfer.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.transsion.onekeytransfer.R;

public class QRCodeBoxView extends RelativeLayout {
    Paint paint;
    /**
     * Bar thickness in pixels. The attribute read in the constructor replaces this default with
     * box_size, or with 2 when the attribute is unset.
     */
    int mWidth = 6;
    /**
     * Bar length in pixels. It is replaced by box_border_lenth, or by 20 when the attribute is
     * unset.
     */
    int mHeight = 60;
    String TAG = "QRCodeBoxView";

    public QRCodeBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
		// A ViewGroup skips onDraw by default, so without this call the corners would never
		// appear.
		this.setWillNotDraw(false);
		getWidthAndHeight(context, attrs);
		paint = new Paint();
    }


    public QRCodeBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setWillNotDraw(false);
        getWidthAndHeight(context, attrs);
        paint = new Paint();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public QRCodeBoxView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.setWillNotDraw(false);
        getWidthAndHeight(context, attrs);
        paint = new Paint();
    }
    
    private void getWidthAndHeight(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.QRCodeBoxView);
		// getDimension returns a pixel float, and the cast truncates it, so 2.7 px becomes 2.
		mWidth = (int)typedArray.getDimension(R.styleable.QRCodeBoxView_box_size,2);
		mHeight = (int)typedArray.getDimension(R.styleable.QRCodeBoxView_box_border_lenth,20);

        typedArray.recycle();

    }
    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        // Stroke width has no effect on rectangles drawn with the FILL style.
        paint.setStrokeWidth(10);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.qr_code_bg));
        paint.setStyle(Paint.Style.FILL);
        // Each corner is made of two rectangles that meet at the corner: one mWidth wide by
        // mHeight tall, and one mHeight wide by mWidth tall. With 6 and 60, the top-left pair
        // covers (0,0)-(6,60) and (0,0)-(60,6).
        canvas.drawRect(0, 0, mWidth, mHeight, paint);
        canvas.drawRect(0, 0, mHeight, mWidth, paint);

        canvas.drawRect(width-mWidth, 0, width, mHeight, paint);
        canvas.drawRect(width-mHeight, 0, width, mWidth, paint);

        canvas.drawRect(0, height-mHeight, mWidth, height, paint);
        canvas.drawRect(0, height-mWidth, mHeight, height, paint);
        
        canvas.drawRect(width-mHeight, height-mWidth, width, height, paint);
        canvas.drawRect(width-mWidth, height-mHeight, width, height, paint);
        
        
        // Children are drawn afterwards in dispatchDraw, so any child that overlaps a corner
        // paints over it.
        super.onDraw(canvas);
    }

}
