/*
 * Returns a composable block that offers a full-width keep-link button, pressing with "link",
 * unless the contact is already in link mode.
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
 * A null contact still shows the button, since its mode reads as null, which differs from "link";
 * busy disables it, and ButtonContent gets true only while busy with nothing being replaced.
 */
internal fun safetyKeepLinkCard(
  contact: SafetyContact?,
  busy: MutableState<Boolean>,
  replacing: MutableState<String?>,
  press: (String) -> Unit,
): @Composable ColumnScope.() -> Unit = {
  if (contact?.mode!="link") {Button({press("link")}, Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("safety_keep_link"), !busy.value, content = {ButtonContent(busy.value&&replacing.value==null, SafetyText.keep())})}
}
