/*
 * Checks the booking form held in shared MutableState values and, if every check passes, starts
 * bookAppointment on the given scope. Each click writes the first failing check's message into
 * errorMsg, or null when all pass. The button is disabled while busy is true. bookAppointment is
 * handed busy, errorMsg, memberId and onBooked along with the form values.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BookDialogButton(
    private val chamber: Chamber,
    private val scope: CoroutineScope,
    private val provider: Provider,
    private val chamberIndex: Int,
    private val onBooked: (Boolean) -> Unit,
    private val advance: Boolean,
    private val date: MutableState<Long?>,
    private val note: MutableState<String>,
    private val errorMsg: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val memberId: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
                val millis = date.value
                errorMsg.value =
                    when {
                        // The checks run in order and only the first failure is shown, so a
                        // missing date is reported before a blank note.
                        millis == null -> tr("Pick a date", "তারিখ বেছে নিন")
                        // The date is compared with Rules.todayUtcMidnight(), so a date earlier
                        // than that moment fails and any later value, today included, passes.
                        millis < Rules.todayUtcMidnight() -> tr(
                            "Pick today or a later date",
                            "আজ বা পরের কোনো তারিখ দিন",
                        )
                        // This runs only after the date is known to be non-null and not in the
                        // past, and it asks the chamber whether it opens on that date.
                        !chamber.openOn(millis) -> tr(
                            "The chamber is closed that day. Pick one of its days.",
                            "সেদিন চেম্বার বন্ধ। চেম্বারের বারগুলোর একটা বেছে নিন।",
                        )
                        // isBlank rejects a note that is empty or holds only whitespace.
                        note.value.isBlank() -> tr(
                            "Write the reason for the visit",
                            "কী সমস্যা, সংক্ষেপে লিখুন",
                        )
                        else -> null
                    }
                if (errorMsg.value == null && millis != null) {
                    // The launch happens only when no check failed. The extra millis != null test
                    // smart-casts millis to Long for the call.
                    scope.launch {
                        bookAppointment(busy, provider, chamber, millis, chamberIndex, note, memberId, advance, errorMsg, onBooked)
                    }
                }
            },
            enabled = !busy.value,
            content = { BookDialogButtonContent(busy)(this) },
        )
    }
}
