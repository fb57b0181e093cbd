package com.garreto.blood.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.DonationInterval
import com.garreto.blood.core.num
import com.garreto.blood.core.userText
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.data.ProfileRepository
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * The donation interval settings group: one chip row of month choices whose last chip, "other",
 * opens a two-digit text box with its own save button, followed by a gender chip row, since the
 * available intervals depend on the gender.
 */
@Composable
fun DonationIntervalSetting(profile: Profile, onProfileChanged: (Profile) -> Unit) {
    val sync = rememberCoroutineScope()
    var errorMsg by remember { mutableStateOf<String?>(null) }
    // Set while "other" was picked by hand, so the text box stays open even for a listed value.
    var choosingOther by remember { mutableStateOf(false) }
    // Validation message for the figure typed into the "other" box.
    var typedError by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }

    val gender = profile.gender
    val months = DonationInterval.months(profile.donationIntervalMonths, gender)
    val choices = DonationInterval.choices(gender)
    // What the "other" box holds: empty while the stored interval is one of the chips.
    var typed by remember { mutableStateOf(if (choices.contains(months)) "" else num(months)) }
    // A stored interval that is not one of the chips is put back into the box.
    LaunchedEffect(months) {
        // Keyed on months, so this reruns when the interval changes, including after a failed save
        // is rolled back.
        if (!choices.contains(months)) typed = num(months)
    }
    // This is false when "other" was picked by hand or when the stored interval has no chip.
    // Either way the "other" chip is selected and the box is shown.
    val inSlot = !choosingOther && choices.contains(months)
    val selected = if (inSlot) months.toString() else OTHER

    // Local first so the screen answers at once, then the server; a failure puts the previous
    // profile back and says so.
    fun save(changed: Profile, newGender: String? = null, newMonths: Int? = null, after: () -> Unit = {}) {
        onProfileChanged(changed)
        busy = true
        sync.launch {
            val result = try {
                ProfileRepository.saveInterval(newGender, newMonths)
                Result.success(Unit)
            } catch (e: Throwable) {
                // Cancellation ends the coroutine; a timeout is reported like any other failure.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            if (result.isSuccess) {
                errorMsg = null
                after()
            }
            result.exceptionOrNull()?.let { e ->
                onProfileChanged(profile)
                errorMsg = userText(e, IntervalText.saveFailed())
            }
            // This is cleared on both success and failure.
            busy = false
        }
    }

    fun saveTyped() {
        val figure = typedMonths(typed)
        // A figure that parses must also be allowed for the current gender.
        if (figure != null && DonationInterval.canChoose(figure, gender)) {
            typedError = null
            save(profile.copy(donationIntervalMonths = figure), newMonths = figure,
                after = { choosingOther = !choices.contains(figure) })
            return
        }
        // The message quotes the lowest interval allowed for this gender.
        typedError = IntervalText.bad(DonationInterval.floorMonths(gender))
    }

    ListItem(
        headlineContent = { Text(IntervalText.title()) },
        supportingContent = { Text(IntervalText.note()) },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )

    Column(
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        ChipRows(options = choices.map(Int::toString) + OTHER, selected = setOf(selected),
            label = { if (it == OTHER) IntervalText.other() else IntervalText.months(it.toInt()) },
            onToggle = {
                typedError = null
                if (it != OTHER) {
                    choosingOther = false
                    val picked = it.toInt()
                    // Tapping the chip already stored sends nothing to the server.
                    if (picked != profile.donationIntervalMonths) {
                        save(profile.copy(donationIntervalMonths = picked), newMonths = picked)
                    }
                } else {
                    choosingOther = true
                    // The box is prefilled only when the stored interval has no chip. Otherwise it
                    // starts empty.
                    typed = if (choices.contains(months)) "" else num(months)
                }
            })
        if (!inSlot) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = typed,
                    onValueChange = { new -> typed = new.take(2) },
                    modifier = Modifier.weight(1f).testTag("interval_typed"),
                    label = { Text(IntervalText.other()) },
                    isError = typedError != null,
                    supportingText = typedError?.let { { Text(it) } },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
                Button(
                    onClick = { saveTyped() },
                    modifier = Modifier.testTag("interval_save"),
                    enabled = !busy,
                ) { Text(IntervalText.save()) }
            }
        }
        Text(
            IntervalText.note(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(IntervalText.gender(), style = MaterialTheme.typography.labelLarge)
        // With no gender stored, no chip is selected.
        ChipRows(options = DonationInterval.GENDERS, selected = if (gender == null) setOf() else setOf(gender),
            label = { if (it == "male") IntervalText.male() else IntervalText.female() },
            onToggle = { if (it != gender) save(profile.copy(gender = it), newGender = it) })
        Text(
            IntervalText.women(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        ErrorText(errorMsg)
    }
}

private const val OTHER = "other"

/** Reads a typed interval of one or two digits, Bengali digits included; null for anything else. */
fun typedMonths(text: String): Int? {
    // Bengali digits U+09E6 to U+09EF become ASCII digits, so "১২" reads as "12", which gives 12.
    // Other characters pass through unchanged.
    val digits = text.trim().map { if (it.code in 0x09E6..0x09EF) (it.code - 0x09E6 + '0'.code).toChar() else it }.joinToString("")
    // Anything empty, longer than two characters or holding a non-digit gives null. " 7 " gives 7
    // because of the trim.
    return digits.takeIf { it.isNotEmpty() && it.length <= 2 && it.all(Char::isDigit) }?.toInt()
}
