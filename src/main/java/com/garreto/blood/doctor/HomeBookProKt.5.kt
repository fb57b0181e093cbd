/*
 * Handles the doctor's side of home visit bookings. answer checks the reply, sends it on a
 * coroutine, and reports the result through shared MutableState holders and a callback. busy
 * blocks a second send until the request finishes, and err holds the message shown to the user.
 * The composables draw the segment chips and the booking rows, joining their non-blank parts with
 * a middle dot.
 */
package com.garreto.blood.doctor

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// Sends the doctor's answer to a home booking request; a refusal needs a reason.
internal fun answer(
  scope: CoroutineScope,
  busy: MutableState<Boolean>,
  reason: MutableState<String?>,
  err: MutableState<String?>,
  note: MutableState<String>,
  bk: HomeBooking,
  ctx: Context,
  onChanged: (String?, String?) -> Unit,
  accept: Boolean,
) {
  // A repeated tap while a request is running does nothing, so the same answer is never sent twice
  // at once.
  if (busy.value) return
  // A refusal must have a reason, and the "other" reason also needs a non-blank note. Otherwise
  // err is set and nothing is sent.
  if (!accept && reason.value == null) { err.value = HomeBookText.chooseReason(); return }
  if (!accept && reason.value == "other" && note.value.isBlank()) {
    err.value = HomeBookText.writeReason(); return
  }
  // err is cleared so an old message is gone while the new request runs.
  busy.value = true; err.value = null
  scope.launch {
    // Cancellation is passed on; a timeout is reported like any other failure.
    val result: Result<HomeBooking> = try {
      // The reason is sent only with a refusal. The note is sent only when refusing with "other",
      // and an empty string is sent in every other case.
      Result.success(HomeBookApi.answer(bk.id, accept, if (accept) null else reason.value,
        if (!accept && reason.value == "other") note.value else ""))
    } catch (e: Throwable) {
      // TimeoutCancellationException is a subclass of CancellationException, so it must be
      // excluded by name to reach the failure branch.
      if (e is CancellationException && e !is TimeoutCancellationException) throw e
      Result.failure(e)
    }
    // After an accept, the caller gets "agreed" and the booking id. After a refusal, it gets two
    // nulls.
    result.fold(
      onSuccess = {
        Toast.makeText(ctx,
          if (accept) HomeBookText.agreedToast() else HomeBookText.reasonTold(),
          Toast.LENGTH_SHORT).show()
        if (accept) onChanged("agreed", bk.id) else onChanged(null, null)
      },
      onFailure = { err.value = it.userText() },
    )
    // Reached after both success and failure, so the buttons work again.
    busy.value = false
  }
}

@Composable
private fun HomeSegChips(seg: String?, button: Boolean, onPick: (String?) -> Unit) {
  // Passes "new" as the fifth argument only when button is true.
  HomePageChips(
    listOf("new", "agreed", "done"), seg, ::homeSegLabel,
    "home_seg_", if (button) "new" else null, onPick)
}

@Composable
private fun HomeWideRow(b: HomeBooking, busy: Boolean, now: Long, onClick: () -> Unit) {
  val ch = MaterialTheme.colorScheme
  // busy sets the selected state, the fill color and the border color together.
  Surface(
    Modifier.fillMaxWidth().heightIn(min = 64.dp)
      .selectable(selected = busy, onClick = onClick, role = Role.Button)
      .testTag("home_wide_row"),
    shape = RoundedCornerShape(14.dp),
    color = if (busy) ch.primaryContainer else ch.surfaceContainerLowest,
    border = BorderStroke(1.dp, if (busy) ch.primary else ch.surfaceVariant),
  ) {
    Column(Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
      Text(b.patientName, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
      Text(
        listOf(
          HomeWhen.list(b.day, b.time, now),
          b.area.split(",").first().trim(),
        ).filter { it.isNotBlank() }.joinToString(" · "),
        color = ch.onSurfaceVariant, fontSize = 13.sp,
      )
    }
  }
}

private fun homeListSub(b: HomeBooking): String {
  return listOf(
    b.area,
    b.serviceNames,
    HomeMoney.tk(b.totalOrSum) +
      if (b.nightFee > 0.0) HomeBookText.withNight() else "",
  ).filter { it.isNotBlank() }.joinToString(" · ")
}

/**
 * Any segment other than "agreed" or "done" gets the "new" label.
 */
fun homeSegLabel(seg: String): String {
  return when (seg) {
    "agreed" -> HomeBookText.segAgreed(); "done" -> HomeBookText.segDone()
    else -> HomeBookText.segNew()
  }
}
