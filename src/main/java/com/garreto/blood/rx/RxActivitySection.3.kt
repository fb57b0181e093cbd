package com.garreto.blood.rx

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Named views of MutableState.value, so each state reads by its role.
 */
private var MutableState<String?>.query: String?
    get() = value
    set(value) { this.value = value }

private var MutableState<Pair<String, String>?>.pending: Pair<String, String>?
    get() = value
    set(value) { this.value = value }

private var MutableState<String?>.draft: String?
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.busy: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<List<com.garreto.blood.rx.PharmOption>?>.options: List<com.garreto.blood.rx.PharmOption>?
    get() = value
    set(value) { this.value = value }

private var MutableState<String?>.error: String?
    get() = value
    set(value) { this.value = value }

private var MutableState<String?>.busyId: String?
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.dialogOpen: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<String?>.phone: String?
    get() = value
    set(value) { this.value = value }

private var MutableState<String?>.address: String?
    get() = value
    set(value) { this.value = value }

private var MutableState<PharmOption?>.chosen: PharmOption?
    get() = value
    set(value) { this.value = value }

/** Сканирует Шоп-QR аптеки и отправляет рецепт по считанному коду. */
private fun scan(context: Context, errorOwner: MutableState<String?>,
                scope: CoroutineScope, busyOwner: MutableState<String?>,
                rx: Rx,
                onSent: (String) -> Unit) {
    // Clears the previous error so a stale message does not outlive a new scan.
    errorOwner.error = null
    ShopQr.scan(
        context,
        { sendByCode(scope, busyOwner, errorOwner, rx, onSent, it) },
        { errorOwner.error = it },
    )
}

/**
 * Отправка по коду Шоп-QR: находит аптеку по коду и отправляет ей рецепт.
 *
 * Если аптека на паузе, не отправляем и показываем это в ошибке.
 */
private fun sendByCode(scope: CoroutineScope,
                      busyOwner: MutableState<String?>,
                      errorOwner: MutableState<String?>,
                      rx: Rx,
                      onSent: (String) -> Unit, code: String) {
    scope.launch {
        // "code" marks a send started from a scanned code, so it is not confused with a pharmacy
        // id in busyId.
        busyOwner.busyId = "code"
        errorOwner.error = null
        val found = try {
            Result.success(RxNet.shopFind(code))
        } catch (e: Throwable) {
            // TimeoutCancellationException is itself a CancellationException, so it is exempted
            // here: a timeout becomes an error shown to the user, while real cancellation of the
            // scope is rethrown.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        found.onSuccess { pharmacy ->
            val pause = DeliveryText.paused(pharmacy.closedUntil)
            // A paused pharmacy is never sent to; the error shows its name and the pause text.
            if (pause != null) {
                errorOwner.error = "${pharmacy.name}: $pause"
            } else {
                val sent = try {
                    Result.success(RxNet.sendPharmacy(rx.id, pharmacy.id, "shop"))
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    Result.failure(e)
                }
                sent.onSuccess { onSent(pharmacy.name) }
                sent.exceptionOrNull()?.let { errorOwner.error = it.userText() }
            }
        }
        // Only a lookup failure is reported here; send failures were already reported above.
        found.exceptionOrNull()?.let { errorOwner.error = it.userText() }
        // Cleared after both lookup and send finish, success or failure.
        busyOwner.busyId = null
    }
}

/**
 * Отправка по известному id аптеки, без поиска.
 * Пока идёт другая отправка, ничего не делаем.
 */
private fun send(scope: CoroutineScope,
                busyOwner: MutableState<String?>,
                errorOwner: MutableState<String?>,
                rx: Rx,
                onSent: (String) -> Unit,
                pharmacyId: String, pharmacyName: String) {
    // Checked before launching, so a second tap while any send is in flight, by scan or by id,
    // does nothing.
    if (busyOwner.busyId != null) return
    scope.launch {
        busyOwner.busyId = pharmacyId
        errorOwner.error = null
        val sent = try {
            Result.success(RxNet.sendPharmacy(rx.id, pharmacyId, "shop"))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        sent.onSuccess { onSent(pharmacyName) }
        sent.exceptionOrNull()?.let { errorOwner.error = it.userText() }
        busyOwner.busyId = null
    }
}
