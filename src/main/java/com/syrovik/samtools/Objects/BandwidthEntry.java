package com.syrovik.samtools.Objects;

/**
 * Download and upload start at 0, not null, so totals can be summed with +=.
 */
public class BandwidthEntry {
    public String mac = "";
    public Double download = 0D, upload = 0D;
}
