/*
 * Builds the scrollable, padded column used as the chamber edit screen's scaffold body, picking
 * its content only from ChamberForm's flags. The form is shared state: every section gets the same
 * instance, and the retry callback writes back into it. The branch order decides which flag wins
 * when several are set.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.Features
import com.garreto.blood.core.ui.EmptyState
import com.garreto.blood.core.ui.LoadFailedRow

// Scaffold content of the chamber edit screen: error row, spinner,
// "coming soon" state for nurses without home service, or the form itself.
internal fun chamberEditScreenContent(
    form: ChamberForm,
    onBack: () -> Unit,
): @Composable (PaddingValues) -> Unit = { padding ->
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Tested before the spinner so a failed first load shows the error row instead of
        // spinning; once loaded, a leftover loadError is ignored.
        if (!form.loaded && form.loadError != null) {
            // Retry only increments form.retry and starts no load itself.
            LoadFailedRow(form.loadError, { form.retry = form.retry + 1 })
        } else if (!form.loaded) {
            CircularProgressIndicator()
        } else if (form.nurse && !form.homeOn) {
            EmptyState(R.drawable.ic_home_health, Features.soonText(), null)
        } else {
            PreviewButton(form)
            ProfileSection(form)
            // Any nurse reaching this branch has homeOn true, yet still gets no chamber fields.
            if (!form.nurse) {
                HorizontalDivider()
                ChamberSection(form)
            }
            // Independent of nurse, so a home-capable doctor sees both the chamber and home
            // sections.
            if (form.homeCapable) {
                HorizontalDivider()
                HomeSection(form, true)
            }
            // The third callback is a no-op; onBack is wrapped, not passed directly.
            SaveBar(form, null, {}, { onBack() })
        }
    }
}
