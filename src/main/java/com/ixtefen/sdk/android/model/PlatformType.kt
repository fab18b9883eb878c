/*
 * Defines integer platform identifiers as constants on a source-retained annotation, so functions,
 * parameters and locals can be marked as holding one, and turns identifiers into names through a
 * private enum that pairs each constant with its name. getName looks up a single name, while toMap
 * and toMapIf build ordered id-to-name maps from a given list or from a predicate over every known
 * id.
 */
package com.ixtefen.sdk.android.model

/**
 * Platform type identifiers.
 *
 *  All constant value must match with Map<Int, String> keys
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE)
annotation class PlatformType  {
    companion object {
        const val UNKNOWN = 0
        const val GARENA = 1
        const val FACEBOOK = 3
        const val GUEST = 4
        const val VK = 5
        const val LINE = 6
        const val HUAWEI = 7
        const val GOOGLE = 8
        const val TWITTER = 11
        const val EMAIL = 13
        const val GOOGLE_PLAY_GAMES = 14
        const val APPLE = 10

        const val TIKTOK = -2
        const val SYSTEM = -1
        const val WHATSAPP = -3
        const val TELEGRAM = -4
        const val INSTAGRAM = -5

        /**
         * Scans the enum in declaration order; a null or unlisted id yields an empty string, so 8
         * gives "GOOGLE" and 2 gives "".
         */
        fun getName(type: Int?): String {
            return PlatformName.values().firstOrNull {
                type != null && it.value == type
            }?.name  ?: ""
        }

        /**
         * Mapping between platform type values and their names
         */
        private enum class PlatformName(val value: Int) {
            UNKNOWN(PlatformType.UNKNOWN),
            GARENA(PlatformType.GARENA),
            FACEBOOK(PlatformType.FACEBOOK),
            GUEST(PlatformType.GUEST),
            VK(PlatformType.VK),
            LINE(PlatformType.LINE),
            HUAWEI(PlatformType.HUAWEI),
            GOOGLE(PlatformType.GOOGLE),
            TWITTER(PlatformType.TWITTER),
            EMAIL(PlatformType.EMAIL),
            GOOGLE_PLAY_GAMES(PlatformType.GOOGLE_PLAY_GAMES),

            TIKTOK(PlatformType.TIKTOK),
            SYSTEM(PlatformType.SYSTEM),
            WHATSAPP(PlatformType.WHATSAPP),
            TELEGRAM(PlatformType.TELEGRAM),
            INSTAGRAM(PlatformType.INSTAGRAM),
            APPLE(PlatformType.APPLE)
        }

        /**
         * Keeps the input order and drops ids without a name, so [8, 2, 3] becomes {8=GOOGLE,
         * 3=FACEBOOK}; a repeated id appears once.
         */
        fun toMap(platforms: List<Int>): LinkedHashMap<Int, String> {
            return platforms
                .asSequence()
                .associateWith { getName(it) }
                .filterValues { it.isNotEmpty() }
                .toMap(LinkedHashMap())
        }

        /**
         * Tests every enum entry in declaration order, so APPLE comes last; the predicate only
         * ever receives non-null values.
         */
        fun toMapIf(predicate: (Int?) -> Boolean): Map<Int, String> {
            return PlatformName.values()
                .asSequence()
                .filter { predicate.invoke(it.value) }
                .associate { it.value to it.name }
        }
    }
}
