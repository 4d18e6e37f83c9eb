package com.rensara.sky.model;

/**
 * An item of the device notification list; no field of it is read in the app.
 */
public class MessageModel {
}
