/*
 * Payload-free event; receiving an instance of this type is the whole signal.
 */
package com.syrovik.samapp.RxEventBus.Events;

public class OnWrongCert
{
}
