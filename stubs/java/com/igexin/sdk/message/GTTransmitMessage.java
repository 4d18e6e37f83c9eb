// Stand-in for the GeTui push SDK (com.igexin.sdk), written for this project.
package com.igexin.sdk.message;

/** A pass-through message: its task id and payload. */
public class GTTransmitMessage {
    private final String taskId;
    private final byte[] payload;

    public GTTransmitMessage(String taskId, byte[] payload) {
        this.taskId = taskId;
        this.payload = payload;
    }

    public String getTaskId() {
        return taskId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
