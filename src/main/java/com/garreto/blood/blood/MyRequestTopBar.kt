package com.garreto.blood.blood

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.BloodRequest
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.shareRequest
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar

/**
 * Holds the screen's shared state, so the top bar and the detail body work on the same request and
 * the same edit and busy flags.
 */
class MyRequestTopBar(
    private val onBack: () -> Unit,
    private val context: Context,
    private val request: MutableState<BloodRequest?>,
    private val infoMsg: MutableState<String?>,
    private val editing: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val reload: MutableIntState,
    private val confirmDelete: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // tr gets the English title first and the second-language text second.
        BackTopBar(tr("My Request", "\u0986\u09ae\u09be\u09b0 \u09b0\u09bf\u0995\u09cb\u09af\u09bc\u09c7\u09b8\u09cd\u099f"), onBack) {
            MyRequestDetailBody(context, request, infoMsg, editing, busy, reload, confirmDelete)
        }
    }
}

/**
 * The top bar's actions on the user's own request: share and edit while it is active, and delete,
 * which only raises [confirmDelete]. Nothing shows until the request has loaded, and edit and delete
 * wait while an action is busy. The info line is cleared when the editor opens.
 */
@Composable
fun RowScope.MyRequestDetailBody(
    context: Context,
    request: MutableState<BloodRequest?>,
    infoMsg: MutableState<String?>,
    editing: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    @Suppress("UNUSED_PARAMETER") reload: MutableIntState,
    confirmDelete: MutableState<Boolean>,
) {
    val r = request.value ?: return
    if (r.isActive) {
        IconButton(onClick = { shareRequest(context, r) }) { AppIcon(R.drawable.ic_share, tr("Share", "শেয়ার")) }
        IconButton(onClick = { infoMsg.value = null; editing.value = true }, enabled = !busy.value) {
            AppIcon(R.drawable.ic_edit, tr("Edit", "সম্পাদনা"))
        }
    }
    IconButton(onClick = { confirmDelete.value = true }, enabled = !busy.value) {
        AppIcon(R.drawable.ic_delete, tr("Delete", "মুছুন"))
    }
}
