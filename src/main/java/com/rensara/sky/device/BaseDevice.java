/*
 * Empty public class with no fields or methods, adding no behaviour.
 */
package com.rensara.sky.device;

public class BaseDevice {
}
