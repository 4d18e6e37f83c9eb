/*
 * Five public int fields, all zero until parsing assigns them.
 */
package com.rensara.sky.response;

/**
 * 元数据
 */

public class Mate {

    public int current;
    public int next;
    public int total;
    public int rootTotal;
    public int size;

}
