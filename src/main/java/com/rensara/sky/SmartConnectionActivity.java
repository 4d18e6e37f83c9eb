package com.rensara.sky;

import android.app.Activity;

public class SmartConnectionActivity extends Activity {
}
