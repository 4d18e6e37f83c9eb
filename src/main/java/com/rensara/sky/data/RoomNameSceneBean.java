/*
 * Pairs a room with a scene; the getters join roomName and scenebean.name, either inline or on two
 * lines.
 */
package com.rensara.sky.data;

public class RoomNameSceneBean {
    public int room_index;
    public String roomName;

    public int dianqi_index;

    public SceneBean scenebean;

    public String getName() {
        return roomName + scenebean.name;
    }

    public String getName2() {
        return roomName + "\n" + scenebean.name;
    }
}
