package com.garreto.blood.core.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Bloodtype
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.garreto.blood.R
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/** Shared pieces that nearly every screen uses: texts, icons, bars, rows and dialogs. */

/** A drawable resource as an icon. */
@Composable
fun AppIcon(
    icon: Int,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) = Icon(painterResource(icon), contentDescription, modifier, tint)

/** An error message; nothing for a null or blank one. */
@Composable
fun ErrorText(text: String?) {
    if (!text.isNullOrBlank()) {
        Text(text, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
    }
}

/** A confirmation or status message; nothing for a null or blank one. */
@Composable
fun InfoText(text: String?) {
    if (!text.isNullOrBlank()) {
        Text(text, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
    }
}

/** A button's label with an optional leading icon; a small spinner stands in for the icon while busy. */
@Composable
fun ButtonContent(busy: Boolean, label: String, icon: Int? = null) {
    if (busy) {
        CircularProgressIndicator(Modifier.size(18.dp), LocalContentColor.current, strokeWidth = 2.dp)
        Spacer(Modifier.width(8.dp))
    } else if (icon != null) {
        AppIcon(icon, null, Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
    }
    Text(label)
}

@Composable
fun BackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, tr("Back", "ফিরে যান"))
    }
}

/** A top bar with a back button, the title and optional actions at the end. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BackTopBar(title: String, onBack: () -> Unit, actions: (@Composable RowScope.() -> Unit)? = null) {
    TopAppBar(
        title = BackTopBarTitle(title),
        navigationIcon = { BackButton(onBack) },
        actions = { actions?.invoke(this) },
    )
}

/** The error of a failed load, with a button that tries again. */
@Composable
fun LoadFailedRow(error: String?, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    Row(
        modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            error.orEmpty(),
            Modifier.weight(1f),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyMedium,
        )
        TextButton(onClick = onRetry) {
            Text(tr("Retry", "আবার চেষ্টা"))
        }
    }
}

/** A small rounded label in the given colours. */
@Composable
fun Tag(text: String, containerColor: Color, contentColor: Color) {
    Surface(shape = RoundedCornerShape(50), color = containerColor, contentColor = contentColor) {
        Text(text, Modifier.padding(horizontal = 8.dp, vertical = 2.dp), style = MaterialTheme.typography.labelSmall)
    }
}

/** A spinner centred in a box of the full width. */
@Composable
fun LoadingBox() {
    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

/** A small spinner with a loading note, in one row. */
@Composable
fun LoadingRow() {
    Row(Modifier.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
        Spacer(Modifier.width(10.dp))
        Text(
            tr("Loading…", "লোড হচ্ছে…"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/** A small icon before one line of text, both in [color]. */
@Composable
fun IconLine(icon: Int, text: String, color: Color = MaterialTheme.colorScheme.onSurfaceVariant) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        AppIcon(icon, null, Modifier.size(16.dp), color)
        Spacer(Modifier.width(6.dp))
        Text(text, color = color, style = MaterialTheme.typography.bodyMedium)
    }
}

/** What an empty list shows: an icon, a title and an optional hint below it. */
@Composable
fun EmptyState(icon: Int, title: String, hint: String? = null, modifier: Modifier = Modifier) {
    val scheme = MaterialTheme.colorScheme
    Column(
        modifier.padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppIcon(icon, null, Modifier.size(48.dp), scheme.onSurfaceVariant)
        Text(title, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
        if (hint != null) {
            Text(hint, color = scheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** A checkbox and its label; tapping either toggles it. */
@Composable
fun CheckRow(
    checked: Boolean,
    label: String,
    tag: String? = null,
    labelStyle: TextStyle = MaterialTheme.typography.bodyLarge,
    onChange: (Boolean) -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().heightIn(min = 48.dp)
            .toggleable(checked, role = Role.Checkbox, onValueChange = onChange)
            .then(if (tag != null) Modifier.testTag(tag) else Modifier),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(checked, null)
        Spacer(Modifier.width(8.dp))
        Text(label, style = labelStyle)
    }
}

@Composable
fun SectionTitle(text: String) {
    Text(
        text,
        Modifier.padding(top = 8.dp, bottom = 4.dp),
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleMedium,
    )
}

/** The app's mark, [size] high, with the app's name beside it unless [withName] is false. */
@Composable
fun Logo(size: Dp, withName: Boolean = true) {
    val scheme = MaterialTheme.colorScheme
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(size).background(scheme.primary, CircleShape), contentAlignment = Alignment.Center) {
            Icon(Icons.Filled.Bloodtype, null, Modifier.size(size * 0.6f), scheme.onPrimary)
        }
        if (withName) {
            Spacer(Modifier.width(size / 4))
            Text(
                stringResource(R.string.app_name),
                color = scheme.primary,
                fontWeight = FontWeight.Bold,
                fontSize = (size.value * 0.6f).sp,
            )
        }
    }
}

/** A blood group in a round badge of the given size. */
@Composable
fun BloodGroupBadge(group: String, size: Dp) {
    val scheme = MaterialTheme.colorScheme
    Box(Modifier.size(size).background(scheme.errorContainer, CircleShape), contentAlignment = Alignment.Center) {
        Text(group, color = scheme.onErrorContainer, fontWeight = FontWeight.Bold, fontSize = (size.value * 0.34f).sp)
    }
}

/**
 * A dialog over the whole screen. With [forDialog] the content keeps clear of the system bars;
 * without it the content (a Scaffold or its own page) lays itself out edge to edge.
 */
@Composable
fun FullScreenDialog(onDismiss: () -> Unit, forDialog: Boolean = true, content: @Composable () -> Unit) {
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Box(if (forDialog) Modifier.safeDrawingPadding() else Modifier) { content() }
        }
    }
}

/**
 * A dialog card: a tap outside dismisses it unless [dismissible] is false or the card was edited;
 * back calls [onBack]. Its height is [heightFraction] of the screen when given, else at most
 * [maxHeightFraction] of it.
 */
@Composable
fun CardDialog(
    onDismiss: () -> Unit,
    dismissible: Boolean = true,
    containerColor: Color = MaterialTheme.colorScheme.surfaceContainerHigh,
    tag: String? = null,
    shape: Shape? = null,
    maxHeightFraction: Float = 0.9f,
    heightFraction: Float? = null,
    scrollable: Boolean = false,
    imePadding: Boolean = false,
    usePlatformDefaultWidth: Boolean = false,
    onBack: () -> Unit = onDismiss,
    content: @Composable () -> Unit,
) {
    val edited = remember { mutableStateOf(false) }
    val touched = remember { mutableStateOf(false) }
    val maxHeight = LocalConfiguration.current.screenHeightDp.dp * maxHeightFraction
    Dialog(
        onDismissRequest = onBack,
        properties = DialogProperties(
            dismissOnBackPress = dismissible,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = usePlatformDefaultWidth,
            decorFitsSystemWindows = false,
        ),
    ) {
        CardDialogContent(
            dismissible, true, onDismiss, edited, shape, heightFraction, maxHeight, tag, containerColor, touched,
            content = {
                Box(
                    Modifier.then(if (imePadding) Modifier.imePadding() else Modifier)
                        .then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier),
                ) { content() }
            },
        ).invoke()
    }
}

/** An icon beside a small label and its value below it. */
@Composable
fun InfoLine(icon: Int, label: String, value: String) {
    val scheme = MaterialTheme.colorScheme
    Row(verticalAlignment = Alignment.Top) {
        AppIcon(icon, null, Modifier.padding(top = 2.dp).size(20.dp), scheme.primary)
        Spacer(Modifier.width(10.dp))
        Column {
            Text(label, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            Text(value, style = MaterialTheme.typography.bodyLarge)
        }
    }
}

/** The note under a blood request: the app only connects people, and blood is never paid for. */
@Composable
fun Disclaimer() {
    SmallNote(
        tr(
            "We only connect patients and donors. Blood is never sold: don't pay or ask for money, and check the details before you go.",
            "আমরা শুধু রোগী আর রক্তদাতার মধ্যে যোগাযোগ করিয়ে দিই। রক্ত বিক্রি হয় না: টাকা দেবেন না বা চাইবেন না, আর যাওয়ার আগে তথ্য মিলিয়ে নিন।",
        )
    )
}

/** Where a request stands with donors: arranged, how many agreed, or none yet. */
@Composable
fun DonorStatusTag(request: BloodRequest) {
    val cs = MaterialTheme.colorScheme
    when {
        request.fulfilled ->
            Tag(tr("Blood arranged", "রক্তের ব্যবস্থা হয়েছে"), cs.tertiaryContainer, cs.onTertiaryContainer)
        request.acceptedCount > 0 -> Tag(
            tr("${request.acceptedCount} donors agreed", "${num(request.acceptedCount)} জন দাতা রাজি"),
            cs.secondaryContainer, cs.onSecondaryContainer,
        )
        else -> Tag(tr("No donor yet", "এখনো কোনো দাতা নেই"), cs.errorContainer, cs.onErrorContainer)
    }
}

/** A rounded, tappable pill in the given colours, its text centred. */
@Composable
fun RoundPill(modifier: Modifier, onClick: () -> Unit, text: String, containerColor: Color, contentColor: Color) {
    Surface(onClick, modifier.heightIn(min = 40.dp), shape = RoundedCornerShape(50), color = containerColor, contentColor = contentColor) {
        Box(contentAlignment = Alignment.Center) { Text(text, style = MaterialTheme.typography.labelLarge) }
    }
}

/** A labelled number with a minus and a plus button; [onChange] gets the stepped value. */
@Composable
fun NumberStepper(label: String, value: Int, onChange: (Int) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.labelLarge)
        IconButton(onClick = { onChange(value - 1) }) { Icon(Icons.Filled.Remove, tr("Less", "কম")) }
        Text(num(value), style = MaterialTheme.typography.titleMedium)
        IconButton(onClick = { onChange(value + 1) }) { Icon(Icons.Filled.Add, tr("More", "বেশি")) }
    }
}

/** Chips that wrap onto as many lines as they need. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun <T> ChipFlow(items: List<T>, chip: @Composable (T) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { items.forEach { chip(it) } }
}

/** Opens the dialler with [phone] filled in. */
fun callPhone(context: Context, phone: String) {
    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
}

/** Opens [url] (a web, geo: or other link) in the app that handles it. */
fun openUrl(context: Context, url: String) {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

/** Shares a blood request as text with its link, through the app that the person picks. */
fun shareRequest(context: Context, request: BloodRequest) {
    val place = listOf(request.hospital, request.placeName).filter { it.isNotBlank() }.joinToString(", ")
    val text = tr("${request.patientGroup} blood needed", "${request.patientGroup} রক্ত প্রয়োজন") +
        (if (place.isNotEmpty()) " — $place" else "") + "\nhttps://community.example/r/${request.id}"
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    context.startActivity(Intent.createChooser(send, null))
}
