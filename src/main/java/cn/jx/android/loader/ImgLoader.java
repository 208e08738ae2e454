package cn.jx.android.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.util.Locale;

/**
 * Image loading on Glide.
 */
public class ImgLoader {

    /**
     * Loads url into the view. placeholderRes (0 = none) shows while loading, on failure, and when
     * url is null or empty.
     */
    public static void loadImg(ImageView imageView, String url, int placeholderRes) {
        if (url == null || url.length() == 0) {
            // Cleared first, so a pending request for this view cannot replace the placeholder
            // later.
            Glide.with(imageView).clear(imageView);
            if (placeholderRes != 0) {
                imageView.setImageResource(placeholderRes);
            } else {
                imageView.setImageDrawable(null);
            }
            return;
        }
        RequestBuilder<Drawable> builder = Glide.with(imageView).load(url);
        if (placeholderRes != 0) {
            // Given as a Drawable: Glide's own resource-id loading goes through appcompat, which
            // this app does not have.
            Drawable placeholder = imageView.getContext().getDrawable(placeholderRes);
            // The same drawable is used while loading and on failure.
            builder = builder.placeholder(placeholder).error(placeholder);
        }
        builder.into(imageView);
    }

    /**
     * Size of Glide's disk cache folder, e.g. "0.00MB" or "1.25MB".
     */
    public static String getCacheSize(Context context) {
        File dir = Glide.getPhotoCacheDir(context);
        // A missing cache folder counts as 0 bytes.
        long size = dir == null ? 0 : folderSize(dir);
        // Bytes to MB with two decimals, for example 1310720 bytes gives "1.25MB"; Locale.US keeps
        // the dot.
        return String.format(Locale.US, "%.2fMB", size / 1024f / 1024f);
    }

    /**
     * Clears Glide's disk cache on a background thread, then runs callback on the main thread.
     */
    public static void clearDiskCache(final Context context, final Runnable callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Glide's clearDiskCache must not run on the main thread, hence the thread.
                Glide.get(context).clearDiskCache();
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(callback);
                }
            }
        }).start();
    }

    /**
     * Sum of file lengths, walking folders recursively.
     */
    private static long folderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for an unreadable folder, which then counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }
}
