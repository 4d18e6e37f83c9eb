// Stand-in for the Meizu push channel receiver (org.android.agoo.mezu), written for this project.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Meizu push broadcasts; without the Meizu push service nothing arrives, and what does is ignored. */
public class MeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
