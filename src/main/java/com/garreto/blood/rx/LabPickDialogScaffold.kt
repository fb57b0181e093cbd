/*
 * Wraps the lab-picking dialog in a Material scaffold with a title bar, a bottom bar fed by
 * errorMsg, and the list body from LabPickDialogContent, passing the shared state straight
 * through.
 */
package com.garreto.blood.rx

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import com.garreto.blood.lab.LabOptions
import com.garreto.blood.lab.LabOption

@Composable
fun LabPickDialogScaffold(
    only: Lab?, onDismiss: () -> Unit, errorMsg: MutableState<String?>,
    rx: Rx, scope: CoroutineScope, onSent: (String, Boolean) -> Unit,
    context: Context, chosen: SnapshotStateList<String>,
    district: MutableState<String?>, upazilaId: MutableState<Int?>,
    showArea: MutableState<Boolean>, opts: MutableState<LabOptions?>,
    busy: MutableState<String?>, sending: MutableState<LabOption?>,
) {
    // LabPickDialogContent returns a lambda, so it is invoked here with the scaffold's padding to
    // keep the list clear of both bars.
    val content: @Composable (PaddingValues) -> Unit = { padding ->
        LabPickDialogContent(rx, only, scope, onSent, context, chosen, district, upazilaId, showArea, opts, busy, sending, errorMsg)(padding)
    }
    Scaffold(
        topBar = { RxActivitySectionKtLabPickDialog31(only, onDismiss)() },
        bottomBar = { RxActivitySectionKtLabPickDialog32(errorMsg)() },
        content = content,
    )
}
