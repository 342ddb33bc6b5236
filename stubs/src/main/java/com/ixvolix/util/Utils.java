package com.ixvolix.util;

import java.util.Calendar;
import java.util.Date;

/** Stand-in for the maker's utility class: date arithmetic. */
public class Utils {

	/** The date the given number of calendar days after date. */
	public static Date daysFrom(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DATE, days);
		return c.getTime();
	}
}
