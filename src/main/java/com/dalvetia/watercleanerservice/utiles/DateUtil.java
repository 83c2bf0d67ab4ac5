/*
 * Converts between millisecond timestamps, Date objects and formatted strings, and turns time gaps
 * into relative labels in seconds, minutes, hours, days or weeks. Most methods build a fresh
 * SimpleDateFormat in the default locale on each call, while isToday and toDate reuse per-thread
 * formatters held in ThreadLocals. Parsing helpers catch ParseException and return 0, null or
 * false. The relative-time methods build on getDateLong, so unparseable input reaches them as time
 * zero. Substring helpers assume the full yyyy-MM-dd HH:mm:ss layout, where characters 11 to 16
 * are HH:mm and the first 10 are the date.
 */
package com.dalvetia.watercleanerservice.utiles;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {

    public static final String FORMAT_FULL_DATE = "yyyy-MM-dd HH:mm:ss";// 完整日期格式
    public static final String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";// 普通日期格式
    public static final String FORMAT_HH_mm = "HH:mm";
    public static final String FORMAT_MM_DD = "MM/dd";// 日期格式
    public static final String FORMAT_MM_dd_HH_mm = "MM-dd HH:mm";// 日期格式
    public static final String FORMAT_MM_DD_HH_mm = "MM.dd HH:mm";// 日期格式
    public static final String FORMAT_yyyyMMddHHmm = "yyyyMMddHHmm";// 日期格式
    public static final String FORMAT_YYYY_MM_DD1 = "yyyy.MM.dd";// 普通日期格式

    /**
     * Equals 24 * 60 * 60 * 1000; the trailing l makes it a long literal.
     */
    public static final long TIMEMILLIS_OF_ONE_DAY = 86400000l;// 24小时对应的毫秒数
    public final static String TODAY = "今天";
    public final static String YESTERDAY = "昨天";
    // SimpleDateFormat 非线程安全，每个线程各用一个实例
    private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    /**
     * Date-only formatter, so isToday can compare calendar days by string equality and ignore the
     * clock time.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    /**
     * 通过时间戳获取对应的日期字符串
     *
     * @param time    时间戳
     * @param pattern 格式
     * @return 日期字符串
     */
    public static String getDateString(long time, String pattern) {
        // The long is boxed to a Long, which DateFormat.format(Object) reads as epoch milliseconds
        // in the default time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(time);
    }

    /**
     * 通过日期字符串获取对应的时间戳，解析失败时返回0
     *
     * @param time
     * @param pattern
     * @return
     */
    public static long getDateLong(String time, String pattern) {
        // Stays 0 when parsing fails, so a failed parse looks the same as the epoch instant.
        long millis = 0;
        try {
            millis = (new SimpleDateFormat(pattern, Locale.getDefault()))
                    .parse(time).getTime();
        } catch (ParseException e) {
            // do nothing for now
        }
        return millis;
    }

    /**
     * 截取日期字符串后的小时分钟
     *
     * @param time
     * @return
     */
    public static String subHHmm(String time) {
        // Returns six characters, the space at index 10 followed by HH:mm; input shorter than 16
        // characters throws StringIndexOutOfBoundsException.
        return StringUtil.isEmpty(time) ? "" : time.substring(10, 16);
    }

    /**
     * 获取默认的开始时间
     *
     * @return
     */
    public static String getDefaultStartTime() {
        return "1900-01-01 00:00:00";
    }

    /**
     * 某个时间距现在多久
     */
    public static String twoDateDistance(String startDate, long endDate) {
        if (startDate == null) {
            return null;
        }
        long toHandleTime = getDateLong(startDate, "yyyy-MM-dd HH:mm:ss");
        // Takes the absolute gap, so a start after endDate gets the same label as one the same
        // distance before it.
        long timeLong = Math.abs(endDate - toHandleTime);
        if (timeLong < 60 * 1000) {
            timeLong = timeLong / 1000;
            return timeLong + "秒前";
        } else {
            // Example: a 90-minute gap is 5,400,000 ms. It fails the minute test and the hour test
            // at 3,600,000, passes the day test, and yields 5,400,000 / 3,600,000 = 1 hour.
            if (timeLong < 60 * 60 * 1000) {
                timeLong = timeLong / 1000 / 60;
                return timeLong + "分钟前";
            } else {
                if (timeLong < 60 * 60 * 24 * 1000) {
                    timeLong = timeLong / 60 / 60 / 1000;
                    return timeLong + "小时前";
                } else {
                    // Seven days is 604,800,000 ms and still fits in an int. The four-week bound
                    // below is 2,419,200,000, beyond the int range, so it starts with 60L.
                    if (timeLong < 60 * 60 * 24 * 7 * 1000) {
                        timeLong = timeLong / 1000 / 60 / 60 / 24;
                        return timeLong + "天前";
                    } else {
                        if (timeLong < 60L * 60 * 24 * 7 * 4 * 1000) {
                            timeLong = timeLong / 1000 / 60 / 60 / 24 / 7;

                            return timeLong + "周前";

                        } else {
                            // Four weeks or more falls back to the first 10 characters, the date
                            // part; an unparseable startDate also lands here because its time
                            // reads as 0.
                            return (String) startDate.subSequence(0, 10);
                        }
                    }
                }
            }
        }
    }

    /**
     * 将时间戳字符串转换为便于显示的时间：今年以前显示完整日期，今天只显示时分，昨天显示“昨天”加时分
     */
    @SuppressLint("SimpleDateFormat")
    public static String DisposeDate(String date, String dateformat) {
        String resultdate = "";
        int minute = 60 * 1000; // 1分钟
        int hour = 60 * minute; // 1小时
        int day = 24 * hour;// 1天
        // Parsed outside the try, so a non-numeric date throws NumberFormatException to the caller
        // instead of giving an empty result.
        Long timetemp = Long.parseLong(date);
        String date1 = getDateString(timetemp, "yyyy-MM-dd HH:mm:ss");
        if (date1 != null) {

            try {


                // date1 always has the yyyy-MM-dd HH:mm:ss layout, so dateformat must be able to
                // read it; a ParseException is caught below and leaves the result empty.
                Date tdate = new SimpleDateFormat(dateformat).parse(date1);
                Date today = new Date();
                // 获取今年年份
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
                SimpleDateFormat todayformat = new SimpleDateFormat("yyyy-MM-dd");
                Date yearStart = null;
                // Formatting only the year and parsing it back gives midnight on the first day of
                // the current year.
                yearStart = formatter.parse(formatter.format(today));
                // 今天零点
                Date todayStart = new Date(
                        todayformat.parse(todayformat.format(today)).getTime());
                // The same round trip with yyyy-MM-dd gives today's midnight, and subtracting one
                // day's milliseconds gives yesterday's.
                Date yesterdayStart = new Date(todayStart.getTime() - day);

                if (tdate != null) {
                    Date temp = tdate;
                    long time = 0;
                    time = today.getTime() - temp.getTime();
                    // Branches are tested in order. Example: at 10:00, an entry from 23:30 the day
                    // before is 10.5 hours old. It fails the minute and hour tests and fails the
                    // day test because it is not after todayStart, so it lands in the yesterday
                    // branch.
                    if (temp.before(yearStart)) {

                        resultdate = (new SimpleDateFormat("yyyy-MM-dd日"))
                                .format(tdate);
                    } else if (time < minute) {
                        // A future time gives a negative gap that also passes this test and shows
                        // as HH:mm.
                        resultdate = date1.substring(11, 16);
                    } else if (time < hour) {
                        resultdate = date1.substring(11, 16);
                    } else if (time < day && temp.after(todayStart)) {
                        resultdate = date1.substring(11, 16);
                    } else if (temp.after(yesterdayStart) && temp.before(todayStart)) {
                        resultdate = YESTERDAY + date1.substring(11, 16);
                    } else {
                        // Older entries from the current year keep yyyy-MM-dd HH:mm, the first 16
                        // characters.
                        resultdate = date1.substring(0, 16);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultdate;
    }

    /**
     * 某个时间距nowTime多久，超过一天则原样返回该时间
     */
    public static String getBeforePresentTime(long nowTime,
                                              String toHandleTimeStr) {
        String dateDiff;
        // Unparseable input becomes 0, which makes diff huge, so the original string is returned
        // unchanged.
        long toHandleTime = getDateLong(toHandleTimeStr, "yyyy-MM-dd HH:mm:ss");
        long diff = nowTime - toHandleTime;
        // A negative diff, meaning a time after nowTime, also lands in this first branch.
        if (diff < 1000) {
            dateDiff = "<1秒前";
        } else if (diff < 60 * 1000) {
            dateDiff = (diff / 1000) + "秒前";
        } else if (diff < 60 * 60 * 1000) {
            dateDiff = (diff / (60 * 1000)) + "分钟前";
        } else if (diff < 24 * 60 * 60 * 1000) {
            dateDiff = (diff / (60 * 60 * 1000)) + "小时前";
        } else {
            dateDiff = toHandleTimeStr;
        }
        return dateDiff;
    }


    /**
     * 将yyyy-mm-dd格式的日期字符串拆开为年月日，放到int数组中
     */
    public static int[] splitDateStr(String dateStr) {
        if (dateStr == null) {
            return null;
        }
        // Rejects strings with no hyphen and strings that start with one, since index 0 also fails
        // the test.
        if (dateStr.indexOf("-") <= 0) {
            return null;
        }
        String[] dateElemStrArr = dateStr.split("-");
        // Only the first three fields are read and extra hyphen-separated fields are ignored; any
        // non-numeric field among the three makes the result null.
        if (dateElemStrArr.length < 3) {
            return null;
        }
        int[] result = new int[3];
        try {
            result[0] = Integer.parseInt(dateElemStrArr[0]);
            result[1] = Integer.parseInt(dateElemStrArr[1]);
            result[2] = Integer.parseInt(dateElemStrArr[2]);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * 判断此刻是否在deadlineStr指定的时间点之前
     */
    public static boolean nowBeforeDeadline(String deadlineStr, String pattern) {
        boolean result = false;
        try {
            long now = new Date().getTime();
            long deadline = (new SimpleDateFormat(pattern, Locale.getDefault()))
                    .parse(deadlineStr).getTime();
            // Strictly before: a deadline equal to now, or one that fails to parse, gives false.
            if (now - deadline < 0l) {
                result = true;
            }
        } catch (ParseException e) {
            // do nothing for now
        }
        return result;
    }

    /**
     * 截止时间
     */
    public static String getDeadline(long distance, String pattern) {
        long now = new Date().getTime();
        // distance is in milliseconds and may be negative; passing TIMEMILLIS_OF_ONE_DAY gives the
        // same clock time on the next day.
        long deadline = now + distance;
        return new SimpleDateFormat(pattern, Locale.getDefault())
                .format(deadline);
    }

    /**
     * 通过日期字符串和指定的格式转变成Date Object
     */
    public static Date parseDateFromStr(String str, String pattern) {
        Date date = null;
        try {
            date = (new SimpleDateFormat(pattern, Locale.getDefault()))
                    .parse(str);
        } catch (ParseException e) {
            // do nothing for now
        }
        return date;
    }

    /**
     * 得到现在时间的指定格式的字符串
     */
    public static String getNowDateString(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault())
                .format(new Date().getTime());
    }

    public static CharSequence isToday(String sdate) {
        CharSequence time = null;
        Date date = toDate(sdate);
        Date today = new Date();
        if (date != null) {

            String nowDate = dateFormater2.get().format(today);
            String timeDate = dateFormater2.get().format(date);
            // The same calendar day returns HH:mm (characters 11 to 16 of sdate), other days
            // return the yyyy-MM-dd part, and an sdate that does not parse returns null.
            if (nowDate.equals(timeDate)) {
                time = sdate.subSequence(11, 16);
            } else {
                time = sdate.subSequence(0, 10);
            }
        }
        return time;
    }

    public static Date toDate(String sdate) {
        try {
            return dateFormater.get().parse(sdate);
        } catch (ParseException e) {
            return null;
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static String toDates(String dateStr) {

        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

        // dateStr must be decimal epoch milliseconds; Long.parseLong throws NumberFormatException
        // otherwise.
        return format.format(new Date(Long.parseLong(dateStr)));
    }

    @SuppressLint("SimpleDateFormat")
    public static String toDates2(String dateStr) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        // Same input rule as toDates, shown as a dotted year, month and day.
        return format.format(new Date(Long.parseLong(dateStr)));
    }
}
