package com.garreto.blood.work

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.readableWidth

/**
 * 주 업무 패널 — 업무 키마다 스크롤 상태를 따로 저장하고, PaneFit에 따라 배치한다.
 */
@Composable
internal fun WorkFramePane(
    workKey: WorkKey,
    fit: (WorkKey) -> PaneFit,
    pane: @Composable ColumnScope.(WorkKey, (WorkKey) -> Unit) -> Unit,
    go: (WorkKey) -> Unit,
) {
    // Keying on main and sub drops all remembered state under this pane when the work key changes,
    // so one key's state never leaks into another.
    key(workKey.main, workKey.sub) {
        // Saved per main/sub pair, so each work key restores its own scroll offset after
        // recreation; a key never seen before starts at 0.
        val scrollState = rememberSaveable(workKey.main, workKey.sub, saver = ScrollState.Saver) { ScrollState(0) }
        val contentModifier = Modifier
            .fillMaxSize()
            .padding(top = 4.dp)
        Box(
            Modifier
                .fillMaxSize()
                .testTag("work_pane"),
            contentAlignment = Alignment.TopStart,
        ) {
            CompositionLocalProvider(LocalWorkKey provides workKey) {
                when (fit(workKey)) {
                    // No scroll here; content taller than the pane is not scrolled by this frame.
                    PaneFit.SELF -> Column(
                        contentModifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) { pane(workKey, go) }
                    // Padding comes after verticalScroll, so the 24 dp bottom gap sits inside the
                    // scrolled content and appears only at its end.
                    PaneFit.WIDE -> Column(
                        contentModifier.verticalScroll(scrollState).padding(bottom = 24.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) { pane(workKey, go) }
                    PaneFit.SCROLL -> Column(
                        contentModifier.verticalScroll(scrollState).padding(bottom = 24.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The width limit applies to the inner column only, while the outer column
                        // keeps the full-size scroll area.
                        Column(
                            Modifier.readableWidth(fill = false),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) { pane(workKey, go) }
                    }
                }
            }
        }
    }
}
