/*
 * Supplies the live OfflineDeps: clock, random ids and codes, a feature flag, device name, network
 * calls and callbacks into Offline. The shop flag switches three behaviours: server calls go
 * without auth, a desk signer is offered, and people lists are forwarded.
 */
package com.garreto.blood.shop.offline

import android.content.Context
import android.os.Build

import com.garreto.blood.core.Features

import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

// ---------- wiring that talks to the world ----------

internal class RealDeps(private val ctx: Context, private val shop: Boolean = false) : OfflineDeps {
    override fun online() = OfflineNetState.hasInternet(ctx)

    // the sealer is always the Keystore one; a desk signer exists only in shop mode
    override val sealer: OffSealer get() = KeystoreSealer
    override fun deskSigner(): OffSigner? = if (shop) Offline.deskSigner() else null
    override fun now() = System.currentTimeMillis()
    override fun code(days: Int) = OfflineRules.randomCode(days)
    override fun uuid() = UUID.randomUUID().toString()
    override fun stockMode() = Features.on("stock_mode")
    override fun deviceName() =
        ("ফোন — " + listOf(Build.MANUFACTURER, Build.MODEL).filter { !it.isNullOrBlank() }.joinToString(" ")).take(40)

    override suspend fun bootstrap(dev: OffDevice, ts: Long) = OfflineNet.signed(dev, JSONObject().put("action", "offline_bootstrap"), ts, auth = !shop)
    override suspend fun sync(dev: OffDevice, ops: JSONArray, asOf: Long, ts: Long): JSONObject =
        OfflineNet.signed(dev, JSONObject().put("action", "offline_sync").put("ops", ops).apply { if (asOf > 0) put("asOf", asOf) }, ts, auth = !shop)
    override suspend fun register(n: String, p: String, pin: String, rnd: String) = OfflineNet.register(n, p, pin, rnd)

    override fun onPeople(people: JSONArray) { if (shop) Offline.onPeople(people) }
    override fun onRecorded(eng: OfflineEngine) = Offline.afterRecord(eng)
    override fun onWiped(eng: OfflineEngine) = Offline.onWiped(eng)
}
