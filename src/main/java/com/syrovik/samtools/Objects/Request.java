/*
 * Pairs a Device with an integer request type code.
 */
package com.syrovik.samtools.Objects;

public class Request {
    public Device device;
    public int type;
}
