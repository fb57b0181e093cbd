/*
 * Shows the content of the attach button: a small spinner while a processing or locating flag is
 * set, and otherwise the attach icon with its translated label.
 */
package com.garreto.blood.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon

@Composable
internal fun AttachIconContent(
  processing: MutableState<Boolean>,
  locating: MutableState<Boolean>,
) {
  // Either flag alone is enough to show the spinner.
  if (processing.value || locating.value) {
    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
  } else {
    AppIcon(R.drawable.ic_attach_file, tr("Attach", "সংযুক্ত করুন"))
  }
}
