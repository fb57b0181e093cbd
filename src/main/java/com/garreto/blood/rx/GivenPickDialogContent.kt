/*
 * Renders the body of a drug search dialog. It is made of a single-line field that writes into a
 * search state owned by the caller, and one tappable card for each entry in a result list that is
 * also owned by the caller. The list is only read here, so the caller must fill it. Tapping a card
 * builds an RxGiven from that drug's name, generic and form, and passes it to onPick.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.pharmacy.FindDrug

@Composable
internal fun GivenPickDialogContent(
    searchState: MutableState<String>,
    foundState: MutableState<List<FindDrug>>,
    onPick: (RxGiven) -> Unit
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Reading the value during composition subscribes this composable to it, so each keystroke
        // recomposes the column.
        val s = searchState.value
        OutlinedTextField(
            value = s,
            // Search input is capped at 60 characters
            onValueChange = { searchState.value = it.take(60) },
            modifier = Modifier.fillMaxWidth().testTag("given_search"),
            label = { Text("Search") },
            singleLine = true
        )
        // The loop has no keys. An empty list leaves only the search field.
        for (drug in foundState.value) {
            val borderShape = RoundedCornerShape(10.dp)
            // The 48dp minimum height keeps each card a usable touch target even when its text is
            // short.
            val composable = Modifier.fillMaxWidth().heightIn(min = 48.dp)
            // Keyed on onPick and drug, so the same click lambda is reused across recompositions
            // while both are unchanged.
            val onClick = remember(onPick, drug) {
                {
                    // The company is shown on the card but is not carried into RxGiven.
                    onPick(
                        RxGiven(drug.name, drug.generic, drug.form)
                    )
                }
            }
            Surface(
                modifier = composable.clickable(onClick = onClick).testTag("given_found"),
                shape = borderShape,
                color = MaterialTheme.colorScheme.surfaceContainerLow
            ) {
                Column(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)
                ) {
                    Text(
                        text = drug.name,
                        style = MaterialTheme.typography.bodyLarge,
                        fontWeight = FontWeight.SemiBold
                    )
                    // Blank parts are dropped before joining. For example, generic "X", form ""
                    // and company "Y" give "X · Y" with no doubled separator, and all-blank parts
                    // give an empty line.
                    val joinToString = listOf(drug.generic, drug.form, drug.company)
                        .filter { it.isNotBlank() }
                        .joinToString(" ${'·'} ")
                    Text(
                        text = joinToString,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    }
}
