/*
 * Returns a composable block for a column: a full-width invite button that calls press with
 * "account", then a link box once invite holds a value.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent

/**
 * The button is disabled while busy, but ButtonContent gets true only when busy and replacing is
 * null, so a replace in progress leaves it plain.
 */
internal fun safetyInviteCard(
  busy: MutableState<Boolean>,
  invite: MutableState<String?>,
  replacing: MutableState<String?>,
  press: (String) -> Unit,
): @Composable ColumnScope.() -> Unit = {
  Button({press("account")}, Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("safety_invite"), !busy.value, content = {ButtonContent(busy.value&&replacing.value==null, SafetyText.sendInvite())})
  invite.value?.let {SafetyLinkBox(it)}
}
