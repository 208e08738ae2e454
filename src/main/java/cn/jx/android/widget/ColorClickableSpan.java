/*
 * A ClickableSpan whose click forwards to an optional View.OnClickListener and whose text is drawn
 * in one fixed colour.
 */
package cn.jx.android.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span in the given colour, without underline.
 */
public class ColorClickableSpan extends ClickableSpan {

    private final View.OnClickListener mListener;
    private final int mColor;

    public ColorClickableSpan(View.OnClickListener listener, int color) {
        mListener = listener;
        mColor = color;
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Overriding updateDrawState replaces the default link colour and underline; mColor is a
        // colour int, not a resource id.
        ds.setColor(mColor);
        ds.setUnderlineText(false);
    }
}
