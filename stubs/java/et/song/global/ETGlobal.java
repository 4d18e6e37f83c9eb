// Stand-in for the vendor IR SDK (et.song), written for this project.
package et.song.global;

/** Screen size shared by the remote-control panels, in pixels. */
public final class ETGlobal {
    public static int W;
    public static int H;

    private ETGlobal() {
    }
}
