/*
 * A service whose only code is an onBind that returns null, plus four nested callback interfaces
 * that camera screens implement. The interfaces cover per-device messages, snapshots, user
 * credentials and status; LAN search results; playback parameters with video, audio and H.264
 * frames; and the results of status queries.
 */
package com.rensara.sky;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bridges the IP-camera SDK ({@code vstc2.nativecaller.NativeCaller}) to the screens that show the
 * camera: they implement these callbacks. Nothing binds to it.
 */
public class BridgeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // With null, no client gets an IBinder from this service.
        return null;
    }

    /**
     * Every callback here takes the camera's did first, so one implementer can tell several
     * cameras apart.
     */
    public interface IpcamClientInterface {
        void BSMsgNotifyData(String did, int type, int param);

        void BSSnapshotNotify(String did, byte[] imgData, int len);

        void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2,
                                String user3, String pwd3);

        void CameraStatus(String did, int status);
    }

    public interface AddCameraInterface {
        void callBackSearchResultData(int cameraType, String strMac, String strName,
                                      String strDeviceID, String strIpAddr, int port);
    }

    public interface PlayInterface {
        void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast,
                                       int mode, int flip, int skinMode, int onOffFlicker);

        void callBaceVideoData(byte[] videobuf, int h264Data, int videoDataLen, int width, int height);

        void callBackMessageNotify(String did, int msgType, int param);

        void callBackAudioData(byte[] pcm, int size);

        void callBackH264Data(byte[] h264Frame, int type, int size);
    }

    public interface CallBackMessageInterface {
        void CallBackGetStatus(String did, String strResult, int type);
    }
}
