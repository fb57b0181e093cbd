package com.garreto.blood.shop.print

import android.content.Context
import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.OutlinedButton
import java.io.File

/** Keeps the printer choice on screen and on disk. */
internal fun save(context: Context, choice: MutableState<PrinterChoice>, c: PrinterChoice) {
    choice.value = c
    PrinterPrefs.save(context, c)
}

/** The receipt-printer setting: Bluetooth state, the paired printer, paper, logo and a test print. */
@Composable
fun PrinterSetupDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val gate = rememberBtGate()
    val tick = remember { mutableIntStateOf(0) }
    val choice = remember { mutableStateOf(PrinterPrefs.get(context)) }
    val logo = remember { mutableStateOf(PrinterPrefs.loadLogo(context)) }
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val infoMsg = remember { mutableStateOf<String?>(null) }
    val pickLogo = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            if (PrinterPrefs.saveLogo(context, uri)) {
                logo.value = PrinterPrefs.loadLogo(context)
                save(context, choice, choice.value.copy(logo = true))
            } else errorMsg.value = tr("Couldn't read that picture", "\u099b\u09ac\u09bf\u099f\u09bf \u09aa\u09a1\u09bc\u09be \u0997\u09c7\u09b2 \u09a8\u09be")
        }
    }
    // Coming back from the phone's settings re-reads the Bluetooth state and the paired list.
    val owner = LocalLifecycleOwner.current
    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, e -> if (e == Lifecycle.Event.ON_RESUME) tick.intValue++ }
        owner.lifecycle.addObserver(observer)
        PrinterSetupDisposable(owner, observer)
    }
    val state = remember(tick.intValue) { BtPrinter.state(context) }
    val devices = remember(tick.intValue, state) { BtPrinter.paired(context) }
    FullScreenDialog(onDismiss) {
        PrinterSetupDialogContent(onDismiss, state, devices, gate, context, pickLogo, scope,
            choice, logo, busy, errorMsg, infoMsg, tick)
    }
}

@Composable
fun PrinterSetupBody(
    state: BtPrinter.State,
    devices: List<BtDevice>,
    choice: PrinterChoice,
    logo: Bitmap?,
    busy: Boolean,
    error: String?,
    info: String?,
    onRefresh: () -> Unit,
    onOpenBluetooth: () -> Unit,
    onPick: (BtDevice) -> Unit,
    onChange: (PrinterChoice) -> Unit,
    onPickLogo: () -> Unit,
    onRemoveLogo: () -> Unit,
    onTest: () -> Unit,
) {
    Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp).testTag("printer_setup"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        when (state) {
            BtPrinter.State.NO_BLUETOOTH -> ErrorText(tr("This phone has no Bluetooth.", "\u098f\u0987 \u09ab\u09cb\u09a8\u09c7 \u09ac\u09cd\u09b2\u09c1\u099f\u09c1\u09a5 \u09a8\u09c7\u0987\u0964"))
            BtPrinter.State.NEED_PERMISSION, BtPrinter.State.OFF -> {
                Text(tr("Allow Bluetooth and turn it on to see the paired printers.",
                    "\u099c\u09cb\u09a1\u09bc\u09be \u09b2\u09be\u0997\u09be\u09a8\u09cb \u09aa\u09cd\u09b0\u09bf\u09a8\u09cd\u099f\u09be\u09b0 \u09a6\u09c7\u0996\u09a4\u09c7 \u09ac\u09cd\u09b2\u09c1\u099f\u09c1\u09a5\u09c7\u09b0 \u0985\u09a8\u09c1\u09ae\u09a4\u09bf \u09a6\u09bf\u09a8 \u0993 \u099a\u09be\u09b2\u09c1 \u0995\u09b0\u09c1\u09a8\u0964"))
                Button(onRefresh, Modifier.heightIn(min = 48.dp).testTag("printer_allow"), content = PrinterSetupSlot1)
            }
            BtPrinter.State.READY -> {
                Text(tr("Paired printers", "\u099c\u09cb\u09a1\u09bc\u09be \u09b2\u09be\u0997\u09be\u09a8\u09cb \u09aa\u09cd\u09b0\u09bf\u09a8\u09cd\u099f\u09be\u09b0"), style = MaterialTheme.typography.titleSmall)
                if (devices.isEmpty()) Text(tr("No paired device. Pair the printer in the phone's Bluetooth first.",
                    "\u0995\u09cb\u09a8\u09cb \u099c\u09cb\u09a1\u09bc\u09be \u09a1\u09bf\u09ad\u09be\u0987\u09b8 \u09a8\u09c7\u0987\u0964 \u0986\u0997\u09c7 \u09ab\u09cb\u09a8\u09c7\u09b0 \u09ac\u09cd\u09b2\u09c1\u099f\u09c1\u09a5\u09c7 \u09aa\u09cd\u09b0\u09bf\u09a8\u09cd\u099f\u09be\u09b0 \u099c\u09cb\u09a1\u09bc\u09be \u09b2\u09be\u0997\u09be\u09a8\u0964"))
                for (d in devices) Row(
                    Modifier.fillMaxWidth().heightIn(min = 48.dp).clickable { onPick(d) }.testTag("printer_device_${d.address}"),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RadioButton(d.address == choice.address, { onPick(d) })
                    Text(d.name, Modifier.weight(1f))
                }
                OutlinedButton(onOpenBluetooth, Modifier.heightIn(min = 48.dp), content = PrinterSetupSlot10)
            }
        }
        Text(tr("Paper", "\u0995\u09be\u0997\u099c"), style = MaterialTheme.typography.titleSmall)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { PrinterPaperChips(choice, onChange).run { Content() } }
        PrinterSettingsSection(choice, onChange, logo, onPickLogo, MaterialTheme.colorScheme, onRemoveLogo).Content()
        ErrorText(error)
        InfoText(info)
        Button(onTest, Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("printer_test"), enabled = choice.hasPrinter && !busy) {
            ButtonContent(busy, tr("Test print", "\u099f\u09c7\u09b8\u09cd\u099f \u09aa\u09cd\u09b0\u09bf\u09a8\u09cd\u099f"), R.drawable.ic_print)
        }
    }
}

/** Paper size chips for receipts: the two rolls and A4. */
@Composable
fun FlowRowScope.PaperChips(paper: String, onChange: (String) -> Unit) {
    listOf("58" to tr("58 mm", "\u09eb\u09ee \u09ae\u09bf\u09ae\u09bf"), "80" to tr("80 mm", "\u09ee\u09e6 \u09ae\u09bf\u09ae\u09bf"), "a4" to "A4").forEach { (p, label) ->
        FilterChip(paper == p, { onChange(p) }, label = { Text(label) }, modifier = Modifier.testTag("paper_$p"))
    }
}

/** A setting that is on or off: the whole row toggles, the switch only shows the state. */
@Composable
internal fun SwitchRow(title: String, hint: String, checked: Boolean, tag: String, onChange: (Boolean) -> Unit) {
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = { Text(hint) },
        trailingContent = { Switch(checked, null) },
        modifier = Modifier.toggleable(checked, role = Role.Switch, onValueChange = onChange).testTag(tag),
    )
}

/** One action row of a share sheet: icon, title and a hint; a spinner while [working]. */
@Composable
fun SheetRow(title: String, hint: String, icon: Int, tag: String, working: Boolean = false, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().heightIn(min = 56.dp).clickable(enabled = !working, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp).testTag(tag),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (working) CircularProgressIndicator(Modifier.padding(2.dp)) else AppIcon(icon, null)
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            Text(hint, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** The share / print sheet of a document (see [DocShareSheetContent]). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DocShareSheet(
    title: String,
    onDismiss: () -> Unit,
    onError: (String) -> Unit,
    pages: (Context) -> List<File>,
    shareImages: (Context, List<File>) -> Unit,
    sharePdf: (Context) -> Unit,
    printPdf: (Context) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    ModalBottomSheet(onDismiss) {
        DocShareSheetContent(title, scope, pages, context, shareImages, onError, onDismiss, sharePdf, printPdf)
    }
}

/** The top-bar action that opens a document's share sheet. */
@Composable
fun DocShareButton(onShare: () -> Unit, trackPlace: String) {
    IconButton(onShare, Modifier.testTag(trackPlace)) {
        AppIcon(R.drawable.ic_share, tr("Share / print", "\u09b6\u09c7\u09af\u09bc\u09be\u09b0 / \u09aa\u09cd\u09b0\u09bf\u09a8\u09cd\u099f"))
    }
}
