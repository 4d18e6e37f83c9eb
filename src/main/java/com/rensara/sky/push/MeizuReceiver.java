/*
 * MeizuPushReceiver subclass that adds nothing and behaves like its parent.
 */
package com.rensara.sky.push;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeizuReceiver extends MeizuPushReceiver {
}
