package com.garreto.blood.work.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.R
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.work.SkeletonBar
import com.garreto.blood.work.pauseColors
import kotlinx.coroutines.launch
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

@Composable
private fun BizNewsCard(kind: String, bizId: String, cats: List<String>, onSaveError: (String?) -> Unit) {
    val scope = rememberCoroutineScope()
    // Keyed on kind and bizId, so switching business drops the old map and loads again.
    var state by remember(kind, bizId) { mutableStateOf<Map<String, Boolean>?>(null) }
    var err by remember(kind, bizId) { mutableStateOf<String?>(null) }
    var saving by remember(kind, bizId) { mutableStateOf(setOf<String>()) }
    var reload by remember(kind, bizId) { mutableIntStateOf(0) }
    LaunchedEffect(kind, bizId, reload) {
        try {
            state = NewsApi.get(kind, bizId)
            err = null
        } catch (e: Throwable) {
            // Timeouts are a subclass of CancellationException but count as a failed load here.
            // Any other cancellation is rethrown so the effect can stop when kind, bizId or reload
            // change or the card leaves composition.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            err = userText(e)
        }
    }
    val st = state
    val e = err
    when {
        // Shown only when nothing has loaded yet. Clearing err and bumping reload restarts the
        // LaunchedEffect.
        st == null && e != null -> LoadFailedRow(e, {
            err = null
            reload++
        })

        // Placeholder height matches the loaded rows at 76.dp each, e.g. 3 categories give 228.dp.
        st == null -> SkeletonBar(Modifier.fillMaxWidth().height((cats.size * 76).dp).testTag("news_loading"))
        else -> NewsCard {
            cats.forEachIndexed { i, c ->
                val on = st[c] ?: true
                NewsRow(
                    c,
                    NewsText.label(c),
                    NewsText.sub(kind, c),
                    on,
                    enabled = c !in saving,
                    last = i == cats.lastIndex,
                    minHeight = 76.dp,
                ) { v ->
                    val cur = state ?: return@NewsRow
                    // Optimistic update: the switch flips at once, before the server answers.
                    state = cur + (c to v)
                    // The row stays disabled while its category is in saving, so each category has
                    // at most one save running.
                    saving = saving + c
                    // Clears any earlier save error before the new attempt.
                    onSaveError(null)
                    scope.launch {
                        try {
                            NewsApi.save(kind, bizId, c, v)
                        } catch (ex: Throwable) {
                            // Same split as in the load: a timeout rolls back the toggle, any
                            // other cancellation propagates.
                            if (ex is CancellationException && ex !is TimeoutCancellationException) throw ex
                            // Rolls back to the map captured before this toggle and reports the
                            // error through onSaveError.
                            state = cur
                            onSaveError(userText(ex))
                        } finally {
                            saving = saving - c
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun CarNewsRow(car: NewsCar, last: Boolean, onSaveError: (String?) -> Unit) {
    val scope = rememberCoroutineScope()
    // Null means not loaded yet, and the placeholder column is shown instead of a switch.
    var on by remember(car.id) { mutableStateOf<Boolean?>(null) }
    var failed by remember(car.id) { mutableStateOf(false) }
    var retry by remember(car.id) { mutableIntStateOf(0) }
    var saving by remember(car.id) { mutableStateOf(false) }
    LaunchedEffect(car.id, retry) {
        try {
            // A car's setting is the "money" flag under "ambulance"; a missing flag counts as on.
            on = NewsApi.get("ambulance", car.id)["money"] ?: true
            failed = false
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            failed = true
        }
    }
    val s = "car_${car.id}"
    val v = on
    if (v == null) {
        val cs = MaterialTheme.colorScheme
        Column(
            Modifier.fillMaxWidth().heightIn(min = 68.dp).padding(vertical = 8.dp).testTag("news_row_$s"),
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                NewsText.carTitle(car),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyLarge.copy(fontSize = 15.sp)
            )
            Text(
                NewsText.carSub(car),
                color = cs.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium.copy(fontSize = 13.sp)
            )
            if (failed) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        NewsText.notLoaded(),
                        Modifier.weight(1f).testTag("news_failed_$s"),
                        color = cs.error,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyMedium.copy(fontSize = 13.sp)
                    )
                    // Clearing failed brings back the skeleton, and bumping retry restarts the
                    // load.
                    TextButton(
                        onClick = {
                            failed = false; retry++
                        },
                        modifier = Modifier.heightIn(min = 48.dp).testTag("news_retry_$s"),
                    ) { Text("ยอง") }
                }
            } else {
                SkeletonBar(Modifier.padding(top = 4.dp).width(52.dp).height(20.dp))
            }
        }
        // Dividers go between rows only, never after the last one.
        if (!last) HorizontalDivider(color = cs.surfaceVariant)
        // Without a loaded value, no toggle row is drawn for this car.
        return
    }
    NewsRow(s, NewsText.carTitle(car), NewsText.carSub(car), v, enabled = !saving, last = last, minHeight = 68.dp) { nv ->
        on = nv
        saving = true
        onSaveError(null)
        scope.launch {
            try {
                NewsApi.save("ambulance", car.id, "money", nv)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                // nv was applied optimistically, so its negation is the value before the tap.
                on = !nv
                onSaveError(userText(e))
            } finally {
                saving = false
            }
        }
    }
}

@Composable
private fun NewsCard(content: @Composable () -> Unit) {
    val cs = MaterialTheme.colorScheme
    Surface(
        shape = RoundedCornerShape(14.dp),
        color = cs.surfaceContainerLowest,
        border = androidx.compose.foundation.BorderStroke(1.dp, cs.surfaceVariant),
        modifier = Modifier.fillMaxWidth().testTag("news_card"),
    ) {
        Column(Modifier.padding(horizontal = 14.dp)) { content() }
    }
}

@Composable
fun NewsPart(
    kind: String,
    bizId: String = "",
    cats: List<NewsCar> = emptyList(),
    full: Boolean = true
) {
    val cs = MaterialTheme.colorScheme
    // One error line is shared by all rows; the latest report or clear wins.
    var error by remember(kind, bizId) { mutableStateOf<String?>(null) }
    Column(Modifier.fillMaxWidth().testTag("news_part"), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text(
            NewsText.intro(kind),
            Modifier.testTag("news_intro"),
            color = cs.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium.copy(lineHeight = 22.sp)
        )
        if (kind == "ambulance") {
            // With an empty car list, no card is drawn at all.
            if (cats.isNotEmpty()) NewsCard {
                cats.forEachIndexed { i, car ->
                    CarNewsRow(car, i == cats.lastIndex) { error = it }
                }
            }
        } else BizNewsCard(kind, bizId, NewsText.cats(kind, full)) { error = it }
        ErrorText(error)
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(cs.surfaceContainerLow)
                .padding(horizontal = 14.dp, vertical = 12.dp).testTag("news_note"),
            verticalAlignment = Alignment.Top
        ) {
            AppIcon(
                R.drawable.ic_info,
                null,
                Modifier.padding(top = 2.dp).size(20.dp),
                cs.primary
            )
            Spacer(Modifier.width(10.dp)); Text(
            NewsText.note(kind),
            style = MaterialTheme.typography.bodyMedium.copy(lineHeight = 22.sp)
        )
        }
    }
}

@Composable
private fun NewsRow(
    key: String,
    title: String,
    sub: String,
    checked: Boolean,
    enabled: Boolean,
    last: Boolean,
    minHeight: Dp,
    onToggle: (Boolean) -> Unit
) {
    val cs = MaterialTheme.colorScheme
    val offColor = pauseColors().first
    // The whole row is the toggle target with Role.Switch. The Switch below gets a null callback,
    // so taps and accessibility go through the row only.
    Row(
        Modifier.fillMaxWidth().heightIn(min = minHeight)
            .toggleable(value = checked, enabled = enabled, role = Role.Switch, onValueChange = onToggle)
            .padding(vertical = 8.dp)
            .testTag("news_row_$key"), verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(
                title,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyLarge.copy(fontSize = 15.sp)
            ); Text(
            sub,
            color = cs.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 13.sp, lineHeight = 20.sp)
        )
            // The extra label appears only while the switch is off.
            if (!checked) Text(
                NewsText.off(),
                Modifier.testTag("news_off_$key"),
                color = offColor,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium.copy(fontSize = 13.sp)
            )
        }; Spacer(Modifier.width(12.dp)); Switch(
        checked,
        null,
        Modifier.testTag("news_switch_$key"),
        enabled = enabled
    )
    }; if (!last) HorizontalDivider(color = cs.surfaceVariant)
}
