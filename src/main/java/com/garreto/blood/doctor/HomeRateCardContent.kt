/*
 * Draws two parts of a home-visit booking card. The ColumnScope extension lists the receipt lines
 * from HomeMoney, then a bold line with the amount taken, then a link to the full invoice when the
 * booking has one. The class draws the rating form: five tappable stars, a comment field, a note
 * and a send button. It holds Compose state objects created by its caller and passes them to
 * submitHomeRate, which runs in the supplied coroutine scope and sets busy back to false when it
 * finishes.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.invoice.InvoiceNav
import com.garreto.blood.core.ui.ButtonContent
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.HomeRateCardContent(b: HomeBooking) {
    Text(HomeBookText.receipt(), fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
    HomeMoney.lines(b).forEach { (label, value) -> HomeLine(label, value) }
    // When amountTaken is null this line shows totalOrSum instead.
    HomeLine(
        HomeBookText.takenLine(),
        HomeMoney.tk(b.amountTaken ?: b.totalOrSum),
        bold = true,
        size = 15,
        divider = true,
    )
    // Copying invoiceId to a local lets Kotlin smart-cast it to non-null inside the click lambda.
    // With no invoice the link is not drawn at all.
    val invoiceId = b.invoiceId
    if (invoiceId != null) {
        Box(
            Modifier.heightIn(min = 48.dp)
                .clickable(role = Role.Button) { InvoiceNav.openId(invoiceId) }
                .testTag("home_full_receipt"),
            contentAlignment = Alignment.CenterStart,
        ) {
            Text(
                HomeBookText.fullReceipt(),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 14.sp,
            )
        }
    }
}

internal class HomeRateCardContent(
    private val comment: MutableState<String>,
    private val booking: HomeBooking,
    private val stars: MutableIntState,
    private val scope: CoroutineScope,
    private val context: Context,
    private val onDone: () -> Unit,
    private val err: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) {

    @Composable
    fun invoke(columnScope: ColumnScope) {
        Text(HomeBookText.gotService(), fontWeight = FontWeight.Bold, fontSize = 17.sp)
        Text(
            HomeBookText.starsAsk(), color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 14.sp
        )
        // Each box reads stars.intValue during composition, so selectStar triggers a recompose of
        // the row. With stars at 3, boxes 1 to 3 draw ic_star_fill in the warn tone and boxes 4
        // and 5 draw the outlined ic_star.
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            (1..5).forEach { i ->
                // Stars up to the current rating are drawn filled
                val filled = i <= stars.intValue
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clickable(role = Role.Button) { selectStar(stars, i) }
                        .semantics { starDescription(i, stars, this) }
                        .testTag("home_star_$i"),
                    contentAlignment = Alignment.Center
                ) {
                    AppIcon(
                        if (filled) R.drawable.ic_star_fill else R.drawable.ic_star, null,
                        Modifier.size(32.dp),
                        if (filled) homeTone("warn").first else MaterialTheme.colorScheme.outline
                    )
                }
            }
        }
        // Every edit is cut to its first 500 characters, so pasted text longer than that keeps
        // only the start.
        HomeText(
            HomeBookText.comment(), comment.value,
            { comment.value = it.take(500) }, "home_comment", 3
        )
        Text(
            HomeBookText.rateNote(booking), fontSize = 13.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.testTag("home_rate_note")
        )
        ErrorText(err.value)
        Button(
            onClick = {
                if (stars.intValue == 0) {
                    // Zero means no star has been picked yet. The button stays enabled in this
                    // state, so a tap shows this prompt instead of sending.
                    err.value = HomeBookText.chooseStars()
                } else if (!busy.value) {
                    // Setting busy and clearing the old error before launching disables the button
                    // at once, and the !busy check ignores repeat taps until submitHomeRate sets
                    // busy back to false.
                    busy.value = true
                    err.value = null
                    scope.launch {
                        submitHomeRate(booking, stars, comment, context, onDone, err, busy)
                    }
                }
            },
            enabled = !busy.value,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .testTag("home_rate_send")
        ) { ButtonContent(busy.value, HomeBookText.send()) }
    }

    private fun selectStar(stars: MutableIntState, i: Int) {
        stars.intValue = i
    }

    /**
     * Passes true only when i equals the rating exactly. With a rating of 3, stars 1 and 2 are
     * drawn filled but only star 3 gets true.
     */
    private fun starDescription(i: Int, stars: MutableIntState, semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = HomeBookText.star(i, stars.intValue == i)
    }
}
