/*
 * Renders the assistant rights as two headed blocks stacked in one column: what can be done, then
 * what cannot. The chamber_notice flag is read once per composition and decides only the "can"
 * items. Each block numbers its own items from one.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.featureOn
import com.garreto.blood.core.num

/** 보조 권리 목록: can 블록과 cannot 블록. can 항목은 chamber_notice 기능 여부에 따라 달라진다. */
@Composable
fun AssistRightsList(modifier: Modifier = Modifier) {
    // The flag goes only to can(), so it never changes the "cannot" block.
    val notice = featureOn("chamber_notice")
    Column(modifier.fillMaxWidth().testTag("assist_rights"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Each block gets its own test tag so tests can find each list separately.
        RightsBlock(AssistRights.INSTANCE.canTitle(), AssistRights.INSTANCE.can(notice), "assist_can")
        RightsBlock(AssistRights.INSTANCE.cannotTitle(), AssistRights.INSTANCE.cannot(), "assist_cannot")
    }
}

/**
 * Emits the heading and list straight into the caller's Column, so both take its 6.dp spacing.
 */
@Composable
private fun RightsBlock(title: String, items: List<String>, tag: String) {
    // 블록별 의미 구분 — 소제목을 헤딩으로 선언해 스크린리더 헤딩-점프 탐색에 잡힌다.
    Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(top = 4.dp).semantics { heading() })
    Column(Modifier.fillMaxWidth().testTag(tag), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Index is zero-based, so three items show 1. to 3.; an empty list leaves only the
        // heading.
        items.forEachIndexed { i, it ->
            Row(verticalAlignment = Alignment.Top) {
                // A fixed 24.dp label width keeps the item texts aligned.
                Text("${num(i + 1)}.", style = MaterialTheme.typography.bodyMedium, modifier = Modifier.width(24.dp))
                // weight(1f) gives the text the rest of the row, so long items wrap beside their
                // number.
                Text(it, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
            }
        }
    }
}
