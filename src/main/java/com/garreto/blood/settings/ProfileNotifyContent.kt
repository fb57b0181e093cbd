/*
 * Renders the notification settings body for one profile: a picker for the daily push limit and a
 * picker for which compatible patient blood groups trigger alerts. Each picker builds a changed
 * copy of the profile and hands it to save, together with the change callback, coroutine scope and
 * error state. The shown selections come only from the profile passed in, so they change only when
 * the caller supplies a new profile. NotifySettingsSection gets the profile and callback and wraps
 * this content.
 */
package com.garreto.blood.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.blood.ReachText
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.notify.NotifySettingsSection
import kotlinx.coroutines.CoroutineScope

/**
 * compatible supplies the group chips. When it is empty, only a hint is shown and the group row
 * has no options.
 */
@Composable
fun ProfileNotifyContent(
    profile: Profile,
    onProfileChanged: (Profile) -> Unit,
    scope: CoroutineScope,
    compatible: List<String>,
    errorState: MutableState<String?>
) {
    NotifySettingsSection(profile, onProfileChanged) {
        Column(
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(tr("Maximum per day", "দিনে সর্বোচ্চ"), style = MaterialTheme.typography.labelLarge)
            Text(
                ReachText.extraPush(),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The selected set always holds one string, so this row works as a single choice.
            // Tapping any chip, even the current one, saves that value parsed back with toInt,
            // which works because the options are numbers turned into strings.
            ChipRows(
                options = Rules.PUSH_PER_DAY_CHOICES.map { it.toString() },
                selected = setOf(profile.maxPushPerDay.toString()),
                maxPerRow = 5,
                label = { num(it) },
                onToggle = { n ->
                    save(
                        onProfileChanged = onProfileChanged,
                        scope = scope,
                        errorState = errorState,
                        updated = profile.copy(maxPushPerDay = n.toInt())
                    )
                }
            )

            if (compatible.isEmpty()) {
                Text(
                    tr(
                        "Add your blood group in your profile to get donation requests.",
                        "রক্তদানের নোটিফিকেশন পেতে প্রোফাইলে রক্তের গ্রুপ দিন।"
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            } else {
                Text(
                    tr(
                        "For patient blood groups",
                        "রোগীর যে গ্রুপগুলোর জন্য"
                    ), style = MaterialTheme.typography.labelLarge
                )
            }
            // A tap removes a chosen group or adds an unchosen one. For example, with {A+, O+}
            // chosen, tapping O+ gives {A+}. The toggle lambda reads this set as it stood at
            // composition.
            val chosenGroups = profile.effectiveNotifyGroups.toSet()
            ChipRows(
                options = compatible,
                selected = chosenGroups,
                onToggle = { group ->
                    val newGroups =
                        if (group in chosenGroups) chosenGroups - group
                        else chosenGroups + group
                    // at least one group must stay selected
                    if (newGroups.isNotEmpty()) {
                        // The new set goes through normalize against compatible before it is
                        // stored as notifyGroups.
                        save(
                            onProfileChanged = onProfileChanged,
                            scope = scope,
                            errorState = errorState,
                            updated = profile.copy(
                                notifyGroups = normalize(newGroups, compatible)
                            )
                        )
                    }
                }
            )
            // This footer names the donor's own group and appears under the same non-empty
            // condition that picks the header above.
            if (compatible.isNotEmpty()) {
                Text(
                    tr(
                        "Only groups you (${profile.bloodGroup}) can donate to.",
                        "শুধু যাদের আপনি (${profile.bloodGroup}) রক্ত দিতে পারেন।"
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
