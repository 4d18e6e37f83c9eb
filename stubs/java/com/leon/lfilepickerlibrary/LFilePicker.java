// Stand-in for LFilePicker (com.leon.lfilepickerlibrary), written for this project.
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;

/** Builder that starts FilePickerActivity for a result. */
public class LFilePicker {
    private Activity activity;
    private boolean multi;
    private String[] filter;
    private int requestCode;

    public LFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** true: several files are checked and confirmed; false: one tap picks one file. */
    public LFilePicker withMutilyMode(boolean multi) {
        this.multi = multi;
        return this;
    }

    /** Only files whose names end with one of these suffixes are listed. */
    public LFilePicker withFileFilter(String[] filter) {
        this.filter = filter;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, FilePickerActivity.class)
                .putExtra(FilePickerActivity.EXTRA_MULTI, multi)
                .putExtra(FilePickerActivity.EXTRA_FILTER, filter);
        activity.startActivityForResult(intent, requestCode);
    }
}
