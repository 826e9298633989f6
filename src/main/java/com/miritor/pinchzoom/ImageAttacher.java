/*
 * Turns touches on one ImageView into changes of a single Matrix. The constructor switches the
 * view to matrix scaling and installs itself as touch and layout listener. It then feeds every
 * touch to a scale detector, for pinches, and a gesture detector, for drags and taps. Each change
 * is posted to the matrix and passed through apply, which shifts the image into place, pushes the
 * matrix to the view and reports the shown rectangle. The static sActive is shared by all
 * instances.
 */
package com.miritor.pinchzoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Pinch zoom and drag for an ImageView through its image matrix. A scale is the drawable's
 * absolute scale (1 = intrinsic pixel size). Pinching keeps the scale within the shared
 * MIN_ZOOM..MAX_ZOOM; the image is kept centred when smaller than the view and covering it when
 * larger. The static zoomTo acts on the attacher last touched, or else the last created.
 */
public class ImageAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * These bounds are public, mutable and static, so changing them affects every attacher. Only
     * pinching clamps to them; zoomTo does not.
     */
    public static float MIN_ZOOM = 1.0f;
    public static float MAX_ZOOM = 3.0f;

    /**
     * Held weakly so that a discarded attacher can be collected; zoomTo then finds null and does
     * nothing.
     */
    private static WeakReference<ImageAttacher> sActive;

    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    public interface OnPhotoTapListener {
        /** x and y are the tap position in the view, in pixels. */
        void onPhotoTap(View view, float x, float y);
    }

    private final ImageView imageView;
    /**
     * Starts as the identity matrix, so the first scale is 1 and the image starts at the top-left
     * until apply moves it.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Scratch buffer that getScale refills on each call.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnMatrixChangedListener matrixListener;
    private OnPhotoTapListener photoTapListener;

    public ImageAttacher(ImageView imageView) {
        this.imageView = imageView;
        // setImageMatrix only affects drawing while the scale type is MATRIX.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        // Clamped product of the current scale and the pinch factor. At scale 2
                        // with factor 2 it gives min(3, 4) = 3, so the matrix is scaled by 1.5. At
                        // scale 1 with factor 0.5 it gives 1, a factor of 1, so nothing changes.
                        float target = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale * detector.getScaleFactor()));
                        // The check keeps a zero scale from being used as a divisor.
                        if (scale > 0) scaleBy(target / scale, detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down makes the detector go on to report scrolls and taps for
                // this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning is skipped while a pinch runs, so two fingers only zoom.
                if (!scaleDetector.isInProgress()) {
                    // The detector's distance is the previous position minus the current one, so
                    // it is negated to make the image follow the finger.
                    matrix.postTranslate(-distanceX, -distanceY);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                // Taps outside the drawn image, on the empty margins, are not reported.
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(ImageAttacher.this.imageView, e.getX(), e.getY());
                }
                return true;
            }
        });
        // The newest attacher becomes the active one until another is touched.
        sActive = new WeakReference<>(this);
        // Before the view has a size, apply only sets the matrix; onLayoutChange applies again
        // once the size changes.
        apply();
    }

    /** Sets the active attacher's scale, keeping the image point under (focusX, focusY) there. */
    public static void zoomTo(float scale, float focusX, float focusY) {
        ImageAttacher attacher = sActive != null ? sActive.get() : null;
        if (attacher == null) return;
        float current = attacher.getScale();
        // Converts the absolute scale into a factor. For example, zoomTo(2, x, y) at a current
        // scale of 1.5 scales by about 1.333.
        if (current > 0) attacher.scaleBy(scale / current, focusX, focusY);
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a first finger going down makes this attacher the active one.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) sActive = new WeakReference<>(this);
        if (event.getPointerCount() > 1 && v.getParent() != null) {
            // With two or more pointers, the parent is asked not to intercept, so a scrolling
            // container cannot take over the pinch.
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always consuming the event keeps the rest of each gesture coming to this view.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A move that keeps the size does not trigger a new apply.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) apply();
    }

    private float getScale() {
        matrix.getValues(values);
        // The X scale alone is enough, because every scale here is posted with equal X and Y
        // factors.
        return values[Matrix.MSCALE_X];
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        matrix.postScale(factor, factor, focusX, focusY);
        apply();
    }

    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) return null;
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    private void apply() {
        RectF rect = getDisplayRect();
        int width = imageView.getWidth(), height = imageView.getHeight();
        if (rect != null && width > 0 && height > 0) {
            // Both axes are shifted, and the rectangle is recomputed so that the listener gets the
            // final position.
            matrix.postTranslate(shift(rect.left, rect.right, width), shift(rect.top, rect.bottom, height));
            rect = getDisplayRect();
        }
        // The matrix is set even when there is no drawable or no size yet.
        imageView.setImageMatrix(matrix);
        if (matrixListener != null && rect != null) matrixListener.onMatrixChanged(rect);
    }

    /** Offset that centres a span shorter than size, or removes any gap at its ends otherwise. */
    private static float shift(float start, float end, int size) {
        float length = end - start;
        // A short span is centred. For example, with size 1000 and a span of 200..600, the result
        // is (1000 - 400) / 2 - 200 = 100, so the span becomes 300..700.
        if (length <= size) return (size - length) / 2 - start;
        // For a longer span, a gap at the start is closed. For example, 50..1550 in 1000 gives
        // -50; a span of -100..1400 already covers the view and gives 0.
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }
}
