// Stand-in for the vendor IR SDK (et.song), written for this project.
package et.song.tool;

import android.content.Context;

/** Display size in pixels. */
public final class ETWindow {
    private ETWindow() {
    }

    public static int GetWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int GetWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
