/*
 * Sends community actions to the server and reads JSON loosely, with each reader paired with a
 * plain function under its own JVM name for Java callers.
 */
@file:JvmName("AreasKt")

package com.garreto.blood.doctor

import com.garreto.blood.core.net.ServerApi
import org.json.JSONArray
import org.json.JSONObject

/**
 * Writes the action key into the caller's body object itself, so a reused body keeps that key.
 */
suspend fun careCall(action: String, body: JSONObject = JSONObject()): JSONObject =
    ServerApi.post("/api/community", body.put("action", action))

/**
 * Missing or JSON-null keys give null, but a non-numeric value still gives 0 from optInt.
 */
fun JSONObject.intOrNull(key: String): Int? = if (isNull(key) || !has(key)) null else optInt(key)

@JvmName("intOrNullOf")
fun intOrNull(o: JSONObject, key: String): Int? = o.intOrNull(key)

fun JSONObject.str(key: String): String = if (isNull(key)) "" else optString(key)

@JvmName("strOf")
fun str(o: JSONObject, key: String): String = o.str(key)

fun JSONArray?.strings(): List<String> = if (this == null) emptyList() else (0 until length()).map { optString(it) }

@JvmName("stringsOf")
fun strings(a: JSONArray?): List<String> = a.strings()

fun JSONArray?.ints(): List<Int> = if (this == null) emptyList() else (0 until length()).map { optInt(it) }

@JvmName("intsOf")
fun ints(a: JSONArray?): List<Int> = a.ints()
