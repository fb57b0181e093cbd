package com.garreto.blood.work

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.net.ShopSel
import com.garreto.blood.invoice.Invoice

import org.json.JSONObject

/**
 * The staff membership working in this app process, if any.
 */
object StaffSession {
    /** null = the owner works here. */
    val current: MutableState<StaffMembership?> = mutableStateOf<StaffMembership?>(null, neverEqualPolicy())

    /**
     * Bumped when the server refuses a staff request in a way that means the
     * membership is gone.
     */
    val recheck: MutableIntState = mutableIntStateOf(0)
    val member get() = current.value != null
    /**
     * Same as member, so it can differ from !owner when a membership carries owner = true.
     */
    val notOwner get() = member

    /**
     * The owner works here. No membership reads as the owner.
     */
    val owner get() = current.value?.owner ?: true

    fun enter(m: StaffMembership) {
        current.value = m
        ShopSel.staff.value = m.kind to m.bizId
        // Only refusals that mean the membership is gone bump recheck; plain permission refusals
        // leave it alone.
        ShopSel.onStaffRefused = { e -> if (refusalMeansGone(e)) recheck.intValue++ }
    }

    fun leave() {
        current.value = null
        ShopSel.staff.value = null
    }

    /**
     * After a shop was added or closed: reloads the work summary, and the current membership takes
     * its fresh row from it.
     */
    suspend fun refresh() {
        MyWork.refresh(MyWork.lastBadge)
        val cur = current.value ?: return
        val fresh = MyWork.summary.value.staffOf.firstOrNull { it.staffId == cur.staffId }
        if (fresh != null) current.value = fresh.copy(owner = cur.owner)
    }

    /** No membership reads as the owner: every permission passes. */
    fun can(perm: String): Boolean = current.value?.perms?.contains(perm) ?: true

    /**
     * Whether this is an ambulance invoice of the ambulance business the
     * worker staffs.
     */
    fun drivesCarOf(inv: Invoice): Boolean {
        // Unlike can(), no membership gives false here.
        val s = current.value ?: return false
        return inv.kind == "ambulance" && s.kind == "ambulance" && s.bizId == inv.bizId
    }

    /**
     * Staff without void_any may only void invoices they issued themselves
     * within the last two hours.
     */
    fun canVoid(inv: Invoice, uid: String? = AuthRepository.currentUid, now: Long = System.currentTimeMillis()): Boolean {
        val s = current.value ?: return true
        if (s.perms.contains("void_any")) return true
        // An unknown uid never matches, so such staff may void nothing of their own.
        if (uid == null || inv.issuedBy != uid) return false
        // Issued 90 minutes ago gives 5,400,000 ms, still allowed; a negative age, from issuedAt
        // ahead of now, is refused.
        val age = now - inv.issuedAt
        // two hours in milliseconds
        return age >= 0L && age < 7_200_000L
    }

    /**
     * A return also needs the returns permission.
     */
    fun canReturn(inv: Invoice, uid: String? = AuthRepository.currentUid, now: Long = System.currentTimeMillis()): Boolean = can("returns") && canVoid(inv, uid, now)

    /** A 404, or a 403 that is not a plain permission refusal. */
    fun refusalMeansGone(e: ServerError): Boolean =
        e.status == 404 || e.status == 403 &&
            e.code !in setOf("staff_perm", "staff_discount", "staff_void", "staff_return", "owner_only")

    /**
     * Applies the "staff" block of a server response to the current membership
     * when its kind matches; missing fields keep their current values.
     */
    fun sync(kind: String, json: JSONObject?) {
        val cur = current.value ?: return
        json ?: return
        val staff = json.optJSONObject("staff") ?: return
        // Any missing piece, or a block for another kind, leaves the membership unchanged.
        if (cur.kind != kind) return
        // A present array replaces perms even when empty, so it can clear them all; blank entries
        // are dropped.
        val perms = staff.optJSONArray("perms")?.let { arr ->
            (0 until arr.length()).map { arr.optString(it) }.filter { it.isNotBlank() }
        } ?: cur.perms
        // current uses neverEqualPolicy, so this write notifies readers even when nothing changed.
        current.value = cur.copy(
            set = staff.optString("set").ifBlank { cur.set },
            perms = perms,
            maxDiscountPct = if (staff.has("maxDiscountPct")) staff.optInt("maxDiscountPct") else cur.maxDiscountPct,
        )
    }

}
