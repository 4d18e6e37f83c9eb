// Stand-in for the RedDotFace demo helpers (com.bluemor.reddotface), written for this project.
package com.bluemor.reddotface.util;

import android.content.Context;

public final class Util {
    private Util() {
    }

    /** Image loader set-up. This build loads every image with Glide (GlideApp), so there is none to do. */
    public static void initImageLoader(Context context) {
    }
}
