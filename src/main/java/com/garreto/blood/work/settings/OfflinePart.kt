/*
 * Settings section for offline mode, laid out as a column: the business card always comes first,
 * and below it either a devices button or a "soon" note, chosen by feature flags and the business
 * id. The button does not navigate itself. It writes the kind and bizId pair into
 * OfflineNav.devices.
 */
package com.garreto.blood.work.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.Features
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.invoice.InvoiceFeatures
import com.garreto.blood.shop.offline.OffBiz
import com.garreto.blood.shop.offline.Offline
import com.garreto.blood.shop.offline.OfflineDevicesText
import com.garreto.blood.shop.offline.OfflineNav
import com.garreto.blood.shop.offline.OfflineBizCard

/**
 * Part "Режим Offline": карточка заведения и кнопка перехода к устройствам
 * (если фича включена), иначе — заметка «скоро».
 */
@Composable
fun OfflinePart(kind: String, bizId: String, biz: OffBiz) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("offline_part"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Карточка заведения.
        OfflineBizCard(kind, bizId, biz)
        // Кнопка «Устройства» — только если включены фичи desktop и ключ вида, есть bizId и это не десктоп.
        val gated = Features.on("desktop") && Features.on(InvoiceFeatures.key(kind))
        // There are three outcomes. If either flag is off, the note is shown. If the flags are on,
        // bizId is not blank and Offline.isDesk() is false, the button is shown. If the flags are
        // on but bizId is blank or isDesk() is true, the card stands alone with nothing below it.
        if (gated && bizId.isNotBlank() && !Offline.isDesk()) {
            // Keyed on kind and bizId, so recompositions reuse one lambda and a new one is built
            // only when either value changes.
            val navTo = remember(kind, bizId) { { OfflineNav.devices.value = kind to bizId } }
            // heightIn keeps the button at least 48dp tall whatever its text size.
            SmallAction(
                text = OfflineDevicesText.open(),
                icon = R.drawable.ic_list_alt,
                onClick = navTo,
                modifier = Modifier
                    .heightIn(min = 48.dp)
                    .testTag("offline_devices_open"),
            )
        } else if (!gated) SmallNote(Features.soonText())
    }
}
