// Stand-in for LFilePicker (com.leon.lfilepickerlibrary), written for this project.
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.leon.lfilepickerlibrary.utils.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists one folder, starting at external storage: ".." and sub-folders open, matching files are
 * picked. The chosen paths go back under Constant.RESULT_INFO with RESULT_OK.
 */
public class FilePickerActivity extends Activity {
    static final String EXTRA_MULTI = "multi";
    static final String EXTRA_FILTER = "filter";
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView list;
    private boolean multi;
    private String[] filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        multi = getIntent().getBooleanExtra(EXTRA_MULTI, false);
        filter = getIntent().getStringArrayExtra(EXTRA_FILTER);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        adapter = new ArrayAdapter<>(this, multi ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File file = entries.get(position);
            if (file.isDirectory()) {
                show(file);
            } else if (!multi) {
                finishWith(new ArrayList<>(Arrays.asList(file.getPath())));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        if (multi) {
            Button ok = new Button(this);
            ok.setText(android.R.string.ok);
            ok.setOnClickListener(v -> {
                ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < entries.size(); i++) {
                    if (list.isItemChecked(i) && entries.get(i).isFile()) {
                        paths.add(entries.get(i).getPath());
                    }
                }
                finishWith(paths);
            });
            root.addView(ok);
        }
        setContentView(root);
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File dir) {
        entries.clear();
        adapter.clear();
        list.clearChoices();
        if (dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            adapter.add("..");
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isDirectory() || accepted(f.getName())) {
                    entries.add(f);
                    adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
                }
            }
        }
        setTitle(dir.getPath());
    }

    private boolean accepted(String name) {
        if (filter == null || filter.length == 0) {
            return true;
        }
        for (String suffix : filter) {
            if (name.toLowerCase().endsWith(suffix.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private void finishWith(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(Constant.RESULT_INFO, paths));
        finish();
    }
}
