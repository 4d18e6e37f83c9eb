// Stand-in for PictureSelector (com.luck.picture.lib), written for this project.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the pictures (jpg, jpeg, png, webp) found on external storage; a tap picks one and returns
 * it as an ArrayList of LocalMedia with RESULT_OK.
 */
public class PicturePickerActivity extends Activity {
    static final String EXTRA_COMPRESS = "compress";
    static final String EXTRA_RESULT = "selected";
    private static final int MAX_DEPTH = 4;

    private final List<File> pictures = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike PictureSelector, which loads pictures through the MediaStore, this stub walks
        // external storage itself. It skips dot-named entries and goes at most four folders deep.
        collect(Environment.getExternalStorageDirectory(), 0);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (File f : pictures) {
            adapter.add(f.getPath());
        }
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> pick(pictures.get(position)));
        setContentView(list);
    }

    private void collect(File dir, int depth) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (name.startsWith(".")) {
                continue;
            }
            if (f.isDirectory() && depth < MAX_DEPTH) {
                collect(f, depth + 1);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".webp")) {
                pictures.add(f);
            }
        }
    }

    private void pick(File picture) {
        String compressPath = null;
        if (getIntent().getBooleanExtra(EXTRA_COMPRESS, false)) {
            File out = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
            Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
            try (OutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                compressPath = out.getPath();
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }
        ArrayList<LocalMedia> result = new ArrayList<>();
        // PictureSelector's LocalMedia also carries the picture's own path. Here the result holds
        // only the compressed copy's path, which is null when compress was not asked.
        result.add(new LocalMedia(compressPath));
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result));
        finish();
    }
}
