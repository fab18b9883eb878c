/*
 * Wraps four Android PendingIntent flag constants in an enum, exposing each raw flag through
 * value.
 */
package com.ixtefen.sdk.android.model

import android.app.PendingIntent

enum class PendingIntentFlag (val value: Int) {
    CANCEL_CURRENT(PendingIntent.FLAG_CANCEL_CURRENT),
    NO_CREATE(PendingIntent.FLAG_NO_CREATE),
    ONE_SHOT(PendingIntent.FLAG_ONE_SHOT),
    UPDATE_CURRENT(PendingIntent.FLAG_UPDATE_CURRENT)
}
