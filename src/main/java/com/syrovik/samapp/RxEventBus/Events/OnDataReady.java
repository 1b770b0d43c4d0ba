/*
 * Payload-free event; its type alone is the signal to subscribers.
 */
package com.syrovik.samapp.RxEventBus.Events;

public class OnDataReady
{
}
