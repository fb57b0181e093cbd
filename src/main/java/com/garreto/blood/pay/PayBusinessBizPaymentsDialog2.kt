/*
 * Builds the business payments screen: a back top bar, then either the payments panel or an error
 * area. The title is a translated word plus a suffix for the selected kind. The three caller-owned
 * states are read at the top, so a change to any of them recomposes the screen. Dismissal goes
 * only through onDismiss on the top bar.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.invoice.InvoiceKinds

@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun PayBusinessBizPaymentsDialog2(
  onDismiss: Function0<Unit>,
  b: PayNav.Biz,
  kind: MutableState<String>,
  bizId: MutableState<String?>,
  errorMsg: MutableState<String?>,
) {
  val kindCode: String = kind.value

  val bid: String? = bizId.value

  // A blank kind gives an empty suffix and a bare title. A non-blank code such as "x" gives a
  // separator plus InvoiceKinds.label("x").
  val kindSuffix: CharSequence =
      if (kindCode.isNotBlank()) StringBuilder().append(" \u00B7 ").append(InvoiceKinds.label(kindCode)).toString() else ""

  Column(
    modifier = Modifier.fillMaxSize().semantics(false, { testTagsAsResourceId = true }),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    BackTopBar(tr("Payments", "\u09AA\u09C7\u09AE\u09C7\u09A8\u09CD\u099F").plus(kindSuffix), onDismiss)
    // The panel needs both a business id and a non-blank kind. Without either, the padded column
    // shows errorMsg if set and stays empty otherwise.
    if (bid != null && kindCode.isNotBlank()) BizPaymentsPanel(kindCode, bid,
        b.assistant, b.tab) else Column(modifier = Modifier.padding(16.dp)) {
          val err: String? = errorMsg.value
          if (err != null) ErrorText(err)
        }
  }
}
