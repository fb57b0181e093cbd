/*
 * Shows the composer's character count against a limit of 1000. Once the text is longer than 1000
 * characters it shows a translated warning instead, with numbers formatted by num().
 */
package com.garreto.blood.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

@Composable
internal fun ChatComposerCounter(
  text: MutableState<String>,
) {
  Text(
    if (text.value.length > 1000) {
      tr("At most 1000 characters", "সর্বোচ্চ ${1000.num()} অক্ষর")
    } else {
      "${text.value.length.num()}/${1000.num()}"
    },
  )
}
