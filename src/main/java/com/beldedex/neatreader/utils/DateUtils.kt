/*
 * Formats and compares times for display. It builds the current date as an unpadded year-month-day
 * string and turns the gap between two millisecond timestamps into localized text. It also checks
 * whether a date string is before today or a Unix time lies ahead. formatTimeDistance and
 * timeDistanceParts both split the absolute difference into whole days, hours and minutes, then
 * report only the largest unit that isn't zero. isBeforeToday parses its argument and
 * currentDate() with the same yyyy-MM-dd pattern. Unpadded months and days still parse, because
 * SimpleDateFormat ignores pattern letter counts for such numeric fields.
 */
package com.beldedex.neatreader.utils

import android.annotation.SuppressLint
import android.content.Context

import com.beldedex.neatreader.r2.nrshared.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {

    /**
     * 返回当前日期，形式为：年-月-日（不补零）
     */
    fun currentDate(): String {
        // Calendar.MONTH counts from zero, hence the +1. Neither month nor day is zero-padded.
        val calendar = Calendar.getInstance()
        return "${calendar.get(Calendar.YEAR)}" + "-" +
                "${calendar.get(Calendar.MONTH) + 1}" + "-" +
                "${calendar.get(Calendar.DAY_OF_MONTH)}"
    }

    /**
     * 返回当前时间与给定的时间之间的距离。
     */
    @SuppressLint("DefaultLocale")
    fun formatTimeDistance(context: Context,
                           current: Long,
                           timeStamp: Long): String {
        var timeDistance: Long
        val suffix: String
        // The order of the two timestamps only picks the suffix: distance_time_before when
        // timeStamp is later, distance_time_after otherwise. The distance itself is never
        // negative.
        if (current < timeStamp) {
            timeDistance = timeStamp - current
            suffix = context.getString(R.string.distance_time_before)
        } else {
            timeDistance = current - timeStamp
            suffix = context.getString(R.string.distance_time_after)
        }
        var day = (timeDistance / (1000 * 60 * 60 * 24)).toDouble()
        timeDistance -= (day.toLong() * (1000 * 60 * 60 * 24)).toLong()
        var hour = (timeDistance / (1000 * 60 * 60)).toDouble()
        timeDistance -= (hour.toLong() * (1000 * 60 * 60)).toLong()
        var min = (timeDistance / (1000 * 60)).toDouble()
        LogUtils.log("测试阅读时间", "day: " + day.toLong() + ", hour: " + hour.toLong()
                + ", min: " + min.toLong())

        val time: String
        // The first unit that isn't zero wins. Exactly 1 uses the singular resource and any other
        // count the plural. Under one minute falls through to distance_time_recent.
        if (day.toLong() != 0L) {
            val distanceTime: String
            if (day.toLong() == 1L) {
                distanceTime = context.getString(R.string.distance_time_day)
            } else {
                distanceTime = context.getString(R.string.distance_time_days)
            }
            val timeFormat = context.getString(R.string.distance_time_format)
            // The format string receives two arguments: the count, and the unit text with the
            // suffix appended.
            time = String.format(timeFormat, day.toLong(), distanceTime + suffix)
        } else if (hour.toLong() != 0L) {
            val distanceTime: String
            if (hour.toLong() == 1L) {
                distanceTime = context.getString(R.string.distance_time_hour)
            } else {
                distanceTime = context.getString(R.string.distance_time_hours)
            }
            val timeFormat = context.getString(R.string.distance_time_format)
            time = String.format(timeFormat, hour.toLong(), distanceTime + suffix)
        } else if (min.toLong() != 0L) {
            val distanceTime: String
            if (min.toLong() == 1L) {
                distanceTime = context.getString(R.string.distance_time_min)
            } else {
                distanceTime = context.getString(R.string.distance_time_mins)
            }
            val timeFormat = context.getString(R.string.distance_time_format)
            time = String.format(timeFormat, min.toLong(), distanceTime + suffix)
        } else {
            time = context.getString(R.string.distance_time_recent)
        }

        return time
    }

    /**
     * 返回当前时间与给定的时间之间的距离（以数组形式返回）。
     */
    fun timeDistanceParts(context: Context,
                          current: Long,
                          timeStamp: Long): Array<String> {
        // Unlike formatTimeDistance, no before or after suffix is added, and hours and minutes
        // always use the singular resource. The result is count, unit text and a code: "1" days,
        // "2" hours, "3" minutes, "4" under a minute with an empty count.
        var timeDistance: Long
        if (current < timeStamp) {
            timeDistance = timeStamp - current
        } else {
            timeDistance = current - timeStamp
        }
        // Example: 7,200,000 ms gives 0 days and 2 hours, so the result is "2", the hour text and
        // "2".
        val day = timeDistance / (1000 * 60 * 60 * 24)
        timeDistance -= day * (1000 * 60 * 60 * 24)
        val hour = (timeDistance / (1000 * 60 * 60)).toDouble()
        timeDistance -= (hour.toLong() * (1000 * 60 * 60)).toLong()
        val min = (timeDistance / (1000 * 60)).toDouble()

        if (day != 0L) {
            val distanceTime: String
            if (day == 1L) {
                distanceTime = context.getString(R.string.distance_time_day)
            } else {
                distanceTime = context.getString(R.string.distance_time_days)
            }
            return arrayOf("" + day, distanceTime, "1")
        } else if (hour.toLong() != 0L) {
            return arrayOf("" + hour.toLong(), context.getString(R.string.distance_time_hour), "2")
        } else if (min.toLong() != 0L) {
            return arrayOf("" + min.toLong(), context.getString(R.string.distance_time_min), "3")
        } else {
            return arrayOf("", context.getString(R.string.distance_time_recent), "4")
        }
    }

    /**
     * 判断 time 所在的日期是否为过去时间，time 为 null 时返回 true。
     */
    fun isBeforeToday(time: String?): Boolean {
        // A null time counts as before today. Both dates parse to midnight, so today's date
        // returns false. A string that doesn't match the pattern makes parse throw ParseException.
        if (time != null) {
            val formatter = SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault())
            val timeDate: Date = formatter.parse(time)
            val pastDate = formatter.parse(currentDate())
            return timeDate.before(pastDate)
        }
        return true
    }

    /** Whether the Unix time (seconds) lies ahead. */
    fun isFuture(unixTime: Long): Boolean = unixTime * 1000 > System.currentTimeMillis()

    /**
     * Alias of isBeforeToday.
     */
    fun isOutdated(time: String?) = isBeforeToday(time)

    /**
     * Alias of currentDate.
     */
    fun currentTime() = currentDate()

    /**
     * timeStamp is in milliseconds. The pattern is applied in the default locale and time zone.
     */
    fun formatTime(timeStamp: Long, format:String): String {
        val dtFormat = SimpleDateFormat(format, Locale.getDefault())
        val date = Date(timeStamp)
        val strTime = dtFormat.format(date)
        return strTime
    }
}
