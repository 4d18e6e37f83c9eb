package com.rensara.sky.inter;

/**
 * Generic callback of popups, providers and fragments: an action name and its value.
 */
public interface OnActionListener {
    void onAction(String action, Object obj);
}
