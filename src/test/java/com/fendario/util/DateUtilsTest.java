package com.fendario.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DateUtilsTest {

	private static String grid(String day) {
		java.util.Date d = DateUtils.formateDate(day, "yyyy-MM-dd");
		return DateUtils.getMonthStartDateStr(d) + ".." + DateUtils.getMonthEndDateStr(d);
	}

	@Test
	public void calendarGridRunsSixWeeksFromSundayToSaturday() {
		// 1 Sep 2024 is a Sunday: the grid starts a week earlier
		assertEquals("2024-08-25..2024-10-05", grid("2024-09-17"));
		// 1 Mar 2024 is a Friday, 31 Mar a Sunday: the month fills six rows
		assertEquals("2024-02-25..2024-04-06", grid("2024-03-31"));
		// 1 Oct 2024 is a Tuesday: five rows of the month, one more week added
		assertEquals("2024-09-29..2024-11-09", grid("2024-10-01"));
	}

	@Test
	public void formateDateGivesNullOnBadText() {
		assertNull(DateUtils.formateDate("17.09.2024", "yyyy-MM-dd"));
		assertEquals("2024-09-17 08:30", DateUtils.DateFormatter(
				DateUtils.formateDate("2024-09-17 08:30:00", "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm"));
	}
}
