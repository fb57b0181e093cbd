/*
 * Renders the body of a detail dialog as a composable: a fixed top row with a close button, a
 * scrollable middle, and a fixed bottom action bar. All data comes in through the constructor and
 * is read only inside invoke, so the caller builds an instance and then calls it like any
 * composable lambda. The only state is the remembered scroll position. The middle shows the avatar
 * and name block, then the caller's header slot, each section that has something to show, and the
 * footer slot. The bottom bar picks its layout from which of main, primary, secondary and onReport
 * are non-null.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.tr

/** 详情弹窗主体:顶栏关闭按钮、可滚动内容与底部动作区。 */
internal class CardsDetailContent(
    private val primary: CardAction?,
    private val secondary: CardAction?,
    private val onReport: (() -> Unit)?,
    private val main: CardAction?,
    private val colorScheme: ColorScheme,
    private val onDismiss: () -> Unit,
    private val header: @Composable () -> Unit,
    private val sections: List<DetailSection>,
    private val footer: @Composable () -> Unit,
    private val photo: String?,
    private val icon: Int,
    private val iconTint: Color,
    private val title: String,
    private val nameTag: String?,
    private val subtitle: String?,
    private val rating: Double,
    private val ratingCount: Int,
    private val meta: String?,
    private val status: CardStatus?,
    private val tags: List<String>
) : @Composable () -> Unit {
    /**
     * The opt-in is needed for the two FlowRow calls below, which wrap status badges and section
     * action pills onto new lines.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    override fun invoke() {
        // 整体只让出底部安全区,底部再留 16dp
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
                .padding(bottom = 16.dp)
        ) {
                    // 顶栏:左侧空白占位 + 右侧关闭按钮
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 8.dp, end = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The weighted spacer takes all free width, which pushes the close button
                        // to the right end. The 20dp start padding therefore only moves the empty
                        // side.
                        androidx.compose.foundation.layout.Spacer(Modifier.weight(1f))
                        // onDismiss is wired only to this button. Nothing else in the body calls
                        // it.
                        IconButton(onClick = onDismiss) {
                            DetailSheetCloseIcon(colorScheme)()
                        }
                    }
                    // 中段内容:可滚动。区块间 16dp 留白,每个可见区块上方画一条分隔线
                    Column(
                        modifier = Modifier
                            .weight(1f, fill = false)
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = 20.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // 抬头:头像 + 名称信息;其下为 header、各区块与 footer
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The avatar has a fixed size next to a name column weighted to 1f, so
                            // long titles wrap inside the remaining width instead of pushing the
                            // avatar off screen.
                            CardAvatar(photo, icon, iconTint, 72.dp)
                            androidx.compose.foundation.layout.Spacer(Modifier.width(16.dp))
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.spacedBy(3.dp)
                            ) {
                                // 主名:大号粗体;附属角色标签显示在主名下方
                                Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                                // Only null hides the tag. An empty or blank nameTag is still
                                // passed to Tag, unlike subtitle just below.
                                if (nameTag != null) {
                                    Tag(nameTag, colorScheme.secondaryContainer, colorScheme.onSecondaryContainer)
                                }
                                // A null, empty or whitespace-only subtitle is skipped, so it adds
                                // no extra 3dp gap to the name column.
                                if (!subtitle.isNullOrBlank()) {
                                    Text(
                                        subtitle,
                                        style = MaterialTheme.typography.bodyMedium,
                                        color = colorScheme.primary
                                    )
                                }
                                // The third line appears only when metaLine returns non-null for
                                // this rating, count and meta.
                                metaLine(rating, ratingCount, meta)?.let { second ->
                                    Text(
                                        second,
                                        style = MaterialTheme.typography.bodyMedium,
                                        color = colorScheme.onSurfaceVariant
                                    )
                                }
                                // 状态/标签徽章:主名下方,可换行
                                if (status != null || tags.isNotEmpty()) {
                                    // Skipping the FlowRow when there are no badges keeps an empty
                                    // layout node from adding one more 3dp gap under the name.
                                    FlowRow(
                                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                                        verticalArrangement = Arrangement.spacedBy(4.dp)
                                    ) { DetailSheetTagRow(status, colorScheme, tags)() }
                                }
                            }
                        }
                        // The header and footer slots sit inside the scrolling column, so they
                        // scroll with the sections and never cover the bottom bar.
                        header()
                        sections.forEach { section ->
                            // 只有标题、没有内容的区块不渲染(空白区块既占地又无意义);
                            // 正文/名单/表格/动作/按钮至少有一样才显示
                            val visibleLines = section.lines.filter { it.second.isNotBlank() }
                            // A section counts as visible if it has any non-blank line, any
                            // action, any row, or a button. Its title alone is not enough. For
                            // example, lines [(a, "  "), (b, "Tel")] leave one visible line, so
                            // the section shows. With only blank lines, no actions, no rows and a
                            // null button, the title and divider are dropped too.
                            val visible = visibleLines.isNotEmpty() || section.actions.isNotEmpty()
                                    || section.rows.isNotEmpty() || section.button != null
                            if (visible) {
                                // The divider and the section column are separate children of a
                                // column spaced by 16dp. Each visible section therefore gets 16dp
                                // above the divider and 16dp between the divider and its title.
                                // Hidden sections emit nothing and add no gap.
                                HorizontalDivider(color = colorScheme.outlineVariant)
                                Column(
                                    verticalArrangement = Arrangement.spacedBy(8.dp),
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    // Inside a section the order is fixed: title, rows, icon
                                    // lines, action pills, then the full-width button, spaced 8dp
                                    // apart.
                                    Text(
                                        section.title,
                                        style = MaterialTheme.typography.titleSmall,
                                        fontWeight = FontWeight.SemiBold
                                    )
                                    // 列表区:每行项名(+副标题) + 右侧数值,行间极淡分隔线
                                    section.rows.forEachIndexed { i, row ->
                                        if (i > 0) {
                                            // Dividers are drawn only before rows after the first,
                                            // so n rows get n − 1 faint dividers. For example,
                                            // three rows get two.
                                            androidx.compose.material3.HorizontalDivider(
                                                color = colorScheme.outlineVariant.copy(alpha = 0.5f)
                                            )
                                        }
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            // The name column is weighted to 1f so the value stays
                                            // at the right edge and long names wrap instead of
                                            // overlapping it.
                                            Column(modifier = Modifier.weight(1f)) {
                                                Text(
                                                    row.name,
                                                    style = MaterialTheme.typography.bodyLarge,
                                                    color = colorScheme.onSurface
                                                )
                                                // The sub-line is skipped when blank, so a row with
                                                // an empty sub keeps a single-line height.
                                                if (row.sub.isNotBlank()) {
                                                    Text(
                                                        row.sub,
                                                        style = MaterialTheme.typography.bodySmall,
                                                        color = colorScheme.onSurfaceVariant
                                                    )
                                                }
                                            }
                                            // A fixed 12dp spacer keeps the value apart from a
                                            // name that fills its column.
                                            androidx.compose.foundation.layout.Spacer(Modifier.width(12.dp))
                                            Text(
                                                row.value,
                                                style = MaterialTheme.typography.bodyLarge,
                                                fontWeight = FontWeight.SemiBold
                                            )
                                        }
                                    }
                                    // Only the filtered visibleLines are drawn here, the same list
                                    // used for the visibility test, so a blank text never produces
                                    // a lone icon.
                                    visibleLines.forEach { (iconRes, line) ->
                                        Row(verticalAlignment = Alignment.Top) {
                                            // The icon is aligned to the top of the row and nudged
                                            // down 2dp, so it sits next to the first text line
                                            // when the text wraps.
                                            AppIcon(
                                                icon = iconRes,
                                                contentDescription = null,
                                                modifier = Modifier.padding(top = 2.dp).size(18.dp),
                                                tint = colorScheme.onSurfaceVariant
                                            )
                                            androidx.compose.foundation.layout.Spacer(Modifier.width(10.dp))
                                            Text(
                                                line,
                                                style = MaterialTheme.typography.bodyLarge,
                                                color = colorScheme.onSurface
                                            )
                                        }
                                    }
                                    // 动作药丸:可换行批量渲染
                                    if (section.actions.isNotEmpty()) {
                                        // All of the section's action pills go into one wrapping
                                        // row with 8dp gaps both ways. Their content comes from
                                        // detailActions.
                                        FlowRow(
                                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                                            verticalArrangement = Arrangement.spacedBy(8.dp)
                                        ) { DetailSectionActionRow(section)() }
                                    }
                                    // 全宽填充按钮:撑满卡宽、最小高 48dp
                                    section.button?.let { button ->
                                        androidx.compose.material3.Button(
                                            onClick = button.onClick,
                                            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                                            shape = RoundedCornerShape(12.dp)
                                        ) { DetailSectionExtraButtonContent(button)() }
                                    }
                                }
                            }
                        }
                        // The footer is the last child of the scroll column, so it gets the same
                        // 16dp spacing before it as the sections do.
                        footer()
                    }
                    // 底部动作区:大按钮行(两个时等分,一个时填满整行) + 文字按钮行(左次要,右举报)
                    if (primary != null || secondary != null || onReport != null || main != null) {
                        // The bar appears when any of main, primary, secondary or onReport is set.
                        // This check does not consult LoginGate, so the divider and bar still show
                        // for a guest even if onReport is the only action.
                        HorizontalDivider(
                            modifier = Modifier.padding(top = 12.dp),
                            color = colorScheme.outlineVariant
                        )
                        // The bar is outside the scrolling column, and the middle column uses
                        // weight(1f, fill = false). The middle therefore shrinks to its content
                        // when short, scrolls when long, and never pushes this bar off screen.
                        Column(
                            modifier = Modifier.padding(horizontal = 20.dp).padding(top = 12.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // When both are set, primary goes on the left as an outlined button
                            // and main on the right as a filled button. Each has weight 1f, so
                            // they split the row equally.
                            if (main != null && primary != null) {
                                // 双按钮等分一行
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Both split buttons use BAR_PADDING, while the single
                                    // full-width button below keeps the default content padding.
                                    androidx.compose.material3.OutlinedButton(
                                        onClick = primary.onClick,
                                        modifier = Modifier.weight(1f).height(48.dp),
                                        shape = RoundedCornerShape(12.dp),
                                        contentPadding = BAR_PADDING
                                    ) { DetailBarPrimaryButtonContent(primary)() }
                                    androidx.compose.material3.Button(
                                        onClick = main.onClick,
                                        modifier = Modifier.weight(1f).height(48.dp),
                                        shape = RoundedCornerShape(12.dp),
                                        contentPadding = BAR_PADDING
                                    ) { DetailBarMainButtonContent(main)() }
                                }
                            } else if (main != null || primary != null) {
                                // 单大按钮填整行,动作取有值那个(主要优先)
                                val only = main ?: primary!!
                                // The else-if guarantees at least one of main or primary is
                                // non-null, so the !! above cannot throw. A lone primary is drawn
                                // as a filled button with singleButtonLabel, not in outlined form.
                                androidx.compose.material3.Button(
                                    onClick = only.onClick,
                                    modifier = Modifier.fillMaxWidth().height(48.dp),
                                    shape = RoundedCornerShape(12.dp)
                                ) { DetailBarActionButtonContent(only)() }
                            }
                            // This text-button row is always emitted inside the bar, even when
                            // both of its buttons are absent. In that case it only contributes the
                            // 4dp column spacing.
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // 左:次要文字按钮;右:举报(访客不显示)
                                if (secondary != null) {
                                    androidx.compose.material3.TextButton(
                                        onClick = secondary.onClick
                                    ) { DetailBarSecondaryButtonContent(secondary)() }
                                }
                                // The weighted spacer keeps the report button at the right edge
                                // whether or not the secondary button is present on the left.
                                androidx.compose.foundation.layout.Spacer(Modifier.weight(1f))
                                // The report button needs both a non-null onReport and
                                // LoginGate.isGuest returning false. The guest check runs on
                                // every recomposition of this body.
                                if (onReport != null && !LoginGate.isGuest()) {
                                    androidx.compose.material3.TextButton(
                                        onClick = onReport
                                    ) { ButtonContent(false, tr("Report", "রিপোর্ট"), R.drawable.ic_flag) }
                                }
                            }
                        }
                    }
        }
    }
}
