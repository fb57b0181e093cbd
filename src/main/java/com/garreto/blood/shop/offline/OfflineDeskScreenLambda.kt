/*
 * Draws an offline desk screen for the scopes in `mine` and opens an engine for the one the user
 * picks. The picked tab index is saved across recreation, while the engine and error states are
 * keyed on the scope key, so a new tab starts fresh. `OfflineDeskScreenEffect` runs inside
 * `LaunchedEffect` and fills those two states; the UI shows an error, a loader or the shop header
 * and `OfflineDeskBody` depending on which one is set.
 */
package com.garreto.blood.shop.offline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.PillTab
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.work.FixedTabs
import com.garreto.blood.work.testTagsAsIds

/**
 * Composable function object: `mine` drives the tabs, while `scopesDelegate` and `uid` are read
 * only to explain an empty `mine`.
 */
internal class OfflineDeskScreenLambda(
    private val onClose: () -> Unit,
    private val mine: List<OffScope>,
    private val initialKey: String,
    private val scopesDelegate: State<List<OffScope>>,
    private val uid: String,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        val modifier = Modifier.fillMaxSize().testTagsAsIds().testTag("offline_desk")
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val tr = tr("Offline desk", "অফলাইন ডেস্ক")
            BackTopBar(tr, onClose)
            val list = mine
            if (list.isEmpty()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // With no usable scope, a revoked entry for this `uid` in the full scope list
                    // shows the revoked message; otherwise the user is told they are not
                    // registered.
                    if (scopesDelegate.value.any({ it.uid == uid && it.revoked })) {
                        ErrorText(OfflineText.revoked())
                    } else {
                        SmallNote(OfflineText.notRegistered())
                    }
                }
                // Returning here skips the tabs, the engine launch and the body.
                return
            }
            // Starts at the position of `initialKey`, or at 0 when no scope has that key.
            val state2 = rememberSaveable { indexOfKey(list, initialKey) }
            // The saved index can outlive a shorter list, for example index 2 when only two scopes
            // remain; resetting to 0 keeps `list.get` below in range.
            if (pickedIndex(state2) >= list.size) {
                setPickedIndex(state2, 0)
            }
            val labelOf: (OffScope) -> String = { labelFor(list, it) }
            // A single scope gets no tab row.
            if (list.size > 1) {
                val selected = pickedIndex(state2)
                val list3 = list
                val arrayList = ArrayList<PillTab>(list3.size)
                for (item in list3) {
                    arrayList.add(PillTab(labelOf.invoke(item), kindIcon(item.kind)))
                }
                FixedTabs(selected, arrayList, { setPickedIndex(state2, it) })
            }
            val currentScope = list.get(pickedIndex(state2))
            val key = currentScope.key
            // Keying on the scope key gives each picked scope new null engine and error states, so
            // the previous scope's engine or error is not shown.
            val state3 = remember(key) { mutableStateOf<OfflineEngine?>(null) }
            val state4 = remember(key) { mutableStateOf<String?>(null) }
            val effect = remember(currentScope, state3, state4) { OfflineDeskScreenEffect(currentScope, state3, state4) }
            // The effect restarts when the key or the remembered effect changes; the old coroutine
            // is cancelled.
            LaunchedEffect(key, effect)
            val engineOf = engineOf(state3)
            // Until an engine arrives, any recorded error is shown, and the loader appears only
            // while no error is set.
            if (engineOf == null) {
                ErrorText(errorOf(state4))
                if (errorOf(state4) == null) {
                    LoadingBox()
                }
                return
            }
            val nameOf = Offline.nameOf(currentScope)
            // A blank shop name produces no header line.
            val shopLabel = nameOf.ifBlank { null }
            if (shopLabel != null) {
                val kindLabel = kindLabel(currentScope.kind)
                val resolvedLabel = "$kindLabel · $shopLabel"
                Text(
                    text = resolvedLabel,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp).testTag("offline_desk_shop"),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall
                )
            }
            OfflineDeskBody(engineOf)
        }
    }

    private companion object {
        // Tab label: the kind, plus the shop name when several scopes share that kind.
        private fun labelFor(list: List<OffScope>, x: OffScope): String {
            val nameOf = Offline.nameOf(x)
            // The name is shown only when it is non-blank and another scope shares the kind; two
            // scopes of one kind named A and B become "kind · A" and "kind · B", while a lone
            // scope of its kind shows only the kind.
            val takeIf = nameOf.takeIf { !it.isBlank() && list.count { it.kind == x.kind } > 1 }
            val shopLabel = takeIf
            val kindLabel = kindLabel(x.kind)
            return if (takeIf != null) "$kindLabel · $shopLabel" else kindLabel
        }

        private fun engineOf(androidXState: MutableState<OfflineEngine?>): OfflineEngine? {
            return androidXState.value
        }

        private fun errorOf(androidXState: MutableState<String?>): String? {
            return androidXState.value
        }

        private fun indexOfKey(list: List<OffScope>, s: String): MutableIntState {
            // An `indexOfFirst` result of -1 is mapped to 0.
            val i = list.indexOfFirst { it.key == s }
            return mutableIntStateOf(if (i < 0) 0 else i)
        }

        private fun pickedIndex(androidXState: MutableIntState): Int {
            return androidXState.intValue
        }

        private fun setPickedIndex(state: MutableIntState, i: Int) {
            state.intValue = i
        }
    }
}

/** Opens the engine of [scope] into [engine]; a failure goes to [error] instead. */
internal fun OfflineDeskScreenEffect(
    scope: OffScope,
    engine: MutableState<OfflineEngine?>,
    error: MutableState<String?>,
): suspend CoroutineScope.() -> Unit = {
    try {
        // On success only the engine is set, and the error state stays null.
        engine.value = Offline.engine(scope.kind, scope.bizId)
    } catch (e: Throwable) {
        // Ordinary cancellation, such as after a tab switch, is rethrown so the coroutine stops. A
        // timeout is also a `CancellationException`, but here it is treated as a failure and shown
        // to the user.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        error.value = userText(e)
    }
}
