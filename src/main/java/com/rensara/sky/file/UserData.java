package com.rensara.sky.file;

import com.rensara.sky.data.AlertBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-install user settings, saved by SystemSettings as JSON in files/userdata.txt.
 */
public class UserData {

    public String ServerAddr;
    public String ServerPort;
    public String RemotePwd;
    public List<AlertBean> alerts;

    /**
     * Values for a first start, when no file has been saved yet.
     */
    public void loadDefault() {
        ServerAddr = "127.0.0.1";
        ServerPort = "8082";
        RemotePwd = "";
        alerts = new ArrayList<>();
    }

    public void addAlert(AlertBean alert) {
        if (alerts == null) {
            alerts = new ArrayList<>();
        }
        alerts.add(alert);
    }

    public void removeAllAlerts() {
        if (alerts != null) {
            alerts.clear();
        }
    }
}
