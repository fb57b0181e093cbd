/*
 * Loads the staff member's blood bank by its id and shows the stock editor, a retry row on
 * failure, or a loading box meanwhile. bank and err are remembered per bizId, so another bank
 * starts empty, and bumping retry relaunches the load.
 */
package com.garreto.blood.work

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.garreto.blood.blood.BloodBank
import com.garreto.blood.blood.BloodBanks
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.userText

/** The stock pane of the blood bank a staff member works at: the bank's stock editor. */
@Composable
fun StaffBankStock(staff: StaffMembership) {
    var bank by remember(staff.bizId) { mutableStateOf<BloodBank?>(null) }
    var err by remember(staff.bizId) { mutableStateOf<String?>(null) }
    var retry by remember { mutableIntStateOf(0) }
    LaunchedEffect(staff.bizId, retry) {
        runCatching { BloodBanks.get(staff.bizId) }
            .onSuccess { bank = it; err = null }
            .onFailure { err = it.userText() }
    }
    val b = bank
    when {
        // Edits replace only the stock inside the local bank's extras instead of reloading the
        // bank.
        b != null -> StockEditor(b) { ex -> bank = b.copy(extras = b.extras.withStock(ex)) }
        err != null -> LoadFailedRow(err, onRetry = { retry++ })
        else -> LoadingBox()
    }
}
