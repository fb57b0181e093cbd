/*
 * Builds the printable text of a receipt from an invoice: model reads one Invoice and fills a
 * ThermalReceipt with header rows, notes, item lines, totals and payment rows, each already
 * formatted as a string. Money, quantities and dates go through InvoiceText with the caller's
 * keepDate flag. Ids, references and phone numbers pass through latin so their digits print in
 * Latin form. testInvoice supplies a fixed sample invoice stamped with the given time, and
 * testModel runs it through model and then adds a ruler note for checking paper width; the object
 * keeps no state between calls.
 */
package com.garreto.blood.shop.print

import com.garreto.blood.core.tr
import com.garreto.blood.invoice.InvLine
import com.garreto.blood.invoice.InvPayment
import com.garreto.blood.invoice.Invoice
import com.garreto.blood.invoice.InvoiceKinds
import com.garreto.blood.invoice.InvoiceText

/**
 * Turns an [Invoice] into the text model the thermal page draws.
 * No positions are worked out here; the drawing code only deals with
 * where the lines sit.
 */
object ThermalText {

    /** [s] with its digits in Latin form. */
    fun latin(s: String): String = InvoiceText.digits(s, false)

    /**
     * Builds each list in one pass over the invoice and keeps the invoice's own order for lines,
     * fees and payments; optional rows are skipped when their field is blank or not above zero.
     */
    fun model(inv: Invoice, keepDate: Boolean): ThermalReceipt {
        val head = buildList {
            // The receipt number falls back to the invoice id when blank, so this row is always
            // present.
            add(TRow(tr("Receipt no.", "\u09B0\u09B8\u09BF\u09A6 \u09A8\u0982"),
                latin(inv.no.ifBlank { inv.id })))
            // An issuedAt of zero or less is treated as unset and gives no date row.
            if (inv.issuedAt > 0) add(TRow(tr("Date", "\u09A4\u09BE\u09B0\u09BF\u0996"),
                InvoiceText.dateTime(inv.issuedAt, keepDate)))
            if (inv.customerName.isNotBlank())
                add(TRow(tr("Customer", "\u0997\u09CD\u09B0\u09BE\u09B9\u0995"), inv.customerName))
            if (inv.issuedByName.isNotBlank())
                add(TRow(tr("Given by", "\u09A6\u09BF\u09AF\u09BC\u09C7\u099B\u09C7\u09A8"), inv.issuedByName))
            // The approver row also needs a non-blank giver, so an approver name on its own prints
            // nothing.
            if (inv.issuedByName.isNotBlank() && inv.approvedByName.isNotBlank())
                add(TRow(tr("Approved by", "\u0985\u09A8\u09C1\u09AE\u09A4\u09BF"), inv.approvedByName))
        }

        // Notes are plain strings rather than label and value rows, and an invoice can carry both
        // the offline note and the demo note at once.
        val notes = buildList {
            // When there is a device id, it is appended after a middle dot inside the same note
            // rather than on a row of its own.
            if (inv.offline) add(tr("Offline receipt \u2014 it can be checked once online",
                "\u0985\u09ab\u09b2\u09be\u0987\u09a8 \u09b0\u09b8\u09bf\u09a6 \u2014 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u098f\u09b2\u09c7 \u09af\u09be\u099a\u09be\u0987 \u09b9\u09ac\u09c7")
                + if (inv.deviceId.isBlank()) "" else " \u00b7 ${latin(inv.deviceId)}")
            if (inv.demo) add(tr(
                "DEMO \u2014 not a real receipt", "\u09A1\u09C7\u09AE\u09CB \u2014 \u0986\u09B8\u09B2 \u09B0\u09B8\u09BF\u09A6 \u09A8\u09AF\u09BC"))
        }

        // Each item becomes a name, a quantity string and an amount, and the amount is the stored
        // line amount, not recomputed here. For example, quantity 2, unit pcs, price 12.5 and disc
        // 5 read as the quantity, the unit, a times sign and the price, then a minus sign and the
        // discount.
        val lines = inv.lines.map { l ->
            val qty =
                "${InvoiceText.qty(l.qty, keepDate)}${if (l.unit.isBlank()) "" else " ${l.unit}"} \u00D7 ${InvoiceText.money(l.price, keepDate)}" +
                    // A discounted line shows the discount step, so rate times quantity still adds up.
                    if (l.disc > 0.004) " \u2212 ${tr("disc ", "\u099b\u09be\u09a1\u09bc ")}${InvoiceText.money(l.disc, keepDate)}" else ""
            TLine(l.name, qty, InvoiceText.money(l.amount, keepDate))
        }

        val totals = buildList {
            // Subtotal only when a discount or fee sits between it and the total.
            if (inv.disc > 0.004 || inv.fees.isNotEmpty())
                add(TRow(tr("Subtotal", "\u0989\u09aa\u09ae\u09cb\u099f"),
                    InvoiceText.money(inv.subtotal, keepDate)))
            // Amounts of 0.004 or less count as zero here and in the checks below, so rounding
            // leftovers print no row; the minus sign is part of the row text.
            if (inv.disc > 0.004)
                add(TRow(tr("Discount", "\u099b\u09be\u09a1\u09bc"),
                    "\u2212 ${InvoiceText.money(inv.disc, keepDate)}"))
            // Each fee gets its own row in list order, labelled through InvoiceKinds.feeLabel.
            inv.fees.forEach { f -> add(TRow(InvoiceKinds.feeLabel(f.label),
                InvoiceText.money(f.amount, keepDate))) }
            // The total row is always added, always last, and is the only row in this list passed
            // true.
            add(TRow(tr("Total", "\u09ae\u09cb\u099f"), InvoiceText.money(inv.total, keepDate), true))
        }

        val payments = buildList {
            // Every payment gets its own line with its method and reference;
            //  without any, the paid amount stands alone.
            val pay = tr("Paid", "\u09A6\u09C7\u0993\u09AF\u09BC\u09BE \u09B9\u09AF\u09BC\u09C7\u099B\u09C7")
            if (inv.payments.isNotEmpty()) {
                // Method and reference are joined with a middle dot after blank parts are dropped,
                // so a cash payment with no reference shows only its method inside the brackets.
                inv.payments.forEach { p ->
                    add(TRow("$pay (${listOf(InvoiceKinds.method(p.method), latin(p.ref))
                        .filter { it.isNotBlank() }.joinToString(" \u00b7 ")})",
                        InvoiceText.money(p.amount, keepDate)))
                }
            } else add(TRow(pay, InvoiceText.money(inv.paid, keepDate)))
            // Credit taken off the due prints as a negative row and is placed before the Due row.
            if (inv.credited > 0.004) add(TRow(
                tr("Returned, off the due", "\u09ab\u09c7\u09b0\u09a4\u09c7 \u09ac\u09be\u0995\u09bf \u09a5\u09c7\u0995\u09c7 \u09ac\u09be\u09a6"),
                "\u2212${InvoiceText.money(inv.credited, keepDate)}"))
            if (inv.due > 0.004)
                // Due is passed true, like the Total row, and is left out when it is 0.004 or
                // less.
                add(TRow(tr("Due", "\u09AC\u09BE\u0995\u09BF"), InvoiceText.money(inv.due, keepDate), true))
            // A return: what came back, then what is actually kept.
            if (inv.refunded > 0.004) {
                // Paid 25 and refunded 30 would give minus 5 for the kept row; the floor below
                // turns that into 0.
                add(TRow(
                    tr("Given back", "\u09AB\u09C7\u09B0\u09A4"),
                    "\u2212${InvoiceText.money(inv.refunded, keepDate)}"))
                // Floored at zero so rounding never prints a negative amount.
                add(TRow(
                    tr("Kept", "\u09b9\u09be\u09a4\u09c7 \u09b0\u0987\u09b2"),
                    InvoiceText.money((inv.paid - inv.refunded).coerceAtLeast(0.0), keepDate)))
            }
        }

        // With no stored verify code, the text after the link's last slash is used: a link ending
        // in /v/ABC123 gives ABC123. An empty link, or one with no slash, gives an empty code, and
        // that leaves verifyText empty.
        val verifyCode = inv.verifyCode.ifBlank {
            inv.link.substringAfterLast('/', "")
        }

        val bizAddr = inv.bizAddress
        // A blank business name falls back to a fixed name, so the header is never empty.
        val biz = inv.bizName.ifBlank { "Tallybook" }
        // qrText carries the full link while verifyText carries only the short code form. The
        // phone row gets a label prefix and Latin digits, and a blank footer falls back to
        // InvoiceText.footerNote().
        return ThermalReceipt(
            bizName       = biz,
            bizAddress    = bizAddr,
            bizPhone      = if (inv.bizPhone.isBlank()) ""
                else "${tr("Phone: ", "\u09ab\u09cb\u09a8: ")}${latin(inv.bizPhone)}",
            title         = "${tr("RECEIPT", "\u09b0\u09b8\u09bf\u09a6")} \u00b7 ${InvoiceKinds.label(inv.kind)}",
            meta          = head,
            notes         = notes,
            lines         = lines,
            totals        = totals,
            payments      = payments,
            void          = inv.isVoid,
            voidText      = inv.voidText,
            voidLabel     = tr("VOID", "\u09ac\u09be\u09a4\u09bf\u09b2"),
            demo          = inv.demo,
            demoLabel     = tr("DEMO", "\u09a1\u09c7\u09ae\u09cb"),
            qrText        = inv.link,
            verifyText    = if (verifyCode.isBlank()) "" else
                "tallybook.example/v/${latin(verifyCode)}" +
                " \u2014 ${tr("check this receipt", "\u09b0\u09b8\u09bf\u09a6 \u09af\u09be\u099a\u09be\u0987 \u0995\u09b0\u09c1\u09a8")}",
            thanks        = tr("Thank you", "\u09a7\u09a8\u09cd\u09af\u09ac\u09be\u09a6"),
            footer        = inv.footer.ifBlank { InvoiceText.footerNote() },
        )
    }

    /** A sample invoice, so a test print has something to put on paper
     *  without a real invoice behind it. */
    fun testInvoice(now: Long = System.currentTimeMillis()): Invoice = Invoice(
        id          = "test",
        no          = "TEST-000001",
        kind        = "pharmacy",
        bizId       = "",
        bizName     = "Tallybook",
        bizAddress  = tr(
            "Test print \u2014 if this reads well, the printer is ready",
            "\u099f\u09c7\u09b8\u09cd\u099f \u09aa\u09cd\u09b0\u09bf\u09a8\u09cd\u099f \u2014 \u09aa\u09b0\u09bf\u09b7\u09cd\u0995\u09be\u09b0 \u09aa\u09a1\u09bc\u09be \u0997\u09c7\u09b2\u09c7 \u09aa\u09cd\u09b0\u09bf\u09a8\u09cd\u099f\u09be\u09b0 \u09a4\u09c8\u09b0\u09bf"),
        customerName = tr("Test", "\u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be"),
        lines = listOf(
            InvLine("\u09aa\u09cd\u09af\u09be\u09b0\u09be\u09b8\u09bf\u099f\u09be\u09ae\u09b2 \u09eb\u09e6\u09e6 \u09ae\u09bf\u0997\u09cd\u09b0\u09be (\u09b8\u09cd\u0995\u09af\u09bc\u09be\u09b0)", 2.0, "", 12.5, 0.0, 25.0),
            InvLine("\u09af\u09c1\u0995\u09cd\u09a4\u09be\u0995\u09cd\u09b7\u09b0: \u0995\u09cd\u09b7 \u0999\u09cd\u0995 \u09a8\u09cd\u09a4\u09cd\u09b0 \u09b8\u09cd\u09a4\u09cd\u09b0 \u099c\u09cd\u099e", 1.0, "", 0.0, 0.0, 0.0),
        ),
        subtotal = 25.0, total = 25.0, paid = 25.0,
        payments = listOf(InvPayment(now, 25.0, "cash")),
        issuedAt = now,
        deviceId = "TEST000000",
        verifyUrl = "https://tallybook.example/v/TEST000000",
    )

    /** The test receipt with a long line that should reach both edges of the paper. */
    fun testModel(keepDate: Boolean): ThermalReceipt = model(testInvoice(), keepDate).copy(
        rulerNote = tr(
            "This line should reach both edges of the paper. " +
                "If it is cut off, choose the other paper size.",
            "\u0993\u09aa\u09b0\u09c7\u09b0 \u09a6\u09be\u0997 \u0995\u09be\u0997\u099c\u09c7\u09b0 \u09a6\u09c1\u0987 \u0995\u09bf\u09a8\u09be\u09b0\u09be \u099b\u09c1\u0981\u09b2\u09c7 \u09ae\u09be\u09aa \u09a0\u09bf\u0995\u0964 " +
                "\u0995\u09c7\u099f\u09c7 \u0997\u09c7\u09b2\u09c7 \u0985\u09a8\u09cd\u09af \u09ae\u09be\u09aa \u09ac\u09be\u099b\u09c1\u09a8\u0964"),
    )
}
