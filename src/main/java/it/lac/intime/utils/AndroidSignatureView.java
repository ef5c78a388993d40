/*
 * Captures a freehand signature. Touch events build one Path from smoothed quadratic segments, and
 * onDraw strokes that path over a generated guide background. getSignatureAsBitmap renders the
 * same path at the size recorded by the last layout change, so it needs a layout to have happened
 * first. clearImage replaces the path and redraws, and isBlank reports whether any point has been
 * added since.
 */
package it.lac.intime.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class AndroidSignatureView extends View {
	
	/**
	 * True from ACTION_DOWN until ACTION_UP, and read by isWriting.
	 */
	private boolean touchIsDown;
    private Paint paint = new Paint();
    private Path mPath;
    /**
     * Last accepted touch point, which touchMove uses as the curve's control point.
     */
    private float mX, mY;
    private static final float TOUCH_TOLERANCE = 4;
    /**
     * Set only in onLayout when the bounds change, and zero before that.
     */
    int bitmapWidth;
    int bitmapHeight;

	public AndroidSignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
        
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(5);
        
		mPath = new Path();
	}
	
	public void clearImage() {
		mPath = new Path();
		invalidate();
	}

    /**
     * Draws a white fill, a faint dashed baseline at 90% of the height running from 5% to 95% of
     * the width, the prompt text centred with its baseline at 80% of the height, and a border.
     * Example: for w=400 and h=200 the line runs from x=20 to x=380 at y=180.
     */
    private Bitmap createDefaultBackgroundBitmap(int w, int h) {
        // initialize
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        final Canvas canvas = new Canvas(bitmap);

        // background
        canvas.drawColor(Color.WHITE);

        // line
        final Paint paint = new Paint();
        paint.setColor(Color.argb(50, 50, 50, 50));
        paint.setPathEffect(new DashPathEffect(new float[]{10.0F, 20.0F}, 1));
        paint.setStrokeWidth(2);
        canvas.drawLine((int) (w * 0.05), (int) (h * 0.9), (int) (w * 0.95), (int) (h * 0.9), paint);

        // string
        final Paint textPaint = new Paint();
        textPaint.setColor(paint.getColor());
        textPaint.setTextSize(30);
        textPaint.setStrokeWidth(5);
        final float textWidth = textPaint.measureText("(Firma qui)");
        canvas.drawText("(Firma qui)", w / 2 - textWidth / 2, (int) (h * 0.8), textPaint);

        // border
        final Paint borderPaint = new Paint();
        borderPaint.setColor(Color.argb(80,50,50,50));
        borderPaint.setStrokeWidth(2);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Using w-1 and h-1 keeps the right and bottom edges inside the bitmap.
        canvas.drawRect(0, 0, w - 1, h - 1, borderPaint);

        return bitmap;
    }
	
	public Bitmap getSignatureAsBitmap() {
		// Only the stroke is drawn, so the new bitmap keeps its transparent pixels instead of the
		// guide background.
		final Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
		new Canvas(bitmap).drawPath(this.mPath, paint);
		return bitmap;
	}
	
	public boolean isBlank() {
		return mPath.isEmpty();
	}
	
	public boolean isWriting() { return touchIsDown; }
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(mPath, paint);
	}

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The background bitmap is rebuilt only when the bounds change, not on every layout pass.
        if(changed) {
            bitmapWidth = right - left;
            bitmapHeight = bottom - top;

            // set background bitmap
            this.setBackground(new BitmapDrawable(getResources(), createDefaultBackgroundBitmap(bitmapWidth, bitmapHeight)));
        }

        super.onLayout(changed, left, top, right, bottom);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final float eventX = event.getX();
		final float eventY = event.getY();
		
		// disable negative values, but a lift still ends the touch
		if((eventX < 0.0f || eventY < 0.0f) && event.getAction() != MotionEvent.ACTION_UP)
			return true;
		
		switch (event.getAction()) {
	       case MotionEvent.ACTION_DOWN:
	            touchStart(eventX, eventY);
				touchIsDown=true;
	            invalidate();
	            break;
	        case MotionEvent.ACTION_MOVE:
				touchMove(eventX, eventY);
				invalidate();
	            break;
	        case MotionEvent.ACTION_UP:
				touchIsDown=false;
	            break;
		}
		// Returning true even for ignored events keeps this view receiving the rest of the
		// gesture.
		return true;
	}	
	
	/**
	 * A move is ignored until either axis has moved at least TOUCH_TOLERANCE from the last
	 * accepted point. Example: from (0,0), a move to (2,3) is skipped, while a move to (10,2) adds
	 * a curve ending at the midpoint (5,1) and makes (10,2) the new last point.
	 */
	private void touchMove(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
	        mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
	        mX = x;
	        mY = y;
	    }
	}	
    
    private void touchStart(float x, float y) {
    	// Starting a new subpath keeps separate strokes from being joined.
    	mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }
}
