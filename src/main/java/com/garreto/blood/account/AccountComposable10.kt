/*
 * Lays out the account-deletion explanation in a column, in four parts. First comes a titled
 * bullet list of what is deleted, then a small muted paragraph naming further deleted items. Next
 * comes the DownloadMyData entry, then a bold heading with a second bullet list of what is kept.
 * Every literal string goes to tr as an English and Bengali pair.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.garreto.blood.core.tr

@Composable private fun ColumnScope.deleteContent() {
    SectionTitle(tr("What will be deleted", "যা মুছে যাবে"))
    // The two Bullets calls take a different string key, "delete_what" here and "delete_kept"
    // below, as their second argument.
    Bullets(
        listOf(
            tr("Profile and photo", "প্রোফাইল ও ছবি"),
            tr("Phone number", "ফোন নম্বর"),
            tr("Blood requests", "রক্তের রিকোয়েস্ট"),
            tr("Prescriptions and lab reports", "প্রেসক্রিপশন ও ল্যাব রিপোর্ট"),
            tr("Appointments", "অ্যাপয়েন্টমেন্ট"),
            tr("Questions, answers and tips", "প্রশ্নোত্তর ও টিপস"),
            tr("Your shop, lab, ambulance and chamber listings, and your shop books", "আপনার দোকান/ল্যাব/অ্যাম্বুলেন্স/চেম্বারের তালিকা আর দোকানের হিসাব")
        ),
        "delete_what"
    )
    // Items outside the main list appear as one bodySmall paragraph in onSurfaceVariant colour
    // instead of as bullets.
    Text(
        tr(
            "Also: family members, badge, caregiver links, verification document photos, notifications and help messages.",
            "এছাড়া: পরিবারের সদস্য, ব্যাজ, কেয়ারগিভার সংযোগ, যাচাইয়ের কাগজের ছবি, নোটিফিকেশন আর সাহায্যের বার্তা।"
        ),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
    // DownloadMyData is placed after the deleted items and before the kept list.
    DownloadMyData()
    // This heading is styled inline with titleSmall and bold, while the first heading goes through
    // SectionTitle.
    Text(tr("What is kept", "যা থাকে"), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
    // One entry is DT.reportCopy() instead of a tr pair. The backup entry gives 14 days and up to
    // 90 days in both languages.
    Bullets(
        listOf(
            tr("A prescription a doctor wrote stays in the doctor's records, no longer linked to your account. If you are a doctor, the prescriptions you wrote stay with your patients.", "ডাক্তারের লেখা প্রেসক্রিপশনের রেকর্ড ডাক্তারের কাছে থাকে, কিন্তু আপনার অ্যাকাউন্টের সাথে আর যুক্ত থাকে না। আপনি ডাক্তার হলে আপনার লেখা প্রেসক্রিপশন রোগীদের কাছে থাকে।"),
            tr("Sales a pharmacy recorded in its own books (without your name) stay with that shop.", "কোনো ফার্মেসি নিজের হিসাব-খাতায় যে বিক্রি তুলেছে (আপনার নাম ছাড়া), তা সেই দোকানের কাছে থাকে।"),
            tr("If the Hemalink team suspended a listing, a one-way hash of its email, phone, licence or vehicle number stays so it cannot be listed again.", "Hemalink টিম কোনো তালিকা বন্ধ করে থাকলে, আবার তালিকায় আসা ঠেকাতে তার ইমেইল, ফোন, লাইসেন্স বা গাড়ির নম্বরের একমুখী hash থাকে।"),
            DT.reportCopy(),
            tr(
                "Deleted data can remain in server backups for 14 days and in off-site encrypted copies for up to 90 days, and is then removed automatically.",
                "মোছা তথ্য সার্ভারের ব্যাকআপে ১৪ দিন আর বাইরের এনক্রিপ্ট করা কপিতে সর্বোচ্চ ৯০ দিন থাকতে পারে, তারপর নিজে থেকে মুছে যায়।"
            )
        ),
        "delete_kept"
    )
}
