package com.rensara.sky.devices;

/**
 * Holds a single byte array in a public field.
 */
public class instructionobject {
    public byte[] bytes;
}
