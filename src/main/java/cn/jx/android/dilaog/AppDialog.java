/*
 * Builds an AlertDialog subclass from values collected in a Builder. The setters only store fields
 * and return the builder for chaining, and create copies each set value onto a new dialog. Nothing
 * is shown here; the caller calls show() on the result. A button is added only when its text was
 * set, so a listener given with null text has no effect.
 */
package cn.jx.android.dilaog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * An AlertDialog built by its Builder. Buttons are AlertDialog's own (BUTTON_POSITIVE /
 * BUTTON_NEGATIVE): a tap calls the given listener with this dialog, then AlertDialog dismisses it.
 */
public class AppDialog extends AlertDialog {

    protected AppDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        /**
         * Defaults to true, so a tap outside cancels the dialog unless set to false.
         */
        private boolean mCanceledOnTouchOutside = true;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;
        private View mContentView;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        /**
         * A custom content view; after show() its views are found with the dialog's findViewById.
         */
        public Builder setContentView(View view) {
            mContentView = view;
            return this;
        }

        public AppDialog create() {
            // Theme 0 is passed on to AlertDialog, which then takes the theme from the context.
            return create(0);
        }

        /**
         * styleRes 0 uses the context's default alert dialog theme.
         */
        public AppDialog create(int styleRes) {
            AppDialog dialog = new AppDialog(mContext, styleRes);
            // Null fields are skipped, leaving AlertDialog without a title or message.
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mContentView != null) {
                dialog.setView(mContentView);
            }
            // The listener may be null; the button then only dismisses the dialog.
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            // Always applied, since the field has a default.
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            return dialog;
        }
    }
}
