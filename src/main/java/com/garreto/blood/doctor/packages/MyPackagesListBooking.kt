/*
 * Finds the sale's provider by fetching providers of the same type with a default CareFilter and
 * matching on uid. It then sets either booking to the matched Provider or errorMsg to a
 * user-facing message.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.CareFilter
import com.garreto.blood.doctor.Provider

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/** 在同类医生列表中找回套餐所属的医生：找到则开始预约，找不到则提示。 */
internal suspend fun bookSale(sale: PkgSale, errorMsg: MutableState<String?>, booking: MutableState<Provider?>) {
    // Cleared first, so an error from an earlier attempt does not remain while this one runs.
    errorMsg.value = null
    // Order matters here: the first onFailure rethrows cancellation before the last onFailure
    // could turn it into a message.
    runCatching {
        // If sale.provider is null, the type becomes empty and the uid compared is null.
        Appointments.providers(sale.provider?.type.orEmpty(), CareFilter())
            .firstOrNull { it.uid == sale.provider?.uid }
    }
        .onFailure {
            // 取消照常传播，超时按普通失败处理
            if (it is CancellationException && it !is TimeoutCancellationException) throw it
        }
        .onSuccess { pv ->
            if (pv != null) booking.value = pv else errorMsg.value = PkgText.noPage()
        }
        .onFailure { errorMsg.value = it.userText() }
}
