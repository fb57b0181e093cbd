/*
 * Builds a padded lazy column of the user's requests, picking one body from shared loading, error
 * and list states, optionally preceded by a limit notice; each request becomes a keyed card.
 */
package com.garreto.blood.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.data.BloodRequest

internal class MyRequestsContent(
    private val activeCount: Int,
    private val onOpenMyRequest: (BloodRequest) -> Unit,
    private val loading: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val list: MutableState<List<BloodRequest>>,
) {
  @Composable
  operator fun invoke(padding: PaddingValues) {
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
      // An active count of 2 or more adds the notice above whichever body follows; 1 does not.
      if (activeCount >= 2) {
        item(content = requestLimitText)
      }

      // Checks run in order, so loading hides any error and an error hides an empty or filled
      // list.
      if (loading.value) {
        item(content = loadingBoxPlaceholder)
      } else if (errorMsg.value != null) {
        item { ErrorItemContent(errorMsg)() }
      } else if (list.value.isEmpty()) {
        item(content = emptyRequestsState)
      } else {
        // Snapshot of the list taken once for both keys and item content
        val requests = list.value
        // Keys are request ids, so ids must be unique within the list; Compose rejects duplicate
        // keys.
        items(
          count = requests.size,
          key = { index -> requests[index].id },
        ) { index ->
          MyRequestItemContent(requests, onOpenMyRequest)(this, index)
        }
      }
    }
  }
}
