/*
 * Models an account's lifecycle state and timestamps read from server JSON. parse reads four keys,
 * treating missing or JSON null as null, and passes them to of. of accepts only the three known
 * state strings after trimming, converts each timestamp through millis, and returns null for any
 * other state.
 */
package com.garreto.blood.account

import org.json.JSONObject

/**
 * Account lifecycle state (`active`, `deactivated` or `deleting`) with its
 * optional timestamps.
 */
data class AccountInfo(
    val state: String,
    val deactivatedAt: Long? = null,
    val deletionRequestedAt: Long? = null,
    val deletesAt: Long? = null,
) {
    val deactivated: Boolean get() = state == DEACTIVATED
    val deleting: Boolean get() = state == DELETING

    companion object {
        const val ACTIVE = "active"
        const val DEACTIVATED = "deactivated"
        const val DELETING = "deleting"

        /** Value for [key], or null when it is missing or JSON null. */
        private fun optValue(json: JSONObject, key: String): Any? =
            if (json.has(key) && !json.isNull(key)) json.opt(key) else null

        /** Positive epoch value from a Number or numeric String, else null. */
        internal fun millis(o: Any?): Long? = when (o) {
            is Number -> o.toLong().takeIf { it > 0 }
            is String -> o.trim().toLongOrNull()?.takeIf { it > 0 }
            else -> null
        }

        /**
         * Example: state " deleting " trims to "deleting" and is kept; a deletesAt of "0" or "abc"
         * becomes null, because millis keeps only positive whole numbers.
         */
        fun of(
            state: Any?,
            deactivatedAt: Any? = null,
            deletionRequestedAt: Any? = null,
            deletesAt: Any? = null,
        ): AccountInfo? =
            (state as? String)?.trim()?.takeIf { it == ACTIVE || it == DEACTIVATED || it == DELETING }
                ?.let {
                    AccountInfo(
                        it, millis(deactivatedAt), millis(deletionRequestedAt), millis(deletesAt),
                    )
                }

        /**
         * A null object, such as optJSONObject returns when "account" is absent, yields null
         * without reading any keys.
         */
        fun parse(json: JSONObject?): AccountInfo? {
            if (json == null) return null
            return of(
                optValue(json, "state"),
                optValue(json, "deactivatedAt"),
                optValue(json, "deletionRequestedAt"),
                optValue(json, "deletesAt"),
            )
        }
    }
}
