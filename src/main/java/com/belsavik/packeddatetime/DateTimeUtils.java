/*
 * Packs a calendar date and a time of day into one int and works on that form, passing each half
 * to DateUtils or TimeUtils. The low 16 bits hold the packed date and the high 16 bits hold the
 * packed time. Most methods split the int with getDateFromDateTime and getTimeFromDateTime, hand
 * each half to the helper class, and rejoin the halves with the two shifts. Dates keep the year as
 * an offset from 2000 and number months from zero, as Calendar does.
 */
package com.belsavik.packeddatetime;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {
	/**
	 * The date half sits in the low 16 bits and the time half starts at bit 16; every packing and
	 * splitting step in this class relies on these two shifts.
	 */
	protected final static int DATE_SHIFT = 0;
	protected final static int TIME_SHIFT = 16;
	
	public static final int INVALID_DATETIME = -1;
	private static final boolean TRACE_DATETIME = true;
	
	/**
	 * As a packed date, 1 is day 1 of month 0 in year 0, that is 1 January 2000, the base from
	 * which ITSO day counts are stepped forward.
	 */
	static final short INTERNAL_ITSO_EPOCH = 1;
	static final int ITSO_EPOCH_DAY_OFFSET = 1095;
	
	/**
	 * Dates decide first, and times are compared only when the dates match; callers should rely
	 * only on the sign, since the time comparison returns a raw difference.
	 */
	public static final int compareDateTimes(int a,int b) {
		int dateCompare = DateUtils.compareDates(getDateFromDateTime(a),
                                                 getDateFromDateTime(b));
		if (dateCompare == 0) {
			return TimeUtils.compareTimes(getTimeFromDateTime(a),
                                          getTimeFromDateTime(b));
		} else {
			return dateCompare;
		}
	}
	
	public static final String dateTimeToString(int packedDateTime) {
		StringBuffer workBuffer = new StringBuffer();
		dateTimeToString(packedDateTime, workBuffer);
		return workBuffer.toString();
	}
	
	/**
	 * Returns -1 for any field other than the five handled. HOUR gives 0 to 11 from the 24-hour
	 * value, so 15 becomes 3. YEAR gives the two-digit offset from 2000. DATE equals
	 * Calendar.DAY_OF_MONTH, which DateUtils.getDateField handles.
	 */
	public static final int getDateTimeField(int field, int packedDateTime) {
		int retValue = -1;
		switch (field) {
			case Calendar.HOUR:
				retValue = TimeUtils
						.getHourOfDayFromTime(getTimeFromDateTime(packedDateTime)) % 12;
				break;
			case Calendar.HOUR_OF_DAY:
				retValue = TimeUtils
						.getHourOfDayFromTime(getTimeFromDateTime(packedDateTime));
				break;
			case Calendar.MINUTE:
				retValue = TimeUtils
						.getMinutesFromTime(getTimeFromDateTime(packedDateTime));
				break;
			case Calendar.YEAR:
			case Calendar.MONTH:
			case Calendar.DATE:
				retValue = DateUtils.getDateField(field, getDateFromDateTime(packedDateTime));
				break;
		}
		return retValue;
	}
	
	public static final int getDateTimeForNow() {
		int retValue = DateTimeUtils.packDateTime(Calendar
				.getInstance(TimeZone.getDefault()));
		return retValue;
	}
	
	public static final int getDateTimeFromItsoFormat(int itsoDays, int itsoMinutes) {
		// Days are counted forward from 1 January 2000 after ITSO_EPOCH_DAY_OFFSET is subtracted;
		// a smaller count gives a negative step, which adjustDate ignores, leaving the epoch date.
		// Minutes since midnight split into hours and minutes, so 615 becomes 10:15.
		short dateStamp = DateUtils.adjustDate(INTERNAL_ITSO_EPOCH, itsoDays - ITSO_EPOCH_DAY_OFFSET);
		short timeStamp = TimeUtils.packTime(itsoMinutes / 60, itsoMinutes % 60);
		return DateTimeUtils.combineDateAndTime(dateStamp, timeStamp);
	}

	public static final int packDateTime(Calendar cal) {
		if (TRACE_DATETIME && cal == null) {
			System.err.println("DateTimeUtils.packDate() ERROR - Attempt to pack a null date!");
		}
		// The date is masked to 16 bits because packDate returns a short that turns negative once
		// the year field reaches 64; without the mask its sign extension would overwrite the time
		// half.
		return (TimeUtils.packTime(cal) << 16) | (DateUtils.packDate(cal) & 0xFFFF);
	}
	
	/**
	 * Same layout as packDateTime(Calendar), but takes a full year such as 2024, which is reduced
	 * by 2000.
	 */
	public static int packDateTimeFourDigitYear(int year, int month, int day, int hour, int minute) {
		return (TimeUtils.packTime(hour, minute) << 16) | (DateUtils.packDateFourDigitYear(year, month, day) & 0xFFFF);
	}

	public static final void unpackDateTime(int packedDateTime, Calendar outCal) {
		// Time fields are set first, with seconds and milliseconds zeroed, then year, month and
		// day.
		TimeUtils.unpackTime(DateTimeUtils.getTimeFromDateTime(packedDateTime),
				outCal);
		DateUtils.unpackDate(
				DateTimeUtils.getDateFromDateTime(packedDateTime), outCal);
	}
	
	public static int packDateTime(int year, int month, int day, int hour, int minute) {
		return (TimeUtils.packTime(hour, minute) << 16) | (DateUtils.packDate(year, month, day) & 0xFFFF);
	}
	
	public static final Date unpackDateTime(int packedDateTimeStamp) {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		unpackDateTime(packedDateTimeStamp, cal);
		return cal.getTime();
	}

	public static final void dateTimeToString(int packedDateTime,
			StringBuffer outputString) {
		// Gives day/month/two-digit year, a space, then the time, for example 5/03/24 9:07; the
		// day and hour are not zero-padded.
		DateUtils.dateToString(getDateFromDateTime(packedDateTime),
				outputString, '/', false);
		outputString.append(' ');
		TimeUtils.timeToString(getTimeFromDateTime(packedDateTime),
				outputString);
	}

	public static final int combineDateAndTime(short packedDate,
			short packedTime) {
		return ((packedDate & 0xFFFF) << DateTimeUtils.DATE_SHIFT)
				| ((packedTime & 0xFFFF) << DateTimeUtils.TIME_SHIFT);
	}

	public static short getDateFromDateTime(int dateTime) {
		// The cast keeps the low 16 bits; callers mask with 0xFFFF again where they need the
		// unsigned value.
		return (short) (dateTime & 0xFFFF);
	}

	public static short getTimeFromDateTime(int dateTime) {
		// The mask keeps only the 16 time bits whatever the sign of the shifted int.
		return (short) ((dateTime >> DateTimeUtils.TIME_SHIFT) & 0xFFFF);
	}
	
	public static final int setTimeInDateTime(short packedDate, short timeStamp) {
		// Builds the same layout as combineDateAndTime.
		return (packedDate & 0xFFFF) << DateTimeUtils.DATE_SHIFT
				| (timeStamp & 0xFFFF) << DateTimeUtils.TIME_SHIFT;
	}
	
}
