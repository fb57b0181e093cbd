/*
 * Draws the user search bar for an admin lazy list: a single-line query field, a search button,
 * and error and info lines below them. Every value it shows or changes lives in mutable states
 * owned by the caller. The button passes the query, busy flag, error, selection and results
 * states, plus the coroutine scope, on to searchUsers.
 */
package com.garreto.blood.admin

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import kotlinx.coroutines.CoroutineScope

internal class AdminUsersSearchItem(
    private val q: MutableState<String>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val selected: MutableState<AdminUserView?>,
    private val results: MutableState<List<AdminUserBrief>>,
    private val infoMsg: MutableState<String?>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each edit keeps only the first 200 characters, so longer pasted text is cut short
            // rather than rejected. For example, "  ab " trims to 2 characters and leaves the
            // button disabled.
            OutlinedTextField(
                value = q.value,
                onValueChange = { q.value = it.take(200) },
                label = { Text("Search by name or email") },
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
            // Searching needs at least 3 non-blank characters and no search in progress.
            IconButton(
                onClick = {
                    searchUsers(
                        scope = scope,
                        busy = busy,
                        error = errorMsg,
                        selected = selected,
                        query = q,
                        list = results,
                    )
                },
                enabled = !busy.value && q.value.trim().length >= 3,
            ) {
                Icon(Icons.Default.Search, contentDescription = "Search")
            }
        }

        // Both lines receive the current messages, and either message may be null.
        ErrorText(errorMsg.value)
        InfoText(infoMsg.value)
    }
}
