package com.rensara.sky.utils;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;

/**
 * Entry point for image loading with the request options the app uses (centerCrop, placeholder).
 * Written by hand in place of Glide's generated API: the Kotlin sources are compiled before any
 * annotation processor could run.
 */
public final class GlideApp {

    private GlideApp() {
    }

    /**
     * Requests follow the lifecycle of the view's screen.
     */
    public static GlideRequests with(View view) {
        return new GlideRequests(Glide.with(view));
    }

    public static GlideRequests with(FragmentActivity activity) {
        return new GlideRequests(Glide.with(activity));
    }
}
