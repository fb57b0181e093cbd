/*
 * Shows at most one status line, where a pending change wins over a rejection reason, and then an
 * optional license-expiry line. Each line goes through NoteLine, which tints a small icon and its
 * text alike.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon

// 변경 상태 메모 — 대기 중 수정 요청이 있으면 그것을, 없으면 거절 사유를 보여 주고,
// 면허 만료일이 있으면 그 아래에 한 줄을 덧붙인다.
@Composable
fun ChangeNote(c: ChangeFlags) {
  val scheme = MaterialTheme.colorScheme
  if (c.changePending.isNotEmpty()) {
    NoteLine(R.drawable.ic_schedule, CT.changeWaiting(), scheme.primary, Modifier.testTag("change_pending"))
  } else if (c.editRejectedReason.isNotBlank()) {
    NoteLine(
      R.drawable.ic_info,
      CT.changeRejected(c.editRejectedReason),
      scheme.onSurfaceVariant,
      Modifier.testTag("change_rejected"),
    )
  }
  // This step runs apart from the branch above, so the expiry line can appear alone or under
  // either status line. A blank formatted date skips it.
  ChangeFlags.dateText(c.licenseExpires)
    .takeIf { it.isNotBlank() }
    ?.let { NoteLine(R.drawable.ic_badge, CT.licenseExpires(it), scheme.onSurfaceVariant) }
}

// 아이콘 + 한 줄 메모. 아이콘과 글자는 같은 color로 칠한다.
@Composable
fun NoteLine(iconRes: Int, text: String, color: Color, modifier: Modifier = Modifier) {
  Row(modifier, verticalAlignment = Alignment.Top) {
    // Because the Row aligns to the top, the 2dp top padding lowers the 16dp icon toward the first
    // text line.
    AppIcon(iconRes, null, Modifier.padding(top = 2.dp).size(16.dp), tint = color)
    Spacer(Modifier.width(6.dp))
    Text(text, color = color, style = MaterialTheme.typography.bodyMedium)
  }
}
