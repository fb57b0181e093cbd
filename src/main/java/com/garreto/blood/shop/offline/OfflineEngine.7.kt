package com.garreto.blood.shop.offline

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.invoice.InvoiceKinds
import com.garreto.blood.invoice.InvoiceText
import com.garreto.blood.shop.counter.DeskKey
import com.garreto.blood.shop.stock.wholeBase
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Offline operations: each one is checked, sealed and written as one ops row together with its
 * receipt and appointment marks in a single transaction.
 */
class OfflineEngine internal constructor(
    internal val deps: OfflineDeps,
    private val shop: Boolean,
) : OfflineStore {
    private val _status = MutableStateFlow(OfflineStatus())
    private var lastNo = 0
    private var lastOpSeq = 0L

    private var dev: OffDevice? = null

    private var chambers: List<OffChamber> = emptyList()

    @Volatile
    private var removing = false
    private val pendingOps = ArrayList<OpRow>()

    private val writeOffReasons = setOf("damage", "expired", "lost", "sample", "other")

    // ─── record operations ───────────────────────────────────────────────────

    private fun recordLocked(op: OffOp, approval: OffApproval?): OffRecord {
        val d = dev ?: throw OffError("not_ready", bn = OfflineText.notRegistered())
        val signer: OffSigner? = if (shop) (
            deps.deskSigner()
                ?: throw OffError("desk_locked", bn = OfflineText.deskLocked())
        ) else null
        var approver: OffSigner? = null
        // True only when a desk signer is present and is not the owner. With no signer, or with an
        // owner signer, the discount and permission checks below are skipped.
        val owners = signer?.let { !it.owner } == true               // only the shop tightens the checks
        if (_status.value.revoked) throw OffError("device_revoked", bn = OfflineText.revoked())
        if (removing) throw OffError("device_revoked", bn = OfflineText.revokedSending())
        val g = gate()
        if (g == "login_expired") throw OffError("login_expired", bn = OfflineText.expired())
        if (g == "clock") throw OffError("clock", bn = OfflineText.clockWrong())
        // The op type must be one allowed for this engine's kind.
        if (op.type !in OfflineRules.TYPES.getValue(kind)) throw OffError("wrong_kind", bn = OfflineText.wrongKind())

        val now = now()
        val opId = deps.uuid()
        val localId = deps.uuid()
        var no = ""
        var mapN = 0 // the invoice number taken by ctx(); becomes lastNo once the op is stored
        val effects = JSONArray()
        val marks = ArrayList<Pair<String, String>>()
        var receipt: OffReceipt? = null
        var receiptKey: String? = null
        val data: JSONObject
        val summary: String

        // Amounts must be finite and not negative.
        fun money(v: Double) = !v.isNaN() && !v.isInfinite() && v >= 0.0

        // Numbers the invoice and gives the builder what it stamps on it.
        fun ctx(): OfflineBuild.Ctx {
            mapN = lastNo + 1
            no = "${d.deviceId}-$mapN"
            return OfflineBuild.Ctx(no, d, signer, now)
        }

        // A step the signer may not take alone goes through with a permitted approver, else it is refused.
        fun needs(share: Double?, perm: String?, discount: Boolean) {
            val by = approval?.signer
            // The approver must be a different staff member from the signer. An owner may approve
            // anything. Otherwise a discount step needs a share within the approver's
            // maxDiscountPct, and any other step needs the named permission. needs() is only
            // reached when owners is true, so signer is set.
            val allowed = by != null && by.staffId != signer!!.staffId && (by.owner ||
                (if (discount) share != null && share <= by.maxDiscountPct else perm != null && perm in by.perms))
            if (!allowed) throw OffNeeds(perm, share)
            approver = by
        }

        when (op) {
            is OffOp.Sale -> {
                val lines = op.lines
                if (lines.isEmpty() || lines.any { it.name.isBlank() || !validQty(it.qty) || !money(it.price) || !money(it.disc) }
                    || !money(op.disc)) bad()
                tooMany(lines.size)
                checkPhone(op.customerPhone, false)
                if (op.paid != null && !money(op.paid)) bad()
                for (line in lines) if (line.mode != "stock" && line.mode != "nostock") bad()
                val packRows = itemMap(lines.mapNotNull { if (it.pack.isNotBlank()) it.itemId else null })
                for (line in lines) {
                    if (line.pack.isNotBlank() && (line.itemId.isNullOrBlank()
                            || (packRows[line.itemId]?.per(line.pack)?.let { wholeBase(line.qty, it) }) != true)
                    ) bad()
                }
                checkStock(lines, OfflineRules.day(now), deps.stockMode())
                val by = itemMap(lines.mapNotNull { it.itemId })
                if (owners) {
                    // PROCEDURE: catalog-match line total vs the line total as sold
                    var listT = 0.0
                    for (line in lines) {
                        val qty = line.qty
                        val ref = line.itemId?.let { by[it] }
                        // The list price per sold unit is the catalog base price times the pack
                        // factor, else the line's own price. For example, a base price of 5 with a
                        // pack of 10 gives a unit of 50, and a qty of 2 adds 100.
                        val unit = ref?.let { it.price * (it.per(line.pack) ?: 1) } ?: line.price
                        listT += qty * unit
                    }
                    // Each line's discount is clamped so the line never goes below zero, then the
                    // bill discount is taken off. For example, 2 × 50 − 10 = 90, and a bill
                    // discount of 5 leaves 85.
                    val soldT = lines.sumOf { (it.qty * it.price - it.disc).coerceAtLeast(0.0) } - op.disc
                    val share = OfflineRules.offListShare(listT, soldT)
                    // A share above the signer's own cap needs an approver, otherwise the sale is
                    // refused.
                    if (share > signer!!.maxDiscountPct) needs(share, null, true)
                }
                val invoice = OfflineBuild.sale(op, ctx())
                receipt = OffReceipt(localId, invoice, "pending")
                // The stored lines carry the catalog amount per sold unit, rounded to 2 places.
                // The signed invoice is built from the lines as sold.
                val fixedLines = lines.map { line ->
                    by[line.itemId]?.let { ref -> line.copy(amount = OffMoney.r2(ref.price * (ref.per(line.pack) ?: 1))) } ?: line
                }

                for (line in lines) {
                    // Stock is taken for lines marked fromStock, and, when stock mode is off, for
                    // any line with an item. A qty of 2 of a pack of 10 gives a delta of −20 base
                    // units.
                    if (line.fromStock || (!deps.stockMode() && !line.itemId.isNullOrBlank()))
                        effects.put(JSONObject().put("t", "stock").put("itemId", line.itemId)
                            .put("delta", -line.qty * (packRows[line.itemId]?.per(line.pack) ?: 1)))
                }
                data = OfflineJson.opData(op.copy(lines = fixedLines), invoice)
                summary = "${OfflineText.opName("sale")} $no — ${InvoiceText.money(invoice.total, isBangla())}"
            }

            is OffOp.LabBill -> {
                val lines = op.lines
                if (lines.isEmpty() || lines.any { it.name.isBlank() || !money(it.price) || !validQty(it.qty) || !money(it.disc) } || !money(op.disc)) bad()
                if (op.labOrderId == null && op.customerName.isBlank()) bad()
                tooMany(lines.size)
                checkPhone(op.customerPhone, false)
                if (op.paid != null && !money(op.paid)) bad()
                if (owners) {
                    // PROCEDURE: list total from the lab price list — by code, else by name, else the line's own price
                    val byCode = HashMap<String, Double>()
                    val byName = HashMap<String, Double>()
                    db.rawQuery("SELECT json FROM lab_prices", null).use { lc ->
                        while (lc.moveToNext()) {
                            val jo = JSONObject(lc.getString(0))
                            val rate = jo.optDouble("price", 0.0)
                            // With putIfAbsent, the first price row read wins for a duplicate code
                            // or name.
                            jo.optString("code").takeIf { it.isNotBlank() }?.let { byCode.putIfAbsent(it, rate) }
                            byName.putIfAbsent(OfflineRules.labNameKey(jo.optString("name")), rate)
                        }
                    }
                    var listT = 0.0
                    for (line in lines) {
                        val qty = line.qty
                        val unit = line.code.takeIf { it.isNotBlank() }?.let { byCode[it] } ?: byName[OfflineRules.labNameKey(line.name)] ?: line.price
                        listT += qty * unit
                    }
                    val soldT = lines.sumOf { (it.qty * it.price - it.disc).coerceAtLeast(0.0) } - op.disc
                    val share = OfflineRules.offListShare(listT, soldT)
                    if (share > signer!!.maxDiscountPct) needs(share, null, true)
                }
                val invoice = OfflineBuild.labBill(op, ctx())
                receipt = OffReceipt(localId, invoice, "pending")
                data = OfflineJson.opData(op, invoice)
                summary = "${OfflineText.opName("lab_bill")} $no — ${InvoiceText.money(invoice.total, isBangla())}"
            }

            is OffOp.Fee -> {
                if (op.visitType !in InvoiceKinds.VISITS || !validQty(op.amount)) bad()
                // The 0.004 slack lets an advance that equals the fee after rounding pass.
                if (!money(op.advance) || op.advance > op.amount + 0.004) throw OffError("invalid", bn = OfflineText.feeBelowAdvance())
                checkPhone(op.walkInPhone, true)
                if (op.appointmentId == null && (op.walkInName.isBlank() || op.chamberKey.isBlank() || !op.date.matches("^\\d{4}-\\d{2}-\\d{2}$".toRegex()))) bad()
                val tokenId: String? = op.appointmentId
                val appt: OffAppt? = if (tokenId != null) findAppt(tokenId) else null
                // An appointment made on this device (local) cannot be billed by appointmentId. A
                // local walk-in is marked through walkinLocalId instead.
                if (op.appointmentId != null && (appt == null || appt.local)) bad()
                val ckey = appt?.chamberKey ?: op.chamberKey
                val chamberName = chambers.firstOrNull { it.key == ckey }?.label ?: ""
                // A booked appointment's date and name take precedence over the ones typed into
                // the op.
                val invoice = OfflineBuild.fee(op.copy(date = appt?.date ?: op.date), ctx(), appt?.name ?: op.walkInName, chamberName)
                receipt = OffReceipt(localId, invoice, "pending")
                appt?.let { marks.add(it.id to no) } ?: run {
                    if (op.walkinLocalId.isNotBlank()) findAppt("local:${op.walkinLocalId}")?.let { marks.add(it.id to no) }
                }
                data = OfflineJson.opData(op, invoice)
                summary = "${OfflineText.opName("fee")} $no — ${InvoiceText.money(invoice.total, isBangla())}"
            }

            is OffOp.Purchase -> {
                val lines = op.lines
                if (lines.isEmpty() || lines.any { it.name.isBlank() || !validQty(it.qty) || (it.cost != null && !money(it.cost)) || (it.price != null && !money(it.price)) }) bad()
                tooMany(lines.size)
                if (owners) {
                    val scope = listOfNotNull("purchase", if (lines.any { it.price != null }) "prices" else null)
                    scope.firstOrNull { it !in signer!!.perms }?.let { needs(null, it, false) }
                }
                val by = itemMap(lines.mapNotNull { it.itemId })
                // A pack line must resolve to its item and come out as a whole base quantity.
                for (line in lines) {
                    if (line.pack.isNotBlank() && (line.itemId.isNullOrBlank() || (by[line.itemId]?.per(line.pack)?.let { wholeBase(line.qty, it) }) != true)) bad()
                }
                for (line in lines) {
                    if (line.itemId.isNullOrBlank()) continue
                    effects.put(JSONObject().put("t", "stock").put("itemId", line.itemId)
                        .put("delta", line.qty * (by[line.itemId]?.per(line.pack) ?: 1)))
                }
                data = OfflineJson.opData(op, null)
                summary = "${OfflineText.opName("purchase")} — ${lines.joinToString(", ") { it.name }.take(60)}"
            }

            is OffOp.Adjust -> {
                if (op.itemId.isBlank() || op.qty.isNaN() || op.qty.isInfinite() || op.qty < 0.0
                    || op.kind !in setOf("count", "writeoff")
                    || (op.kind == "writeoff" && (op.qty <= 0.0 || op.reason !in writeOffReasons))
                ) bad()
                if (owners && "count" !in signer!!.perms) needs(null, "count", false)
                val by = itemMap(listOf(op.itemId))
                val item = by[op.itemId] ?: bad()
                // The pack must resolve to a factor that turns qty into a whole base quantity.
                val unit = op.pack.let { item.per(it) }?.takeIf { wholeBase(op.qty, it) } ?: bad()
                val onHand = item.stock + (stockAdj()[op.itemId] ?: 0.0)
                // A count sets stock to the counted amount: 3 packs of 10 counted against 25 on
                // hand gives +5. For an item never counted, the whole count is added.
                val delta = if (op.kind == "count") op.qty * unit - (if (!item.counted) 0.0 else onHand)
                else {
                    // For a counted item, a write-off is refused when nothing is on hand.
                    // Otherwise it is capped at the amount on hand, so 5 packs of 10 against 30 on
                    // hand gives −30.
                    if (item.counted && onHand <= 0.0) throw OffError("count_first", bn = OfflineText.countFirst())
                    -(if (item.counted) min(unit * op.qty, onHand) else op.qty * unit)
                }
                // A zero change writes no stock effect.
                if (abs(delta) > 1e-9) effects.put(JSONObject().put("t", "stock").put("itemId", op.itemId).put("delta", delta))
                data = OfflineJson.opData(op, null)
                summary = "${OfflineText.opName("adjust")} — ${item.name}"
            }

            is OffOp.Walkin -> {
                if (op.name.isBlank() || op.chamberKey.isBlank() || !op.date.matches("^\\d{4}-\\d{2}-\\d{2}$".toRegex())) bad()
                checkPhone(op.phone, true)
                val existing = chamberDayLocked(op.date).appts
                // The serial is the highest serial for this chamber on that day plus one, with a
                // missing serial counted as 0. The first walk-in gets 1.
                val next = (existing.filter { it.chamberKey == op.chamberKey }.maxOfOrNull { it.serial ?: 0 } ?: 0) + 1
                val appt = OffAppt("local:$localId", op.date, op.chamberKey, op.name.trim().take(80), next, "walkin", null, true, true)
                effects.put(JSONObject().put("t", "appt_add").put("appt", apptJson(appt)))
                data = OfflineJson.opData(op, null).put("serial", next)
                summary = "${OfflineText.opName("walkin")} — ${num(next)}"
            }

            is OffOp.Checkin -> {
                val appt = findAppt(op.appointmentId)
                if (appt == null || appt.local) bad()
                // A check-in mark carries no fee number.
                marks.add(appt.id to "")
                data = OfflineJson.opData(op, null)
                summary = OfflineText.opName("checkin") + (appt.serial?.let { " — ${num(it)}" } ?: "")
            }

            is OffOp.Pay, is OffOp.Void -> {
                // Look the receipt up by its key, then by the server id, else build it from the invoice.
                val ref = if (op is OffOp.Pay) op.receiptKey else (op as OffOp.Void).receiptKey
                val prior = if (op is OffOp.Pay) op.invoice else (op as OffOp.Void).invoice
                val recp = ref.takeIf { it.isNotBlank() }?.let { getReceipt(it) }
                    ?: prior?.takeIf { it.id.isNotBlank() }?.let {
                        // A server invoice from another business or another kind is refused.
                        if (it.bizId != bizId || it.kind != kind) bad() // not this shop's invoice
                        getReceipt("srv:${it.id}") ?: OffReceipt("srv:${it.id}", it.copy(isVoid = true), "synced")
                    }
                    ?: throw OffError("invalid", bn = OfflineText.receiptMissing())
                if (recp.sync == "rejected" || recp.sync == "held") throw OffError("invalid", bn = OfflineText.receiptRejected())
                if (recp.inv.isVoid) throw OffError("invalid", bn = OfflineText.alreadyVoid())
                // Receipts keyed "srv:" have no local op to point back to.
                val opRef = if (recp.key.startsWith("srv:")) null else findReceiptOp(recp.key)
                val reference = JSONObject().put("no", recp.inv.no)
                if (recp.inv.id.isNotBlank()) reference.put("id", recp.inv.id)
                if (!recp.key.startsWith("srv:")) reference.put("localId", recp.key)
                if (opRef != null) reference.put("opId", opRef.first)
                if (op is OffOp.Pay) {
                    if (!validQty(op.amount) || op.method !in InvoiceKinds.METHODS) bad()
                    // The 0.004 slack lets a payment of exactly the rounded due amount pass.
                    if (op.amount > recp.inv.due + 0.004) throw OffError("invalid", bn = OfflineText.tooMuch())
                    val paid = OfflineBuild.pay(recp.inv, op.amount, op.method, op.ref, now)
                    data = OfflineJson.opData(op, null).put("invoice", reference)
                    summary = "${OfflineText.opName("pay")} ${recp.inv.no} — ${InvoiceText.money(op.amount, isBangla())}"
                    receiptKey = recp.key
                    // A synced receipt becomes pending again so the change is sent. Other states
                    // are kept.
                    receipt = recp.copy(inv = paid, sync = if (recp.sync == "synced") "pending" else recp.sync)
                } else {
                    val reason = (op as OffOp.Void).reason
                    if (reason !in InvoiceKinds.VOID_REASONS || (reason == "other" && op.note.isBlank())) bad()
                    // Without void_any, a non-owner may void only an invoice they issued, by
                    // staffId or uid, within 2 hours (7,200,000 ms) of its issue time. An issue
                    // time later than now falls outside the range.
                    if (owners && "void_any" !in signer!!.perms && !(recp.inv.issuedBy.isNotBlank() && (recp.inv.issuedBy == signer.staffId || recp.inv.issuedBy == signer.uid) && (now - recp.inv.issuedAt) in 0L until 2 * 60 * 60 * 1000L)) needs(null, "void_any", false)
                    val voided = OfflineBuild.void_(recp.inv, reason, op.note, now)
                    // Voiding a pharmacy sale made on this device puts stock back: qty × pack
                    // factor per line, skipping nostock lines and lines without an item.
                    if (kind == "pharmacy" && opRef != null) {
                        val rows = opRef.second.optJSONArray("lines")
                        if (rows != null) {
                            val lines = (0 until rows.length()).mapNotNull { rows.optJSONObject(it) }
                            val by = itemMap(lines.map { it.optString("itemId") }.filter { it.isNotBlank() })
                            for (line in lines) {
                                val code = line.optString("itemId")
                                val unit = by[code]?.per(line.optString("pack")) ?: 1
                                if (code.isNotBlank() && line.optString("mode") != "nostock")
                                    effects.put(JSONObject().put("t", "stock").put("itemId", code)
                                        .put("delta", line.optDouble("qty", 0.0) * unit))
                            }
                        }
                    }
                    data = OfflineJson.opData(op, null).put("invoice", reference)
                    summary = "${OfflineText.opName("void")} ${recp.inv.no}"
                    receiptKey = recp.key
                    receipt = recp.copy(inv = voided, sync = if (recp.sync == "synced") "pending" else recp.sync)
                }
            }
        }

        // Sales, lab bills and fees issue a new invoice under the new local id.
        val issues = op is OffOp.Sale || op is OffOp.LabBill || op is OffOp.Fee
        if (issues) {
            // These fields go into data before dataStr is taken below, so the invoice number,
            // verify code and issue time are covered by the signature.
            data.put("no", no).put("verifyCode", receipt!!.inv.verifyCode).put("issuedAt", now)
            receiptKey = localId
        }
        data.put("localId", localId)
        // The data text is frozen here, after every put, and the signer's and the approver's
        // signatures are both made over this exact string. Any later change to data would leave
        // the stored text out of step with both signatures.
        val dataStr = if (signer != null) data.toString() else null
        var sig: String? = null
        var appr: JSONObject? = null
        if (signer != null) {
            sig = signer.sign(DeskKey.opMessage(opId, d.deviceId, now, dataStr!!))
            val by = approver
            if (by != null) {
                appr = JSONObject().put("staffId", by.staffId)
                    .put("sig", by.sign(DeskKey.approveOpMessage(opId, d.deviceId, now, dataStr, signer.staffId)))
                // An approved invoice carries the approver's name.
                if (issues)
                    receipt = receipt?.let { it.copy(inv = it.inv.copy(approvedBy = by.name)) }
            }
        }
        val database = db
        // The sequence and the current lastNo are taken before the transaction, so a failed write
        // can restore lastNo.
        val opSeq = nextOpSeq()
        val savedNo = lastNo
        database.beginTransaction()
        try {
            val values = ContentValues()
            values.put("opId", opId)
            values.put("seq", opSeq)
            values.put("type", op.type)
            values.put("at", now)
            values.put("data", sealData(data, dataStr, signer?.staffId, sig, appr))
            values.put("effects", deps.sealer.seal(effects.toString()))
            values.put("localId", localId)
            values.put("no", no)
            values.put("receiptKey", receiptKey)
            values.put("state", "pending")
            values.put("summary", summary)
            database.insertOrThrow("ops", null, values)
            receipt?.let { putReceipt(it) }
            for ((apptId, feeNo) in marks) {
                val mark = ContentValues()
                mark.put("opId", opId)
                mark.put("apptId", apptId)
                mark.put("feeNo", feeNo)
                // An existing mark that conflicts is replaced rather than failing the op.
                database.insertWithOnConflict("marks", null, mark, SQLiteDatabase.CONFLICT_REPLACE)
            }
            // lastNo moves only when ctx() took a number, and only inside the transaction. A
            // failure restores it below, so the number is reused.
            if (mapN > 0) lastNo = mapN
            lastOpSeq = max(lastOpSeq, opSeq)
            saveState()
            database.setTransactionSuccessful()
        } catch (e: Exception) {
            lastNo = savedNo
            throw e
        } finally {
            database.endTransaction()
        }
        // The op joins the in-memory queue only after the commit, so the queue never holds an op
        // that was not stored.
        pendingOps.add(OpRow(opId, opSeq, op.type, now, data, effects, localId, no, receiptKey, dataStr, signer?.staffId, sig, appr))
        return OffRecord(localId, no, receipt)
    }

}
