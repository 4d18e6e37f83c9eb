/*
 * Keeps this class name usable by inheriting all behaviour from YaokongqiSettingActivity.
 */
package com.rensara.sky;

import com.rensara.sky.activity.YaokongqiSettingActivity;

@Deprecated
public class RedDeviceSettingActivity extends YaokongqiSettingActivity{}
