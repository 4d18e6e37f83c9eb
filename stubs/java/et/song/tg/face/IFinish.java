// Stand-in for the vendor IR SDK (et.song), written for this project.
package et.song.tg.face;

/** Result of ITg.open: 0 when the link is open, negative on failure. */
public interface IFinish {
    void OpenCallbk(int result);
}
