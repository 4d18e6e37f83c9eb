package com.rensara.sky.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.rensara.sky.application.MingouApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Messages, gzip text and small file helpers of the old screens.
 */
public class SBUtil {

    /**
     * Shows msg briefly over the screen that holds anchor; callers without a view pass null.
     */
    public static void showToast(View anchor, String msg) {
        Toast.makeText(anchor == null ? MingouApplication.getInstance() : anchor.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, View anchor, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Gzips the UTF-8 text and returns it as Base64, so every char is ASCII: the backup is sent
     * char by char as bytes and read back through new String(bytes).
     */
    public static String gzipString(String str) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(str.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.encode(out.toByteArray());
    }

    /**
     * Reverses gzipString. Chars outside the Base64 alphabet (such as the 0xFF padding of the
     * last block) are skipped. Returns null when the text is not a gzip backup.
     */
    public static String ungzipString(String str) {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(str)))) {
            return readText(in);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readFileFromAssets(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            return readText(in);
        }
    }

    /**
     * Like readFileFromAssets, but returns null when the asset can't be read.
     */
    public static String readFileFromAssets2(Context context, String name) {
        try {
            return readFileFromAssets(context, name);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the file's UTF-8 text, or null when it can't be read.
     */
    public static String ReadFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readText(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void writeFile(String path, String content) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
