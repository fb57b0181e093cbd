package com.garreto.blood.pay

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.invoice.InvoiceText
import com.garreto.blood.work.MyWork
import com.garreto.blood.work.StaffSession
import java.io.File

// shared payment helpers for business screens
object PayBiz {

    // filter chips on the payment ledger, in display order
    val STATUS_FILTERS = listOf("all", "claimed", "open", "confirmed", "rejected", "refund_claimed", "refunded")

    // the label a payment-ledger filter chip carries
    // the lifecycle statuses reuse PayText.bizStatus; "all" is its own word
    fun filterLabel(s: String): String =
        if (s == "all") tr("All", "সব") else PayText.bizStatus(s)

    // one payee-number change as a history line
    // "all" or "frozen" means every number was frozen
    fun changeText(c: PayMethodChange): String {
        // This is checked first, so a freeze never reads as a per-method change.
        if (c.method == "all" || c.change == "frozen") {
            return tr("All numbers frozen", "সব নম্বর আটকে দেওয়া হয়েছে") +
                if (c.at > 0) " · ${InvoiceText.dateTime(c.at, isBangla())}" else ""
        }

        val what = when (c.change) {
            "activated" -> tr("turned on", "চালু হয়েছে")
            "deactivated" -> tr("turned off", "বন্ধ হয়েছে")
            "added" -> tr("added", "যোগ হয়েছে")
            "removed" -> tr("removed", "সরানো হয়েছে")
            else -> tr("changed", "বদলেছে")
        }

        // Blank last-4 values are dropped, e.g. "1234" and "5678" give " (…1234 → …5678)", and a
        // new number alone gives " (…5678)".
        val oldNumber = c.oldLast4.takeIf { it.isNotBlank() }?.let { "…$it" }
        val newNumber = c.newLast4.takeIf { it.isNotBlank() }?.let { "…$it" }
        val numbers = listOfNotNull(oldNumber, newNumber).joinToString(" → ")
        val num = if (numbers.isNotBlank()) " ($numbers)" else ""
        // A time of zero or less shows no timestamp.
        val ts = if (c.at > 0) " · ${InvoiceText.dateTime(c.at, isBangla())}" else ""
        return "${PayText.method(c.method)} $what$num$ts"
    }

    // labels for the claim match checks
    fun checkLabel(k: String): String = when (k) {
        "trxId" -> tr("TrxID matches", "TrxID মিলেছে")
        "amount" -> tr("Amount matches", "টাকার অঙ্ক মিলেছে")
        else -> tr("Last 4 digits match", "শেষ ৪ সংখ্যা মিলেছে")
    }

    // the business id payment settings are saved under:
    // for pharmacy and lab the staff seat in view (if it is of that kind),
    // else the caller's own workspace; for any other kind the caller's uid
    fun defaultBizId(kind: String): String? =
        when (kind) {
            "pharmacy" -> StaffSession.current.value
                ?.takeIf { it.kind == kind }?.bizId
                ?: MyWork.summary.value.pharmacy?.id
            "lab" -> StaffSession.current.value
                ?.takeIf { it.kind == kind }?.bizId
                ?: MyWork.summary.value.lab?.id
            else -> AuthRepository.currentUid
        }

    // is the current session a non-owner staff seat in this business?
    fun isMember(kind: String, bizId: String?): Boolean {
        val m = StaffSession.current.value
        return m != null && !m.owner && m.kind == kind && m.bizId == bizId
    }

    // write the ledger CSV into the rx cache dir and hand it to a picker
    fun shareCsv(context: Context, kind: String, month: String, text: String, rename: String? = null) {
        val dir = File(context.cacheDir, "rx").apply { mkdirs() }
        // sanitize rename: only allow a single safe filename under rx/ (no separators/traversal).
        val safeRename = rename
            ?.replace(Regex("[^A-Za-z0-9._-]"), "_")
            ?.takeIf { it.endsWith(".csv") }
        // A rename without ".csv" falls back to the default name. Every other character outside
        // A-Z, a-z, 0-9, ".", "_" and "-" becomes "_", so "../x.csv" turns into ".._x.csv" and
        // stays inside rx/.
        val target = File(dir, safeRename ?: "lifolo-payments-$kind-$month.csv")
        // The same kind and month always give the same default file, so sharing again overwrites
        // it.
        target.writeText(text, Charsets.UTF_8)
        // getUriForFile throws IllegalArgumentException unless a provider with this authority
        // covers the rx cache path.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.files", target)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/csv"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Without this grant the receiving app cannot open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // NEW_TASK lets this start from a non-Activity context.
        context.startActivity(
            Intent.createChooser(intent, tr("Share CSV", "CSV শেয়ার")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
