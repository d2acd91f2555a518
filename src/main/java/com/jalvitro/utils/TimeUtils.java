/*
 * Formats timestamps as localized relative words or as pattern-based dates, choosing Chinese or
 * English by whether AndroidUtils.getLanguage returns a value starting with "zh". The relative
 * methods compare the distance from now against the milliseconds elapsed since local midnight,
 * rebuilt from the current HH:mm:ss, instead of comparing calendar dates. Anything outside their
 * windows falls through to formatWithPattern with the caller's two patterns.
 */
package com.jalvitro.utils;

import com.jalvitro.activity.BaseApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * 86,400,000 ms; the product fits in an int before it is widened to long.
     */
    public static long ONE_DAY_MILLIS = 24 * 3600 * 1000;

    /**
     * 将较早的时间显示为 今天、昨天、前天，其余按指定格式显示
     * @param millis 时间戳
     * @param pattern1 日期格式化第一个格式
     * @param pattern2 日期格式化第二个格式
     * @return
     */
    public String formatRelativeTime(long millis, String pattern1, String pattern2) {

        long currentTimestamp = System.currentTimeMillis();

        long timestampBetweenNowAndDate = currentTimestamp - millis;

        // SimpleDateFormat formats in the default time zone, so midnight here is local midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        String date = sdf.format(new Date(currentTimestamp));

        String[] dateRule = date.split(":");


        // Milliseconds past midnight, without the current second's milliseconds; e.g. 10:00:00
        // gives 36,000,000.
        long milliSecondOfToday = Integer.parseInt(dateRule[0]) * 3600*1000
                +
                Integer.parseInt(dateRule[1]) * 60*1000
                +
                Integer.parseInt(dateRule[2]) * 1000;

        // 今天 => 在今日零点以后
        if (milliSecondOfToday > timestampBetweenNowAndDate) {
            
            // Reached when the target is after today's midnight; e.g. at 10:00, a time 3 hours ago
            // has a distance of 10,800,000 < 36,000,000. A future timestamp gives a negative
            // distance and also lands here.
            if(AndroidUtils.getLanguage(BaseApplication.applicationContext).startsWith("zh")){
                return "今天";
            }else{
                return "Today";
            }

        }

        // 昨天
        else if (timestampBetweenNowAndDate - milliSecondOfToday < ONE_DAY_MILLIS) {

            // Within one day before midnight; e.g. at 10:00, a time 20 hours ago gives 72,000,000
            // - 36,000,000 = 36,000,000 < 86,400,000.
            if(AndroidUtils.getLanguage(BaseApplication.applicationContext).startsWith("zh")) {
                return "昨天";
            } else{
                return "Yesterday";
            }
        }
        
        // 前天
        else if (timestampBetweenNowAndDate - milliSecondOfToday < 2 * ONE_DAY_MILLIS) {
            
            if(AndroidUtils.getLanguage(BaseApplication.applicationContext).startsWith("zh")) {
                return "前天";
            } else{
                // There is no English word for this case, so the date is formatted instead.
                return formatWithPattern(millis, pattern1, pattern2);
            }
        }
        
        else {
            return formatWithPattern(millis, pattern1, pattern2);
        }
    }

    /**
     * 显示未来时间使用
     * 显示 今天、明天，其余按指定格式显示
     * @param millis
     * @param pattern1
     * @param pattern2
     * @return
     */
    public String formatFutureTime(long millis, String pattern1, String pattern2) {
        long currentDate = System.currentTimeMillis();
        long timestampBetweenNowAndDate = millis - currentDate;

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        String date = sdf.format(new Date(currentDate));

        String[] dateRule = date.split(":");

        long milliSecondOfToday = Integer.parseInt(dateRule[0]) * 3600*1000
                +
                Integer.parseInt(dateRule[1]) * 60*1000
                +
                Integer.parseInt(dateRule[2]) * 1000;

        // 今天 => 在今日的截至时刻（23:59:59）以前
        if (timestampBetweenNowAndDate > 0 && timestampBetweenNowAndDate + milliSecondOfToday < ONE_DAY_MILLIS) {

            // Only a future time before the next midnight counts; e.g. at 22:00 (79,200,000), one
            // hour ahead sums to 82,800,000 < 86,400,000.
            if(AndroidUtils.getLanguage(BaseApplication.applicationContext).startsWith("zh")){
                return "今天";
            } else{
                return "Today";
            }
        } else if (timestampBetweenNowAndDate > 0 && timestampBetweenNowAndDate + milliSecondOfToday < 2 * ONE_DAY_MILLIS) {

            // Before the second midnight ahead; e.g. at 22:00, three hours ahead sums to
            // 90,000,000 < 172,800,000. Past or current times skip both words.
            if(AndroidUtils.getLanguage(BaseApplication.applicationContext).startsWith("zh")){
                return "明天";
            } else{
                return "Tomorrow";
            }
        } else {
            return formatWithPattern(millis, pattern1, pattern2);
        }
    }

    /**
     * 将时间显示为 yyyy.MM.dd xx:xx、MM月dd日 xx:xx、xx:xx
     * @param millis
     * @return
     */
    public String formatDate(long millis) {
        // Compares fields taken from "yyyy-MM-dd" strings in the default time zone; the year test
        // runs first, so the month-and-day test below applies only within the same year.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        String currentDate = sdf.format(new Date());
        String targetDate = sdf.format(new Date(millis));

        String[] currentDateRule = currentDate.split("-");
        String[] targetDateRule = targetDate.split("-");


        // 当前日期和目标日期之间不在同一年
        if (Integer.parseInt(currentDateRule[0]) != Integer.parseInt(targetDateRule[0])) {

            return formatWithPattern(millis, "yyyy.MM.dd HH:mm", "MMM d, yyyy HH:mm");

        }


        // 当前日期和目标日期之间在同一天
        else if (Integer.parseInt(currentDateRule[1]) == Integer.parseInt(targetDateRule[1])
                &&
                Integer.parseInt(currentDateRule[2]) == Integer.parseInt(targetDateRule[2])) {

            return formatWithPattern(millis, "HH:mm", "HH:mm");

        }
        
        // 当前时间和目标时间之间年相同，日期不相同
        else {

            return formatWithPattern(millis, "M月d日 HH:mm", "MMM d HH:mm");
        }
    }

    /**
     * 格式化时间
     * @param millis
     * @param pattern1 中文语言环境下的日期格式化字符串
     * @param pattern2 英文语言环境下的日期格式化字符串
     * @return
     */
    public String formatWithPattern(long millis, String pattern1, String pattern2) {

        DateFormat sdf = null;
        // pattern1 is paired with Locale.CHINA and pattern2 with Locale.ENGLISH, so month names
        // such as "MMM" in pattern2 come out in English.
        if(AndroidUtils.getLanguage(BaseApplication.applicationContext).startsWith("zh")) {
            sdf = new SimpleDateFormat(pattern1, Locale.CHINA);
        }else {
            sdf = new SimpleDateFormat(pattern2, Locale.ENGLISH);
        }
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(millis);
        return sdf.format(date.getTime());
    }

    public String getWeekday(long millis) {

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(millis);
        String weekday[] = null;
        if(AndroidUtils.getLanguage(BaseApplication.applicationContext).startsWith("zh")) {
            weekday = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        }else{
            weekday = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        }
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so i-1 indexes the
        // arrays; e.g. a Wednesday gives 4 and "Wed".
        int i = now.get(Calendar.DAY_OF_WEEK);
        if (i >= 1 && i <= 7)
            return weekday[i-1];

        return null;
    }

    /**
     * 将文本按照指定的日期格式进行解析
     * @param pattern 目标日期格式
     * @param date 格式化之前的日期文本
     * @return 返回时间戳
     */
    public long parseDate(String pattern, String date) {

        DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());

        try {
            // Trailing text after a match is ignored. Text that does not match from its start
            // throws ParseException, which prints a trace and returns 0, the epoch instant.
            return dateFormat.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }

}
