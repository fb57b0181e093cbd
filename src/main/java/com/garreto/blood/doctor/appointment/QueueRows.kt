package com.garreto.blood.doctor.appointment

import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.packages.PkgText

/**
 * Text and actions for the rows of today's queue.
 */
object QueueRows {

    // ------------------------------------------------------------------
    // State
    // ------------------------------------------------------------------

    /** States that count as seen. */
    private val DONE = setOf("done", "passed", "no_show")

    /** The row being examined right now. */
    fun isNow(c: QueueChamber, r: QueueRow) =
        c.queue.started && c.queue.current == r.serial &&
            r.state != "done" && r.state != "cancelled"

    /** Already seen — not "now", and in a done state. */
    fun isSeen(c: QueueChamber, r: QueueRow) = r.state in DONE && !isNow(c, r)

    /** Waiting or moved to later, and not the current row. */
    fun isWaiting(c: QueueChamber, r: QueueRow) =
        r.state in setOf("waiting", "later") && !isNow(c, r)

    /** Rows that are not cancelled. */
    fun live(c: QueueChamber): List<QueueRow> =
        c.rows.filter { it.state != "cancelled" }

    /** Counts line: total, waiting and seen. */
    fun summary(c: QueueChamber): String {
        // Total counts all live rows, but the current row is neither waiting nor seen. With 5
        // rows, 1 being seen, 2 waiting and 2 done, the line reads total 5, waiting 2, seen 2.
        val rows = live(c)
        val total = rows.size
        val waiting = rows.count { isWaiting(c, it) }
        val seen = rows.count { isSeen(c, it) }
        return tr(
            "Today $total · waiting $waiting · seen $seen",
            "আজ ${total.num()} জন · অপেক্ষায় ${waiting.num()} · দেখা হয়েছে ${seen.num()}",
        )
    }

    // ------------------------------------------------------------------
    // The words under a name
    // ------------------------------------------------------------------

    /** Walk-in, arrived or not here yet. */
    fun arrivalWord(r: QueueRow, desk: QueueDesk): String = when {
        // Walk-in is checked first, so a walk-in never reads as arrived.
        r.walkin -> tr("Walk-in", "সরাসরি এসেছেন")
        desk.isArrived(r) -> tr("Arrived", "এসেছেন")
        else -> tr("Not here yet", "এখনো আসেননি")
    }

    /** Booking or walk-in, arrival, and whether the row is being seen or done. */
    fun detailSub(c: QueueChamber, r: QueueRow, desk: QueueDesk): String {
        val parts = if (r.walkin) listOf(arrivalWord(r, desk))
        else listOf(tr("Booking", "বুকিং"), arrivalWord(r, desk))
        val state = if (isNow(c, r)) TodayText.seeing() else if (isSeen(c, r)) doneWord(r) else null
        return (parts + listOfNotNull(state)).joinToString(" · ")
    }

    /** The doctor's line under a name. */
    fun sub(c: QueueChamber, r: QueueRow, desk: QueueDesk, canWrite: Boolean): String {
        // Seen rows show only the outcome and fee status; arrival and late facts are dropped.
        if (isSeen(c, r)) {
            val word = doneWord(r)
            return listOfNotNull(
                word,
                TodayText.feeTaken().takeIf { desk.feeTaken(r) },
            ).joinToString(" · ")
        }
        // Shown only to a writer, and only when the fee kind was set explicitly.
        val pick = QueueFee.pickedByYou().takeIf { canWrite && r.feeKind != null && r.feeKindSet }
        return (listOfNotNull(arrivalWord(r, desk), pick) + facts(r, desk)).joinToString(" · ")
    }

    /** Whether the sub line reads as good news: a booked patient who has arrived. */
    fun subGood(c: QueueChamber, r: QueueRow, desk: QueueDesk) =
        !r.walkin && !isSeen(c, r) && desk.isArrived(r)

    private fun doneWord(r: QueueRow) = when (r.state) {
        "passed" -> TodayText.passed()
        "no_show" -> TodayText.noShow()
        else -> TodayText.done()
    }

    /** A language-aware line about how late someone is. */
    fun lateText(min: Int) = tr("$min min late", "${min.num()} মিনিট দেরি হবে")

    /** Late notice, moved-to-end and fee-taken facts. */
    private fun facts(r: QueueRow, desk: QueueDesk): List<String> = listOfNotNull(
        r.late?.takeIf { it.status == "asked" || it.status == "ok" || r.state == "later" }
            ?.let { lateText(it.min) },
        TodayText.atEndShort().takeIf { r.state == "later" },
        TodayText.feeTaken().takeIf { desk.feeTaken(r) },
    )

    /** The line under the current patient's name. */
    fun nowSub(r: QueueRow, desk: QueueDesk): String {
        // A package sale replaces all fee details on this line.
        pkgTag(r, desk)?.let { return "$it · ${arrivalWord(r, desk)}" }
        // With no fee kind, only the arrival word is shown.
        val kind = r.feeKind ?: return arrivalWord(r, desk)
        val parts = listOfNotNull(
            QueueFee.kindWord(kind),
            r.fee?.let { tr("Fee ", "ফি ") + QueueFee.money(it.toDouble()) },
            if (desk.invChamber) {
                if (desk.feeTaken(r)) tr("taken", "নেওয়া হয়েছে")
                else tr("not taken", "নেওয়া হয়নি")
            } else null,
        )
        return parts.joinToString(" · ")
    }

    /** Seen count label. */
    fun seenToggle(done: Int) = tr("Seen: $done", "দেখা হয়েছে ${done.num()} জন")

    // ------------------------------------------------------------------
    // Package tag
    // ------------------------------------------------------------------

    /** Package tag when the row is in a package sale. */
    fun pkgTag(r: QueueRow, desk: QueueDesk): String? {
        val sale = desk.saleOf(r) ?: return null
        return PkgText.inPkg(sale.left)
    }

    /** Whether the fee-kind tag shows for this row. */
    fun showsTag(r: QueueRow, desk: QueueDesk): Boolean =
        r.feeKind != null && r.state !in setOf("done", "passed") && desk.saleOf(r) == null &&
            (r.state != "no_show" || r.arrived || r.id in desk.arrived || desk.feeTaken(r))

    // ------------------------------------------------------------------
    // The row's buttons — which ones a row gets, in what order.
    // ------------------------------------------------------------------

    fun acts(c: QueueChamber, r: QueueRow, desk: QueueDesk): List<RowAct> {
        val q = c.queue
        val now = isNow(c, r)
        val paid = desk.feeTaken(r)
        // Arrival counts if the row says so or the desk holds its id.
        val arrived = r.arrived || r.id in desk.arrived

        // A no-show who never came and never paid can still be called again.
        val noShow = r.state == "no_show" && !arrived && !paid
        // A no-show who arrived or paid is not treated as done.
        val done = r.state == "done" || r.state == "passed" || noShow
        val lateAsked = r.late?.status == "asked" && (r.state == "waiting" || r.state == "later")
        // A booking without a serial that still waits for confirmation.
        val pending = r.serial <= 0 && r.status == "pending"
        val standard = (r.state == "waiting" || r.state == "later" || now) && !noShow

        // Before the queue starts no row can be called, so main may be null.
        val call = when {
            !q.started -> null
            noShow -> RowAct(TodayOp.SET, TodayText.callAgain(), "tq_call")
            // NEXT only for the row the queue already expects next; any other row is jumped to
            // with SET.
            q.next == r.serial && !now -> RowAct(TodayOp.NEXT, TodayText.call(), "tq_call")
            else -> RowAct(TodayOp.SET, TodayText.call(), "tq_call")
        }
        val write = RowAct(TodayOp.WRITE, desk.writeLabel, "tq_write")
        val fee = RowAct(
            TodayOp.FEE,
            TodayText.fee() + (r.fee?.takeIf { r.feeKind != null }
                ?.let { " " + QueueFee.money(it.toDouble()) } ?: ""),
            "fee_collect",
        )
        val confirm = RowAct(TodayOp.CONFIRM, tr("Confirm", "নিশ্চিত করুন"), "tq_confirm")
        val lateOk = RowAct(TodayOp.OK, TodayText.ok(), "tq_late_ok")
        val sale = desk.saleOf(r)

        // The one main button: the next thing to do for this person.
        val main = when {
            // Order decides: confirming a pending booking beats answering a late notice, which
            // beats the current-row actions.
            pending -> confirm
            lateAsked -> lateOk
            now -> when {
                // Writing wins over fee collection for the current row. Fee only leads when unpaid
                // and not covered by a package sale.
                desk.canWrite -> write
                desk.invChamber && !paid && sale == null -> fee
                else -> null
            }
            // Passed and no-show rows get call back as main; a row with state "done" gets no main
            // button.
            noShow || r.state == "passed" || !done -> call
            else -> null
        }

        val markArrived = RowAct(TodayOp.ARRIVED, TodayText.arrived(), "tq_checkin").takeIf {
            desk.invChamber && !r.walkin && !arrived && !paid && (!done || noShow)
        }

        // Ops can repeat here, e.g. call is added under two conditions; distinctBy keeps the
        // first, and anything matching main's op is dropped.
        val extras = listOfNotNull(
            RowAct(TodayOp.LATER, TodayText.later(), "tq_late_later").takeIf { lateAsked },
            call?.takeIf { lateAsked && !now && !done },
            call?.takeIf { done && !noShow && r.state != "passed" },
            RowAct(TodayOp.NOSHOW, TodayText.noShow(), "today_noshow")
                .takeIf { !pending && standard && !r.walkin && !arrived && !paid },
            RowAct(TodayOp.REMOVE, TodayText.removeWalkin(), "today_walkin_remove")
                .takeIf { r.walkin && !done && !paid },
            markArrived,
            fee.takeIf { desk.invChamber && !paid && !pending },
            RowAct(TodayOp.RECEIPT, tr("See receipt", "রসিদ দেখুন"), "tq_receipt")
                .takeIf { desk.invChamber && desk.receiptOf(r) != null },
            write.takeIf { desk.canWrite && !pending },
            RowAct(TodayOp.HISTORY, TodayText.history(), "tq_history")
                .takeIf { desk.canWrite && desk.history && !pending },
            RowAct(TodayOp.PKG_ATTACH, PkgText.attachRow(), "pkg_row_attach").takeIf {
                // Attach is offered only if at least one package fits this row.
                desk.pkg != null && sale == null && !noShow && !paid &&
                    desk.pkg.fitting(r.id, r.walkin).isNotEmpty()
            },
            RowAct(TodayOp.PKG_GIVE, PkgText.giveRow(), "pkg_row_give")
                .takeIf { desk.pkg != null && sale == null },
            RowAct(TodayOp.PKG_DETACH, PkgText.detachRow(), "pkg_row_detach").takeIf { sale != null },
        ).filter { it.op != main?.op }.distinctBy { it.op }

        // An open fee on a row that is not done takes the lead over the main button.
        val best = (if (!done && sale == null) extras.firstOrNull { it.op == TodayOp.FEE } else null) ?: main

        // Mark-arrived is placed before main and the extras, so it leads the secondary buttons;
        // distinctBy keeps the first of any repeated op. When the fee took the lead, main falls
        // back into this list.
        val rest = listOfNotNull(markArrived, main, *extras.toTypedArray())
            .filter { it.op != best?.op }
            .distinctBy { it.op }
        // The single leading button is flagged primary and always comes first; if best is null,
        // every button is secondary.
        return listOfNotNull(best?.copy(primary = true)) + rest
    }
}
