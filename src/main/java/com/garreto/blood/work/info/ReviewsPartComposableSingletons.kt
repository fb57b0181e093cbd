/*
 * Holds composable label lambdas that each render one RatingWords string inside a RowScope;
 * keeping them in an object creates each lambda once.
 */
package com.garreto.blood.work.info

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.garreto.blood.listings.RatingWords
import com.garreto.blood.listings.ratingText

internal object ReviewsPartComposableSingletons {
  /**
   * This is the only label without an explicit style, so it takes the surrounding default text
   * style.
   */
  internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text(text = RatingWords.cancel())
  }

  /**
   * Uses the shared label style: 14 sp text, 20 sp line height, semi-bold.
   */
  internal val changeLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = RatingWords.change(),
      style = ratingText(
        sp = 14,
        lineHeight = 20,
        weight = FontWeight.SemiBold,
      ),
    )
  }

  /**
   * Same style as the change label.
   */
  internal val deleteLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = RatingWords.delete(),
      style = ratingText(
        sp = 14,
        lineHeight = 20,
        weight = FontWeight.SemiBold,
      ),
    )
  }

  /**
   * Same style as the change and delete labels.
   */
  internal val replyLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = RatingWords.reply(),
      style = ratingText(
        sp = 14,
        lineHeight = 20,
        weight = FontWeight.SemiBold,
      ),
    )
  }
}
