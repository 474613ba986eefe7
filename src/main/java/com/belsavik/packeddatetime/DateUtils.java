/*
 * Stores a calendar date in the 16 bits of a short and supports packing, field access, formatting,
 * comparison and day or month arithmetic on that form. Bits 0 to 4 hold the day of month, bits 5
 * to 8 hold the zero-based Calendar month, and bits 9 to 15 hold the year as an offset from 2000.
 * Because the year sits in the top bits, the unsigned 16-bit value grows with the date, which
 * compareDates relies on. rollDays and rollMonths step field by field and wrap the year between 99
 * and 0, while adjustDate moves whole months at a time.
 */
package com.belsavik.packeddatetime;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
	/**
	 * A packed 0 means day 0, which no real date produces, since every real day of month is at
	 * least 1.
	 */
	public static final short INVALID_DATE = 0;
	
	public static final int DAY_OF_MONTH_SHIFT = 0;
	public static final int DAY_OF_MONTH_MASK = 31;// 0x001F;
	
	/**
	 * Years of 64 and above set the short's sign bit, so the readers below mask after shifting or
	 * compare unsigned values.
	 */
	public static final int YEAR_SHIFT = 9;
	public static final int YEAR_MASK = 127;// 0x007F;
	public static final int YEAR_OFFSET = 2000;
	
	public static final int DATE_MASK = 65535;// 0xFFFF;
	
	public static final int MONTH_SHIFT = 5;
	public static final int MONTH_MASK = 15;// 0x000F;
	
	private static final boolean TRACE_DATE = true;
	
	public static final String dateToMonthAndYearString(short packedDate) {
		return DateUtils.dateToMonthAndYearString(packedDate, '/');
	}
	
	public static final String dateToString(short packedDate) {
		StringBuffer workBuffer = new StringBuffer();
		DateUtils.dateToString(packedDate, workBuffer, '/', false);
		String retString = workBuffer.toString();
		return retString;
	}
	
	/**
	 * Returns -1 for unsupported fields. MONTH is zero-based and YEAR is the two-digit offset from
	 * 2000. DAY_OF_WEEK unpacks into a Calendar in the default zone and reports its numbering, 1
	 * for Sunday. The arithmetic shift works because each mask drops the copied sign bits.
	 */
	public static final int getDateField(int field, short packedDate) {
		int retValue = -1;
		switch (field) {
		case Calendar.DAY_OF_MONTH:
			retValue = (packedDate >> DateUtils.DAY_OF_MONTH_SHIFT)
					& DateUtils.DAY_OF_MONTH_MASK;
			break;
		case Calendar.MONTH:
			retValue = (packedDate >> DateUtils.MONTH_SHIFT)
					& DateUtils.MONTH_MASK;
			break;
		case Calendar.YEAR:
			retValue = (packedDate >> DateUtils.YEAR_SHIFT)
					& DateUtils.YEAR_MASK;
			break;
		case Calendar.DAY_OF_WEEK:
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			DateUtils.unpackDate(packedDate, cal);
			retValue = cal.get(Calendar.DAY_OF_WEEK);
			break;
		}
		return retValue;
	}

	public static final short getDateForToday() {
		return DateUtils.packDate(Calendar.getInstance(TimeZone
				.getDefault()));
	}

	public static int getDayOfWeek(short dateStamp) {
		// Moves Calendar's numbering to 0 for Sunday through 6 for Saturday.
		return DateUtils.getDateField(Calendar.DAY_OF_WEEK, dateStamp) - 1;
	}

	public static final int getDaysInMonth(int month, int year) {
		// Any month value outside 0 to 11 falls through the default to 31 days.
		switch (month) {
		default:
		case Calendar.JANUARY:
		case Calendar.MARCH:
		case Calendar.MAY:
		case Calendar.JULY:
		case Calendar.AUGUST:
		case Calendar.OCTOBER:
		case Calendar.DECEMBER:
			return 31;
		case Calendar.APRIL:
		case Calendar.JUNE:
		case Calendar.SEPTEMBER:
		case Calendar.NOVEMBER:
			return 30;
		case Calendar.FEBRUARY:
			// Two-digit years count from 2000, so packed year 0 means 2000, a leap year with 29
			// February days, and 1 means 2001.
			if (year < 100) {
				year = DateUtils.YEAR_OFFSET + year;
			}
			// Gregorian leap year rule
			if (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) {
				return 29;
			} else {
				return 28;
			}
		}
	}
	
	public static int getFourDigitYear(short dateTime) {
		return DateUtils.getDateField(Calendar.YEAR, dateTime) + DateUtils.YEAR_OFFSET;
	}

	public static final short packDate(Calendar cal) {
		if (TRACE_DATE && cal == null) {
			System.err.println("DateUtils.packDate() ERROR - Attempt to pack a null date!");
		}
		return packDateFourDigitYear(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}

	public static short packDateFourDigitYear(int fourDigitYear, int month, int day) {
		// A full year such as 2024 becomes the stored offset 24.
		return packDate(fourDigitYear - DateUtils.YEAR_OFFSET, month, day);
	}

	/**
	 * Steps one day at a time within a month and one month boundary at a time, so the work grows
	 * with daysToRoll. Example: 30 January 2024 plus 3 goes to 31 January, then to 1 February at
	 * the month change, then to 2 February.
	 */
	public static final short rollDays(short packedDate, int daysToRoll) {
		if (daysToRoll == 0) {
			return packedDate;
		}
		int currDay = DateUtils.getDateField(Calendar.DAY_OF_MONTH, packedDate);
		int currMonth = DateUtils.getDateField(Calendar.MONTH, packedDate);
		int currYear = DateUtils.getDateField(Calendar.YEAR, packedDate);
		
		while (daysToRoll > 0) {
			// Advance to the end of the month
			while (currDay < DateUtils.getDaysInMonth(currMonth, currYear)) {
				if (daysToRoll > 0) {
					currDay++;
					daysToRoll--;
				} else {
					break;
				}
			}
			if (daysToRoll > 0) {
				// Check for the completion of the year element
				if (currMonth == Calendar.DECEMBER) {
					currYear++;
					// The year wraps from 99 to 0 so it stays within the seven bits packDate
					// stores.
					if (currYear == 100) {
						currYear = 0;
					}
					currMonth = Calendar.JANUARY;
				} else {
					currMonth++;
				}
				currDay = 1;
				daysToRoll--;
			}
		}
		while (daysToRoll < 0) {
			while (currDay > 1) {
				if (daysToRoll < 0) {
					currDay--;
					daysToRoll++;
				} else {
					break;
				}
			}
			if (daysToRoll < 0) {
				if (currMonth == Calendar.JANUARY) {
					// Going back from year 0 wraps to 99, mirroring the forward wrap.
					if ((currYear - 1) == -1) {
						currYear = 99;
					} else {
						currYear--;
					}
					currMonth = Calendar.DECEMBER;
				} else {
					currMonth--;
				}
				// Crossing a boundary backwards lands on the last day of the previous month, so 1
				// March 2024 minus 1 gives 29 February.
				currDay = DateUtils.getDaysInMonth(currMonth, currYear);
				daysToRoll++;
			}
		}
		return DateUtils.packDate(currYear, currMonth, currDay);
	}

	public static final short rollMonths(short packedDate, int monthsToRoll) {
		int currDay = DateUtils.getDateField(Calendar.DAY_OF_MONTH, packedDate);
		int currMonth = DateUtils.getDateField(Calendar.MONTH, packedDate);
		int currYear = DateUtils.getDateField(Calendar.YEAR, packedDate);
		while (monthsToRoll > 0) {
			if (currMonth == Calendar.DECEMBER) {
				currYear++;
				if (currYear == 100) {
					currYear = 0;
					currMonth = Calendar.JANUARY;
				} else {
					currMonth = Calendar.JANUARY;
				}
			} else {
				currMonth++;
			}
			monthsToRoll--;
		}
		while (monthsToRoll < 0) {
            if (currMonth == Calendar.JANUARY) {
                if ((currYear - 1) == -1) {
                    currYear = 99;
                } else {
                    currYear--;
                }
                currMonth = Calendar.DECEMBER;
            } else {
                currMonth--;
            }
			monthsToRoll++;
		}
		// The day is clamped only after all months are stepped, so 31 January 2024 plus one month
		// becomes 29 February.
		if (currDay > DateUtils.getDaysInMonth(currMonth, currYear)) {
			currDay = DateUtils.getDaysInMonth(currMonth, currYear);
		}
		short newDate = DateUtils.packDate(currYear, currMonth, currDay);
		return newDate;
	}

	public static final void unpackDate(short packedDay, java.util.Calendar outDay) {
		// Sets only year, month and day and adds 2000 to the stored year; the unsigned shift with
		// the mask reads each field correctly even when the short is negative.
		outDay.set(java.util.Calendar.YEAR,
				(((packedDay >>> DateUtils.YEAR_SHIFT) & DateUtils.YEAR_MASK) + DateUtils.YEAR_OFFSET));
		outDay.set(java.util.Calendar.MONTH,
				(packedDay >>> DateUtils.MONTH_SHIFT) & DateUtils.MONTH_MASK);
		outDay.set(java.util.Calendar.DAY_OF_MONTH,
				(packedDay >>> DateUtils.DAY_OF_MONTH_SHIFT)
						& DateUtils.DAY_OF_MONTH_MASK);
	}

	public static final String dateToMonthAndYearString(short packedDate,
			char separator) {
		StringBuffer monthAndYearDate = new StringBuffer();
		// The month is printed 1-based and zero-padded, before the two-digit year, for example
		// 03/24.
		int month = DateUtils.getDateField(Calendar.MONTH, packedDate) + 1;
		if (month < 10) {
			monthAndYearDate.append('0');
		}
		monthAndYearDate.append(month);
		monthAndYearDate.append(separator);

		int year = DateUtils.getDateField(Calendar.YEAR, packedDate);
		if (year < 10) {
			monthAndYearDate.append('0');
		}
		monthAndYearDate.append(year);
		return monthAndYearDate.toString();
	}
	
	public static short packDate(int year, int month, int day) {
		// Out-of-range values are only reported on standard error and are then shifted in without
		// masking, so callers must pass a year of 0 to 99, a month of 0 to 11 and a day up to 31.
		// Example: year 24, month 2, day 5 packs to 12288 | 64 | 5 = 12357.
		if (TRACE_DATE && ((year < 0) || year > 99)) {
			System.err
					.println("DateUtils.packDate() Attempt to pack date with invalid year: "
							+ year + " ");
		}
		if (TRACE_DATE && ((month < 0) || month > 11)) {
			System.err
					.println("DateUtils.packDate() Attempt to pack date with invalid month: "
							+ month + " ");
		}
		if (TRACE_DATE && ((day < 0) || day > 31)) {
			System.err
					.println("DateUtils.packDate() Attempt to pack date with invalid day of the month: "
							+ day + " ");
		}
		
		return (short) ((year << DateUtils.YEAR_SHIFT)
				| (month << DateUtils.MONTH_SHIFT) | day);
	}

	public static final String dateToString(short packedDate,
			char separator,
			boolean fourDigitYear) {
		StringBuffer workBuffer = new StringBuffer();
		DateUtils.dateToString(packedDate, workBuffer, separator, fourDigitYear);
		String retString = workBuffer.toString();
		return retString;
	}
	
	public static final Date unpackDate(short packedDateStamp) {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		// The time is set to 12:00 before the date fields; seconds and milliseconds keep the
		// values of the current time.
		cal.set(Calendar.HOUR_OF_DAY, 12);
		cal.set(Calendar.MINUTE, 0);
		DateUtils.unpackDate(packedDateStamp, cal);
		return cal.getTime();
	} 
	
	public static final String dateToString(short packedDate,
			char separator,
			boolean fourDigitYear,
			boolean zeroPadDay) {
		StringBuffer workBuffer = new StringBuffer();
		DateUtils.dateToString(packedDate, workBuffer, separator, fourDigitYear, zeroPadDay);
		String retString = workBuffer.toString();
		return retString;
	}
	
	public static final void dateToString(short packedDate,
			StringBuffer outputString,
			char separator,
			boolean fourDigitYear) {
		DateUtils.dateToString(packedDate, outputString, separator, fourDigitYear, false);
	}

	public static final void dateToString(short packedDate,
			StringBuffer outputString,
			char separator,
			boolean fourDigitYear,
			boolean zeroPadDay) {
		int day = DateUtils.getDateField(Calendar.DAY_OF_MONTH, packedDate);
		// The day is padded only on request, the month always, and the year always to two digits;
		// fourDigitYear adds 2000 before printing.
		if (zeroPadDay && day < 10) {
			outputString.append('0');
		}
		outputString.append(day);
		outputString.append(separator);

		int month = DateUtils.getDateField(Calendar.MONTH, packedDate) + 1;
		if (month < 10) {
			outputString.append('0');
		}
		outputString.append(month);
		outputString.append(separator);

		int year = DateUtils.getDateField(Calendar.YEAR, packedDate);
		if (fourDigitYear) {
			year += DateUtils.YEAR_OFFSET;
		}
		// With a space separator this gives, for example, 5 03 '24.
		if ((separator == ' ') && !fourDigitYear) {
			// Mark a two-digit year with an apostrophe in space separated output
			outputString.append('\'');
		}
		if (year < 10) {
			outputString.append('0');
		}
		outputString.append(year);
	}

	/*
	 * @return 0 if the dates are the same, 1 if date1 is the later one,
	 * -1 if date1 is the earlier one.
	 */
	public static final int compareDates(int date1, int date2) {
		// Masking turns sign-extended shorts back into unsigned 16-bit values, so a year of 64 or
		// more compares as later rather than as negative.
		date1 &= DateUtils.DATE_MASK;
		date2 &= DateUtils.DATE_MASK;
		if (date1 == date2) {
			return 0;
		} else if (date1 > date2) {
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * Jumps to the next month whenever the step passes the month end. Example: 1 January 2000 plus
	 * 40 uses the 30 days left plus one to reach 1 February, with 9 remaining, then lands on 10
	 * February. A daysForward of 0 returns the same fields repacked.
	 */
	public static final short adjustDate(short packedDate, int daysForward) {
		int year = DateUtils.getDateField(Calendar.YEAR, packedDate);
		int month = DateUtils.getDateField(Calendar.MONTH, packedDate);
		int day = DateUtils.getDateField(Calendar.DAY_OF_MONTH, packedDate);
		int daysAvailableInThisMonth;
        while (daysForward > 0) {
        	daysAvailableInThisMonth = DateUtils.getDaysInMonth(month, year);
            int daysRemaining = daysAvailableInThisMonth - day;
            int futureDayNum = day + daysForward;
            if (futureDayNum <= daysAvailableInThisMonth) {
            	day = futureDayNum;
                daysForward = 0;
            } else {
                day = 1;
                daysForward -= (daysRemaining + 1);
                month++;
            }
            if (month > 11) {
            	month = 0;
            	year++;
            }
        }
        // Negative offsets leave the date unchanged
        return DateUtils.packDate(year, month, day);
	}
}
