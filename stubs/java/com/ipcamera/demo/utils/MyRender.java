// Stand-in for the IP camera demo's video renderer (com.ipcamera.demo.utils), written for this project.
package com.ipcamera.demo.utils;

/** Video output of the camera screen. This build has no camera and no video output: frames are dropped. */
public class MyRender {
    public void writeSample(byte[] data, int width, int height) {
    }
}
