/*
 * Draws the account-deletion section from caller-owned state. It shows the signed-in email, an
 * owed-payments box and a list of what will close (both taken from the preview), an unsent count
 * and an offline notice. It then shows an acknowledgement checkbox row and the red delete button.
 * Every value it shows is read from a MutableState, so it recomposes whenever the caller or
 * deleteAccount writes to one. The button is the only path into deleteAccount:
 * it runs in the given scope, receives the same states and callbacks, and drives busy, error,
 * unsent and done-time through them.
 */
package com.garreto.blood.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no mutable state of its own; every changing value lives in the MutableState fields, and
 * the caller must keep them across recompositions. The blocked flag is fixed per instance.
 */
internal class DeleteAccountSectionCard(
	private val email: String?,
	private val hasOffline: Boolean,
	private val previewState: MutableState<DeletePreview?>,
	private val unsentState: MutableState<Int>,
	private val understoodState: MutableState<Boolean>,
	private val busyState: MutableState<Boolean>,
	private val errorState: MutableState<String?>,
	private val blocked: Boolean,
	private val scope: CoroutineScope,
	private val loadUnsent: suspend () -> Int,
	private val doDelete: suspend () -> Long?,
	private val forgetOffline: suspend () -> Unit,
	private val afterDelete: suspend () -> Unit,
	private val doneAtState: MutableState<Long?>,
) {
	/**
	 * Takes ColumnScope as its receiver, so it can only be called inside a Column's content with
	 * this card as dispatch receiver; the items stack in that column.
	 */
	@Composable
	fun ColumnScope.invoke() {
		if (!email.isNullOrBlank()) {
			TextKt@ Text(
				text = tr("Logged in as", "লগইন করা আছে:") + " " + email,
				style = MaterialTheme.typography.bodyMedium,
			)
		}
		val preview = previewState.value
		// While the preview is still null, or nothing is owed, the owed box is left out entirely.
		if (preview != null && preview.owedCount > 0) {
			Column(
				modifier = Modifier
					.fillMaxWidth()
					.background(
						MaterialTheme.colorScheme.errorContainer,
						RectangleShape
					)
					.padding(12.dp)
					.testTag("delete_owed"),
				verticalArrangement = Arrangement.spacedBy(4.dp),
				horizontalAlignment = Alignment.Start
			) {
				Text(
					text = DT.owedTitle(),
					color = MaterialTheme.colorScheme.onErrorContainer,
					style = MaterialTheme.typography.titleSmall,
					fontWeight = FontWeight.Bold,
				)
				Text(
					text = DT.owedTotal(preview),
					color = MaterialTheme.colorScheme.onErrorContainer,
					style = MaterialTheme.typography.bodyMedium,
				)
				Bullets(
					preview.payers.map { payer -> DT.owedPayer(payer.first, payer.second.toDouble()) },
				)
			}
		}
		// A null preview gives an empty list, which hides the whole closes block below.
		val closes = preview?.let { DT.closes(it) } ?: emptyList()
		if (closes.isNotEmpty()) {
			Text(
				text = DT.closesTitle(),
				fontWeight = FontWeight.Bold,
				style = MaterialTheme.typography.titleSmall,
			)
			Bullets(closes, "delete_closes")
			Text(
				text = DT.closesNote(),
				color = MaterialTheme.colorScheme.onSurfaceVariant,
				style = MaterialTheme.typography.bodySmall,
			)
			// Nested inside the closes block, so this note can only appear when closes is
			// non-empty.
			if (preview != null && DT.hasBusinessWork(preview)) {
				Text(
					text = DT.paidNote(),
					modifier = Modifier.testTag("delete_paid_note"),
					color = MaterialTheme.colorScheme.onSurfaceVariant,
					style = MaterialTheme.typography.bodySmall,
				)
			}
		}
		// unsentState is also passed to deleteAccount, so this line can appear or change
		// as a result of a delete attempt.
		if (unsentState.value > 0) {
			Text(
				text = DT.unsent(unsentState.value),
				modifier = Modifier.testTag("delete_unsent"),
				style = MaterialTheme.typography.bodyMedium,
			)
		}
		if (hasOffline) {
			Text(
				text = DT.offlineGone(),
				color = MaterialTheme.colorScheme.onSurfaceVariant,
				style = MaterialTheme.typography.bodySmall,
			)
		}
		// The tag encodes the current check state, for example "delete_ack_on" once ticked, so a
		// test can assert the state by tag.
		val rowTag = "delete_ack_" + (if (understoodState.value) "on" else "off")
		// The whole row is the toggle target and is announced as one checkbox; it stops responding
		// while busy, so the acknowledgement cannot change during a delete.
		Row(
			modifier = Modifier
				.fillMaxWidth()
				.toggleable(
					value = understoodState.value,
					enabled = (busyState.value == false),
					role = Role.Companion.Checkbox,
					onValueChange = {
						understoodState.value = it
					},
				)
				.testTag(rowTag),
			verticalAlignment = Alignment.CenterVertically,
			horizontalArrangement = Arrangement.Start
		) {
			// onCheckedChange is null so that taps go to the row's toggleable and are not handled
			// twice.
			Checkbox(
				checked = understoodState.value,
				onCheckedChange = null,
				enabled = (busyState.value == false),
			)
			Text(
				text = tr(
					"I understand that after 30 days all my data is deleted for good.",
					"আমি বুঝেছি, ৩০ দিন পর সব তথ্য চিরতরে মুছে যাবে।"
				),
				modifier = Modifier.padding(start = 12.dp),
				style = MaterialTheme.typography.bodyMedium,
			)
		}
		ErrorText(errorState.value)
		// Ticked, not busy and not blocked: for example, ticked and busy gives false.
		val deleteEnabled = understoodState.value && (busyState.value == false) && !blocked
		Row(
			horizontalArrangement = Arrangement.Start,
			verticalAlignment = Alignment.CenterVertically
		) {
			Button(
				onClick = {
					if (understoodState.value && (busyState.value == false) && !blocked
					) {
						// The coroutine belongs to the caller's scope; cancelling that scope
						// cancels a delete that is still running.
						scope.launch {
							deleteAccount(
								busy = busyState,
								error = errorState,
								loadUnsent = loadUnsent,
								unsent = unsentState,
								doDelete = doDelete,
								forgetOffline = forgetOffline,
								afterDelete = afterDelete,
								doneAt = doneAtState,
							)
						}
					}
				},
				modifier = Modifier.testTag("delete_confirm"),
				enabled = deleteEnabled,
				colors = ButtonDefaults.buttonColors(
					containerColor = MaterialTheme.colorScheme.error,
					contentColor = MaterialTheme.colorScheme.onError,
				),
			) {
				Text("Delete account")
			}
			// The spinner follows busyState, which deleteAccount receives and controls.
			if (busyState.value) {
				CircularProgressIndicator(
					modifier = Modifier
						.padding(start = 12.dp)
						.size(24.dp),
				)
			}
		}
	}
}
