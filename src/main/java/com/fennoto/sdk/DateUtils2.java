/*
 * Formats, parses and shifts java.util.Date values with SimpleDateFormat patterns and Calendar
 * arithmetic, both using the default time zone and locale. The parsers handle failure in different
 * ways: parseSafe and parseWithPattern return null, while parseDateTime throws. compareDates
 * formats and re-parses both dates so that they are compared only to the precision of a pattern.
 * formatElapsed hands its finest level to formatDuration.
 */
package com.fennoto.sdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Static date helpers. Most build a new SimpleDateFormat for each call, then use it.
 */
public class DateUtils2 {

    public static final String DATE_COMPACT = "yyyyMMdd";
    public static final String MONTH_COMPACT = "yyyyMM";
    /**
     * Same pattern as DATETIME_PATTERN, which sendKeyData uses to parse the start and end times of
     * a key.
     */
    public static final String DATETIME_HH24 = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATE_DASH = "yyyy-MM-dd";
    public static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String DATETIME_COMPACT = "yyyyMMddHHmmss";
    public static final String DATE_CHINESE = "yyyy年MM月dd日";

    private static String[] DATE_PATTERNS = new String[]{"yyyy-MM-dd",
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM",
            "yyyy/MM/dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM",
            "yyyy.MM.dd", "yyyy.MM.dd HH:mm:ss", "yyyy.MM.dd HH:mm",
            "yyyy.MM", DATETIME_COMPACT};



    /**
     * Cuts both dates down to the pattern's precision by formatting and re-parsing them, then
     * compares their epoch millis and returns -1, 0 or 1. With "yyyy-MM-dd", 09:00 and 18:00 on
     * the same day compare as 0. A null date throws a checked Exception.
     */
    public static int compareDates(Date date1, Date date2,String pattern) throws Exception {
        if ((date1 == null) || (date2 == null))
            throw new Exception("比较时间为空");
        String sdate1 = formatDatePattern(date1,pattern);
        String sdate2 = formatDatePattern(date2,pattern);

        Date df1= DateUtils2.parseWithPattern(sdate1,pattern);
        Date df2= DateUtils2.parseWithPattern(sdate2,pattern);


        if (df1.getTime() < df2.getTime()) {
            return -1;
        }
        if (df1.getTime() == df2.getTime())
            return 0;
        return 1;
    }

    public static String nowDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATETIME_PATTERN);
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * Splits millis into parts by repeated division, then zero-pads them: two digits for each part
     * except milliseconds, which get three. Example: 90061001 ms is 1 day, 1 h, 1 min, 1 s and 1
     * ms, so the result is "01 01:01:01 001". A day count of 100 or more is printed in full.
     */
    public static String formatDuration(long millis) {
        long unit = 86400000L;
        long days = millis / unit;
        millis -= days * unit;
        unit = 3600000L;
        long hours = millis / unit;
        millis -= hours * unit;
        unit = 60000L;
        long minutes = millis / unit;
        millis -= minutes * unit;
        unit = 1000L;
        long seconds = millis / unit;
        long remainder = millis - seconds * unit;
        String dayText;
        String hourText;
        String minuteText;
        String secondText;
        String millisText;
        if (days<10){
            dayText="0"+days;
        }else{
            dayText=""+days;
        }
        if (hours<10){
            hourText="0"+hours;
        }else{
            hourText=""+hours;
        }
        if (minutes<10){
            minuteText="0"+minutes;
        }else{
            minuteText=""+minutes;
        }
        if (seconds<10){
            secondText="0"+seconds;
        }else{
            secondText=""+seconds;
        }
        // A remainder below 10 is padded here and again by the next check, so 7 becomes "007" and
        // 42 becomes "042".
        if (remainder<10){
            millisText="0"+remainder;
        }else{
            millisText=""+remainder;
        }
        if (remainder<100){
            millisText="0"+millisText;
        }

        return dayText+" "+hourText+":"+minuteText+":"+secondText+" "+millisText;
    }

    /**
     * Uses the absolute gap, so argument order does not matter. FULL returns formatDuration's
     * text. Any other level divides the seconds by 60 once per level code, at most twice, and DAY
     * then divides by 24. Example: a gap of 90061001 ms is 90061 s, so code 1 gives 1501 and code
     * 2 gives 25. Each division truncates.
     */
    public static String formatElapsed(TimeLevel level, Date date1, Date date2) {
        Long dtime1 = date1.getTime();
        Long dtime2 = date2.getTime();
        Long interval = Math.abs(dtime2-dtime1);
        if (level.getCode() == TimeLevel.FULL.getCode()){
            return formatDuration(interval);
        }

        long milli = interval / 1000;
        for(int i=1;i<=level.getCode()&&i<3;i++){
            milli = milli/60;
        }
        if(level.getCode() == TimeLevel.DAY.getCode()){
            milli = milli/24;
        }
        return milli+"";
    }

    public static final String formatDate(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
    /**
     * Returns null for a null input and for text that does not parse, so callers must check for
     * null. The input's toString() is what gets parsed.
     */
    public static Date parseSafe(Object time, String parse) {
        if(time==null) return null;
        Date outTime ;
        SimpleDateFormat df = new SimpleDateFormat(parse);
        try {
            outTime = df.parse(time.toString());
        } catch (ParseException e) {
            outTime=null;
        }
        return outTime;
    }
    /**
     * Unlike the other parsers, this one lets ParseException reach the caller.
     */
    public static Date parseDateTime(String text) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(DATETIME_PATTERN);
        return sdf.parse(text);
    }

    /**
     * Works like parseSafe, but it prints the ParseException's stack trace before it returns null.
     */
    public static Date parseWithPattern(String text, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = sdf.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Sets the day of month beyond its range and lets the lenient Calendar roll it over, so Jan 30
     * plus 5 days gives Feb 4. Negative values move backwards.
     */
    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) + days);
        return cal.getTime();
    }

    public static String nowFormatted(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(Calendar.getInstance().getTime());
    }

    public static String formatDateAs(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * Setting the month keeps the day of month, so a day that overflows rolls forward: Jan 31 plus
     * one month in a non-leap year becomes Mar 3, not Feb 28.
     */
    public static Date addMonths(Date date, int months) {
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTime(date);
        localCalendar.set(Calendar.MONTH, localCalendar.get(Calendar.MONTH)
                + months);
        return localCalendar.getTime();
    }

    public static String formatDatePattern(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * Rolls over like addDays, carrying extra minutes into hours and days.
     */
    public static Date addMinutes(Date date, int minutes) {
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTime(date);
        localCalendar.set(Calendar.MINUTE,
                localCalendar.get(Calendar.MINUTE) + minutes);
        return localCalendar.getTime();
    }

}
