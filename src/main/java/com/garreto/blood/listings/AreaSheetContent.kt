/*
 * A full-screen area picker: AreaSheet reads the recent picks and opens a dialog around
 * AreaSheetContent, which shows a search field above a lazy list. With a blank query the list
 * offers a near-me toggle, an all-districts row, recent picks and the current district with its
 * upazilas. Otherwise it lists Areas.search matches or a no-match message. The rows built here
 * report through onChange as (district, upazila id, union id), switch near-me off if it was on,
 * and then call onDismiss. DraftAreaSheet sends each pick into the filter draft when one exists,
 * or else straight into the live district and upazila states.
 */
package com.garreto.blood.listings

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.foundation.layout.size
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.doctor.Areas

/**
 * The query state and focus requester belong to AreaSheet, so the typed text outlives this
 * composable; district, upazilaId, unionId and nearMe are only read here to mark the current
 * choice.
 */
@Composable
private fun AreaSheetContent(
    query: MutableState<String>,
    requester: FocusRequester,
    recent: List<Triple<String?, Int?, Int?>>,
    showUnion: Boolean,
    context: Context,
    district: String?,
    nearMe: Boolean?,
    upazilaId: Int?,
    unionId: Int?,
    onChange: (String?, Int?, Int?) -> Unit,
    onDismiss: () -> Unit,
    onNearMe: ((Boolean) -> Unit)?,
    allowAllDistricts: Boolean
) {
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier.padding(start = 4.dp, top = 8.dp, end = 12.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back closes the sheet without calling onChange, so the current area stays as it
                // was.
                IconButton(onClick = onDismiss) { SyncIcon("back") }
                OutlinedTextField(
                    value = query.value,
                    // Search input is capped at 40 characters
                    onValueChange = { query.value = it.take(40) },
                    singleLine = true,
                    placeholder = {
                        AppText(
                            if (showUnion) tr("Search upazila or union", "উপজেলা বা ইউনিয়ন খুঁজুন")
                            else tr("Search upazila", "উপজেলা খুঁজুন")
                        )
                    },
                    leadingIcon = { SyncIcon("search") },
                    trailingIcon = if (query.value.isNotEmpty()) {
                        { IconButton(onClick = { query.value = "" }) { ClearIcon() } }
                    } else null,
                    shape = RoundedCornerShape(14.dp),
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(requester)
                )
            }
            // Keyed on Unit, this runs once when the sheet first appears, after the field has been
            // given its focusRequester, so the keyboard opens on the search field.
            LaunchedEffect(Unit) { requester.requestFocus() }
            // The search runs again only when the query text changes; its result is ignored while
            // the query is blank.
            val results = remember(query.value) { Areas.search(query.value, showUnion) }
            LazyColumn(Modifier.fillMaxSize()) {
                // A query of only spaces counts as blank and shows the browse list rather than
                // search results.
                if (query.value.isBlank()) {
                    // The near-me row appears only when the caller passes both a current value and
                    // a handler; a tap sends the flipped value, so true becomes false.
                    if (nearMe != null && onNearMe != null) item {
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable { onNearMe(!nearMe); onDismiss() }
                                .padding(horizontal = 14.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            AreaIcon(if (nearMe) "bell-on" else "location")
                            Spacer(Modifier.width(12.dp))
                            AppText(tr("Near me · GPS range", "আমার কাছে · GPS পেন"), Modifier.weight(1f))
                            Text(
                                if (nearMe) tr("on", "চালু") else tr("off", "বন্ধ"),
                                style = MaterialTheme.typography.labelMedium,
                                fontWeight = FontWeight.Bold,
                                color = if (nearMe) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                    // Choosing all districts clears all three levels by sending (null, null,
                    // null).
                    if (allowAllDistricts) item {
                        val label = tr("All districts", "সব জেলা")
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable {
                                    onChange(null, null, null)
                                    // An area pick and near-me are kept exclusive: picking an area
                                    // turns GPS off, but only when it was on.
                                    if (nearMe == true) onNearMe?.invoke(false)
                                    onDismiss()
                                }
                                .padding(horizontal = 14.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // This row is highlighted and checked only when no district is set and
                            // near-me is not on, so with near-me on no row here shows as current.
                            AppText(
                                label,
                                Modifier.weight(1f),
                                style = MaterialTheme.typography.bodyMedium.copy(
                                    color = if (district == null && nearMe != true) MaterialTheme.colorScheme.primary else Color.Unspecified,
                                    fontWeight = if (district == null && nearMe != true) FontWeight.Bold else FontWeight.Medium
                                )
                            )
                            if (district == null && nearMe != true) SyncIcon(
                                "check",
                                19.dp,
                                MaterialTheme.colorScheme.primary
                            )
                        }
                    }
                    // The header and the recent rows appear only when at least one recent pick was
                    // stored.
                    if (recent.isNotEmpty()) {
                        item {
                            AppText(
                                tr("Recent", "সাম্প্রতিক"),
                                style = MaterialTheme.typography.labelMedium,
                                fontWeight = FontWeight.Bold,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.padding(
                                    start = 16.dp,
                                    top = 12.dp,
                                    bottom = 4.dp
                                )
                            )
                        }; items(recent.size) {
                            // AreaItemContent returns a composable lambda that is called with this
                            // item scope and the row index; a missing onNearMe becomes a no-op so
                            // that the call always has a handler.
                            AreaItemContent(recent, nearMe, district, upazilaId, unionId, context, onNearMe ?: {}, onChange, showUnion, onDismiss)(this, it)
                        }
                    }
                    if (district != null) {
                        // Falls back to the given name when no known district matches
                        val bn = Districts.ALL.firstOrNull { Areas.bnNorm(it.bn) == Areas.bnNorm(district) }?.bn ?: district
                        // The header uses the matched stored name bn rather than the raw district
                        // value, and each pick below also sends bn.
                        item {
                            AppText(
                                tr("District · $bn", "$bn জেলা"),
                                style = MaterialTheme.typography.labelMedium,
                                fontWeight = FontWeight.Bold,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.padding(
                                    start = 16.dp,
                                    top = 14.dp,
                                    bottom = 4.dp
                                )
                            )
                        }
                        item {
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        // Choosing the whole district keeps the district and
                                        // clears upazila and union to null.
                                        onChange(bn, null, null)
                                        if (nearMe == true) onNearMe?.invoke(false)
                                        onDismiss()
                                    }
                                    .padding(horizontal = 14.dp, vertical = 12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                AppText(tr("All of $bn", "সমগ্র $bn জেলা"), Modifier.weight(1f))
                                // The whole district is checked when no upazila is chosen; the
                                // union id is not looked at here.
                                if (upazilaId == null && nearMe != true) SyncIcon(
                                    "check",
                                    19.dp,
                                    MaterialTheme.colorScheme.primary
                                )
                            }
                        }
                        // Each upazila row sends its own id with the district and resets the union
                        // to null, so an older union from another upazila is dropped.
                        items(Areas.upazilasOf(bn)) { u ->
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        onChange(bn, u.id, null)
                                        if (nearMe == true) onNearMe?.invoke(false)
                                        onDismiss()
                                    }
                                    .padding(horizontal = 14.dp, vertical = 12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                AppText(u.bn, Modifier.weight(1f))
                                // The check mark is placed by comparing ids, so only the row whose
                                // id equals the current upazilaId is marked.
                                if (upazilaId == u.id) SyncIcon(
                                    "check",
                                    19.dp,
                                    MaterialTheme.colorScheme.primary
                                )
                            }
                        }
                    }
                } else if (results.isEmpty()) {
                    // Shown when a non-blank query matches nothing.
                    item {
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 24.dp, vertical = 40.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            AppText(
                                tr("No area found", "কোনো এলাকা মেলেনি"),
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.SemiBold,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                            Spacer(Modifier.height(4.dp))
                            AppText(
                                tr("Try other spelling or pronunciation", "অন্য বানান বা উচ্চারণ দিয়ে চেষ্টা করুন"),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                } else {
                    // Matches are drawn by AreaLabelContent in the same way as recent rows, with
                    // an index into results.
                    items(results.size) {
                        AreaLabelContent(results, context, onNearMe ?: {}, onChange, showUnion, onDismiss)(this, it)
                    }
                }
            }
        }
    }
}

/**
 * The area picker over the whole screen: district, upazila and, with [showUnion], union. The
 * recent picks come first; [onPick] gets (district, upazila id, union id).
 */
@Composable
fun AreaSheet(
    district: String?,
    upazilaId: Int?,
    unionId: Int?,
    onPick: (String?, Int?, Int?) -> Unit,
    onDismiss: () -> Unit,
    nearMe: Boolean? = null,
    onNearMe: ((Boolean) -> Unit)? = null,
    showUnion: Boolean = false,
    allowAllDistricts: Boolean = true,
) {
    // The context reaches both the area data loading and the row content.
    val context = LocalContext.current
    // rememberSaveable keeps the typed query when the activity is recreated, for example on
    // rotation.
    val query = rememberSaveable { mutableStateOf("") }
    val requester = remember { FocusRequester() }
    // Areas.ensure runs before the recent list is read; with no keys the recent list is read once
    // per sheet, so picks made while the sheet is open do not reorder it.
    val recent = remember { Areas.ensure(context); RecentAreas.get(context) }
    // FullScreenDialog receives onDismiss, so closing the dialog and the back button both end in
    // the caller's dismiss handler.
    FullScreenDialog(onDismiss) {
        AreaSheetContent(
            query, requester, recent, showUnion, context, district, nearMe, upazilaId, unionId,
            onPick, onDismiss, onNearMe, allowAllDistricts,
        )
    }
}

/** The sheet's named icons. */
@Composable
private fun SyncIcon(name: String, size: Dp = 24.dp, tint: Color = LocalContentColor.current) = AppIcon(
    when (name) {
        "back" -> R.drawable.ic_arrow_back
        "search" -> R.drawable.ic_search
        else -> R.drawable.ic_check_circle
    },
    if (name == "back") tr("Back", "ফিরে যান") else null, Modifier.size(size), tint,
)

/**
 * bell-on selects the active-notification icon and any other name the location icon, drawn at 20
 * dp in the primary colour with no content description.
 */
@Composable
private fun AreaIcon(name: String) = AppIcon(
    if (name == "bell-on") R.drawable.ic_notifications_active else R.drawable.ic_location_on,
    null, Modifier.size(20.dp), MaterialTheme.colorScheme.primary,
)

/**
 * The only icon here with a content description besides back, since it is the trailing clear
 * button.
 */
@Composable
private fun ClearIcon() = AppIcon(R.drawable.ic_close, tr("Clear", "মুছুন"))

/**
 * Passes every argument straight to Text, with an optional weight and an unspecified colour unless
 * one is given.
 */
@Composable
private fun AppText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    fontWeight: FontWeight? = null,
    color: Color = Color.Unspecified,
) = Text(text, modifier, color = color, fontWeight = fontWeight, style = style)

/** A finder's [AreaSheet]: while the filter sheet is open the area goes into its draft; otherwise it applies at once. */
@Composable
internal fun DraftAreaSheet(
    draft: MutableState<ListDraft?>,
    district: MutableState<String?>,
    upazilaId: MutableState<Int?>,
    showArea: MutableState<Boolean>,
) {
    // The draft is read once when composing; a non-null draft means the filter sheet is open, so
    // the pick is copied into it with the new district and upazila, while with a null draft the
    // live states change at once. The union is passed as null and ignored on return, and near-me
    // is not passed, so that row never appears here.
    val sheetDraft = draft.value
    AreaSheet(
        if (sheetDraft != null) sheetDraft.district else district.value,
        if (sheetDraft != null) sheetDraft.upazilaId else upazilaId.value,
        null,
        { d, u, _ ->
            if (sheetDraft != null) draft.value = sheetDraft.copy(district = d, upazilaId = u)
            else { district.value = d; upazilaId.value = u }
        },
        { showArea.value = false },
    )
}
