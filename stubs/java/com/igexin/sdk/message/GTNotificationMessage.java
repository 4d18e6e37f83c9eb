// Stand-in for the GeTui push SDK (com.igexin.sdk), written for this project.
package com.igexin.sdk.message;

/** A notification shown or clicked. */
public class GTNotificationMessage {
}
