package com.ixtefen.sdk.android.payment.storage

import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

internal object RedeemCacheUtil {

    fun getCurrentTimeInMillis() = System.currentTimeMillis()

    fun getCurrentTimeInSeconds() = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())

    fun getHourOfDay(): Int {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
    }

    /**
     * lastInAppRedeem is in epoch milliseconds. True when it is at or before the latest reset, or
     * not earlier than now.
     */
    fun isPassThroughResetSinceLastRedeem(
        lastInAppRedeem: Long
    ): Boolean {
        /* most recent server reset: today's if the reset hour has been reached, otherwise the previous day's */
        val lastServerReset =
            if (getHourOfDay() >= SERVER_RESET_HOUR) {
                todayServerResetTime()
            } else {
                previousDayServerResetTime()
            }

        return lastInAppRedeem <= lastServerReset || lastInAppRedeem >= getCurrentTimeInMillis()
    }

    /**
     * return server reset time of previous day (beginning of the previous day plus the reset hour).
     * */
    fun previousDayServerResetTime() =
        getCurrentTimeInSeconds()
            .run {
                // Day start is epoch seconds rounded down to a multiple of 86,400, i.e. 00:00 UTC.
                // For example, now = 100,000 s gives a day start of 86,400 s, and the previous day
                // starts at 0.
                this - (this % TimeUnit.HOURS.toSeconds(24)) - TimeUnit.HOURS.toSeconds(
                    24
                )
            } // beginning of previous day
            .run { this * 1000 + TimeUnit.HOURS.toMillis(SERVER_RESET_HOUR.toLong()) } // beginning of previous-day + 19-hour

    /**
     * return server reset time for today, by taking the beginning of the day(using division remainder), and add 19hours into it
     * */
    fun todayServerResetTime() =
        getCurrentTimeInSeconds()
            .run { this - (this % TimeUnit.HOURS.toSeconds(24)) }
            .run { this * 1000 + TimeUnit.HOURS.toMillis(SERVER_RESET_HOUR.toLong()) }

    /**
     * The server's daily reset, an hour of the UTC day.
     */
    const val SERVER_RESET_HOUR = 19
}
