package com.rensara.sky.inter;

import com.rensara.sky.socket.parse.SceneItemModel;

import io.reactivex.functions.Consumer;

/**
 * Callback of list rows: an action name, its value and the row position.
 */
public interface OnActionListListener {
    void onAction(String type, Object obj, int position);

    /**
     * A scene row asks its screen to edit the item; the screen reports the new command text
     * through callBack. Screens that edit no scene items ignore it.
     */
    default void onActionList(int requestCode, Consumer<String> callBack, String current, int position,
                              SceneItemModel data) {
    }
}
