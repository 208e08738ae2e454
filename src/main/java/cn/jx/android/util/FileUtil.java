package cn.jx.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * A copy, in the cache folder, of the media a picked Uri (content:// or file://) points to, so
     * that callers may delete it when done. Returns null when nothing can be read.
     */
    public static File getFileFromMediaUri(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        // The name carries the current milliseconds, so copies made at different times don't
        // overwrite each other. The .jpg suffix is used whatever the media type is.
        File file = new File(context.getCacheDir(), "media_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            // openInputStream may return null. The output file has already been created by this
            // point.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
