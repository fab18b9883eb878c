/*
 * Maps a String field to a JSON integer and back, so values beyond the Long range keep every
 * digit.
 */
package com.ixtefen.sdk.android.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class ULongJsonAdapter : JsonDeserializer<String>, JsonSerializer<String> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): String =
        try {
            // Example: 18446744073709551615 reads back as that exact string, while 1.5, true or
            // "x" fall to the catch and give an empty string, which serialize later writes as 0.
            json.asBigInteger.toString()
        } catch (e: Exception) {
            ""
        }

    /**
     * When src is not a whole number, 0 is written instead.
     */
    override fun serialize(src: String, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(src.toBigIntegerOrNull() ?: 0)
}
