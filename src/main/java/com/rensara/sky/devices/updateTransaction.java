/*
 * Counters for one round of status updates (total, done, queries and a room index), all starting
 * at 0.
 */
package com.rensara.sky.devices;

public class updateTransaction {
    public int total;
    public int done;
    public int queryCount;
    public int roomIndex;
    
    public updateTransaction(){
        total = 0;
        done = 0;
        queryCount = 0;
        roomIndex = 0;
    }
}
