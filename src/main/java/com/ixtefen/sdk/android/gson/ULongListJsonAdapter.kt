/*
 * Applies the same String-to-JSON-integer mapping as ULongJsonAdapter to each entry of a
 * List<String>.
 */
package com.ixtefen.sdk.android.gson

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class ULongListJsonAdapter : JsonDeserializer<List<String>>, JsonSerializer<List<String>> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): List<String> =
        json.asJsonArray.map {
            try {
                // Example: [7, "x", 2.5] reads as ["7", "", ""], keeping one entry per array
                // element.
                it.asBigInteger.toString()
            } catch (e: Exception) {
                ""
            }
        }

    override fun serialize(src: List<String>, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonArray().apply {
            // Entries that are not whole numbers are written as 0, so output length equals
            // input length.
            src.forEach { uLong: String -> add(uLong.toBigIntegerOrNull() ?: 0) }
        }
}
