/*
 * Renders the weight-entry form from ten hoisted MutableState holders and saves a reading. Typed
 * text passes through WeightRules.cleanInput into inputState. The save button calls save, which
 * checks the weight and optional day, sets savingState, then launches the request in the given
 * scope. The other-day flag switches the label, swaps the text link for a date button that only
 * sets pickingState, and seeds dayState. On success save writes the returned items into bookState
 * and resets the input, flag and day, so the form goes back to today mode.
 */
package com.garreto.blood.health

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import android.widget.Toast
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// The weight-entry form: label, kg field + save, and the quiet "other day"
// link that adds a button opening a date picker. State is hoisted in
// WeightPage and passed down.
internal class WeightFormCard(
    private val otherDayState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val bookState: MutableState<WeightBook?>,
    private val context: Context,
    private val inputState: MutableState<String>,
    private val kgErrState: MutableState<String?>,
    private val savingState: MutableState<Boolean>,
    private val saveErrState: MutableState<String?>,
    private val dayState: MutableState<Long?>,
    private val pickingState: MutableState<Boolean>,
) {

    /**
     * Reads otherDayState once per composition, so the label, the field's content description and
     * the choice between link and date button below all agree.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        val otherDay = otherDayState.value
        val label = if (otherDay) WeightText.weight() else WeightText.today()

        Text(
            text = label,
            modifier = Modifier.testTag("weight_label"),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val value = inputState.value
            val invalid = kgErrState.value != null
            // Each edit stores the cleaned text and clears the weight error, so a badKg message
            // stays only until the next keystroke.
            OutlinedTextField(
                value = value,
                onValueChange = { typed: String ->
                    val clean = WeightRules.cleanInput(typed)
                    inputState.value = clean
                    kgErrState.value = null
                },
                modifier = Modifier
                    .weight(1f)
                    .semantics { contentDescription = label }
                    .testTag("weight_kg"),
                textStyle = px(MaterialTheme.typography.bodyLarge, 17, 24),
                suffix = { TrailingUnit() },
                isError = invalid,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    unfocusedBorderColor = MaterialTheme.colorScheme.outline,
                ),
            )
            // Disabling while savingState is true stops a second save from launching before the
            // first one finishes; save sets it just before launching and resets it in finally.
            val saving = savingState.value
            Button(
                onClick = {
                    save(
                        scope,
                        inputState,
                        saveErrState,
                        kgErrState,
                        dayState,
                        otherDayState,
                        savingState,
                        context,
                        bookState,
                    )
                },
                enabled = !saving,
                shape = RoundedCornerShape(24.dp),
                contentPadding = PaddingValues(horizontal = 22.dp),
                modifier = Modifier
                    .heightIn(min = 48.dp)
                    .testTag("weight_save"),
            ) { with(SavingButtonContent(savingState)) { Content() } }
        }

        // Weight and save errors are kept apart: save clears saveErrState on every attempt, while
        // kgErrState is also cleared by typing.
        ErrorText(kgErrState.value)
        ErrorText(saveErrState.value)

        if (otherDay) {
            // An explicit day: a quiet full-width button that opens the picker.
            OutlinedButton(
                onClick = { pickingState.value = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .testTag("weight_day"),
            ) {
                // Falls back to a dash when dayState is null, otherwise shows the stored day
                // through WeightDates.dayMonth.
                val dateLabel = "${WeightText.day()}: ${dayState.value?.let { WeightDates.dayMonth(it) } ?: "—"}"
                ButtonContent(busy = false, label = dateLabel, icon = R.drawable.ic_calendar_month)
            }
        } else {
            val actionLabel = WeightText.otherDay()
            // A text link, not a button — the target stays large, the shape quiet.
            val actionColor = MaterialTheme.colorScheme.primary
            // Turning on other-day mode and seeding dayState in the same click means the date
            // button first shows yesterday rather than a dash; one day is 86,400,000 ms.
            val act = {
                otherDayState.value = true
                // Default the picker to yesterday.
                dayState.value = WeightDates.today() - 86_400_000L
            }
            Text(
                text = actionLabel,
                color = actionColor,
                textDecoration = TextDecoration.Underline,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier
                    .heightIn(min = 48.dp)
                    .clickable(role = Role.Button, onClick = act)
                    .padding(vertical = 12.dp)
                    .testTag("weight_other_day"),
            )
        }
    }

}

/** The unit shown at the end of the kg field. */
@Composable
internal fun TrailingUnit() {
    Text(WeightText.kgUnit(), style = MaterialTheme.typography.bodyMedium)
}

/** Checks the typed weight and day, then saves the reading; the answer replaces the history. */
internal fun save(
    scope: CoroutineScope,
    inputState: MutableState<String>,
    saveErrState: MutableState<String?>,
    kgErrState: MutableState<String?>,
    dayState: MutableState<Long?>,
    otherDayState: MutableState<Boolean>,
    savingState: MutableState<Boolean>,
    context: Context,
    bookState: MutableState<WeightBook?>,
) {
    // Parsing comes first; on a null result only the weight error is set, and the function returns
    // before savingState or the scope are touched.
    val kg = WeightRules.parseKg(inputState.value)
    saveErrState.value = null
    if (kg == null) {
        kgErrState.value = WeightText.badKg()
        return
    }
    kgErrState.value = null
    val today = WeightDates.today()
    // The stored day is used only in other-day mode; otherwise d is null and WeightApi.add
    // receives no date.
    val d = if (otherDayState.value) dayState.value else null
    // A reading may be dated up to a year back, never in the future.
    if (d != null && (d > today || d < today - 31536000000L)) {
        // A year here is 365 × 86,400,000 = 31,536,000,000 ms: with today T, a day of exactly T −
        // 31,536,000,000 passes, while one ms earlier or any value after T ends up here.
        saveErrState.value = WeightText.badDay()
        return
    }
    savingState.value = true
    scope.launch {
        try {
            val items = WeightApi.add(kg, d)
            // Keeps the book's other fields and swaps in the returned items; with no book loaded
            // yet it builds one from the items and two empty lists.
            bookState.value = bookState.value?.copy(items = items) ?: WeightBook(items, emptyList(), emptyList())
            // Clearing the input, flag and day together returns the form to today mode with an
            // empty field.
            inputState.value = ""
            otherDayState.value = false
            dayState.value = null
            Toast.makeText(context, WeightText.saved(), Toast.LENGTH_SHORT).show()
        } catch (t: Throwable) {
            // TimeoutCancellationException is a subclass of CancellationException, so this check
            // rethrows ordinary cancellation to end the coroutine but shows a timeout to the user
            // like any other failure.
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            saveErrState.value = t.userText()
        } finally {
            // Runs on success, on failure and on rethrown cancellation, so the save button is
            // enabled again in every case.
            savingState.value = false
        }
    }
}
