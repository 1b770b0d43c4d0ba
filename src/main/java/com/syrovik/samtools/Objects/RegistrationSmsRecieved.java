/*
 * Holds the URL and phone suffix taken from a registration SMS.
 */
package com.syrovik.samtools.Objects;

public class RegistrationSmsRecieved {
	public String url;
	public String phonePostFix;
}
