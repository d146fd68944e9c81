/*
 * Turns date and time placeholder names into text for the template engine. The time comes from a
 * seconds timestamp under "timestamp" in the params map, or is the current time when that is
 * missing or below 1. Numeric patterns go to SimpleDateFormat and English and Chinese week and
 * month names come from fixed tables. The C-prefixed lunar names go through Lunar2Solar and
 * LunarFormatter. One Calendar is reused by getCalendar across calls.
 */
package app.template.date;

import app.template.MapParams;
import app.template.TemplateEngine;
import app.template.date.lunar.Lunar2Solar;
import app.template.date.lunar.LunarFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class DateTimeResolver implements TemplateEngine.Resolver {

    /**
     * Shared by every getCalendar call and reset each time, so a returned Calendar is only valid
     * until the next call.
     */
    private Calendar calendar;
    /**
     * supports accepts exactly these names, case-sensitively.
     */
    private final String[] patterns = new String[]{
            "yyyy", "yy", "M", "MM", "d", "dd", "h", "hh", "a", "A", "H", "HH", "K", "KK", "k", "kk", "m", "mm", "s", "ss", "D", "DDD", "u", "ew", "EW", "em", "EM", "CT", "CA", "CY", "CM", "CD", "CW"};

    @Override
    public String format2(String var, Map<String,String> map) {
        // getInt limits the timestamp to the int range. A larger value or non-numeric text gives
        // 0, which toDate turns into the current time.
        long timestamp = MapParams.getInt(map, "timestamp", 0);
        String result = "";
        if ("CT".equals(var)) {
            // Each lunar name converts the same date to a lunar date and formats only the part it
            // needs: year, month or day.
            result = LunarFormatter.yearCycleName(Lunar2Solar.solar2Lunar(getCalendar(timestamp)).getLunarYear());
        } else if ("CA".equals(var)) {
            result = LunarFormatter.yearAnimal(Lunar2Solar.solar2Lunar(getCalendar(timestamp)).getLunarYear()) + "";
        } else if ("CY".equals(var)) {
            result = LunarFormatter.yearName(Lunar2Solar.solar2Lunar(getCalendar(timestamp)).getLunarYear());
        } else if ("CM".equals(var)) {
            result = LunarFormatter.monthName(Lunar2Solar.solar2Lunar(getCalendar(timestamp)).getLunarMonth()) + "";
        } else if ("CD".equals(var)) {
            result = LunarFormatter.dayName(Lunar2Solar.solar2Lunar(getCalendar(timestamp)).getDayOfLunarMonth());
        } else if ("a".equals(var)) {
            // "a" gives English AM or PM, and "A" gives the Chinese morning and afternoon words.
            result = getCalendar(timestamp).get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
        } else if ("A".equals(var)) {
            result = getCalendar(timestamp).get(Calendar.AM_PM) == Calendar.AM ? "上午" : "下午";
        } else if ("CW".equals(var)) {
            String[] weeks = new String[]{"日", "一", "二", "三", "四", "五", "六"};
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
            // table. Monday, value 2, gives "一".
            result = weeks[Math.max(0, getCalendar(timestamp).get(Calendar.DAY_OF_WEEK) - 1)];
        } else if ("ew".equals(var)) {
            String[] weeks = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
            result = weeks[Math.max(0, getCalendar(timestamp).get(Calendar.DAY_OF_WEEK) - 1)];
        } else if ("EW".equals(var)) {
            String[] weeks = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
            result = weeks[Math.max(0, getCalendar(timestamp).get(Calendar.DAY_OF_WEEK) - 1)];
        } else if ("em".equals(var)) {
            String[] months = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};
            // MONTH is zero-based, so March, value 2, selects "Mar".
            result = months[Math.max(0, getCalendar(timestamp).get(Calendar.MONTH))];
        } else if ("EM".equals(var)) {
            String[] months = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
            result = months[Math.max(0, getCalendar(timestamp).get(Calendar.MONTH))];
        } else if ("yyyy,MM,dd,hh,mm,ss,DDD,kk,KK,HH,u".contains(var)) {
            // SimpleDateFormat uses the default locale and time zone.
            result = new SimpleDateFormat(var).format(toDate(timestamp));
        }
        return result;
    }

    @Override
    public boolean supports(String var) {
        for (String pattern : patterns) {
            if (pattern.equals(var)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the Calendar on first use with the default zone and locale.
     */
    public Calendar getCalendar(long timestamp) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        Date date = toDate(timestamp);
        calendar.setTime(date);
        return calendar;
    }

    /**
     * 时间戳单位为秒，小于1时取当前时间
     */
    public Date toDate(long timestamp) {
        // Dates are built from milliseconds, so the seconds are multiplied by 1000: 1700000000
        // becomes 1700000000000.
        if (timestamp < 1) {
            return new Date();
        }
        return new Date(timestamp * 1000);
    }
}
