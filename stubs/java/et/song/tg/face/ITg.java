// Stand-in for the vendor IR SDK (et.song), written for this project.
package et.song.tg.face;

/** A link to an IR transmitter (USB or BLE). read/write return the byte count. */
public interface ITg {
    void open(IFinish finish) throws Exception;

    void close() throws Exception;

    int read(byte[] buffer, int length) throws Exception;

    int write(byte[] buffer, int length) throws Exception;

    void ioctl(int cmd) throws Exception;
}
