package com.garreto.blood.pay

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.DialogText

/**
 * Each lambda is created once and held here, so every call site reuses the same instance instead
 * of building a new one on each recomposition.
 */
object ComposableSingletonsBizPay {
  /**
   * Keys must stay distinct within this object; tracked = false fits because none of these lambdas
   * capture outside values.
   */
  internal val `lambda-1` = composableLambdaInstance(
    key = -1574579449,
    tracked = false,
  ) @Composable { _: RowScope ->
    ButtonContent(
      busy = false,
      label = BizPayText.CHANGE,
      icon = R.drawable.ic_edit,
    )
  }

  internal val `lambda-2` = composableLambdaInstance(
    key = 1745690754,
    tracked = false,
  ) @Composable { _: RowScope ->
    ButtonContent(
      busy = false,
      label = BizPayText.REMOVE,
      icon = R.drawable.ic_delete,
    )
  }

  internal val `lambda-3` = composableLambdaInstance(
    key = -1885342338,
    tracked = false,
  ) @Composable { _: RowScope ->
    Text(DialogText.no())
  }

  internal val `lambda-4` = composableLambdaInstance(
    key = 1446472636,
    tracked = false,
  ) @Composable { _: RowScope ->
    Text(BizPayText.CANCEL)
  }

  internal val `lambda-5` = composableLambdaInstance(
    key = 1080789983,
    tracked = false,
  ) @Composable { _: RowScope ->
    ButtonContent(
      busy = false,
      label = BizPayText.MANUAL_SENT,
      icon = R.drawable.ic_send,
    )
  }

  internal val `lambda-6` = composableLambdaInstance(
    key = 26925592,
    tracked = false,
  ) @Composable { _: RowScope ->
    ButtonContent(
      busy = false,
      label = BizPayText.SEE_RECEIPT,
      icon = R.drawable.ic_list_alt,
    )
  }

  /**
   * This label goes through tr directly with English and Bengali text instead of coming from
   * BizPayText.
   */
  internal val `lambda-7` = composableLambdaInstance(
    key = -28443321,
    tracked = false,
  ) @Composable { _: RowScope ->
    ButtonContent(
      busy = false,
      label = tr("Close", "বন্ধ"),
      icon = R.drawable.ic_close,
    )
  }

  internal val `lambda-8` = composableLambdaInstance(
    key = -616807231,
    tracked = false,
  ) @Composable { _: RowScope ->
    Text(BizPayText.REFUND_BY_HAND)
  }

  internal val `lambda-9` = composableLambdaInstance(
    key = -393200986,
    tracked = false,
  ) @Composable { _: RowScope ->
    Text(BizPayText.CANCEL)
  }
}
