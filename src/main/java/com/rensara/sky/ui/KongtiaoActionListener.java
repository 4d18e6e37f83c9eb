/*
 * Callbacks that KongtiaoLayout fires for power, mode index, temperature, wind value and the OK
 * button.
 */
package com.rensara.sky.ui;

public interface KongtiaoActionListener {
    // 空调是否打开
    public void Kongtiao_SetOnOff(int onOff);
    // 当前模式
    public void Kongtiao_SetMode(int curmode);
    // 当前温度
    public void Kongtiao_SetTemp(int curtemp);
    // 风速
    public void Kongtiao_SetWind(int curwind);
    // 确定
    public void Kongtiao_SetOk();
    
}
