/*
 * Reads optional JSONObject fields as Kotlin nullables: a missing key or JSON null gives null
 * instead of the optX default.
 */
package com.garreto.blood.core.data

import org.json.JSONObject

/**
 * Non-numeric text also gives null, since optDouble returns NaN for it.
 */
internal fun JSONObject.dblN(key: String): Double? =
    if (has0(key) && !optDouble(key).isNaN()) optDouble(key) else null

internal fun JSONObject.has0(key: String): Boolean = has(key) && !isNull(key)

internal fun JSONObject.longN(key: String): Long? = if (has0(key)) optLong(key) else null

// Keeps only the string elements of the array.
internal fun JSONObject.strList(key: String): List<String>? {
    val jsArr = optJSONArray(key) ?: return null
    return (0 until jsArr.length()).mapNotNull { jsArr.opt(it) as? String }
}

internal fun JSONObject.strN(key: String): String? = if (has0(key)) optString(key) else null
