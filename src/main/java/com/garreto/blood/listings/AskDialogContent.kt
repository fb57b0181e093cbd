/*
 * Builds the body of a confirmation dialog as one scrolling column: a bold heading, a quote box
 * shown only when the quote has visible text, body text, optional extra content, error text, then
 * full-width confirm and dismiss buttons. Every value and callback comes from the constructor and
 * is read during composition, so showing new text or state needs a new instance. While busy is
 * true, both buttons are disabled, and the busy flag is also passed to AskDialogYesButtonContent
 * for the confirm button's inner content.
 */
package com.garreto.blood.listings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.ErrorText

/**
 * cs supplies the quote background, the body text colour, and the colour scheme entries compared
 * against yesColor to pick the confirm button's text colour.
 */
internal class AskDialogContent(
    private val title: String,
    private val quote: String,
    private val cs: ColorScheme,
    private val body: String,
    private val extra: (@Composable () -> Unit)?,
    private val err: String,
    private val busy: Boolean,
    private val yesEnabled: Boolean,
    private val yesColor: Color,
    private val onYes: () -> Unit,
    private val onDismiss: () -> Unit,
    private val yes: String,
    private val no: String,
) {
    @Composable
    fun Content() {
        // Scrolling keeps long body or extra content reachable. Padding is applied after the
        // scroll, so it scrolls along with the content.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(start = 22.dp, top = 24.dp, end = 22.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The heading semantics lets accessibility services jump to the title.
            Text(
                title,
                style = ratingText(19, 27, FontWeight.Bold),
                modifier = Modifier.semantics { heading() }
            )
            // A blank or whitespace-only quote emits nothing, so it adds no 14.dp gap either.
            if (quote.isNotBlank())
                Text(
                    quote,
                    style = ratingText(14, 22),
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(cs.surfaceContainerLow)
                        .padding(horizontal = 12.dp, vertical = 10.dp)
                )
            Text(
                body,
                style = ratingText(15, 24),
                color = cs.onSurfaceVariant
            )
            // A null extra emits nothing and adds no gap.
            extra?.invoke()
            // err is passed on whatever it holds. ErrorText alone decides how an empty message is
            // shown.
            ErrorText(
                err
            )
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.padding(top = 6.dp)
            ) {
                // The lambda is rebuilt whenever busy, yesEnabled or onYes changes, so the guard
                // always sees current values. onYes runs only under the same condition that
                // enables the button.
                val yesClick = remember(busy, yesEnabled, onYes) {
                    {
                        if (!busy && yesEnabled) onYes()
                    }
                }
                // Text colour is onError only when yesColor is exactly cs.error. Any other colour,
                // cs.primary or a custom one, gets onPrimary.
                Button(
                    onClick = yesClick,
                    enabled = !busy && yesEnabled,
                    shape = RoundedCornerShape(24.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp)
                        .testTag("ask_yes"),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = yesColor,
                        contentColor = if (yesColor == cs.error) cs.onError else cs.onPrimary
                    ),
                    content = { with(AskDialogYesButtonContent(busy, yes)) { Content() } }
                )
                // Dismiss depends only on busy. It stays clickable when yesEnabled is false.
                OutlinedButton(
                    onClick = onDismiss,
                    enabled = !busy,
                    shape = RoundedCornerShape(24.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp)
                        .testTag("ask_no"),
                    content = { with(AskDialogNoButtonContent(no)) { Content() } }
                )
            }
        }
    }
}
