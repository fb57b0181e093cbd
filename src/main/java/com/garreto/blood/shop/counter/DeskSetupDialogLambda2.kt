package com.garreto.blood.shop.counter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.work.businessName
import com.garreto.blood.work.testTagsAsIds

/**
 * Content of the shop desk setup dialog: pick one of the shops, name this desk and confirm.
 * The make button only raises [sureDelegate]; it is enabled once a shop is picked, a name is
 * entered and nothing is running.
 */
internal class DeskSetupDialogLambda2(
  private val onDismiss: () -> Unit,
  private val busyDelegate: MutableState<Boolean>,
  private val shops: List<Triple<String, String, String>>,
  private val pickDelegate: MutableState<Triple<String, String, String>?>,
  private val nameDelegate: MutableState<String>,
  private val errorMsgDelegate: MutableState<String?>,
  private val sureDelegate: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke() {
    Column(Modifier.fillMaxSize().testTagsAsIds().testTag("desk_setup")) {
      // Back is ignored while a request runs, so the dialog cannot be closed mid-submit.
      BackTopBar(DeskText.thisIsShop(), { dismissIfNotBusy(onDismiss, busyDelegate) })
      Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
      ) {
        Text(
          text = DeskSetupText.intro(),
          style = MaterialTheme.typography.bodyMedium,
        )
        SmallNote(DeskSetupText.noSetup())
        Text(
          text = DeskSetupText.pick(),
          fontWeight = FontWeight.SemiBold,
          style = MaterialTheme.typography.titleMedium,
        )
        // A row counts as picked when its whole triple equals the picked one, so equal triples
        // would show as picked together.
        shops.forEach { e ->
          Row(
            Modifier.fillMaxWidth(1.0f).heightIn(min = 48.dp).selectable(
              selected = pickDelegate.value == e,
              enabled = true,
              role = Role.RadioButton,
              onClick = { selectShop(e, pickDelegate) },
            )
              // The tag uses the second field: a second field of "7" gives "desk_shop_7".
              .testTag("desk_shop_" + e.second),
            verticalAlignment = Alignment.CenterVertically,
          ) {
            // onClick is null so taps are handled only by the row's selectable, making the whole
            // row one touch target.
            RadioButton(
              selected = (pickDelegate.value == e),
              onClick = null,
            )
            Spacer(modifier = Modifier.width(8.dp))
            // A shop without its own label is shown by its business name.
            val label = if (e.third.isBlank()) {
              businessName(e.first)
            } else {
              e.third
            }
            // The label is always followed by the business name, so a blank label shows the
            // business name twice, as "name · name".
            Text(
              text = label + " · " + businessName(e.first),
              style = MaterialTheme.typography.bodyLarge,
            )
          }
        }
        // The name field locks while busy, but the shop rows stay selectable.
        OutlinedTextField(
          value = nameDelegate.value,
          onValueChange = { setNameTruncated(nameDelegate, it) },
          modifier = Modifier.fillMaxWidth(1.0f).testTag("desk_name"),
          enabled = !busyDelegate.value,
          label = { Text(DeskSetupText.name()) },
          singleLine = true,
        )
        ErrorText(errorMsgDelegate.value)
        // The make button needs all three: not busy, a picked shop, and a name with at least one
        // non-blank character. A name of only spaces keeps it disabled.
        // A click only sets sureDelegate to true. It starts no request itself and never sets the
        // flag back to false.
        Button(
          { setSureTrue(sureDelegate) },
          Modifier.fillMaxWidth(1.0f).heightIn(min = 48.dp).testTag("desk_make"),
          !busyDelegate.value && pickDelegate.value != null && nameDelegate.value.isNotBlank(),
        ) {
          SetupBtnContent(busyDelegate)
        }
      }
    }
  }

  private companion object {
    fun dismissIfNotBusy(onDismiss: () -> Unit, busyDelegate: MutableState<Boolean>) {
      if (!busyDelegate.value) {
        onDismiss()
      }
    }

    fun setSureTrue(sureDelegate: MutableState<Boolean>) {
      sureDelegate.value = true
    }

    fun selectShop(s: Triple<String, String, String>, pickDelegate: MutableState<Triple<String, String, String>?>) {
      pickDelegate.value = s
    }

    fun setNameTruncated(nameDelegate: MutableState<String>, it: String) {
      // Longer input is cut rather than rejected, so pasting 50 characters keeps the first 40.
      nameDelegate.value = it.take(40)
    }
  }
}
