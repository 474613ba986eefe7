/*
 * Stores a time of day to the minute in a short, with minutes in bits 0 to 5 and the 24-hour hour
 * in bits 6 to 10, and supports packing, unpacking, formatting, shifting and duration arithmetic
 * on that form. adjustTime sends minute and hour changes through two private helpers, one for each
 * direction, and both wrap around midnight. Packed values carry no date and no seconds.
 */
package com.belsavik.packeddatetime;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtils {
	
	protected final static int HOUR_OF_DAY_SHIFT = 6;
	protected final static int HOUR_OF_DAY_MASK = 31;// 0x001F;
	
	protected final static int MINUTE_SHIFT = 0;
	protected final static int MINUTE_MASK = 63;// 0x003F;
	
	protected final static int TIME_MASK = 63;// 0x003F;
	
	public static final short INVALID_TIME = -1;
	
	private static final boolean TRACE_TIME = true;
	
	/**
	 * Minutes are applied before hours, each through the helper that matches its sign, so mixed
	 * signs work: 10:30 with +2 hours and -45 minutes becomes 9:45 and then 11:45.
	 */
	public static final short adjustTime(short timeStamp,
			int hoursForward,
			int minutesForward) {
		short currTime;
		if (minutesForward < 0) {
			currTime = TimeUtils.adjustTimeBackwards(timeStamp, 0,
					minutesForward);
		} else {
			currTime = TimeUtils.adjustTimeForwards(timeStamp, 0, minutesForward);
		}
		if (hoursForward < 0) {
			currTime = TimeUtils.adjustTimeBackwards(currTime, hoursForward, 0);
		} else {
			currTime = TimeUtils.adjustTimeForwards(currTime, hoursForward, 0);
		}
		return currTime;
	}

	private static final short adjustTimeBackwards(short time,
			int hoursBackwards,
			int minutesBackwards) {
		// Expects zero or negative amounts, which are added. Each 60 minutes borrowed lowers the
		// hour, and hours wrap by adding 24, so 00:10 minus 20 minutes gives 23:50.
		int newMinutes = TimeUtils.getMinutesFromTime(time) + minutesBackwards;
		int newHours = TimeUtils.getHourOfDayFromTime(time) + hoursBackwards;
		while (newMinutes < 0) {
			newMinutes += 60;
			newHours--;
		}
		while (newHours < 0) {
			newHours += 24;
		}
		return TimeUtils.packTime(newHours, newMinutes);
	}

	private static final short adjustTimeForwards(short time,
			int hoursForward,
			int minutesForward) {
		int newMinutes = TimeUtils.getMinutesFromTime(time) + minutesForward;
		// Whole hours inside the minute total are carried before both fields wrap: 23:50 plus 20
		// minutes gives 70 minutes, the hour becomes 24 and wraps to 0, and the result is 00:10.
		int newHours = TimeUtils.getHourOfDayFromTime(time) + hoursForward
				+ (newMinutes / 60);
		newHours %= 24;
		newMinutes %= 60;
		return TimeUtils.packTime(newHours, newMinutes);
	}

	public static final short calculatePackedDurationBetweenTimes(short time1,
			short time2) {
		int diff = TimeUtils.calculateDurationBetweenTimes(time1, time2);
		// The duration in minutes is split into hours and minutes, so 165 packs as 2:45; durations
		// stay under 24 hours.
		return TimeUtils.packTime(diff / 60, diff % 60);
	}

	public static final short getTimeNow() {
		return TimeUtils.packTime(Calendar.getInstance(TimeZone.getDefault()));
	}

	public static short packTime(Calendar cal) {
		if (TRACE_TIME && cal == null) {
			System.err.println("TimeUtils.packTime() - null Calendar!");
		}
		// Uses the 24-hour field, and seconds are dropped.
		return TimeUtils.packTime(cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE));
	}

	public static final String timeToString(short timeValue) {
		StringBuffer workBuffer = new StringBuffer();
		TimeUtils.timeToString(timeValue, workBuffer, ':');
		String retString = workBuffer.toString();
		return retString;
	}

	public static final void unpackTime(short packedTime,
			java.util.Calendar outTime) {
		outTime.set(java.util.Calendar.HOUR_OF_DAY,
				(packedTime >>> TimeUtils.HOUR_OF_DAY_SHIFT)
						& TimeUtils.HOUR_OF_DAY_MASK);
		outTime.set(java.util.Calendar.MINUTE,
				(packedTime >>> TimeUtils.MINUTE_SHIFT) & TimeUtils.MINUTE_MASK);
		// Seconds and milliseconds are cleared so the Calendar holds exactly the stored minute;
		// the date fields are left to the caller.
		outTime.set(java.util.Calendar.SECOND, 0);
		outTime.set(java.util.Calendar.MILLISECOND, 0);
	}

	public static short packTime(int hours, int minutes) {
		if (TRACE_TIME && (hours < 0 || hours > 23)) {
			System.out.println("TimeUtils.packTime(" + hours + ", " + minutes
					+ ") - ILLEGAL HOUR FIELD");
		}
		if (TRACE_TIME && (minutes < 0 || minutes > 59)) {
			System.out.println("TimeUtils.packTime(" + hours + ", " + minutes
					+ ") - ILLEGAL MINUTE FIELD");
		}
		// The range checks only print to standard output, and each field is then masked to its
		// width, so an hour of 32 becomes 0 instead of reaching the minute bits.
		return (short) (((hours & TimeUtils.HOUR_OF_DAY_MASK) << HOUR_OF_DAY_SHIFT) | ((minutes & TimeUtils.MINUTE_MASK) << TimeUtils.MINUTE_SHIFT));
	}

	public static final void timeToString(short timeValue,
			StringBuffer outputBuffer) {
		TimeUtils.timeToString(timeValue, outputBuffer, ':');
	}

	public static final void timeToString(short timeValue,
			StringBuffer outputBuffer,
			char separator) {
		int hour = (timeValue >>> TimeUtils.HOUR_OF_DAY_SHIFT)
				& TimeUtils.HOUR_OF_DAY_MASK;
		// The hour is not padded while the minutes are, for example 9:07.
		outputBuffer.append(hour);
		outputBuffer.append(separator);
		int minutes = (timeValue >>> TimeUtils.MINUTE_SHIFT)
				& TimeUtils.MINUTE_MASK;
		if (minutes < 10) {
			outputBuffer.append('0');
		}
		outputBuffer.append(minutes);
	}

	static public final int calculateDurationBetweenTimes(short start,
			short end) {
		int hourDiff = ((end >>> TimeUtils.HOUR_OF_DAY_SHIFT) & TimeUtils.HOUR_OF_DAY_MASK)
				- ((start >>> TimeUtils.HOUR_OF_DAY_SHIFT) & TimeUtils.HOUR_OF_DAY_MASK);
		int minDiff = ((end >>> TimeUtils.MINUTE_SHIFT) & TimeUtils.MINUTE_MASK)
				- ((start >>> TimeUtils.MINUTE_SHIFT) & TimeUtils.MINUTE_MASK);
		int diff = (hourDiff * 60); // First shift to minutes
		diff += minDiff; // Add these up
		// A negative difference means the end falls after midnight, so a full day of 1440 minutes
		// is added: 22:30 to 01:15 gives -1275 + 1440 = 165. Equal times give 0.
		if (diff < 0) {
			diff += 1440;
		}
		return diff;
	}

	/**
	 * Compares the times represented by the two arguments. The 'larger' of the
	 * two times is the one that occurs later. Returns a positive value if time1
	 * is later than time2. Returns a negative value if time1 is earlier than
	 * time2. Returns 0 if the two values represent the same time-of-day.
	 * 
	 * @param time1
	 * @param time2
	 * @return a value with the same sign as (time1 - time2).
	 */
	public static final int compareTimes(short time1, short time2) {
		// The hour sits above the minutes, so the raw difference of the packed values follows time
		// order.
		return time1 - time2;
	}

	public static int getHourOfDayFromTime(short time) {
		return (time >>> HOUR_OF_DAY_SHIFT) & TimeUtils.HOUR_OF_DAY_MASK;
	}

	public static int getMinutesFromTime(short time) {
		return (time >>> MINUTE_SHIFT) & TimeUtils.MINUTE_MASK;
	}

}
