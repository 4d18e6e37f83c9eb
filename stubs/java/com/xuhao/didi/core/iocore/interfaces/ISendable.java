// Stand-in for the OkSocket library (com.xuhao.didi), written for this project.
package com.xuhao.didi.core.iocore.interfaces;

/** Something that can be written to a connection: parse() gives the bytes to send. */
public interface ISendable {
    byte[] parse();
}
