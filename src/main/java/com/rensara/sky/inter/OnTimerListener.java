package com.rensara.sky.inter;

/**
 * Stages of a CountDownTimerUtils countdown, each with the countdown's action name.
 */
public interface OnTimerListener {
    void doOnSubscribe(String action);

    void doOnNext(String action);

    void doOnTerminate(String action);

    void doSuccess(String action);

    void doError(String action);
}
