/*
 * Shows the patient picker under a top bar whose back action clears picking. Choosing a patient
 * closes the picker and launches openTarget in scope. openTarget either asks before replacing an
 * existing draft or saves and opens the editor.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.garreto.blood.core.ui.BackTopBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable internal fun RxWriteAgainScaffold(scope: CoroutineScope, picking: MutableState<Boolean>, draft: MutableState<RxAgainDraft?>, asking: MutableState<RxTarget?>, writing: MutableState<RxTarget?>) {
    // The handler is remembered per scope. If no draft is loaded yet, a pick only closes the
    // picker and opens nothing.
    Scaffold(topBar = { BackTopBar(RxTplText.choosePatient(), { picking.value = false }) }) { padding -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) { val onPick: (RxTarget) -> Unit = remember(scope) { { target: RxTarget -> picking.value = false; draft.value?.let { current -> scope.launch { openTarget(asking, writing, target, current) } } } }; RxPatientsPane(null, onPick) } }
}
