/*
 * Shows one decoded image inside a square area whose side is the screen width, and lets the user
 * pinch to rescale it and drag to pan it. Each load method posts decoding to the view's queue,
 * then firstLoad fits the image into the square and builds a scaled copy, mShowBitmap. onDraw
 * paints that copy shifted by mDrawPoint. onTouchEvent sends one-finger events to the pan listener
 * and multi-finger events to the pinch listener. Both listeners change the shared copy or offset
 * and request a redraw, and every zoom resamples from mSrcBitmap rather than scaling the canvas.
 */
package com.rensarix.nativereflect.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.rensarix.nativereflect.utils.Utils;
import com.rensarix.sdk.util.HSUtils;

public class ScaleShowImageView extends ImageView{

    /**
     * Screen width in pixels, read once in init; it is both the width and the height of the square
     * that the fit and pan limits use.
     */
    private int mWidth;
    /**
     * Ratio of displayed pixels to source pixels; firstLoad sets the fitted value and onScale
     * multiplies it.
     */
    private float mScale =1.0f;
    private Paint mDrawPaint;
    /**
     * Reused on every draw and holds only the translation to mDrawPoint.
     */
    private Matrix mDrawMatrix;

    /**
     * Top-left corner of mShowBitmap in view coordinates; firstLoad and onScroll change it.
     */
    private PointF mDrawPoint;

    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;

    /**
     * Full-size decoded image, kept so that each zoom resamples from the original pixels.
     */
    private Bitmap mSrcBitmap;
    /**
     * Scaled copy that onDraw actually paints.
     */
    private Bitmap mShowBitmap;

    private PointF mViewCenterPoint,mBmpCenterPoint;
    /**
     * Scale matrix handed to Bitmap.createBitmap to produce mShowBitmap.
     */
    private Matrix mBmpMatrix = null;

    private BitmapRegionDecoder bitmapRegionDecoder;

    public ScaleShowImageView(Context context) {
        super(context);
        init(context);
    }

    public ScaleShowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScaleShowImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ScaleShowImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context){
        // Index 0 of the returned size is taken as the side of the square view area.
        mWidth = HSUtils.getScreenSize(context)[0];
        scaleGestureDetector = new ScaleGestureDetector(getContext(),scaleGestureListener);
        gestureDetector = new GestureDetector(getContext(),gestureListener);
        setScaleType(ScaleType.MATRIX);
        mViewCenterPoint = new PointF(mWidth/2,mWidth/2);

        mBmpMatrix = new Matrix();

        mDrawPaint = new Paint();
        mDrawMatrix = new Matrix();

        mDrawPoint = new PointF();
    }
    private String bitmapPath;
    private Uri bitmapUri;
    /**
     * A null path is ignored. Decoding runs later on the UI thread from the view's queue and reads
     * the path field at that moment, so two calls before the first Runnable runs both decode the
     * later path.
     */
    public void load(String bitmapPath){
        if(bitmapPath==null){
            return;
        }
        Log.v("imageView",bitmapPath);
        this.bitmapPath = bitmapPath;
        post(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Full pixel decode at the file's own size, not just the bounds.
                options.inJustDecodeBounds = false;
                // decodeFile yields null if the file can't be decoded, and firstLoad then returns
                // without changing what is shown.
                mSrcBitmap = BitmapFactory.decodeFile(ScaleShowImageView.this.bitmapPath,options);
                firstLoad();
            }
        });
    }

    /**
     * Same flow as the path overload, with the bitmap obtained from the Uri; a null Uri is
     * ignored.
     */
    public void load(Uri bitmapUri){
        if(bitmapUri==null){
            return;
        }
        this.bitmapUri = bitmapUri;
        post(new Runnable() {
            @Override
            public void run() {
                mSrcBitmap = Utils.getBitmapFromUri(getContext(),ScaleShowImageView.this.bitmapUri);
                firstLoad();
            }
        });
    }

    /**
     * 第一次加载图片处理
     */
    private void firstLoad(){
        if (mSrcBitmap==null){
            return;
        }
        // Fits the whole image into the square: for a 2000x1000 source and mWidth 1080, min(0.54,
        // 1.08) = 0.54, giving a 1080x540 copy. Images smaller than the screen get a scale above 1
        // here, which onScale later caps at 1.
        mScale = Math.min(mWidth/(float)mSrcBitmap.getWidth(),mWidth/(float)mSrcBitmap.getHeight());
        mBmpCenterPoint = new PointF(mSrcBitmap.getWidth()*mScale/2,mSrcBitmap.getHeight()*mScale/2);
        mBmpMatrix.setScale(mScale,mScale,mBmpCenterPoint.x,mBmpCenterPoint.y);
        // The copy is rebuilt from the full source with filtering off, so the samples are
        // nearest-neighbour.
        mShowBitmap = Bitmap.createBitmap(mSrcBitmap,0,0,mSrcBitmap.getWidth(),mSrcBitmap.getHeight(),mBmpMatrix,false);
        // Centred horizontally: a copy as wide as the screen starts at x 0.
        mDrawPoint.set((mWidth-mShowBitmap.getWidth())/2f,0);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a load succeeds, and ImageView's own drawing is not called.
        if (mShowBitmap!=null){
            mDrawMatrix.setTranslate(mDrawPoint.x,mDrawPoint.y);
            canvas.drawBitmap(mShowBitmap,mDrawMatrix,mDrawPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A pinch is handled only while two or more pointers are down; with one pointer the events
        // go to the pan listener.
        if (event.getPointerCount()==1){
            gestureDetector.onTouchEvent(event);
        }else {
            scaleGestureDetector.onTouchEvent(event);
        }
        // Always claiming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    private ScaleGestureDetector.OnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float currentSpan = detector.getCurrentSpan();
            float currentSpanX = detector.getCurrentSpanX();
            float currentSpanY = detector.getCurrentSpanY();
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();
            float previousSpan = detector.getPreviousSpan();
            float previousSpanX = detector.getPreviousSpanX();
            float previousSpanY = detector.getPreviousSpanY();
            long eventTime = detector.getEventTime();
            long timeDelta = detector.getTimeDelta();
            float scaleFactor = detector.getScaleFactor();
            // Nothing to zoom before a source bitmap is loaded, or when decoding failed.
            if (mSrcBitmap==null){
                return true;
            }
            // The scale accumulates across pinch events. Capping it at 1 keeps the copy from ever
            // being larger than the source, and the floor keeps its shorter side at least 1 px.
            mScale *=scaleFactor;
            if(mScale>=1){
                mScale=1;
            }
            // For a 1000x400 source, minScale is 1/400 = 0.0025.
            float minScale = 1f/Math.min(mSrcBitmap.getWidth(),mSrcBitmap.getHeight());
            if(mScale<minScale){
                mScale=minScale;
            }
            // No pivot is set and mDrawPoint is left unchanged, so a zoom keeps the current
            // top-left draw position.
            mBmpMatrix.setScale(mScale,mScale);
            // Each pinch event allocates a new copy of the whole source at the new scale.
            mShowBitmap = Bitmap.createBitmap(mSrcBitmap,0,0,mSrcBitmap.getWidth(),mSrcBitmap.getHeight(),mBmpMatrix,false);
            postInvalidate();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector go on to deliver onScale calls.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    };

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Nothing to pan before an image is shown.
            if (mShowBitmap==null){
                return true;
            }
            // GestureDetector reports distance as previous minus current position, so subtracting
            // makes the image follow the finger.
            float nowX = mDrawPoint.x-distanceX;
            float nowY = mDrawPoint.y-distanceY;
            // Wider than the square: x is clamped to [mWidth - width, 0], so no gap opens at
            // either side; for width 1500 and mWidth 1080 that is [-420, 0].
            if(mShowBitmap.getWidth()>mWidth){
                if(nowX>=0){
                    nowX=0;
                }
                if(mShowBitmap.getWidth()+nowX<=mWidth ){
                    nowX = mWidth-mShowBitmap.getWidth();
                }
            }   else{
                if(nowX<=0){
                    nowX=0;
                }
                if(mShowBitmap.getWidth()+nowX>=mWidth ){
                    nowX = mWidth-mShowBitmap.getWidth();
                }
            }

            // Same clamping vertically, with mWidth used as the square's height.
            if(mShowBitmap.getHeight()>mWidth){
                if(nowY>=0){
                    nowY=0;
                    Log.v("imageView","11sety="+0);
                }
                if(mShowBitmap.getHeight()+nowY<=mWidth ){
                    nowY = mWidth-mShowBitmap.getHeight();
                    Log.v("imageView","nowY="+nowY+" ");
                }
            }else {
                if(nowY<=0){
                    nowY=0;
                    Log.v("imageView","22sety="+0);
                }
                if(mShowBitmap.getHeight()+nowY>=mWidth ){
                    nowY = (mWidth-mShowBitmap.getHeight());
                }
            }

            Log.v("imageView","nowYend="+nowY+" ");
            mDrawPoint.set(nowX,nowY);
            postInvalidate();


            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }
    };

}
