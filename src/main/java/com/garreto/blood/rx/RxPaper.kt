package com.garreto.blood.rx

import android.widget.Toast
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.R
import com.garreto.blood.core.security.SensitiveClip
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.doctor.Practice

/** A bold name, followed by [tag] shown as a [SystemTag] when given. `tag` null → just the bold
 *  name, no tag. */
@Composable
fun NameWithTag(name: String, tag: String?, style: TextStyle) {
    if (tag == null) {
        Text(text = name, style = style, fontWeight = FontWeight.Bold)
    } else {
        // FlowRow lets the tag wrap below the name when the row is too narrow, with a 2dp gap
        // between lines.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Text(text = name, modifier = Modifier.align(Alignment.CenterVertically), style = style,
                fontWeight = FontWeight.Bold)
            // Centring both the name and the tag's box keeps them level when they share a line.
            Box(Modifier.align(Alignment.CenterVertically)) {
                SystemTag(tag)
            }
        }
    }
}

/** One labelled block on the paper: an accented label over its text. */
@Composable
internal fun PaperBlock(label: String, text: String, accent: Color? = null) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // A null accent falls back to the theme's primary colour.
        Text(label, color = accent ?: MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge)
        Text(text, style = MaterialTheme.typography.bodyMedium)
    }
}

/** A "need a psychiatrist" callout: an info note. [text] overrides the default note. */
@Composable
fun PsychiatristNote(text: String? = null) {
    Surface(shape = RoundedCornerShape(10.dp), color = MaterialTheme.colorScheme.secondaryContainer,
        modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon has no content description because the text beside it carries the meaning.
            AppIcon(R.drawable.ic_info, null, Modifier.size(18.dp), MaterialTheme.colorScheme.onSecondaryContainer)
            Spacer(Modifier.width(8.dp))
            // A null text shows the note from Practice.psychiatristNote().
            Text(text ?: Practice.psychiatristNote(),
                color = MaterialTheme.colorScheme.onSecondaryContainer, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** The prescription's short code, grouped and monospaced — tap to copy. A long press does nothing.
 *  A blank code shows nothing. */
@Composable
fun QrCodeText(code: String) {
    // Returns before anything is composed, so a blank code leaves no label and no tap target.
    if (code.isBlank()) return
    val context = LocalContext.current
    // Keyed on code and context, so a tap always copies the code now on screen, not one captured
    // earlier.
    val copy = remember(code, context) {
        {
            SensitiveClip.copy(context, "code", code)
            Toast.makeText(context, tr("Code copied", "কোড কপি হয়েছে"), Toast.LENGTH_SHORT).show()
        }
    }
    // A remembered no-op keeps the same lambda across recompositions, so a long press triggers
    // nothing.
    val longPress = remember { {} }
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .padding(top = 2.dp)
            .combinedClickable(onClick = copy, onLongClick = longPress),
    ) {
        Text(tr("Code", "কোড"), color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall)
        Text(
            RxCode.grouped(code),
            fontFamily = FontFamily.Monospace,
            fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
            letterSpacing = 1.sp, maxLines = 1,
        )
    }
}

/** A quiet tag in the secondary-container tones. */
@Composable
fun SystemTag(text: String) {
    Tag(text, MaterialTheme.colorScheme.secondaryContainer, MaterialTheme.colorScheme.onSecondaryContainer)
}

/**
 * The prescription itself, as a paper prescription pad, with its QR code.
 *
 * @param showQr whether to print the QR code.
 */
@Composable
fun RxPaper(rx: Rx, showPsych: Boolean = false, showQr: Boolean = true) {
    // The QR bitmap is built once per code, not on every recomposition.
    val tone = MaterialTheme.colorScheme
    // Keyed on rx.code alone, so the bitmap is rebuilt only when the code changes, even though it
    // encodes rx.verifyUrl.
    val bmp = remember(rx.code) { Qr.bitmap(rx.verifyUrl, 360) }
    Surface(shape = RoundedCornerShape(16.dp), color = tone.surface, tonalElevation = 1.dp,
        modifier = Modifier.fillMaxWidth()) {
        RxPaperContent(rx, tone, showPsych, showQr, bmp)
    }
}
