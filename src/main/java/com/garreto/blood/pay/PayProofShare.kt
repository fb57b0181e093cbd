/*
 * Builds the text lines of a payment proof in English or Bangla, draws them on one A4-sized PDF
 * page, writes that page to a file and hands the file to DocShare. lines supplies the content, pdf
 * renders it with the first line as a bold heading and wraps the others, and share ties the two
 * together.
 */
package com.garreto.blood.pay

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.invoice.InvoiceText
import com.garreto.blood.shop.print.DocShare

import java.io.File
import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

// Payment proof as a shareable one-page PDF, handed out through DocShare.
object PayProofShare {

    /**
     * Heading, payee, amount and reference always appear; other fields are added only when
     * non-blank or positive.
     */
    fun lines(p: PayProof): List<String> = buildList {
        add(tr("Proof of payment — Lifolo", "পেমেন্টের প্রমাণ — লাইফলো"))
        add(tr("Paid to: ", "যাকে দিয়েছেন: ") + p.bizName)
        if (p.regNo.isNotBlank()) {
            // A present registration body prefixes the number with a space; a blank body leaves
            // the number alone.
            val rn = listOf(p.regBody, p.regNo).filter { it.isNotBlank() }.joinToString(" ")
            add(tr("Registration no.: ", "নিবন্ধন নম্বর: ") + rn)
        }
        add(tr("Amount: ", "টাকা: ") + PayText.money(p.amount))
        if (p.trxId.isNotBlank()) {
            // A blank method drops out, leaving only the TrxID; otherwise it reads "method ·
            // TrxID".
            val via = listOf(p.method.takeIf { it.isNotBlank() }?.let { PayText.method(it) }, p.trxId)
                .filterNotNull().joinToString(" · ")
            add("TrxID: $via")
        }
        if (p.sentAt > 0) add(tr("Sent on: ", "পাঠানোর সময়: ") + InvoiceText.dateTime(p.sentAt, isBangla()))
        if (p.confirmedAt > 0) add(tr("Received by them on: ", "তাঁরা পেয়েছেন: ") + InvoiceText.dateTime(p.confirmedAt, isBangla()))
        if (p.booking.isNotBlank()) add(tr("Booking: ", "বুকিং: ") + p.booking)
        // Remainders up to 0.004 count as settled and are not printed.
        if (p.owedLeft > 0.004) add(tr("Owed back: ", "ফেরত পাওনা: ") + PayText.money(p.owedLeft))
        add(tr("Lifolo ref: ", "লাইফলো নম্বর: ") + p.requestId)
        if (p.note.isNotBlank()) add(p.note)
    }

    private fun pdf(context: Context, p: PayProof): File {
        val doc = PdfDocument(); val pageW = 595; val pageH = 842; val margin = 40f
        val page = doc.startPage(PdfDocument.PageInfo.Builder(pageW, pageH, 1).create())
        val cv = page.canvas
        val head = Paint().apply { textSize = 18f; typeface = Typeface.DEFAULT_BOLD; isAntiAlias = true }
        val body = Paint().apply { textSize = 13f; isAntiAlias = true }
        var y = margin + 20f; var idx = 0
        for (raw in lines(p)) {
            // The first line is the heading; long lines wrap to the page width.
            var rest = raw; val p = if (idx++ == 0) head else body
            while (rest.isNotEmpty()) {
                // Fits the text into 515 points (595 minus two 40-point margins); forcing at least
                // one character keeps the loop advancing.
                val n = p.breakText(rest, true, (pageW - 2 * margin), null).coerceAtLeast(1)
                cv.drawText(rest.substring(0, n), margin, y, p)
                rest = rest.substring(n); y += if (p === head) head.textSize.let { 12f + it } else 22f
            }
        }
        doc.finishPage(page)
        // The file name uses the request id's last eight characters, and the document is closed
        // even if writing throws.
        val out = try {
            File(DocShare.dir(context), "proof-${p.requestId.takeLast(8)}.pdf").also { f -> f.outputStream().use { doc.writeTo(it) } }
        } finally { doc.close() }
        return out
    }

    /**
     * Coroutine timeouts are swallowed like other failures; only other cancellations are rethrown.
     */
    fun share(context: Context, p: PayProof) {
        val title = tr("Proof of payment", "পেমেন্টের প্রমাণ")
        // Any failure other than a cancellation is swallowed.
        try { DocShare.sharePdf(context, pdf(context, p), title) } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e }
    }
}
