/*
 * Draws the lazy-list row shown when there are no prescriptions at all: an empty-state message, a
 * button that raises a paper-prescription claim, and, in own mode, a photo entry card. The caller
 * owns the two mutable holders it passes in. The button writes claiming, while errorMsg is only
 * read here, to decide whether the card shows.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.EmptyState

/**
 * claiming is only ever set to true by this item, never cleared; ownMode and errorMsg together
 * gate the photo card.
 */
internal class RxNoPrescriptionsItem(
    private val ownMode: Boolean,
    private val claiming: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Zero rows: the empty state explains where prescriptions come from
        // and offers one action, adding a paper prescription by its code.
        Column(
            modifier = Modifier.fillMaxWidth(1.0f).padding(top = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            EmptyState(
                icon = R.drawable.ic_medication,
                title = tr("No prescriptions yet", "এখনো কোনো প্রেসক্রিপশন নেই"),
                hint = tr(
                    "Prescriptions from doctors on Lifolo appear here. " + "Got a paper one? Add it with its code.",
                    "Lifolo-তে ডাক্তারের দেওয়া প্রেসক্রিপশন এখানে আসে। " + "কাগজেরটা কোড দিয়ে যোগ করুন।",
                ),
            )
            // Setting claiming is the button's only effect, and the caller reacts to it; a second
            // tap while it is already true writes the same value again.
            OutlinedButton(onClick = { claiming.value = true }) {
                Text(tr("ADD A PAPER PRESCRIPTION", "কাগজের প্রেসক্রিপশন যোগ করুন"))
            }
            // The photo entry card shows only in own mode and while there is
            // no error.
            if (ownMode && errorMsg.value == null) {
                // For example, ownMode true with errorMsg "Upload failed" hides the card until the
                // caller resets the error to null.
                Box(modifier = Modifier.padding(top = 12.dp), contentAlignment = Alignment.TopStart) {
                    PhotoEntryCard()
                }
            }
        }
    }
}
