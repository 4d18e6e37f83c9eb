/*
 * Defines a closed set of button kinds as typed constants, each carrying an integer code. Each
 * constant registers itself in a shared list as it is built. getTypeByCode then searches that
 * list, so a code read elsewhere can be turned back into its constant. Codes with no constant
 * resolve to the everyday scene button.
 */
package com.rensara.sky.devices;

import java.util.ArrayList;
import java.util.List;

public final class Input_Button_Type {

    /**
     * This list must be declared before the constants. Static fields start in textual order, so if
     * it came later the constructor's types.add would hit a null list.
     */
    private static List<Input_Button_Type> types=new ArrayList<>();

    public static  final Input_Button_Type DEVICE_BUTTON_TYPE_SCENE = new Input_Button_Type(0);/* 按钮的”通用场景类型（日常场景）” */
    public static  final Input_Button_Type DEVICE_BUTTON_TYPE_SCENE_TWO = new Input_Button_Type(2);/* 按钮的”通用场景类型（日常场景2）” */
    public static  final Input_Button_Type DEVICE_BUTTON_TYPE_SCENE_THREE = new Input_Button_Type(3);/* 按钮的”通用场景类型（日常场景3）” */
    public static  final Input_Button_Type DEVICE_BUTTON_TYPE_SCENE_FOUR = new Input_Button_Type(4);/* 按钮的”通用场景类型（日常场景4）” */


    public static  final Input_Button_Type DEVICE_BUTTON_TYPE_OPENWINDOW = new Input_Button_Type(5);/*开窗 */
    public static  final Input_Button_Type DEVICE_BUTTON_TYPE_CLOSEWINDOW = new Input_Button_Type(6);/* 关窗*/
    public static  final Input_Button_Type DEVICE_BUTTON_TYPE_OPENSTOP = new Input_Button_Type(7);/*  开停止*/
    public static  final Input_Button_Type DEVICE_BUTTON_TYPE_CLOSESTOP = new Input_Button_Type(8);/* 关停止 */
    public static  final Input_Button_Type DEVICE_BUTTON_TYPE_ADJUSTLIGHT = new Input_Button_Type(9);/*  调光*/


    public static  final Input_Button_Type DEVICE_BUTTON_TYPE_DOOR = new Input_Button_Type(10);/*  开门*/
    public static  final Input_Button_Type DEVICE_BUTTON_TYPE_LEAVEHOME = new Input_Button_Type(11);/* 离家 */

    public  static final Input_Button_Type DEVICE_BUTTON_TYPE_PINGPONG = new Input_Button_Type(16);
    public static  final Input_Button_Type DEVICE_BUTTON_TYPE_RED = new Input_Button_Type(17);/* 红*/
    public static  final Input_Button_Type DEVICE_BUTTON_TYPE_SLEEP = new Input_Button_Type(18);/*睡 */
    public static  final Input_Button_Type DEVICE_BUTTON_TYPE_ALERT = new Input_Button_Type(19);/* 警*/
    public static  final Input_Button_Type DEVICE_BUTTON_TYPE_JINJI = new Input_Button_Type(20);/*  急*/
    public static  final Input_Button_Type DEVICE_BUTTON_TYPE_CHUANGLIAN = new Input_Button_Type(21);/*  窗帘*/





    /**
     * The constructor is private, so the list holds exactly the sixteen constants below. It stays
     * in declaration order.
     */
    private  Input_Button_Type(int code) {
        this.code = code;
        types.add(this);
    }


    public  int getCode() {
        return code;
    }

    /**
     * This is a linear scan in declaration order that returns the first match. For example, 21
     * gives DEVICE_BUTTON_TYPE_CHUANGLIAN, while 1, 12 or 99 have no constant and fall back to
     * DEVICE_BUTTON_TYPE_SCENE (code 0). Because of that fallback, a caller cannot tell an unknown
     * code from a real scene button.
     */
    public static  Input_Button_Type getTypeByCode(int code)
    {
        for (Input_Button_Type temp:types){
           if(temp.code == code )
               return temp;
        }
        return  DEVICE_BUTTON_TYPE_SCENE;
    }

    /**
     * The code is fixed at construction and only read after that. It is declared after the
     * constructor, but that does not affect when it is assigned.
     */
    private int code;

}
