/*
 * Renders the printer settings as stacked rows: switches for automatic printing, logo printing and
 * older printer mode, plus a logo preview with replace and remove buttons. The section keeps no
 * state of its own. Each switch reports a copy of choice with one field changed through onChange,
 * so what is shown changes only when the caller passes a new choice back in. Picking and removing
 * the logo go through the onPickLogo and onRemoveLogo callbacks, while the bitmap arrives
 * separately as logo, apart from the choice.logo flag.
 */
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
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.OutlinedButton
import java.io.File

/**
 * All fields are vals, so a changed choice or logo needs a new instance to be shown. cs only
 * supplies the outline colour for the logo frame.
 */
internal class PrinterSettingsSection(
    private val choice: PrinterChoice,
    private val onChange: (PrinterChoice) -> Unit,
    private val logo: Bitmap?,
    private val onPickLogo: () -> Unit,
    private val cs: ColorScheme,
    private val onRemoveLogo: () -> Unit
) {
    /**
     * Emits the rows without a wrapping layout, so they stack inside whatever column the caller
     * provides.
     */
    @Composable
    fun Content() {

        // Each switch lambda copies choice with just its own field changed, so the other settings
        // keep their values. For example, turning this on yields choice.copy(autoPrint = true).
        SwitchRow(tr("Print new receipts automatically", "নতুন রসিদ দিলে নিজে থেকে ছাপুন"), tr("Right after a sale, fee or bill — no extra tap.", "বিক্রি, ফি বা বিল দেওয়ার সাথে সাথে — আলাদা চাপ লাগে না।"), choice.autoPrint, "printer_auto") { onChange(choice.copy(autoPrint = it)) }
        // Switching the logo on without a picked image opens the picker instead
        SwitchRow(tr("Print shop logo", "দোকানের লোগো ছাপুন"), tr("Optional. A simple dark logo prints best.", "ঐচ্ছিক। সাদা পটে গাঢ় রঙের সরল লোগো ভালো ছাপা হয়।"), choice.logo && logo != null, "printer_logo") { if (it && logo == null) onPickLogo() else onChange(choice.copy(logo = it)) }
        // The logo switch shows choice.logo && logo != null, so a true flag without a bitmap reads
        // as off. Once a bitmap exists, the preview with replace and remove is offered instead of
        // the single pick button.
        if (logo != null) {

            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // The logo is drawn 64 dp square with a 1 dp outlineVariant border and 8 dp
                // rounded corners, which gives a light image a visible edge.
                Image(bitmap = logo.asImageBitmap(), contentDescription = tr("Shop logo", "দোকানের লোগো"), modifier = Modifier.size(64.dp).border(1.dp, cs.outlineVariant, RoundedCornerShape(8.dp)))
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Replace reuses onPickLogo, the same callback as the empty-state button and
                    // the logo switch. The 48 dp minimum height keeps each button at least that
                    // tall.
                    TextButton(onPickLogo, modifier = Modifier.heightIn(min = 48.dp)) { Text(tr("Replace", "পরিবর্তন")) }
                    // Remove only calls onRemoveLogo and leaves choice.logo untouched. Once the
                    // bitmap is gone, the switch shows off because of the logo != null check.
                    TextButton(onRemoveLogo, modifier = Modifier.heightIn(min = 48.dp)) { Text(tr("Remove", "সরান")) }


                }
            }
        } else TextButton(onPickLogo, modifier = Modifier.heightIn(min = 48.dp).testTag("printer_logo_pick")) { Text(tr("Choose a logo", "লোগো বাছাই করুন")) }
        // This switch only flips choice.legacy. The hint asks the user to turn it on only when the
        // test print shows odd symbols or blank paper.
        SwitchRow(tr("Older printer mode", "পুরোনো প্রিন্টারের নিয়ম"), tr("Turn on only if the test print comes out as strange symbols or blank paper.", "টেস্ট প্রিন্টে হিজবিজি চিহ্ন বা ফাঁকা কাগজ এলে তবেই চালু করুন।"), choice.legacy, "printer_legacy") { onChange(choice.copy(legacy = it)) }
    }
}

/** A setting that is on or off: the whole row toggles, the switch only shows the state. */
@Composable
internal fun SwitchRow(title: String, hint: String, checked: Boolean, tag: String, onChange: (Boolean) -> Unit) {
    // Because Switch gets a null onCheckedChange, it has no click handling of its own. The
    // toggleable modifier on the ListItem passes the negated state to onChange (checked false
    // leads to onChange(true)) and reports the row with Role.Switch. The test tag sits on the row,
    // so tests tap the row itself.
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = { Text(hint) },
        trailingContent = { Switch(checked, null) },
        modifier = Modifier.toggleable(checked, role = Role.Switch, onValueChange = onChange).testTag(tag),
    )
}
