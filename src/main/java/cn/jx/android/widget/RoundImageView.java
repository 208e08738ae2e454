/*
 * An ImageView that clips its drawing to a rounded rectangle, rebuilt on each draw from the view's
 * current size and corner radius. The default radius is 5dp converted to pixels at construction;
 * setCornerRadius takes pixels and triggers a redraw.
 */
package cn.jx.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners (5dp unless setCornerRadius is called).
 */
public class RoundImageView extends ImageView {

    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private int mCornerRadius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The cast truncates: on a screen with density 2.75, 5 × 2.75 = 13.75 becomes 13 px.
        mCornerRadius = (int) (5 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Corner radius in pixels.
     */
    public void setCornerRadius(int radius) {
        mCornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        // save and restoreToCount keep the clip limited to this view's own drawing, so later draws
        // on the same canvas are not clipped.
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
