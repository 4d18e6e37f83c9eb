// Stand-in for the vendor IR SDK (et.song), written for this project.
package et.song.tool;

public final class ETTool {
    private ETTool() {
    }

    /** Current time in milliseconds. */
    public static long T() {
        return System.currentTimeMillis();
    }

    /** Upper-case hex, two digits per byte, space-separated. */
    public static String BytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
