/*
 * Shows a full-screen pay numbers editor: a top bar with a back action above a scrolling column
 * that holds the shared pay settings panel for the "chamber" scope and the user `me`.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.pay.PaySettingsPanel

// Pay numbers editor: reuses the shared pay settings panel for chambers.
@Composable
fun ProPayContent(editing: MutableState<Boolean>, reload: MutableIntState, me: String) {
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Going back clears the editing flag and bumps the reload counter, so whatever reads that
        // counter sees a new value after the editor closes.
        BackTopBar(PkgText.numbersHead(), { editing.value = false; reload.intValue++ })
        // Only this inner column scrolls, so the top bar stays fixed.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            PaySettingsPanel("chamber", me, purposeLabel = true)
        }
    }
}
