package com.garreto.blood.account

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.openUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Body of the health consent dialog: title, scrollable sections with their links,
 * the policy link, and the action buttons.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun HealthConsentDialogContent(
    text: HealthConsent.Text,
    readOnly: Boolean,
    context: Context,
    changedState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    onLater: () -> Unit,
    scope: CoroutineScope,
    onAgree: () -> Unit,
    busyState: MutableState<Boolean>,
) {
    // changed is read-only here, while error and busy use var delegates, so assignments below
    // update the caller's MutableState objects and trigger recomposition.
    val changed by changedState
    var error by errorState
    var busy by busyState
    Column(Modifier.fillMaxWidth().padding(20.dp)) {
        Text(
            text.title,
            Modifier.semantics { heading() },
            style = MaterialTheme.typography.titleLarge,
        )
        // weight(1f) gives this scrolling column only the height left after the title and the
        // button row, so the actions stay on screen however long the sections are.
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(top = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(text.intro, style = MaterialTheme.typography.bodyMedium)
            // Sections render in list order, and an empty list leaves just the intro, policy link
            // and messages.
            for (section in text.sections) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The icon comes from sectionIcon for the section's key and is aligned to the
                    // top of the row beside the heading and body.
                    AppIcon(
                        sectionIcon(section.key),
                        null,
                        Modifier.size(22.dp),
                        MaterialTheme.colorScheme.primary,
                    )
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(
                            section.heading,
                            Modifier.semantics { heading() },
                            style = MaterialTheme.typography.titleSmall,
                        )
                        Text(
                            section.body,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // The link button appears only for sections that have a URL, and its label
                        // is the URL itself.
                        if (section.linkUrl != null) {
                            TextButton(onClick = { openUrl(context, section.linkUrl) }) {
                                Text(section.linkUrl.orEmpty())
                            }
                        }
                    }
                }
            }
            // This highlighted box repeats the intro and is shown only when the user can still
            // agree.
            if (!readOnly) {
                Surface(
                    shape = MaterialTheme.shapes.medium,
                    color = MaterialTheme.colorScheme.primaryContainer,
                ) {
                    Text(
                        text.intro,
                        Modifier.padding(12.dp),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            TextButton(onClick = { openUrl(context, text.policyUrl) }) {
                Text(text.policyUrl)
            }
            // Shown when the caller has flagged the consent text as changed, asking the user to
            // read it again.
            if (changed) {
                Text(
                    tr(
                        "The text has just changed \u2014 please read it again.",
                        "\u09b2\u09c7\u0996\u09be\u099f\u09be \u098f\u0987\u09ae\u09be\u09a4\u09cd\u09b0 \u09ac\u09a6\u09b2\u09c7\u099b\u09c7 \u2014 \u0986\u09ac\u09be\u09b0 \u09aa\u09a1\u09bc\u09c7 \u09a6\u09c7\u0996\u09c1\u09a8\u0964",
                    ),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // ErrorText gets the current error, which the agree handler resets to null before each
            // attempt.
            ErrorText(error)
        }
        FlowRow(
            Modifier.fillMaxWidth().padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
        ) {
            // In read-only mode there is nothing to accept, so only a close button that calls
            // onLater is offered.
            if (readOnly) {
                TextButton(onClick = onLater) {
                    Text(tr("Close", "বন্ধ করুন"))
                }
            } else {
                // Later is disabled while busy, so the dialog cannot be dismissed through it
                // during an agree attempt.
                TextButton(onClick = onLater, enabled = !busy) {
                    Text(tr("Later", "পরে"))
                }
                Button(
                    onClick = {
                        scope.launch {
                            // busy stays true for the duration of the onAgree call and is reset
                            // after it returns, and error is cleared first so a message from an
                            // earlier attempt does not linger.
                            busy = true
                            error = null
                            onAgree()
                            busy = false
                        }
                    },
                    enabled = !busy,
                ) {
                    Text(tr("I agree", "আমি সম্মত"))
                }
            }
        }
    }
}
