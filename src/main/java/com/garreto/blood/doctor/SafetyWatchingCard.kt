/*
 * Returns a composable block showing an outing's name and area, then a start-and-return line built
 * from timeWhole results.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal fun safetyWatchingCard(
  out: SafetyOut,
): @Composable ColumnScope.() -> Unit = {
  Text("${out.name} · ${out.area}", fontSize=15.sp)
  timeWhole(out.startedAt).let {(left,check)->
    val back=out.doneAt?.takeIf {out.status=="back"}?.let {timeWhole(it)}
    // A return time shows only when status is "back" and doneAt is non-null; it also switches the
    // colour to the "good" tone.
    Text(SafetyText.leftBack(left, check, back?.first, back?.second?:false), color=back?.let {homeTone("good").first}?:MaterialTheme.colorScheme.onSurfaceVariant, fontSize=13.sp, fontWeight=FontWeight.SemiBold)
  }
}
