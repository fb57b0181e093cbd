package com.garreto.blood.shop.print

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton

/**
 * Holds no state of its own. Every switch reports a change by passing a copy of choice to
 * onChange.
 */
internal class PrinterSettingsSection(
    private val choice: PrinterChoice,
    private val onChange: (PrinterChoice) -> Unit,
    private val logo: Bitmap?,
    private val onPickLogo: () -> Unit,
    private val cs: ColorScheme,
    private val onRemoveLogo: () -> Unit
) {
    @Composable
    fun Content() {

        SwitchRow(tr("Print new receipts automatically", "নতুন রসিদ দিলে নিজে থেকে ছাপুন"), tr("Right after a sale, fee or bill — no extra tap.", "বিক্রি, ফি বা বিল দেওয়ার সাথে সাথে — আলাদা চাপ লাগে না।"), choice.autoPrint, "printer_auto") { onChange(choice.copy(autoPrint = it)) }
        // Switching the logo on without a picked image opens the picker instead
        SwitchRow(tr("Print shop logo", "দোকানের লোগো ছাপুন"), tr("Optional. A simple dark logo prints best.", "ঐচ্ছিক। সাদা পটে গাঢ় রঙের সরল লোগো ভালো ছাপা হয়।"), choice.logo && logo != null, "printer_logo") { if (it && logo == null) onPickLogo() else onChange(choice.copy(logo = it)) }
        // With a bitmap, the preview plus Replace and Remove are shown. Without one, only a pick
        // button appears. The logo switch above shows on only when choice.logo is set and a bitmap
        // exists.
        if (logo != null) {

            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // The border marks the edges of the 64 dp preview, so a logo with a light
                // background stays visible.
                Image(bitmap = logo.asImageBitmap(), contentDescription = tr("Shop logo", "দোকানের লোগো"), modifier = Modifier.size(64.dp).border(1.dp, cs.outlineVariant, RoundedCornerShape(8.dp)))
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // A minimum height of 48 dp keeps each button a full touch target.
                    TextButton(onPickLogo, modifier = Modifier.heightIn(min = 48.dp)) { Text(tr("Replace", "পরিবর্তন")) }
                    TextButton(onRemoveLogo, modifier = Modifier.heightIn(min = 48.dp)) { Text(tr("Remove", "সরান")) }


                }
            }
        } else TextButton(onPickLogo, modifier = Modifier.heightIn(min = 48.dp).testTag("printer_logo_pick")) { Text(tr("Choose a logo", "লোগো বাছাই করুন")) }
        SwitchRow(tr("Older printer mode", "পুরোনো প্রিন্টারের নিয়ম"), tr("Turn on only if the test print comes out as strange symbols or blank paper.", "টেস্ট প্রিন্টে হিজবিজি চিহ্ন বা ফাঁকা কাগজ এলে তবেই চালু করুন।"), choice.legacy, "printer_legacy") { onChange(choice.copy(legacy = it)) }
    }
}
