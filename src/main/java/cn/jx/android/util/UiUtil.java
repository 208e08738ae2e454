/*
 * Static UI helpers for centered toasts, locking an EditText, drawing attention to a field,
 * reading the status-bar height, filtering input characters, rendering HTML and capturing a view
 * as a bitmap. The methods are independent; showToast uses the application instance, so it needs
 * no Activity.
 */
package cn.jx.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.jx.android.base.BaseApplication;
import cn.jx.android.lib.base.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UiUtil {
    public static void showToast(Object msg) {
        // Shown for LENGTH_LONG and moved to the screen center before showing.
        Toast msgToast = Toast.makeText(BaseApplication.getInstance(), String.valueOf(msg), Toast.LENGTH_LONG);
        msgToast.setGravity(Gravity.CENTER, 0, 0);
        msgToast.show();
    }

    /**
     * 设置不可编辑
     *
     * @param edt
     * @param canEdit
     */
    public static void notEdit(EditText edt, boolean canEdit) {
        // false makes the field unfocusable and unclickable; true restores all three flags.
        edt.setFocusable(canEdit);
        edt.setFocusableInTouchMode(canEdit);
        edt.setClickable(canEdit);
    }

    public static void shakeViewAnim(ScrollView scrollView, View view) {
        if (scrollView != null)
            scrollView.smoothScrollTo(0, (int) view.getY());
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.base_remind_shake));
        // The view is made focusable first because requestFocus has no effect on a view that
        // cannot take focus.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /**
     * 获取状态栏高度
     *
     * @param activity
     * @return
     */
    public static int getStatusBarHeight(Context activity) {
        int result = 0;
        // The platform dimension is looked up by name; if it is not found the id is 0 and the
        // method returns 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void edtNoEmoji(EditText edt, int maxLen) {
        InputFilter EMOJI_FILTER = new InputFilter() {
            // Matches any single character outside the listed allowed set.
            final Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_,.?!:;\u2026~_\\-\"\"/@*+'()<>{}/[/]()<>{}\\[\\]=%&$|\\/\u2640\u2642#\u00a5\u00a3\u00a2\u20ac\"^` \uff0c\u3002\uff1f\uff01\uff1a\uff1b\u2026\u2026\uff5e\u201c\u201d\u3001\u201c\uff08\uff09\u201d\u3001\uff08\u2014\u2014\uff09\u2018\u2019\uff20\u2018\u00b7\u2019\uff06\uff0a\uff03\u300a\u300b\uffe5\u300a\u3008\u3009\u300b\u3008\uff04\u3009\uff3b\uff3d\uffe1\uff3b\uff3d\uff5b\uff5d\uff5b\uff5d\uffe0\u3010\u3011\u3010\u3011\uff05\u3016\u3017\u3016\u3017\uff0f\u3014\u3015\u3014\u3015\uff3c\u300e\u300f\u300e\u300f\uff3e\u300c\u300d\u300c\u300d\uff5c\ufe41\ufe42\uff40\uff0e]");

            @Override
            public CharSequence filter(CharSequence charSequence,
                                       int start, int end, Spanned spanned,
                                       int dstart, int dend) {
                Matcher matcher = pattern.matcher(charSequence);
                // One disallowed character rejects the whole inserted chunk: pasting two letters
                // plus one such character inserts nothing. Returning null keeps the input
                // unchanged.
                if (matcher.find()) {
                    return "";
                } else {
                    return null;
                }
            }
        };
        // Replaces any filters already set on the field, including a length limit from layout XML,
        // and applies maxLen after the character check.
        edt.setFilters(new InputFilter[]{EMOJI_FILTER, new InputFilter.LengthFilter(maxLen)});
    }

    /**
     * 加载富文本
     *
     * @param html
     * @return
     */
    public static CharSequence loadHtmlL(String html) {
        CharSequence charSequence;
        // API 24 and later take a mode flag; older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            charSequence = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            charSequence = Html.fromHtml(html);
        }
        return charSequence;
    }

    public static Bitmap getViewBitmap(View view) {
        if (view == null)
            return null;
        // RGB_565 has no alpha channel. A view with zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        // Shifting by the negative scroll offset draws the currently visible scrolled region at
        // the bitmap's origin.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }
}
