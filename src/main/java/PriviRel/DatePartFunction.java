/*
 * Extracts one component of a date-time value as text. evaluate takes a date-part name and a
 * date-time string and parses the string into a DateTimeValue. The static alias table maps each
 * accepted spelling to one numeric code. The switch in evaluate turns that code into the matching
 * getter, arithmetic or Calendar lookup. A wrong argument count, an empty part name, a parse
 * failure, the tz part and an unknown name each end in an exception.
 */
package PriviRel;

import java.util.Calendar;
import java.util.Hashtable;

public class DatePartFunction extends BaseFunction implements CustomFunction
{
    /**
     * Maps each lowercase alias to a code from 0 to 13. Several aliases share a code, so "yy",
     * "yyyy" and "year" all select 0. The table is filled once in the static block and only read
     * afterwards.
     */
    private static Hashtable datePartCodes = new Hashtable();

    static
    {
        datePartCodes.put("year", 0);
        datePartCodes.put("yy", 0);
        datePartCodes.put("yyyy", 0);
        datePartCodes.put("quarter", 1);
        datePartCodes.put("qq", 1);
        datePartCodes.put("q", 1);
        datePartCodes.put("month", 2);
        datePartCodes.put("mm", 2);
        datePartCodes.put("m", 2);
        datePartCodes.put("dayofyear", 3);
        datePartCodes.put("dy", 3);
        datePartCodes.put("y", 3);
        datePartCodes.put("day", 4);
        datePartCodes.put("dd", 4);
        datePartCodes.put("d", 4);
        datePartCodes.put("week", 5);
        datePartCodes.put("wk", 5);
        datePartCodes.put("ww", 5);
        datePartCodes.put("weekday", 6);
        datePartCodes.put("dw", 6);
        datePartCodes.put("hour", 7);
        datePartCodes.put("hh", 7);
        datePartCodes.put("minute", 8);
        datePartCodes.put("mi", 8);
        datePartCodes.put("n", 8);
        datePartCodes.put("second", 9);
        datePartCodes.put("ss", 9);
        datePartCodes.put("s", 9);
        datePartCodes.put("millisecond", 10);
        datePartCodes.put("ms", 10);
        datePartCodes.put("microsecond", 11);
        datePartCodes.put("mcs", 11);
        datePartCodes.put("nanosecond", 12);
        datePartCodes.put("ns", 12);
        datePartCodes.put("tzoffset", 13);
        datePartCodes.put("tz", 13);
    }

    @Override
    public String evaluate(String[] dateParts) throws FunctionException
    {
        // Index 0 holds the date-part name and index 1 the date-time text; any other argument
        // count is rejected before parsing.
        if (dateParts.length != 2)
        {
            throw ErrorFactory.createException(StringUtil.getName(this), "Two parameters are required.", new Object[0]);
        }
        if ((dateParts[0] == null) || (dateParts[0].length() <= 0))
        {
            throw ErrorFactory.createException(StringUtil.getName(this), "The date part cannot be null.", new Object[0]);
        }

        String dateTimeString = dateParts[1];
        DateTimeValue dateTime;
        try
        {
            // Any exception from parsing is replaced by one generic message, so the original cause
            // is not passed on.
            dateTime = DateTimeValue.parse(dateTimeString);
        }
        catch (Exception e)
        {
            throw ErrorFactory.createException(StringUtil.getName(this), "Invalid date-time string.", new Object[0]);
        }
        // -1 is not a value in the table, so a name missing from it falls to the default branch.
        // The lookup lowercases the name, so "MONTH" and "Month" both give 2.
        int code = -1;
        if (datePartCodes.containsKey(dateParts[0].toLowerCase()))
        {
            code = (Integer)datePartCodes.get(dateParts[0].toLowerCase());
        }
        switch (code)
        {
        case 0:
            return dateTime.getYear() + "";
        case 1:
            // Months 1-3 give 1, 4-6 give 2 and so on; for May, (5 - 1) / 3 + 1 = 2 by integer
            // division.
            int quarter = ((dateTime.getMonth() - 1) / 3) + 1;
            return quarter + "";
        case 2:
            return dateTime.getMonth() + "";
        case 3:
            return dateTime.getDayOfYear() + "";
        case 4:
            return dateTime.getDay() + "";
        case 5:
            // Week numbers come from a Calendar in the default time zone and locale, with Sunday
            // forced as the first day of the week, so week boundaries fall on Sunday.
            Calendar calendar = Calendar.getInstance();
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);
            calendar.setTime(dateTime.toDate());
            int week = calendar.get(Calendar.WEEK_OF_YEAR);
            return week + "";
        case 6:
            // Weekdays count from Sunday (1) to Saturday (7).
            Calendar weekday = Calendar.getInstance();
            weekday.setTime(dateTime.toDate());
            return weekday.get(Calendar.DAY_OF_WEEK) + "";
        case 7:
            return dateTime.getHour() + "";
        case 8:
            return dateTime.getMinute() + "";
        case 9:
            return dateTime.getSecond() + "";
        case 10:
            return dateTime.getMillisecond() + "";
        case 11:
            // Microseconds and nanoseconds are returned as the text that DateTimeValue.format
            // produces for these patterns, not as a computed number.
            return dateTime.format("ffffff");
        case 12:
            return dateTime.format("fffffff00");
        case 13:
            // The tz aliases are recognised by the table but always rejected here.
            throw ErrorFactory.createException(StringUtil.getName(this), "TZoffset is not yet supported.", new Object[0]);
        default:
            // Unlike the other errors, this one is not built by ErrorFactory.createException with
            // the function name; it carries only a localized message.
            throw new RuntimeSqlException(ErrorFactory.localize("Invalid date-part string."));
        }
    }
}
