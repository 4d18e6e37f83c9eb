// Stand-in for the OkSocket library (com.xuhao.didi), written for this project.
package com.xuhao.didi.core.iocore.interfaces;

/** A heartbeat frame; once written it is reported through onPulseSend instead of onSocketWriteResponse. */
public interface IPulseSendable extends ISendable {
}
