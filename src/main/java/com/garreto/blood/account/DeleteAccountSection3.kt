/*
 * Explains the undo window before deletion: a title, recovery text from DT.recovery(), the last
 * day the deletion can be undone, and a smaller, muted line on what happens at once. lastDay is
 * placed into the text unformatted.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import com.garreto.blood.core.tr

private class DeleteAccountSection3(
    private val lastDay: String,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        SectionTitle(tr("If you change your mind", "মত বদলালে"))
        Text(DT.recovery(), style = MaterialTheme.typography.bodyMedium)
        // SemiBold makes this the line that stands out, and its "delete_date" tag lets tests read
        // the shown date.
        Text(
            tr(
                "Delete today and you can undo it until $lastDay; after that it is gone for good.",
                "আজ মুছলে $lastDay পর্যন্ত ফেরানো যাবে, তারপর চিরতরে মুছে যাবে।"
            ),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.testTag("delete_date"),
        )
        // bodySmall with onSurfaceVariant keeps this line visually below the date line above it.
        Text(
            tr(
                "Right away: your listings are hidden, notifications stop and you are logged out on every phone and browser.",
                "সাথে সাথে: আপনার তালিকা লুকানো হয়, নোটিফিকেশন বন্ধ হয়, সব ফোন আর ব্রাউজার থেকে লগআউট হয়।"
            ),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
