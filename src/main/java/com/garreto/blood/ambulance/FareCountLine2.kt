/*
 * Shows what an ambulance fare search displays when it finds nothing, as a Compose column: a
 * headline chosen by whether a fare limit was picked, then up to three optional actions, each
 * shown only when its input allows it. The class only holds its constructor values, and calling
 * the instance as a composable draws the content. Every button hands its action back to the caller
 * through the given callbacks and changes no state itself.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.OutlinedButton

/**
 * Content of the "no ambulance found for this trip" message: the one-tap raise button, the
 * unknown-fare button and the call-from-list fallback.
 */
internal class FareCountLine2(
    private val limitChosen: Boolean,
    private val cs: ColorScheme,
    private val count: FareCount,
    private val includeUnknown: Boolean,
    private val onUnknown: () -> Unit,
    private val onOpenList: (() -> Unit)?,
    private val onRaise: (Int) -> Unit,
) {
    @Composable operator fun invoke() {
        Column(
            Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                when {
                    // A chosen fare limit means the search was narrowed by fare, so the text
                    // points at raising it; otherwise it names no cause.
                    limitChosen -> tr(
                        "No ambulance within this fare — raise the fare",
                        "এই ভাড়ায় কোনো গাড়ি নেই — ভাড়া বাড়ান",
                    )
                    else -> tr(
                        "No free ambulance found for this trip right now.",
                        "এই ট্রিপের জন্য এখন কোনো খালি গাড়ি পাওয়া যায়নি।",
                    )
                },
                color = cs.onErrorContainer,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The raise button appears only when raiseTo is non-null, and a tap passes that same
            // value r to onRaise.
            count.raiseTo?.let { r ->
                // One tap to the raised fare.
                Button(
                    { onRaise(r) },
                    modifier = Modifier.testTag("amb_raise"),
                ) {
                    FareCountRaiseLabel(r)
                }
            }
            // Offered only while unknown fares are still left out and at least one exists; with
            // includeUnknown true or an unknown count of 0, no button is shown.
            if (!includeUnknown && count.unknown > 0)
                OutlinedButton(onUnknown) { FareCountIncludeUnknown(count) }
            // A null onOpenList hides both the hint text and the list button; when it is set, it
            // becomes the button's onClick unchanged.
            onOpenList?.let {
                Text(
                    tr(
                        "Call one from the ambulance list",
                        "অ্যাম্বুলেন্সের তালিকা থেকে একটায় ফোন করুন",
                    ),
                    color = cs.onErrorContainer,
                    style = MaterialTheme.typography.bodyMedium,
                )
                OutlinedButton(
                    onClick = it,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("amb_zero_list"),
                ) { Text(tr("Open the ambulance list", "অ্যাম্বুলেন্সের তালিকা খুলুন")) }
            }
        }
    }
}
