/*
 * Converts time units through TimeUnit after toLong, so a fraction is truncated before converting.
 * Converting to a coarser unit rounds down, and an overflowing result saturates at Long.MAX_VALUE
 * or Long.MIN_VALUE. Day comparison uses the device's default time zone.
 */
package com.ixtefen.sdk.android.exts

import java.util.Calendar
import java.util.concurrent.TimeUnit

// ---------------------------- Time ----------------------------
internal fun Number.getMillisecondsInSeconds(): Long = TimeUnit.MILLISECONDS.toSeconds(toLong())
internal fun Number.getSecondsInMilliseconds(): Long = TimeUnit.SECONDS.toMillis(toLong())
internal fun Number.getMinutesInSeconds(): Long = TimeUnit.MINUTES.toSeconds(toLong())
/**
 * Rounds down: 119 seconds gives 1 minute.
 */
internal fun Number.getSecondsToMinutes(): Long = TimeUnit.SECONDS.toMinutes(toLong())
internal fun Number.getHoursInMinutes(): Long = TimeUnit.HOURS.toMinutes(toLong())
internal fun Number.getHoursInMilliseconds(): Long = TimeUnit.HOURS.toMillis(toLong())
internal fun Number.getHoursInSeconds(): Long = TimeUnit.HOURS.toSeconds(toLong())
internal fun Number.getSecondsToHours(): Long = TimeUnit.SECONDS.toHours(toLong())
internal fun Number.getDaysInMilliseconds(): Long = TimeUnit.DAYS.toMillis(toLong())
internal fun Number.getDaysInSeconds(): Long = TimeUnit.DAYS.toSeconds(toLong())
internal fun getNowInSeconds(): Long = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
/**
 * Both instants are read in the default time zone; they must share both year and day-of-year.
 */
internal fun isSameDay(time1: Long, time2: Long): Boolean {
  val calendar1 = Calendar.getInstance().apply { timeInMillis = time1 }
  val calendar2 = Calendar.getInstance().apply { timeInMillis = time2 }
  return calendar1[Calendar.YEAR] == calendar2[Calendar.YEAR] && calendar1[Calendar.DAY_OF_YEAR] == calendar2[Calendar.DAY_OF_YEAR]
}
