/*
 * Converts objects to and from Maps by round-tripping them through Gson JSON, and flattens nested
 * maps into single-level maps with snake_case keys. The serialize extensions encode the receiver
 * and decode it as a Map, returning an empty map for a null receiver. The flat variants then pass
 * the result to flattenMap or flattenMapToString, which share toSnakeCase for keys and
 * normalizeWholeNumber for numbers.
 */
package io.talvimex.android.sdk.core.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Locale

/**
 * Counts as whitespace: regex \s, any Unicode separator in \p{Z} such as the no-break space, and
 * the byte order mark.
 */
private const val JS_WHITESPACE = "[\\s\\p{Z}\\uFEFF]"
private val jsWhitespaceEdges = "^$JS_WHITESPACE+|$JS_WHITESPACE+$".toRegex()
private val jsWhitespaceRun = "$JS_WHITESPACE+".toRegex()

/**
 * The default Gson decodes every JSON number in a Map<String, Any> as a Double, so 5 arrives as
 * 5.0. Whole Doubles and Floats become Long here (5.0 -> 5), while 2.5 stays 2.5. NaN and
 * infinities fail the remainder test and are kept as they are.
 */
private fun normalizeWholeNumber(number: Number): Number {
    return if (number is Double && number % 1.0 == 0.0) {
        number.toLong()
    } else if (number is Float && number % 1.0f == 0.0f) {
        number.toLong()
    } else {
        number
    }
}

private fun toFlatString(value: Any): String {
    return if (value is Number) normalizeWholeNumber(value).toString() else value.toString()
}

internal fun <T : Any?> T.serializeToMap(): Map<String, Any> {

    this?.let { t ->
        Gson().toJson(t)?.let { json ->
            Gson().fromJson<Map<String, Any>>(json, object : TypeToken<Map<String, Any>>() {}.type)?.let {
                return it
            }
        }
    }

    return mapOf()
}



internal fun <T : Any?> T.serializeToMapString(): Map<String, String> {

    this?.let { t ->

        Gson().toJson(t)?.let { json ->

            Gson().fromJson<Map<String, String>>(json, object : TypeToken<Map<String, String>>() {}.type)?.let { map ->

                val result = mutableMapOf<String, String>()

                // Entries with empty values are dropped, so {"a":"", "b":"x"} yields {"b":"x"}.
                for ((key, value) in map) {
                    if (value.isNotEmpty()) {
                        result[key] = value
                    }
                }

                return result
            }
        }
    }

    return mapOf()
}

/**
 * Serializes this object to a flat string map using the same behavior as [flattenMapToString].
 */
fun <T : Any?> T.serializeToFlatMapString(): Map<String, String> {
    this?.let { t ->
        Gson().toJson(t)?.let { json ->
            Gson().fromJson<Map<String, Any>>(json, object : TypeToken<Map<String, Any>>() {}.type)?.let {
                return flattenMapToString(it)
            }
        }
    }
    return mapOf()
}

/**
 * Because O is reified, the anonymous TypeToken keeps generic arguments such as List<Item>; the
 * result is null when Gson yields null.
 */
inline fun <reified O : Any?> Any.convert(): O? {

    Gson().toJson(this)?.let { json ->

        Gson().fromJson<O>(json, object : TypeToken<O>() {}.type)?.let {
            return it
        }
    }

    return null
}

/**
 * Recursively flattens structured objects to primitive-friendly values.
 */
internal fun <T : Any?> T.serializeToFlatPrimitiveMap(): Map<String, Any?> {
    this?.let { t ->
        Gson().toJson(t)?.let { json ->
            Gson().fromJson<Map<String, Any>>(json, object : TypeToken<Map<String, Any>>() {}.type)?.let {
                return flattenMap(it)
            }
        }
    }
    return mapOf()
}

fun flattenMap(input: Map<String, Any?>): Map<String, Any?> {
    val result = mutableMapOf<String, Any?>()

    // Nested maps are merged into the same level with no parent prefix, so a later key overwrites
    // an earlier one: {"id": 1, "item": {"id": 2}} gives {"id": 2}. Keys that are not Strings are
    // dropped.
    for ((key, value) in input) {
        val snakeKey = key.toSnakeCase()
        // Nulls and empty strings are skipped. Lists drop their nulls and are joined with ", ", so
        // ["a", 2.0, null] becomes "a, 2", and an empty list stores "".
        when (value) {
            null -> continue
            is String -> if (value.isNotEmpty()) result[snakeKey] = value
            is Boolean -> result[snakeKey] = value
            is Number -> result[snakeKey] = normalizeWholeNumber(value)
            is List<*> -> result[snakeKey] = value.filterNotNull().joinToString(", ") { toFlatString(it) }
            is Map<*, *> -> result.putAll(flattenMap(value.filterKeys { it is String }.mapKeys { it.key as String }))
            else -> {
                // Other value types are converted to a map through Gson. If that fails, the
                // value's toString is stored instead.
                val nested = try {
                    Gson().toJson(value)?.let { nestedJson ->
                        Gson().fromJson<Map<String, Any>>(nestedJson, object : TypeToken<Map<String, Any>>() {}.type)
                    }
                } catch (_: Exception) {
                    null
                }

                if (nested != null) {
                    result.putAll(flattenMap(nested))
                } else {
                    result[snakeKey] = value.toString()
                }
            }
        }
    }

    return result
}

fun flattenMapToString(input: Map<String, Any?>): Map<String, String> {
    val result = mutableMapOf<String, String>()

    for ((key, value) in input) {
        val snakeKey = key.toSnakeCase()
        // Same rules as flattenMap, but every value is stored as text ("true" for true), and an
        // empty list join or an empty toString is dropped rather than stored.
        when (value) {
            null -> continue
            is String -> if (value.isNotEmpty()) result[snakeKey] = value
            is Boolean -> result[snakeKey] = value.toString()
            is Number -> result[snakeKey] = normalizeWholeNumber(value).toString()
            is List<*> -> {
                val joined = value.filterNotNull().joinToString(", ") { toFlatString(it) }
                if (joined.isNotEmpty()) {
                    result[snakeKey] = joined
                }
            }
            is Map<*, *> -> result.putAll(flattenMapToString(value.filterKeys { it is String }.mapKeys { it.key as String }))
            else -> {
                val nested = try {
                    Gson().toJson(value)?.let { nestedJson ->
                        Gson().fromJson<Map<String, Any>>(nestedJson, object : TypeToken<Map<String, Any>>() {}.type)
                    }
                } catch (_: Exception) {
                    null
                }

                if (nested != null) {
                    result.putAll(flattenMapToString(nested))
                } else {
                    val asString = value.toString()
                    if (asString.isNotEmpty()) {
                        result[snakeKey] = asString
                    }
                }
            }
        }
    }

    return result
}

// Strips leading/trailing whitespace and joins inner whitespace runs with underscores.
fun String.toSnakeCase(): String =
    replace(jsWhitespaceEdges, "")
        .replace(jsWhitespaceRun, "_")
        .lowercase(Locale.ROOT)

/**
 * Reverse of serializeToMap: encodes the map as JSON and decodes it into T, returning null when
 * Gson yields null.
 */
inline fun <reified T : Any?> Map<String, Any>.toDataClass(): T? {
    Gson().toJson(this)?.let { json ->

        Gson().fromJson<T>(json, object : TypeToken<T>() {}.type)?.let {
            return it
        }
    }

    return null
}
