/*
 * Describes a remote controller of type 0x11; each of its buttons names a target device address
 * and channel and has an x, y position.
 */
package com.rensara.sky.devices;

public class remoteController extends irDevice{
    private String TAG = "remoteController";
    public String btnName;
    public yaokongqibutton[] buttons;
    
    public class yaokongqibutton{
        public String name;
        public int deviceAddr;
        public int deviceChannel;
        public float x;
        public float y;
    }
    
    public remoteController(){
        type = 0x11;
        iconName = "yaokongqi";
        iconCount = 1;
    }
}
