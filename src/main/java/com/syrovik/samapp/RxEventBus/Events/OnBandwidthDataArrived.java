/*
 * Event carrying a list of bandwidth entries, null until a sender assigns it.
 */
package com.syrovik.samapp.RxEventBus.Events;

import com.syrovik.samtools.Objects.BandwidthEntry;

import java.util.ArrayList;

public class OnBandwidthDataArrived {
    public ArrayList<BandwidthEntry> data = null;
}
