/*
 * Router link state and public IP, starting as disconnected with an empty address.
 */
package com.syrovik.samtools.Objects;

public class Router {
    public boolean isConnected = false;
    public String publicIP = "";
}
