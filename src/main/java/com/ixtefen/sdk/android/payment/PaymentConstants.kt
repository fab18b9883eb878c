package com.ixtefen.sdk.android.payment

/**
 * Common constants used in payment.
 */
internal object PaymentConstants {

    // transaction data fields

    // length limit for the game data
    const val GAME_DATA_LIMIT = 1024

    // token for transaction delimiter
    const val DELIMITER = "#"
}
