// Stand-in for the IP camera SDK's native bridge (vstc2.nativecaller), written for this project.
package vstc2.nativecaller;

/**
 * The camera SDK's calls. This build has no camera library and no camera, so every call fails:
 * each returns -1.
 */
public final class NativeCaller {
    private static final int FAILED = -1;

    private NativeCaller() {
    }

    public static int PPPPInitialOther(String server) {
        return FAILED;
    }

    public static int TransferMessage(String did, String cgi, int user) {
        return FAILED;
    }

    public static int PPPPGetSystemParams(String did, int paramType) {
        return FAILED;
    }

    public static int StopPPPP(String did) {
        return FAILED;
    }

    public static int PPPPPTZControl(String did, int command) {
        return FAILED;
    }

    public static int PPPPCameraControl(String did, int param, int value) {
        return FAILED;
    }
}
