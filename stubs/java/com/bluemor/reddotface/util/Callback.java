// Stand-in for the RedDotFace demo helpers (com.bluemor.reddotface), written for this project.
package com.bluemor.reddotface.util;

/** Steps of an Invoker task. */
public interface Callback {
    /** On the caller's thread, before the work. */
    void onBefore();

    /** On a background thread; its result goes to onAfter. */
    boolean onRun();

    /** On the main thread, after onRun. */
    void onAfter(boolean result);
}
