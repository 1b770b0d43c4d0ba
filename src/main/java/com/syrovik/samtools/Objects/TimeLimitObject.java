/*
 * Holds an off-time window as two "HH:MM" strings plus an id, read from the JSON keys start_time
 * and end_time by Gson. The hour and minute getters split those strings on each call. The static
 * helpers convert between "HH:MM" text and a half-hour slot number.
 */
package com.syrovik.samtools.Objects;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class TimeLimitObject {

	@SerializedName("start_time")
	public String startOffTime;

	@SerializedName("end_time")
	public String endOffTime;
	public int id;

	/**
	 * The default window runs from midnight to half past midnight and leaves id at 0.
	 */
	static public TimeLimitObject getDefaultTimeLimitObject(){

		TimeLimitObject defaultOff = new TimeLimitObject();

		defaultOff.startOffTime = "00:00";
		defaultOff.endOffTime = "00:30";

		return defaultOff;
	}

	TimeLimitObject() {}
	public TimeLimitObject(String start, String end){
		startOffTime = start;
		endOffTime = end;
	}
	public int getStartHour() {
		return this.getIntFromString(startOffTime, 0);
	}

	public int getStartMinute() {
		return this.getIntFromString(startOffTime, 1);
	}

	public int getEndHour() {
		return this.getIntFromString(endOffTime, 0);
	}

	public int getEndMinute() {
		return this.getIntFromString(endOffTime, 1);
	}

	/**
	 * Only the hours are checked, so a string with a bad minute part still counts as valid.
	 */
	public boolean isOffTimeValid() {
		return (this.getStartHour() > -1 && this.getEndHour() > -1);
	}

	/**
	 * Returns -1 when the string is null, lacks the requested part or that part is not a number,
	 * e.g. "7" with index 1.
	 */
	int getIntFromString(String s, int index) {
		int result = -1;
		try {
			String[] splited = s.split(":");
			return Integer.parseInt(splited[index]);
		} catch (Exception e) {
			return result;
		}
	}

	/**
	 * Converts a slot number to text: 3 gives hour 1 and 30 minutes, so "01:30".
	 */
	static public String getStringTimeFromInt(int index) {
		String strResult = "";
		int hour = index / 2;
		strResult = String.format("%02d",hour);
		String minutes = String.format("%02d",index % 2 * 30);
		strResult = strResult + ":" + minutes;
		return strResult;
	}

	/**
	 * Reverses the slot mapping, so "01:30" gives 3. Minutes other than 30 are dropped, and bad
	 * input throws instead of returning -1.
	 */
	public static int getIntFromString(String str) {
		int result = 0;

		String[] strArray = str.split(":");

		int hour = Integer.parseInt(strArray[0]);
		int minutes = Integer.parseInt(strArray[1]);

		result = hour * 2;
		if (minutes == 30) {
			result = result + 1;
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		TimeLimitObject another = ((TimeLimitObject) o);
		if (another == null)
			return false;
		if (this.id != another.id)
			return false;
		if (!TextUtils.equals(this.startOffTime, another.startOffTime)) {
			return false;
		}
		if (!TextUtils.equals(this.endOffTime, another.endOffTime)) {
			return false;
		}

		return true;
	}
}
