/*
 * Saves a package type through PkgApi.typeSave using the form's state holders and the parsed
 * numbers, and reports the outcome back through shared Compose state. serverError is cleared first
 * so an earlier message does not stay visible while busy is raised.
 */
package com.garreto.blood.doctor.packages

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/** Сохранение типа пакета через [PkgApi.typeSave]; успех — Toast и [onSaved], ошибка — текст в serverError. */
internal suspend fun PackageTypeFormSave(
    busy: MutableState<Boolean>,
    serverError: MutableState<String?>,
    t: PkgType?,
    n: Int?,
    p: Double?,
    d: Int?,
    name: MutableState<String>,
    rule: MutableState<String>,
    active: MutableState<Boolean>,
    context: Context,
    onSaved: () -> Unit,
) {
    busy.value = true
    serverError.value = null
    // A null n, p or d throws at its !! inside this try, so it becomes a failure shown in
    // serverError instead of escaping; a null t sends a null id.
    val r = try {
        Result.success(
            PkgApi.typeSave(
                id = t?.id,
                name = name.value,
                sessions = n!!,
                price = p!!,
                validDays = d!!,
                refundRule = rule.value,
                active = active.value,
            )
        )
    } catch (e: Throwable) {
        // Cancellation is propagated, but a timeout is reported like any other error.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    r.onSuccess {
        Toast.makeText(context, PkgText.saved(), Toast.LENGTH_SHORT).show()
        onSaved()
    }.onFailure { serverError.value = it.userText() }
    // Reached after success or a handled failure; a rethrown cancellation skips this line, so busy
    // keeps its true value then.
    busy.value = false
}
