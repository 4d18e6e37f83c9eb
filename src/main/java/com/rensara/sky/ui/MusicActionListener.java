/*
 * Callbacks for a music panel: power, source selection, track skipping, play and pause, volume
 * steps, an integer setting and OK.
 */
package com.rensara.sky.ui;

public interface MusicActionListener {
    public void Music_SetOnOff(int onOff);
    public void Music_SetSource(int source);
    public void Music_Next_Song();
    public void Music_Prev_Song();
    public void Music_Play();
    public void Music_Pause();
    public void Music_VolumePlus();
    public void Music_VolumeMinus();
    public void Music_SetTemp(int temp);
    public void Music_SetOk();
}
