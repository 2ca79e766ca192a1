package com.fendario.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {


    /**
     * Truncates to midnight in the default time zone.
     */
    private static Date handleDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Returns the Sunday that starts a calendar grid for the month; if the 1st is itself a Sunday
     * the grid starts a full week earlier, so the month never opens on the first row.
     */
    private static Date getMonthStartDate(Date date) {
        Date d = handleDate(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.set(Calendar.DAY_OF_MONTH, 1); // first day of the month.
        int firstWeekDay = cal.get(Calendar.DAY_OF_WEEK);
        if (firstWeekDay > 1) {
            cal.add(Calendar.DAY_OF_MONTH, -(firstWeekDay - 1)); // go to prev SUNDAY date.
        } else {
            cal.add(Calendar.DAY_OF_MONTH, -7);
        }
        return cal.getTime();
    }


    /**
     * 获去日历的第一周的第一天
     */
    public static String getMonthStartDateStr(Date date) {

        return DateFormatter(getMonthStartDate(date), "yyyy-MM-dd");
    }


    /**
     * 获取日历的选择的月份最后一周的的最后一天 <br>
     * This methods will return String.
     */
    public static String getMonthEndDateStr(Date date) {

        Date d = handleDate(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // Day 0 of next month rolls back to the last day of this month, e.g. 31 January.
        cal.add(Calendar.MONTH, 1); // next month.
        cal.set(Calendar.DAY_OF_MONTH, 0); // last day of the month.
        // Moves forward to the Saturday closing that week, since Saturday is DAY_OF_WEEK 7.
        cal.add(Calendar.DAY_OF_MONTH, 7 - cal.get(Calendar.DAY_OF_WEEK)); // end date of the month.
        Calendar weekCal = Calendar.getInstance();
        weekCal.setTime(getMonthStartDate(d));
        // A 6-week grid from the start Sunday ends on the Saturday 41 days later; when that day
        // differs from the Saturday found above, one more week is added so the end date lines up with the grid.
        weekCal.add(Calendar.DAY_OF_MONTH, 6 * 7 - 1);// 6week
        if (weekCal.compareTo(cal) != 0) {
            cal.add(Calendar.DAY_OF_MONTH, 7);
        }
        return DateFormatter(cal.getTime(), "yyyy-MM-dd");
    }


    public static String DateFormatter(Date date, String formatter) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatter);
        return sdf.format(date);
    }


    /**
     * Returns null when the text does not match the pattern.
     */
    public static Date formateDate(String dateStr, String formate) {

        DateFormat df = new SimpleDateFormat(formate);
        Date date = null;
        try {
            date = df.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

}
