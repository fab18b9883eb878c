/*
 * Builds two shared Gson instances from one builder, compact and pretty-printed, both reading
 * untyped JSON numbers as Long when whole and Double otherwise.
 */
package com.ixtefen.sdk.android.gson

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy

/**
 * Global gson factory
 */
@JacocoExcludeGenerated
object GsonFactory {

    private val defaultBuilder: GsonBuilder = GsonBuilder()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .setNumberToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)

    val gson: Gson = defaultBuilder.create()

    val prettyGson: Gson = defaultBuilder.setPrettyPrinting().create()
}
