package com.garreto.blood.shop.offline

import org.json.JSONObject

/**
 * The key depends only on uid, kind and bizId, so scopes differing in revoked or shop share one
 * key.
 */
data class OffScope(
    val uid: String,
    val kind: String,
    val bizId: String,
    val revoked: Boolean = false,
    val shop: Boolean = false,
) {
    // Hashed identifier built from uid, kind and bizId
    val key: String
        get() = OfflineSig.hashName("$uid|$kind|$bizId")

    fun json(): JSONObject {
        val o = JSONObject()
            .put("uid", uid).put("kind", kind).put("bizId", bizId)
            .put("revoked", revoked)
        if (shop) o.put("shop", true)  // only written when true
        return o
    }
}
