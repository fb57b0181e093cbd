package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.Features
import com.garreto.blood.core.userText
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * The signed-in user's group memberships, each with a way to leave.
 * Hidden when the org_members feature is off or the user is a guest.
 * When [initial] is given it is shown as is until the first action;
 * otherwise the list is fetched from OrgApi.
 */
@Composable
fun MembershipsSection(initial: List<Membership>? = null)
{
  if (!Features.on("org_members") || LoginGate.isGuest)
  {
    return
  }
  val scope = rememberCoroutineScope()
  var list by remember { mutableStateOf(initial) }
  var reload by remember { mutableIntStateOf(0) }
  // Non-null while an action runs: the label of that action, which also
  // serves as the lock against starting another one.
  var busy by remember { mutableStateOf<String?>(null) }
  var error by remember { mutableStateOf<String?>(null) }
  var leaving by remember { mutableStateOf<Membership?>(null) }

  /** Run an org action under the shared busy lock, then reload. */
  fun act(label: String, block: suspend () -> Unit)
  {
    if (busy != null)
    {
      return
    }
    // Set before launching, so a second tap in the same frame already finds the lock taken. The
    // label is the membership id, which greys out that row.
    busy = label
    error = null
    scope.launch {
      try
      {
        block()
      }
      catch (e: Throwable)
      {
        // A timeout raised inside the action counts as an ordinary failure and is shown; any other
        // cancellation, such as the scope leaving composition, is rethrown.
        if (e is CancellationException && e !is TimeoutCancellationException)
        {
          throw e
        }
        error = e.userText()
      }
      // Bumping reload re-runs the LaunchedEffect fetch.
      reload++
      busy = null
    }
  }

  LaunchedEffect(reload)
  {
    // reload is still 0 only until the first action, so a given initial list skips just the first
    // fetch.
    if (initial != null && reload == 0)
    {
      return@LaunchedEffect
    }
    try
    {
      list = OrgApi.memberships()
    }
    catch (e: Throwable)
    {
      // Cancellation ends the effect; any other failure keeps the current list.
      if (e is CancellationException && e !is TimeoutCancellationException)
      {
        throw e
      }
    }
  }
  val memberships: List<Membership> = list ?: emptyList()
  // Null, meaning not yet fetched or never fetched, and an empty list both hide the whole card,
  // including any error and the dialog below.
  if (memberships.isEmpty())
  {
    return
  }
  Card(
    modifier = Modifier.fillMaxWidth().testTag("org_memberships"),
    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
  ) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
      Text(OrgText.memberships(), style = MaterialTheme.typography.titleMedium)
      // A local copy is needed because the delegated state property cannot be smart-cast.
      val errorMessage: String? = error
      if (errorMessage != null)
      {
        Text(
          "${OrgText.reqFailed()}: $errorMessage",
          color = MaterialTheme.colorScheme.error,
          style = MaterialTheme.typography.bodySmall,
        )
      }
      memberships.forEach { membership ->
        Row(
          Modifier.fillMaxWidth(),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          Text(
            membership.name.ifBlank { "-" },
            modifier = Modifier.weight(1f),
            // The row an action is running on is greyed out.
            color = if (busy == membership.id) {
              MaterialTheme.colorScheme.outline
            } else {
              MaterialTheme.colorScheme.onSurface
            },
          )
          TextButton(
            onClick = { leaving = membership },
            enabled = busy == null,
          ) {
            Text(OrgText.leave())
          }
        }
      }
    }
  }
  // The dialog is cleared before act starts, so it closes at once rather than waiting for the
  // request.
  leaving?.let { gone ->
    AlertDialog(
      onDismissRequest = { leaving = null },
      title = { Text(OrgText.leaveAsk(gone.name.ifBlank { "-" })) },
      text = { Text(OrgText.leaveBody()) },
      confirmButton = {
        TextButton(
          onClick = {
            leaving = null
            act(gone.id) { OrgApi.leave(gone.id) }
          },
        ) {
          Text(OrgText.leave(), color = MaterialTheme.colorScheme.error)
        }
      },
      dismissButton = { TextButton(onClick = { leaving = null }) { Text(OrgText.cancel()) } },
    )
  }
}
