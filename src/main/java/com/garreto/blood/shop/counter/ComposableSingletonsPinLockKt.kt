/*
 * Holds reusable composable label snippets for the counter PIN-lock screens. Most show the logout
 * text inside a row-scoped slot, one of them in the theme's error color. One shows the dialog "no"
 * text, and two show the GST-cannot-load summary on a single line. Each is stored in a val that is
 * built once with the object, so every caller reuses the same lambda instance.
 */
package com.garreto.blood.shop.counter

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.garreto.blood.core.ui.DialogText

object ComposableSingletonsPinLockKt {
  /**
   * The RowScope receiver lets this lambda fill row-scoped content slots, such as the content of a
   * Material3 button.
   */
  internal val lambda_1: @Composable RowScope.() -> Unit = {
    Text(text = StaffText.logout())
  }

  internal val lambda_2: @Composable RowScope.() -> Unit = {
    Text(text = StaffText.logout())
  }

  /**
   * Uses the color scheme's error color to mark the logout label as a destructive choice.
   */
  internal val lambda_3: @Composable RowScope.() -> Unit = {
    Text(text = StaffText.logout(), color = MaterialTheme.colorScheme.error)
  }

  internal val lambda_4: @Composable RowScope.() -> Unit = {
    Text(text = DialogText.no())
  }

  /**
   * With maxLines 1, Visible lets the overflowing text draw past its bounds instead of being cut
   * off. This is the only difference from lambda_6.
   */
  internal val lambda_5: @Composable () -> Unit = {
    Text(
      text = StaffText.counter_open_close_summary_gst_cannot_load(),
      maxLines = 1,
      overflow = TextOverflow.Visible
    )
  }

  /**
   * Truncates the single line with an ellipsis when the summary text is wider than the available
   * space.
   */
  internal val lambda_6: @Composable () -> Unit = {
    Text(
      text = StaffText.counter_open_close_summary_gst_cannot_load(),
      maxLines = 1,
      overflow = TextOverflow.Ellipsis
    )
  }

  internal val lambda_7: @Composable RowScope.() -> Unit = {
    Text(text = StaffText.logout())
  }

  internal val lambda_8: @Composable RowScope.() -> Unit = {
    Text(text = StaffText.logout())
  }

  internal val lambda_9: @Composable RowScope.() -> Unit = {
    Text(text = StaffText.logout())
  }

  internal val lambda_10: @Composable RowScope.() -> Unit = {
    Text(text = StaffText.logout())
  }

  internal val lambda_11: @Composable RowScope.() -> Unit = {
    Text(text = StaffText.logout())
  }

  internal val lambda_12: @Composable RowScope.() -> Unit = {
    Text(text = StaffText.logout())
  }

  /**
   * Has no receiver, so it fits plain () -> Unit slots rather than row-scoped ones.
   */
  internal val lambda_13: @Composable () -> Unit = {
    Text(text = StaffText.logout())
  }

  internal val lambda_14: @Composable () -> Unit = {
    Text(text = StaffText.logout())
  }
}
