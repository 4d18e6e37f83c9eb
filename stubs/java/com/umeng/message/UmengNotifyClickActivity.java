// Stand-in for Umeng push's notification-click activity (com.umeng.message), written for this project:
// the served com.umeng.umsdk:push 6.0.1 classes are Java 7 class files without stack map frames, which
// the JVM under Robolectric refuses to load (VerifyError).
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The screen a push channel opens when its notification is tapped. The click intent carries the Umeng
 * message, a JSON string, in the "body" extra; it reaches onMessage once the screen has been created.
 */
public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent.hasExtra("body")) {
            new Handler(Looper.getMainLooper()).post(() -> onMessage(intent));
        }
    }

    /** A tapped message; subclasses handle it. */
    public void onMessage(Intent intent) {
    }
}
