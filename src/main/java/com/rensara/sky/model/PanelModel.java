package com.rensara.sky.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A wall key panel of a room (RoomBean.panelBoards), saved with the room (@Expose, like DataBean).
 */
public class PanelModel {

    @Expose
    public String uuid;
    @Expose
    public String name;
    @Expose
    public int keyCount;
    @Expose
    public int sort;
    @Expose
    public int address;
    @Expose
    public List<InputModel> inputs = new ArrayList<>();
}
