/*
 * Parses date strings with SimpleDateFormat. getMillisFromDate converts to epoch milliseconds, and
 * formattedDate re-formats one pattern into another.
 */
package com.brametro.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static Long getMillisFromDate(String start_dt, SimpleDateFormat sdf)
	{
		// Long.MIN_VALUE is returned when parsing fails, so callers must test for it before using
		// the value.
		Long millis = Long.MIN_VALUE;
		Date startDate = null;
		try {
			startDate = sdf.parse(start_dt);
			millis = startDate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return millis;

	}

	public static String formattedDate(String mysqlDateString, String mysqlPattern_day, String newPattern_day )
	{
		// New formatters are made per call with the default locale and time zone.
		SimpleDateFormat mysqlDateFormat = new SimpleDateFormat(mysqlPattern_day);
		SimpleDateFormat newDateFormat = new SimpleDateFormat(newPattern_day);

		Date newDate = null;
		try
		{
			newDate = mysqlDateFormat.parse(mysqlDateString);
		}
		catch (ParseException e)
		{
			// Unparsable input is formatted as the current date and time instead of failing.
			newDate = new Date();
		}

		String date = newDateFormat.format(newDate);
		return date;
	}
}
