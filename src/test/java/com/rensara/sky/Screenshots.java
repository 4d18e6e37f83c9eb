/*
 * Renders an Activity's decor view into an ARGB_8888 bitmap of the view's own size and writes that
 * bitmap to a file as PNG. capture needs a window that has been laid out, since a zero width or
 * height makes createBitmap throw.
 */
package com.rensara.sky;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Draws an Activity's window into a Bitmap (needs @GraphicsMode(NATIVE)) and saves it as PNG. */
public final class Screenshots {
    private Screenshots() {}

    public static Bitmap capture(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static File save(Bitmap bitmap, File file) throws IOException {
        // getAbsoluteFile gives even a bare relative name a parent, so missing folders can be
        // created before writing.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
