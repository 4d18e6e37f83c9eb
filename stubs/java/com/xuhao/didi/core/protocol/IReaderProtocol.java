// Stand-in for the OkSocket library (com.xuhao.didi), written for this project.
package com.xuhao.didi.core.protocol;

import java.nio.ByteOrder;

/** Frame layout for reading: a header of fixed length, then a body whose length the header gives. */
public interface IReaderProtocol {
    int getHeaderLength();

    int getBodyLength(byte[] header, ByteOrder byteOrder);
}
