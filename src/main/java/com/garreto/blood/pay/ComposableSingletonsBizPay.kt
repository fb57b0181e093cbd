/*
 * Holds nine fixed button bodies for the pay screens. Each is a RowScope composable that draws one
 * of two things: a ButtonContent with busy set to false, a label and a drawable icon, or a bare
 * Text. Because they are vals on an object, each lambda is built once and shared by every caller.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.DialogText

object ComposableSingletonsBizPay {
  /** None of these lambdas capture outside values. */
  internal val `lambda-1`: @Composable RowScope.() -> Unit = {
    ButtonContent(
      busy = false,
      label = BizPayText.CHANGE,
      icon = R.drawable.ic_edit,
    )
  }

  internal val `lambda-2`: @Composable RowScope.() -> Unit = {
    ButtonContent(
      busy = false,
      label = BizPayText.REMOVE,
      icon = R.drawable.ic_delete,
    )
  }

  internal val `lambda-3`: @Composable RowScope.() -> Unit = {
    Text(DialogText.no())
  }

  /**
   * lambda-4 and lambda-9 have identical bodies, and both show BizPayText.CANCEL.
   */
  internal val `lambda-4`: @Composable RowScope.() -> Unit = {
    Text(BizPayText.CANCEL)
  }

  internal val `lambda-5`: @Composable RowScope.() -> Unit = {
    ButtonContent(
      busy = false,
      label = BizPayText.MANUAL_SENT,
      icon = R.drawable.ic_send,
    )
  }

  internal val `lambda-6`: @Composable RowScope.() -> Unit = {
    ButtonContent(
      busy = false,
      label = BizPayText.SEE_RECEIPT,
      icon = R.drawable.ic_list_alt,
    )
  }

  /**
   * This is the only label built from tr with two literal strings instead of a BizPayText
   * constant.
   */
  internal val `lambda-7`: @Composable RowScope.() -> Unit = {
    ButtonContent(
      busy = false,
      label = tr("Close", "বন্ধ"),
      icon = R.drawable.ic_close,
    )
  }

  internal val `lambda-8`: @Composable RowScope.() -> Unit = {
    Text(BizPayText.REFUND_BY_HAND)
  }

  internal val `lambda-9`: @Composable RowScope.() -> Unit = {
    Text(BizPayText.CANCEL)
  }
}
