// Stand-in for the GeTui push SDK (com.igexin.sdk), written for this project.
package com.igexin.sdk.message;

/** Result of a push command. */
public class GTCmdMessage {
}
