/*
 * Declares what the offline engine needs from outside: network state, codes, ids, clock, device
 * name, sealing and optional signing, hooks called after people arrive, a record or a wipe, and
 * the suspend server calls bootstrap, sync and register.
 */
package com.garreto.blood.shop.offline

import org.json.JSONArray
import org.json.JSONObject

/** অফলাইন ইঞ্জিনের বাইরের নির্ভরতা — জাল, ঘড়ি, সিল আর হুক। */
interface OfflineDeps {
    fun online(): Boolean
    fun code(n: Int): String
    val sealer: OffSealer
    /** ডিফল্টে null। */
    fun deskSigner(): OffSigner? = null
    fun uuid(): String
    fun now(): Long
    fun deviceName(): String
    fun stockMode(): Boolean = true
    fun onPeople(people: JSONArray) {}
    fun onRecorded(engine: OfflineEngine) {}
    fun onWiped(engine: OfflineEngine) {}

    suspend fun bootstrap(device: OffDevice, since: Long): JSONObject
    suspend fun sync(device: OffDevice, batch: JSONArray, since: Long, at: Long): JSONObject
    suspend fun register(code: String, rcpCode: String, name: String, platform: String = "android"): JSONObject
}
