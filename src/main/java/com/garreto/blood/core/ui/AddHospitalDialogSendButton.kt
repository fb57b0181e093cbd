/*
 * Renders the send button for a hospital request and runs the request from its click handler. The
 * click validates first, and only if that passes does it launch a coroutine in the given scope.
 * The coroutine marks busy, calls Hospitals.request with trimmed and title-cased fields, and
 * routes the outcome: Exists fills existing, Merged and Sent pass a localized message to onSent,
 * and failures set errorMsg. All state is owned by the caller, so these writes reach the rest of
 * the dialog.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Hospital
import com.garreto.blood.doctor.HospitalRequestResult
import com.garreto.blood.doctor.Hospitals
import com.garreto.blood.core.TitleCase
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * The "Send" button of the dialog's request phase. It is disabled while a request
 * is in flight; pressing it validates the district and English name first.
 */
@Composable
fun AddHospitalDialogSendButton(
  scope: CoroutineScope,
  onSent: (String) -> Unit,
  busy: MutableState<Boolean>,
  district: MutableState<String?>,
  nameEn: MutableState<String>,
  errorMsg: MutableState<String?>,
  nameBn: MutableState<String>,
  type: MutableState<String>,
  upazilaId: MutableState<Int?>,
  unionId: MutableState<Int?>,
  address: MutableState<String>,
  phone: MutableState<String>,
  existing: MutableState<Hospital?>,
) {
  TextButton(
    onClick = {
      val dist = district.value
      errorMsg.value = when {
        // The district check comes first, so with no district and no English name only the
        // district error is shown.
        dist == null -> tr("Choose a district", "জেলা বেছে নিন")
        // Example: a name written only in Bangla has no letter below code 128 and is rejected;
        // "Dhaka 1" passes.
        !nameEn.value.any { it.isLetter() && it.code < 128 } ->
          tr("Enter the name in English", "ইংরেজিতে নাম লিখুন")
        else -> null
      }
      if (errorMsg.value == null && dist != null) {
        scope.launch {
          busy.value = true
          // Cancellation is passed on, but a timeout is reported like any other error.
          val result = try {
            Result.success(
              Hospitals.request(
                name = TitleCase.name(nameEn.value), nameBn = nameBn.value.trim(), type = type.value,
                district = dist, upazilaId = upazilaId.value, unionId = unionId.value,
                address = address.value.trim(), contactPhone = phone.value,
              )
            )
          } catch (e: Throwable) {
            // TimeoutCancellationException is a subtype of CancellationException, so it must be
            // excluded explicitly; any other cancellation is rethrown so the coroutine stops with
            // its scope.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
          }
          result.onSuccess { outcome ->
            when (outcome) {
              // Already exists — show that hospital so it can be picked instead.
              is HospitalRequestResult.Exists -> existing.value = outcome.hospital
              HospitalRequestResult.Merged -> onSent(tr(
                "Someone already asked to add this hospital — your request was added to theirs.",
                "এই হাসপাতালের অনুরোধ আগেই এসেছে — আপনারটাও তার সাথে যোগ হলো।",
              ))
              HospitalRequestResult.Sent -> onSent(tr(
                "Request sent. You can choose it after an admin approves.",
                "অনুরোধ পাঠানো হয়েছে। অ্যাডমিন অনুমোদন দিলে বেছে নিতে পারবেন।",
              ))
            }
          }.onFailure { errorMsg.value = it.userText() }
          // Runs after both success and failure, so the button re-enables either way; it is not
          // reached when cancellation is rethrown above.
          busy.value = false
        }
      }
    },
    enabled = !busy.value,
  ) { ButtonContent(busy.value, tr("Send", "পাঠান")) }
}
