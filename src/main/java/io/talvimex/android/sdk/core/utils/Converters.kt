package io.talvimex.android.sdk.core.utils

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object Converters {

    //    Convert string back to object
    fun stringToObject(inputString: String, conversionClass: Class<Any>): Any {
        return Gson().fromJson(inputString, conversionClass)
    }

    ///   Getting string date from milli
    fun convertMillisToTimeString(eventTime: Long): String {
        // Zero means the current time. Any other value is formatted as epoch milliseconds.
        return SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ",
            Locale.ENGLISH
        ).format(if (eventTime == 0L) Calendar.getInstance().time else eventTime)
    }

//   Getting user timezone
    fun getUserTimeZone(): String {
        // XXX prints the ISO 8601 offset with a colon, such as +05:30, or Z for UTC.
        return SimpleDateFormat(
            "XXX",
            Locale.ENGLISH
        ).format(Calendar.getInstance().time)

    }

//    Getting milliseconds from timestamp
    fun getTimeInMillis(inputDate: String): Long {
        // The trailing Z is matched only as a literal, so the time is read in the device's default
        // zone.
        val format =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
        // Returned when parsing throws or yields null. The exception is silently dropped.
        var dateInMilli = 5000L
        try {
            val oldDate = format.parse(inputDate)
            val parsedMilli = oldDate?.time
            println("Date in milli :: $parsedMilli")
            dateInMilli = parsedMilli!!
        } catch (e: Exception) {
        }
        return dateInMilli

    }


    //    Getting milliseconds from timestamp with correct timezone
    fun parseDateStringToLong(dateString: String): Long {
        var timeToReturnInLong = 0L

        // A Z suffix means UTC, with or without milliseconds. Any other string must end in a
        // numeric offset.
        if (dateString.endsWith("Z")) {
            // If the last character of the date string is "Z", try parsing it with the first pattern
            val date = try {
                SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss'Z'",
                    Locale.ENGLISH
                ).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(dateString)
            } catch (e: Exception) {
                // If parsing with the first pattern fails, try the second pattern; SSS would read
                // further digits as milliseconds too, so the fraction is cut to three digits.
                SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    Locale.ENGLISH
                ).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(dateString.replace(Regex("(\\.\\d{3})\\d+"), "$1"))
            }

            if (date != null) {
                val calendar = Calendar.getInstance()
                calendar.time = date
                // Changing the zone keeps the same instant, so timeInMillis still equals
                // date.time.
                calendar.timeZone = TimeZone.getDefault() // Set the default timezone (e.g., local timezone)
                timeToReturnInLong = calendar.timeInMillis
            }
        } else {
            // Splits off the offset at the last '-'. For example, "2023-05-01T10:00:00-04:00"
            // becomes "2023-05-01T10:00:00" and "-04:00". Throws if there is no '-'.
            var resultString = dateString.substring(0, dateString.lastIndexOf('-'))
            var resultTime = dateString.substring(dateString.lastIndexOf('-'))

            // A '+' offset takes precedence, since the date part never contains '+'.
            if (dateString.contains('+')) {
                resultString = dateString.substring(0, dateString.lastIndexOf('+'))
                resultTime = dateString.substring(dateString.lastIndexOf('+'))
            }
            // The colon is removed so Z can parse the offset, for example +05:30 becomes +0530.
            resultTime = resultTime.replace(":", "")

            val date = try {
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).parse(
                    resultString + resultTime
                )
            } catch (e: Exception) {
                // This is the fallback for fractional seconds, which are cut to milliseconds, as S
                // reads every digit as milliseconds. If it also fails, the exception propagates to
                // the caller.
                SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                    Locale.ENGLISH
                ).parse(resultString.replace(Regex("(\\.\\d{3})\\d+"), "$1") + resultTime)
            }

            timeToReturnInLong = date?.time ?: 0L
        }

        return timeToReturnInLong
    }

    //    Getting current date string
    fun getCurrentDate(): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(
            Calendar.getInstance().time
        )
    }

}
