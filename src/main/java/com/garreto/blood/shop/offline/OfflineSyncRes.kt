package com.garreto.blood.shop.offline

import org.json.JSONArray

/** Hands the device and its wire batch to the deps' sync, with the engine's as-of time and the current time. */
internal suspend fun OfflineEngine.syncRes(device: OffDevice, wire: JSONArray) =
    d.sync(device, wire, asOf, now())
