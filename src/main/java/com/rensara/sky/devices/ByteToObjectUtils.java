/*
 * Wraps a raw byte array in an instructionobject and unwraps it again. Neither direction copies
 * the array, so the wrapper and the caller share the same bytes.
 */
package com.rensara.sky.devices;

import java.io.Serializable;

public class ByteToObjectUtils implements Serializable {

    /**
     * 将基本变量对象转换为字节
     * @return 转换后的字节
     */
    public static   byte[] ObjectToByte(Object obj)
    {
        // A null argument gives null back instead of a wrapped value.
        if(obj==null)
            return null;
        // Any non-null argument must be an instructionobject, or the cast throws
        // ClassCastException.
        instructionobject bean = (instructionobject)obj;
        return bean.bytes;
    }

    /**
     * 将字节变量转换为基本变量对象
     * @return 基本变量对象
     */
    public static Object  ByteToObject(byte bytes[])
    {
        instructionobject obj = new instructionobject();
        obj.bytes = bytes;
        return obj;
    }


}
