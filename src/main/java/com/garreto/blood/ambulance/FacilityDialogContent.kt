/*
 * Renders the body of a facility picker dialog in Compose and switches between two modes depending
 * on whether the shared `other` state holds text. When `other` is non-null, it shows a free-text
 * entry that hands a hospital Dest to onPick. Otherwise it shows a search field bound to `query`,
 * the local and top facility lists, and loading and no-result rows. All state is hoisted: the
 * caller owns every MutableState and supplies q, local and topShown, while this code writes only
 * `other` and `query`.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.ErrorText

/* Body of the facility picker dialog: either the free-text "Other hospital…" input, or the
 *  search field with the local and top facility lists. */
@Composable
internal fun PickerDialogContent(
    title: String,
    allowOther: Boolean,
    q: String,
    local: List<Facility>,
    near: Pair<String, String>?,
    onPick: (Dest) -> Unit,
    topShown: List<Facility>,
    other: MutableState<String?>,
    query: MutableState<String>,
    pickErrorMsg: MutableState<String?>,
    base: MutableState<*>,
    remote: MutableState<*>,
    onDismiss: () -> Unit,
) {
    Column(modifier = Modifier.padding(vertical = 16.dp)) {
        Text(title, style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(horizontal = 20.dp))
        // The confirm lambda below captures this snapshot, so it always trims the text shown in
        // the current composition.
        val typed = other.value
        // Any non-null value turns on free-text mode, even an empty string. Pressing the Other
        // button with an empty search therefore opens a blank entry.
        if (typed != null) {
            // Free-text hospital name, capped at 80 characters.
            OutlinedTextField(
                value         = typed,
                onValueChange = { other.value = it.take(80) },
                label         = { Text("Other hospital…") },
                singleLine    = true, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).testTag("fac_other_input")
            )
            Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp), Arrangement.End) {
                // Setting `other` back to null returns to the search view and leaves `query`
                // untouched.
                TextButton(onClick = { other.value = null }) { Text("Cancel") }
                // Confirm needs at least 3 non-blank characters.
                TextButton(
                    onClick = {
                        onPick(Dest("hospital", null, null, typed.trim()))
                    },
                    enabled  = typed.trim().length >= 3,
                    modifier = Modifier.testTag("fac_other_ok")
                ) { Text("확인") }
            }
            // Leaves the Column early, so no search field, list or dialog Cancel row is composed
            // while free-text mode is on.
            return@Column
        }
        // Only `query` is written here. The lists and the no-result check below read the q
        // parameter.
        OutlinedTextField(
            value         = query.value,
            onValueChange = { query.value = it },
            placeholder   = { Text("시설 검색") },
            leadingIcon   = { Icon(Icons.Default.Search, null) },
            singleLine    = true, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).testTag("fac_search")
        )
        // The Other button is offered only when allowOther is true, matching the no-result message
        // below.
        if (allowOther) {
            OutlinedButton(
                // Prefills the free-text name with the current search text.
                onClick  = { other.value = q },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 0.dp).testTag("fac_other"),
            ) { Text("Other hospital…") }
        }
        ErrorText(pickErrorMsg.value)
        // weight(1f) gives the list the height left between the search controls and the bottom
        // Cancel row.
        LazyColumn(Modifier.weight(1f).testTag("fac_list")) {
            // Nothing loaded yet and no error: show the loading row.
            if (base.value == null && pickErrorMsg.value == null) {
                item { FacilitiesLoadingText() }
            }
            // The heading depends on near?.second. The in-app-use marker selects the
            // recent-hospitals heading, and any other value, or a null `near`, selects the
            // frequently-used heading.
            if (local.isNotEmpty()) {
                item {
                    Text(
                        when (near?.second) {
                            "앱 사용 중" -> "최근 이용 병원"
                            else -> "자주 이용하는 병원"
                        },
                        style    = MaterialTheme.typography.labelMedium,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
                    )
                }
            }
            // The "l_" and "t_" prefixes keep keys unique when one facility id appears in both
            // lists. Lazy lists reject duplicate keys.
            items(local, key = { "l_" + it.id }) { facilityRow(it, onPick) }
            if (topShown.isNotEmpty()) {
                item {
                    Text(
                        "전체 병원",
                        style    = MaterialTheme.typography.labelMedium,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
                    )
                }
            }
            items(topShown, key = { "t_" + it.id }) { facilityRow(it, onPick) }
            // A search with no local match once the remote result is in.
            if (q.isNotEmpty() && local.isEmpty() && remote.value != null) {
                // The message asks for a typed name only when allowOther is true, because only
                // then is the Other button present.
                item {
                    Text(
                        if (allowOther) "검색 결과가 없습니다. 병원 이름을 직접 입력해 주세요." else "검색 결과가 없습니다.",
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
                    )
                }
            }
        }
        // This Cancel calls onDismiss and closes the picker, unlike the free-text Cancel, which
        // only leaves that mode.
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp), Arrangement.End) {
            TextButton(onClick = { onDismiss() }) { Text("Cancel") }
        }
    }
}

/**
 * clickable comes before padding in the modifier chain, so the padded area of the row also
 * responds to taps.
 */
@Composable
private fun facilityRow(facility: Facility, onPick: (Dest) -> Unit) {
    // A list pick sends the facility's own Dest: its id, district and upazila with the name.
    Text(
        facility.name,
        modifier = Modifier.clickable { onPick(facility.dest()) }
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
    )
}

@Composable
private fun FacilitiesLoadingText() {
    // Composed as a list item, so it scrolls with the facility rows.
    Text(
        "시설 목록을 불러오는 중입니다.",
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
    )
}
