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
     * Both dates are cut to the pattern first, so with yyyy-MM-dd two times on one day return 0.
     * Throws if either date is null.
     */
    public static int compareDates(Date paramDate1, Date paramDate2,String pattern) throws Exception {
        if ((paramDate1 == null) || (paramDate2 == null))
            throw new Exception("比较时间为空");
        String sdate1 = formatDatePattern(paramDate1,pattern);
        String sdate2 = formatDatePattern(paramDate2,pattern);

        Date df1= DateUtils2.parseWithPattern(sdate1,pattern);
        Date df2= DateUtils2.parseWithPattern(sdate2,pattern);


        if (df1.getTime() < df2.getTime()) {
            return -1;
        }
        if (df1.getTime() == df2.getTime())
            return 0;
        return 1;
    }

    /**
     * Current device time as yyyy-MM-dd HH:mm:ss in the default time zone.
     */
    public static String nowDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATETIME_PATTERN);
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * Splits milliseconds into "days hours:minutes:seconds millis", padded to two digits, millis
     * to three. 90061001 ms gives "01 01:01:01 001". Days above 99 print in full.
     */
    public static String formatDuration(long paramLong) {
        long i = 86400000L;
        long l1 = paramLong / i;
        paramLong -= l1 * i;
        i = 3600000L;
        long l2 = paramLong / i;
        paramLong -= l2 * i;
        i = 60000L;
        long l3 = paramLong / i;
        paramLong -= l3 * i;
        i = 1000L;
        long l4 = paramLong / i;
        long l5 = paramLong - l4 * i;
        String str;
        String str2;
        String str3;
        String str4;
        String str5;
        if (l1<10){
            str="0"+l1;
        }else{
            str=""+l1;
        }
        if (l2<10){
            str2="0"+l2;
        }else{
            str2=""+l2;
        }
        if (l3<10){
            str3="0"+l3;
        }else{
            str3=""+l3;
        }
        if (l4<10){
            str4="0"+l4;
        }else{
            str4=""+l4;
        }
        if (l5<10){
            str5="0"+l5;
        }else{
            str5=""+l5;
        }
        if (l5<100){
            str5="0"+str5;
        }

        return str+" "+str2+":"+str3+":"+str4+" "+str5;
    }

    /**
     * Uses the absolute difference, so argument order does not matter. Other levels truncate to
     * whole seconds and divide by 60 once per level code, at most twice. DAY then divides by 24.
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
        String str = milli+"";
        return str;
    }

    public static final String formatDate(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
    /**
     * Returns null for null input or text that does not parse. Any object is parsed through
     * toString.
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
    public static Date parseDateTime(String paramString) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(DATETIME_PATTERN);
        return sdf.parse(paramString);
    }

    /**
     * Returns null after printing the stack trace when the text does not parse.
     */
    public static Date parseWithPattern(String paramString1, String paramString2) {
        SimpleDateFormat sdf = new SimpleDateFormat(paramString2);
        Date date = null;
        try {
            date = sdf.parse(paramString1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Calendar carries overflow, so days past month end move into the next month. Negative counts
     * go back.
     */
    public static Date addDays(Date date, int paramInt) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) + paramInt);
        return cal.getTime();
    }

    public static String nowFormatted(String paramString) {
        SimpleDateFormat sdf = new SimpleDateFormat(paramString);
        return sdf.format(Calendar.getInstance().getTime());
    }

    public static String formatDateAs(Date paramDate, String paramString) {
        SimpleDateFormat sdf = new SimpleDateFormat(paramString);
        return sdf.format(paramDate);
    }

    /**
     * The day of month is kept, so day 31 set into a 30-day month spills into the month after.
     */
    public static Date addMonths(Date paramDate, int paramInt) {
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTime(paramDate);
        localCalendar.set(Calendar.MONTH, localCalendar.get(Calendar.MONTH)
                + paramInt);
        return localCalendar.getTime();
    }

    public static String formatDatePattern(Date paramDate, String paramString) {
        SimpleDateFormat sdf = new SimpleDateFormat(paramString);
        return sdf.format(paramDate);
    }

    public static Date addMinutes(Date paramDate, int paramInt) {
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTime(paramDate);
        localCalendar.set(Calendar.MINUTE,
                localCalendar.get(Calendar.MINUTE) + paramInt);
        return localCalendar.getTime();
    }

}
