/*
 * Renders the body of the staff add/edit dialog. All edits go into one StaffDraft held in
 * draftState, which the caller owns. Each handler replaces the whole draft with a copy that
 * changes only the touched fields, so the caller always sees a complete draft. A null member means
 * a new member is being created, which adds the email field and the activation note. emailOnly
 * hides the set picker and the always-on lines, but not the ticks or the discount field. moreState
 * is owned by the caller, and the "more" row only flips it.
 */
package com.garreto.blood.work

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote

/**
 * Content of the staff form dialog: the email field (new members only), the
 * set picker, the expandable optional ticks with the discount field, the
 * chosen set's always-on lines, the activation [SmallNote], and the error
 * text.
 *
 * [error] is the remote error; [localErrState] holds the dialog's own error
 * and is cleared whenever the email, the set or the discount changes.
 */
@Composable
internal fun StaffFormDialogContent(
    member: StaffMember?,
    draftState: MutableState<StaffDraft>,
    emailOnly: Boolean,
    catalogue: StaffCatalogue,
    moreState: MutableState<Boolean>,
    kind: String,
    error: String?,
    localErrState: MutableState<String?>,
    scheme: ColorScheme,
) {
    // The set is read once per composition and drives both the radio selection and the always-on
    // lines below, so picking a set recomposes both.
    val draftSet = draftState.value.set

    // testTagsAsResourceId exposes every testTag below, such as staff_email or staff_set_<key>, as
    // a resource id for UI tests.
    Column(
        Modifier.semantics { testTagsAsResourceId = true }.testTag("staff_form"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        if (member == null) {
            // The email can only be entered when creating a new member.
            OutlinedTextField(
                value = draftState.value.email,
                onValueChange = {
                    draftState.value = draftState.value.copy(
                        email = it.trim().take(200))
                    localErrState.value = null
                },
                label = { Text(StaffWords.email(), style = MaterialTheme.typography.bodySmall) },
                supportingText = { Text(StaffWords.emailHint(), style = MaterialTheme.typography.bodySmall) },
                modifier = Modifier.fillMaxWidth().testTag("staff_email"),
                keyboardOptions = androidx.compose.foundation.text
                    .KeyboardOptions(keyboardType = androidx.compose.ui.text
                        .input.KeyboardType.Email),
                singleLine = true,
            )
        }
        // Only the set list is gated here. The ticks and discount block further down depends only
        // on the catalogue having ticks.
        if (!emailOnly) {
            Text(StaffWords.asWhat(),
                style = MaterialTheme.typography.labelLarge)
            // A set counts as selected when its key equals the draft's set, so a draft whose set
            // matches no key shows every row unselected.
            catalogue.sets.forEach { set ->
                val on = draftSet == set.key
                // The whole Surface is the selectable target. Choosing a set replaces perms with
                // that set's perms instead of merging them, so ticks changed earlier are lost. It
                // also overwrites pct with the cap formatted by num.
                Surface(
                    modifier = Modifier.fillMaxWidth()
                        .heightIn(min = 56.dp)
                        .testTag("staff_set_${set.key}")
                        .selectable(
                            selected = on, role = Role.RadioButton,
                            onClick = {
                                // Picking a set takes over its perms and
                                // its discount cap.
                                draftState.value = draftState.value.copy(
                                    set = set.key,
                                    perms = set.perms.toSet(),
                                    pct = num(set.maxDiscountPct))
                                localErrState.value = null
                            }),
                    shape = RoundedCornerShape(12.dp),
                    color = if (on) scheme.primaryContainer else scheme.surface,
                    border = BorderStroke(1.dp,
                        if (on) scheme.primary else scheme.outlineVariant),
                ) {
                    // The row's padding and the 56dp minimum height on the Surface keep the touch
                    // target large even when the set has no discount line.
                    Row(Modifier.padding(horizontal = 12.dp,
                            vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        // onClick is null, so the radio is drawn only, and taps are handled once
                        // by the Surface's selectable.
                        RadioButton(selected = on, onClick = null)
                        Spacer(Modifier.width(8.dp))
                        Column {
                            // The set's key is shown as its title as it stands.
                            Text(set.key,
                                style = MaterialTheme.typography.titleSmall)
                            // A set with a cap of 0 or less shows only its name, without a
                            // discount line.
                            if (set.maxDiscountPct > 0) {
                                Text(
                                    StaffWords.canGiveOff(num(set.maxDiscountPct)),
                                    fontSize = 12.sp, color = scheme.primary)
                            }
                        }
                    }
                }
            }
        }
        // Optional ticks, shown only while the "more" row is expanded.
        val optional = catalogue.ticks
        // With no optional ticks, the more row, the tick list and the discount field are all left
        // out.
        if (optional.isNotEmpty()) {
            // Tapping anywhere on this row toggles moreState. Because the caller holds that state,
            // the expanded or collapsed choice survives recomposition of this content.
            Row(
                Modifier.fillMaxWidth().heightIn(min = 48.dp)
                    .testTag("staff_more")
                    .clickable(role = Role.Button) { moreState.value = !moreState.value },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    StaffWords.more(),
                    modifier = Modifier.weight(1f),
                    color = scheme.primary,
                    style = MaterialTheme.typography.labelLarge,
                )
                // The icon has no content description, so only the text labels the row for
                // accessibility. The same drawable is shown whether the list is open or closed.
                AppIcon(
                    R.drawable.ic_expand_more_round,
                    null,
                    modifier = Modifier.size(22.dp),
                    tint = scheme.primary,
                )
            }
            // The tick rows exist only while expanded. The discount field after them is shown
            // either way.
            if (moreState.value) {
                // Each optional tick is checked against the draft's current perms, so ticks that
                // came in with a chosen set appear already checked.
                optional.forEach { k ->
                    val on = k in draftState.value.perms
                    // toggleable passes the new value. True adds k to perms and false removes it,
                    // and since perms is a set, adding twice leaves one entry. This handler does
                    // not touch localErrState.
                    Row(
                        Modifier.fillMaxWidth().heightIn(min = 48.dp)
                            .testTag("staff_tick_$k")
                            .toggleable(
                                value = on,
                                role = Role.Checkbox,
                                onValueChange = {
                                    draftState.value = draftState.value.copy(
                                        perms =
                                        if (it) draftState.value.perms + k
                                        else draftState.value.perms - k)
                                }),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The checkbox has no handler of its own, so the row's toggleable handles
                        // the click.
                        Checkbox(on, null)
                        Spacer(Modifier.width(8.dp))
                        // The label depends on both kind and the tick key.
                        Text(StaffWords.tick(kind, k),
                            style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
            // pct is kept as text. Non-digits are dropped and only the first three digits are
            // kept. For example, "1a2.5" becomes "125", "1000" becomes "100", and clearing the
            // field stores an empty string.
            OutlinedTextField(
                value = draftState.value.pct,
                onValueChange = {
                    // digits only, at most 3.
                    val d = it.filter(Char::isDigit).take(3)
                    draftState.value = draftState.value.copy(pct = d)
                    localErrState.value = null
                },
                label = { Text(StaffWords.maxDiscount(), style = MaterialTheme.typography.bodySmall) },
                suffix = { Text("%") },
                supportingText = { Text(StaffWords.maxDiscountHint(), style = MaterialTheme.typography.bodySmall) },
                modifier = Modifier.fillMaxWidth().testTag("staff_pct"),
                keyboardOptions = androidx.compose.foundation.text
                    .KeyboardOptions(keyboardType = androidx.compose.ui.text
                        .input.KeyboardType.Number),
                singleLine = true,
            )
        }
        // The chosen set's always-on lines, read-only.
        val always = StaffWords.always(kind, draftSet)
        // The always-on lines depend on draftSet, so they change as soon as another set is picked.
        // They stay hidden while emailOnly is true or when the set has none.
        if (!emailOnly && always.isNotEmpty()) {
            Text(StaffWords.alwaysTitle(),
                style = MaterialTheme.typography.labelLarge)
            always.forEach {
                // Each line is prefixed with a bullet character and shown in the muted
                // onSurfaceVariant colour.
                Text("\u2022 $it", color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall)
            }
        }
        // The activation note appears only when creating a member, together with the email field
        // above.
        if (member == null) {
            SmallNote(StaffWords.startsWhen(kind))
        }
        // The dialog's local error first, then the remote one.
        ErrorText(localErrState.value ?: error)
    }
}
