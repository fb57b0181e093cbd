/*
 * Draws a safety check-in card in one of three states. If there is an active outing it shows the
 * outing text with "later" and "back" buttons. Otherwise, if a contact is set, it shows a "go"
 * button. With neither, it shows a link to the safety settings. The card keeps no state of its
 * own: it reads and writes the MutableState holders given by the caller. The "back" tap hands the
 * busy, error and reload holders to a coroutine in the given scope.
 */
package com.garreto.blood.doctor

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.work.WorkNav
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every value comes from the constructor, so the card changes after composition only through the
 * state holders passed in.
 */
private class SafetyCard5(
  private val out: SafetyOut?,
  private val contact: SafetyContact?,
  private val onGo: (() -> Unit)?,
  private val scheme: ColorScheme,
  private val mine: SafetyMine,
  private val scope: CoroutineScope,
  private val context: Context,
  private val err: MutableState<String?>,
  private val later: MutableState<Boolean>,
  private val busy: MutableState<Boolean>,
  private val reload: MutableIntState,
  private val loadErr: MutableState<String?>,
) {
  @Composable
  fun Content() {
    Column(
      Modifier.padding(14.dp),
      verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        AppIcon(R.drawable.ic_health_and_safety_filled, contentDescription = null, modifier = Modifier.size(24.dp), tint = scheme.primary)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
          // The outing is checked before the contact, so when both are set the card shows the
          // outing wording.
          if (out != null) {
            Text(SafetyText.youAreOut(), fontSize = 16.sp, fontWeight = FontWeight.Bold)
            val time = HomeWhen.timeAt(out.backBy)
            val line =
              when {
                // Link mode on mine.contact is checked before the contact argument, so link
                // wording wins even when contact is non-null.
                mine.contact?.mode == "link" -> SafetyText.backByLink(time)
                contact != null ->
                  SafetyText.backByKnows(time, contact.name ?: "")
                else -> SafetyText.backByLink(time)
              }
            Text(line, fontSize = 14.sp)
          } else if (contact != null) {
            Text(SafetyText.beforeGo(), fontSize = 16.sp, fontWeight = FontWeight.Bold)
            val msg =
              if (contact.mode == "link") SafetyText.linkWillKnow() else SafetyText.willKnow(contact.name ?: "")
            Text(msg, fontSize = 14.sp)
          } else {
            Text(SafetyText.nobody(), fontSize = 14.sp)
          }
        }
      }
      // The buttons follow the same order as the header (outing, then contact, then neither), so
      // text and actions always describe the same state.
      if (out != null) {
        Row(
          horizontalArrangement = Arrangement.spacedBy(10.dp),
          verticalAlignment = Alignment.Top,
        ) {
          // This clears any earlier error and sets the later flag. It leaves busy untouched.
          OutlinedButton(
            onClick = {
              err.value = null
              later.value = true
            },
            modifier = Modifier.weight(1f).heightIn(min = 48.dp).testTag("safety_later"),
            colors = ButtonDefaults.outlinedButtonColors(containerColor = scheme.surfaceContainerLowest),
            border = BorderStroke(1.dp, scheme.primary),
          ) { SafetyCheckinLambda4() }
          Button(
            onClick = {
              if (!busy.value) {
                busy.value = true
                err.value = null
                // The click never resets busy itself. Only the launched call receives the holder
                // that can clear it.
                scope.launch { safetyCardBackAction(context, reload, err, busy) }
              }
            },
            enabled = !busy.value,
            modifier = Modifier.weight(1f).heightIn(min = 48.dp).testTag("safety_back"),
          ) { ButtonContent(busy.value, SafetyText.imBack()) }
        }
      } else if (contact != null) {
        Button(
          onClick = { onGo?.invoke() },
          modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("safety_go"),
        ) { SafetyCheckinLambda5() }
      } else {
        Box(
          Modifier
            .heightIn(min = 48.dp)
            .clickable(role = Role.Button) { WorkNav.target.value = "settings/safety" }
            .testTag("safety_settings_link"),
          contentAlignment = Alignment.CenterStart,
        ) {
          Text(
            SafetyText.safety(),
            color = scheme.primary,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            textDecoration = TextDecoration.Underline,
          )
        }
      }
      ErrorText(err.value)
      // The error is read once into a local, so the null check and the value passed to the row are
      // the same.
      val failed = loadErr.value
      if (failed != null) {
        LoadFailedRow(failed, {
          // The load error is cleared before the reload counter is bumped, for example from 3 to
          // 4. The row then disappears on the next recomposition.
          loadErr.value = null
          reload.intValue++
        })
      }
    }
  }
}
