/*
 * Callbacks that DinuanLayout fires for its toggle, its OK press and a chosen temperature.
 */
package com.rensara.sky.ui;

public interface DinuanActionListener {
    // 电暖是否打开
    public void Dinuan_SetOnOff(int onOff);
    // 点击确定按钮
    public void Dinuan_SetOk();
    // 温度改变
    public void Dinuan_SetTemp(int temp);
}
