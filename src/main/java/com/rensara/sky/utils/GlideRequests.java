/*
 * Wraps a RequestManager and turns each load call into a GlideRequest that decodes to a Drawable,
 * so callers can chain the app's extra options. clear hands the view to the manager to drop what
 * it loads there.
 */
package com.rensara.sky.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.RequestManager;

/**
 * Starts GlideRequests for an image path/URL or a drawable resource.
 */
public class GlideRequests {

    private final RequestManager mRequestManager;

    GlideRequests(RequestManager requestManager) {
        mRequestManager = requestManager;
    }

    public GlideRequest<Drawable> load(String string) {
        return new GlideRequest<>(Drawable.class, mRequestManager.load(string));
    }

    public GlideRequest<Drawable> load(Integer resourceId) {
        return new GlideRequest<>(Drawable.class, mRequestManager.load(resourceId));
    }

    public void clear(View view) {
        mRequestManager.clear(view);
    }
}
