/*
 * Displays an image that the user can drag with one finger and pinch-zoom with two, by editing a
 * Matrix applied in MATRIX scale mode. The touch listener tracks a mode (NONE, DRAG or ZOOM) and
 * copies the matrix into savedMatrix when a gesture starts. Each move rebuilds the matrix from
 * that copy plus a translation, or plus a scale about the pinch midpoint. CheckView then clamps
 * the scale during zoom and recenters the image. The first BitmapDrawable set is remembered. After
 * layout, a one-shot global-layout listener resizes it to the view with PictureHelper and removes
 * itself.
 */
package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.hk1949.jkhypat.utils.PictureHelper;

public class ZoomImageView extends ImageView {
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Upper scale limit; minScaleR is the lower one, and CheckView enforces both only in ZOOM
     * mode.
     */
    static final float MAX_SCALE = 3f;
    Matrix matrix = new Matrix();
    /**
     * Snapshot taken at gesture start; moves apply their offset or ratio to this copy, so changes
     * do not pile up from one event to the next.
     */
    Matrix savedMatrix = new Matrix();
    private Bitmap bitmap = null;
    private DisplayMetrics dm;
    float minScaleR=1F;
    int mode = NONE;

    /**
     * prev is the touch-down point for dragging, mid is the pinch centre, and dist is the finger
     * spacing when the second finger went down.
     */
    PointF prev = new PointF();
    PointF mid = new PointF();
    float dist = 1f;

    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Posting defers the work until after the current layout pass, when getWidth() and
            // getHeight() hold final sizes. The listener removes itself only once a bitmap exists,
            // so it runs on each layout until one does.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // fit the bitmap to the laid-out view size once
                    if(null!=bitmap){
                        bitmap=PictureHelper.resizeImage(bitmap,getWidth(),getHeight());
                        setImageBitmap(bitmap);
                        CheckView();
                        setImageMatrix(matrix);
                        getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
                    }
                }
            },0L);
        }
    };

    public ZoomImageView(Context context) {
        super(context);
        setupView();
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Only the first BitmapDrawable is captured; null or other drawables are skipped.
        if (this.bitmap == null && getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) getDrawable();
            this.bitmap = bd.getBitmap();
            // Centres the newly captured bitmap using the current matrix.
            CheckView();
        }
    }

    public void setupView() {
        Context context = this.getContext();
        this.dm = context.getResources().getDisplayMetrics();
        // MATRIX scale type is needed for the image matrix to be used when drawing.
        this.setScaleType(ScaleType.MATRIX);
        this.setImageMatrix(matrix);

        getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MASK strips the pointer index bits, so POINTER_DOWN and POINTER_UP match
                // whichever finger changed.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        savedMatrix.set(matrix);
                        prev.set(event.getX(), event.getY());
                        mode = DRAG;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Zoom starts only when the fingers are more than 10 px apart, which keeps
                        // newDist / dist away from a near-zero divisor.
                        dist = spacing(event);

                        if (spacing(event) > 10f) {
                            savedMatrix.set(matrix);
                            midPoint(mid, event);
                            mode = ZOOM;
                        }
                        break;
                    // Lifting a finger sets mode to NONE, so moves of the remaining finger are
                    // ignored until the next ACTION_DOWN.
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = NONE;
                        setImageMatrix(matrix);
                        CheckView();
                        break;
                    // Mode is not reset here, because the next ACTION_DOWN sets DRAG again.
                    case MotionEvent.ACTION_UP:
                        setImageMatrix(matrix);
                        CheckView();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG) {
                            matrix.set(savedMatrix);
                            // The offset is measured from the touch-down point; e.g. a touch down
                            // at (100,100) that moves to (130,90) translates the snapshot by
                            // (30,-10).
                            matrix.postTranslate(event.getX() - prev.x, event.getY()
                                    - prev.y);
                        } else if (mode == ZOOM) {
                            float newDist = spacing(event);
                            if (newDist > 10f) {
                                matrix.set(savedMatrix);
                                // The ratio is taken against the spacing at pointer-down; e.g.
                                // fingers 200 px apart that spread to 300 px give scale 1.5 about
                                // mid.
                                float scale = (newDist / dist);
                                matrix.postScale(scale, scale, mid.x, mid.y);
                            }
                        }
                        setImageMatrix(matrix);
                        CheckView();
                        break;
                    default:
                        break;
                }
                return true;
            }

        });

    }

    /**
     * Maps the bitmap bounds through the matrix to get the displayed rectangle, then works out one
     * shift per axis. Content smaller than the view is centred. Otherwise a gap at the leading
     * edge is closed, or else a gap at the trailing edge. E.g. with a view 1000 px high and an
     * image 600 px high at top 100, deltaY = (1000-600)/2 - 100 = 100.
     */
    protected void center(boolean horizontal, boolean vertical) {
        Matrix m = new Matrix();
        m.set(this.matrix);
        // Requires a non-null bitmap; CheckView checks for that before calling.
        RectF rect = new RectF(0, 0, this.bitmap.getWidth(),
                this.bitmap.getHeight());
        m.mapRect(rect);

        float height = rect.height();
        float width = rect.width();

        float deltaX = 0, deltaY = 0;

        if (vertical) {
            int screenHeight = dm.heightPixels;
            float view_height =  getHeight();
            // The view_height != 0 check leaves vertical centring alone before layout.
            if (view_height != 0 && height < view_height) {
                deltaY = (view_height - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < view_height) {
                deltaY = getHeight() - rect.bottom;
            }
        }

        if (horizontal) {
            int screenWidth = dm.widthPixels;
            float view_width =  getWidth();
            if (width < view_width) {
                deltaX = (view_width - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < view_width) {
                deltaX = view_width - rect.right;
            }
        }
        // Both axis shifts are applied in one translation after the scale, so the scale itself is
        // unchanged.
        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * p[0] is the x scale factor. setScale replaces the whole matrix with a pure scale, dropping
     * any translation, and center() then moves the image back into place. E.g. pinching down to
     * 0.5 resets the matrix to scale 1.
     */
    private void CheckView() {
        float p[] = new float[9];
        matrix.getValues(p);
        if (mode == ZOOM) {
            if (p[0] < minScaleR) {
                matrix.setScale(minScaleR, minScaleR);
            }
            if (p[0] > MAX_SCALE) {
                matrix.set(savedMatrix);
                matrix.setScale(MAX_SCALE, MAX_SCALE);
            }
        }
        if (this.bitmap != null) {
            center(true, true);
        }
    }

    /**
     * Euclidean distance between pointers 0 and 1, so at least two pointers must be down; e.g.
     * (0,0) and (30,40) give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Stores the average of the first two pointer positions into point, reusing the caller's
     * object.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

}
