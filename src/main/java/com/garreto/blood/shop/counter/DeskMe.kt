package com.garreto.blood.shop.counter

import com.garreto.blood.work.StaffMembership
import com.garreto.blood.work.StaffPerms
import org.json.JSONObject

/** The desk's own worker. An `owner` gets every tick of its business kind's
 *  catalogue; any other worker carries the perms it was given and its own
 *  discount ceiling. */
data class DeskMe(
    val staffId: String,
    val name: String,
    val set: String,
    val perms: List<String>,
    val maxDiscountPct: Int,
    val owner: Boolean,
    val kind: String,
    val bizId: String,
    val bizName: String = "",
    val bizStatus: String = "approved",
    val expiresAt: Long = 0L,
) {
    /** Builds the membership: all catalogue ticks and a 100% discount ceiling
     *  for the owner, the worker's own perms and ceiling otherwise. */
    fun membership(): StaffMembership {
        // An owner's own perms are ignored. If the catalogue has no entry for kind, the owner ends
        // up with no ticks at all.
        val allTicks = if (owner) StaffPerms.catalogue(kind)?.ticks.orEmpty() else perms
        return StaffMembership(
            staffId = staffId, kind = kind, bizId = bizId, bizName = bizName,
            set = set, perms = allTicks,
            maxDiscountPct = if (owner) 100 else maxDiscountPct,
            bizStatus = bizStatus, owner = owner
        )
    }

    companion object {
        /** @param device fallback for kind, bizId and bizName when the response
         *  leaves them blank. */
        fun of(o: JSONObject, device: DeskDevice?): DeskMe {
            // A missing perms array gives an empty list, and blank entries are dropped rather than
            // kept as empty ticks.
            val availPerms = o.optJSONArray("perms")?.let { a ->
                (0 until a.length()).map { a.optString(it) }.filter { it.isNotBlank() }
            }.orEmpty()
            // Missing fields fall to org.json defaults: no maxDiscountPct means a 0% ceiling, and
            // no owner means a non-owner. A blank bizStatus reads as approved.
            return DeskMe(
                staffId        = o.optString("staffId"),
                name           = o.optString("name"),
                set            = o.optString("set"),
                perms          = availPerms,
                maxDiscountPct = o.optInt("maxDiscountPct"),
                owner          = o.optBoolean("owner"),
                kind           = o.optString("kind").ifBlank { device?.kind ?: "" },
                bizId          = o.optString("bizId").ifBlank { device?.bizId ?: "" },
                bizName        = o.optString("bizName").ifBlank { device?.bizName ?: "" },
                bizStatus      = o.optString("bizStatus").ifBlank { "approved" },
                expiresAt      = o.optLong("expiresAt"),
            )
        }
    }
}
