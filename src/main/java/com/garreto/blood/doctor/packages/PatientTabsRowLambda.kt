package com.garreto.blood.doctor.packages

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * Row of patient tabs: one selectable surface per (id, label) pair, the one matching [selected] highlighted.
 */
internal class PatientTabsRowLambda(
    private val tabs: List<Pair<String, String>>,
    private val selected: String,
    private val colorScheme: ColorScheme,
    private val onSelect: (String) -> Unit
) : Function2<Composer, Int, Unit> {

    @OptIn(InternalComposeApi::class)
    override fun invoke(composer: Composer, changed: Int) {
        // When the low two bits of changed equal 2 and the composer allows skipping, the whole row
        // is skipped and keeps its previous tabs.
        if ((changed and 3) == 2) {
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }

        // selectableGroup marks the row as one selection group for accessibility, so each tab is
        // reported as a member of it.
        val rowModifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp).selectableGroup()
        val horizontalArrangement = Arrangement.spacedBy(8.dp)
        val measurePolicy = rowMeasurePolicy(horizontalArrangement, Alignment.CenterVertically)
        val currentCompositeKeyHash = composer.compoundKeyHash
        val localMap = composer.currentCompositionLocalMap
        val modifier = composer.materializeModifier(rowModifier)
        val factory = ComposeUiNode.Constructor

        // The layout node is created only on first insertion; later passes reuse the existing node
        // and just update it.
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
        Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
        val setHashTarget = ComposeUiNode.SetCompositeKeyHash

        // The last key hash is kept in a remembered slot, so the node is updated only on insertion
        // or when the hash differs.
        if (composer.inserting || composer.rememberedValue() != currentCompositeKeyHash) {
            composer.updateRememberedValue(currentCompositeKeyHash)
            composer.apply(currentCompositeKeyHash, setHashTarget)
        }

        Updater<ComposeUiNode>(composer).set(modifier, ComposeUiNode.SetModifier)
        // The loop runs inside its own replace group because the number of tabs, and so the slots
        // they use, can change between passes.
        composer.startReplaceGroup(1436787215)

        tabs.forEachIndexed { _, tab ->
            val (id, label) = tab
            // Tabs match by id: if no id equals selected, none is highlighted, and duplicate ids
            // are all highlighted and share one test tag.
            val isSelected = id == selected

            val tabShape = RoundedCornerShape(16.dp)
            val containerColor = if (isSelected) {
                colorScheme.primaryContainer
            } else {
                colorScheme.surfaceContainerLowest
            }
            val contentColor = if (isSelected) {
                colorScheme.primary
            } else {
                colorScheme.onSurface
            }
            val borderStroke = BorderStroke(1.dp, if (isSelected) {
                colorScheme.primary
            } else {
                colorScheme.surfaceVariant
            })
            val heightModifier = Modifier.heightIn(min = 36.dp)

            // The role block captures nothing, so it is remembered once.
            composer.startReplaceGroup(898320650)
            var roleBlock = composer.rememberedValue()
            if (roleBlock == Composer.Empty) {
                roleBlock = { receiver: SemanticsPropertyReceiver -> receiver.setTabRole() }
                composer.updateRememberedValue(roleBlock)
            }
            @Suppress("UNCHECKED_CAST")
            val semanticsBlock = roleBlock as (SemanticsPropertyReceiver) -> Unit
            composer.endReplaceGroup()
            // The test tag is built from the id, so id "p1" gives "sub_p1".
            val tabModifier = heightModifier
                .semantics(mergeDescendants = false, properties = semanticsBlock)
                .testTag("sub_$id")

            // The click handler is recreated when the callback or the tab id changes.
            composer.startReplaceGroup(898305958)
            // Non-short-circuit or makes both changed calls run on every pass, since each call
            // reads a slot and skipping one would misalign later slots.
            val invalid = composer.changed(onSelect) or composer.changed(id)
            var clickBlock = composer.rememberedValue()
            if (invalid || clickBlock == Composer.Empty) {
                clickBlock = { selectTab(id, onSelect) }
                composer.updateRememberedValue(clickBlock)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = clickBlock as () -> Unit
            composer.endReplaceGroup()

            // rememberComposableLambda keeps the content lambda stable across passes, so Surface
            // is not recomposed only because a new lambda was built.
            Surface(
                selected = isSelected,
                onClick = onClick,
                modifier = tabModifier,
                shape = tabShape,
                color = containerColor,
                contentColor = contentColor,
                border = borderStroke,
                content = rememberComposableLambda(
                    -525991799,
                    true,
                    PatientTabsRowTabContent(isSelected, label)
                )
            )
        }

        // These closing calls must match the group and node started above, in reverse order.
        composer.endReplaceGroup()
        composer.endNode()
    }

    companion object {
        private fun SemanticsPropertyReceiver.setTabRole() {
            role = Role.Tab
        }

        private fun selectTab(id: String, onSelect: (String) -> Unit) {
            onSelect(id)
        }
    }
}
