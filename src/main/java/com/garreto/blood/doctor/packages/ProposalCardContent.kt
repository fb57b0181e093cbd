/*
 * Draws the body of a proposal card as a composable run inside a caller's Column, reading
 * everything it shows from one Proposal. The caller owns two shared states: busy, whose value
 * "other" or "yes" marks the answer in progress, and errorMsg, which is shown under the buttons.
 * Both answer buttons pass those states to proposalCardAnswer, differing only in the final true or
 * false flag. While busy is non-null, both buttons are disabled.
 */
package com.garreto.blood.doctor.packages

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.ui.ErrorText
import kotlinx.coroutines.CoroutineScope

/**
 * Body of the proposal card shown to the user: the proposal label, the
 * provider line, the proposed when/where, the proposal's package (if any),
 * the "other" / "yes" answer row, an error line and a muted hint.
 * The busy and error states are owned by the caller.
 */
internal class ProposalCardContent(
    private val scheme: ColorScheme,
    private val proposal: Proposal,
    private val scope: CoroutineScope,
    private val context: Context,
    private val onAnswered: () -> Unit,
    private val busy: MutableState<String?>,
    private val errorMsg: MutableState<String?>,
) {
    private val t = PkgText

    /**
     * This is an operator extension on ColumnScope, so a caller inside a Column can invoke it as
     * content(this), and Modifier.weight is available to the buttons.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Text(
            t.propLabel(),
            color = scheme.primary,
            style = MaterialTheme.typography.bodySmall.copy(fontSize = 13.sp),
            fontWeight = FontWeight.SemiBold,
        )

        // Who makes the proposal.
        Text(
            providerLine(proposal.provider, proposal.forName),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )

        // The proposed when + where.
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // The long date/time form is the largest text on the card, set at 18sp bold.
            Text(
                PkgLogic.whenLong(proposal.date, proposal.time),
                style = MaterialTheme.typography.titleMedium.copy(fontSize = 18.sp),
                fontWeight = FontWeight.Bold,
            )
            // An online proposal shows the fixed online-chamber text, so no chamber name is used.
            Text(
                if (proposal.online) t.onlineChamber() else {
                    // The Bangla name is used only with a Bangla UI and a chamberBn that is not
                    // blank; with a Bangla UI and a blank chamberBn, the card falls back to
                    // chamber.
                    if (isBangla() &&
                        proposal.chamberBn.isNotBlank()
                    ) {
                        proposal.chamberBn
                    } else {
                        proposal.chamber
                    }
                },
                style = MaterialTheme.typography.bodyMedium,
                color = scheme.onSurfaceVariant,
            )
        }

        // The proposal's package, if any.
        proposal.pkg?.let { pg ->
            PkgBox(modifier = Modifier.testTag("pkg_proposal_pkg")) {
                // This uses the same invoke pattern as this class: it builds the package text and
                // runs it on PkgBox's scope.
                ProposalPkgTextContent(pg)(this)
            }
        }

        // Answer row: "other" (line button) and "yes" (main button).
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The answer lambdas are remembered, keyed on scope, proposal, context and onAnswered.
            // Passing false records the "other" answer.
            LineButton(
                text = t.other(),
                onClick = remember(scope, proposal, context, onAnswered) {
                    { proposalCardAnswer(scope, busy, errorMsg, proposal, context, onAnswered, false) }
                },
                modifier = Modifier.weight(1f).testTag("pkg_proposal_other"),
                busy = busy.value == "other",
                enabled = busy.value == null,
            )
            // Passing true records "yes". Its spinner shows only while busy holds "yes".
            MainButton(
                text = t.yes(),
                onClick = remember(scope, proposal, context, onAnswered) {
                    { proposalCardAnswer(scope, busy, errorMsg, proposal, context, onAnswered, true) }
                },
                modifier = Modifier.weight(1f).testTag("pkg_proposal_yes"),
                busy = busy.value == "yes",
                enabled = busy.value == null,
            )
        }
        // Reading errorMsg.value here makes the card recompose when the caller's error changes.
        ErrorText(errorMsg.value)

        Muted(t.propHint())
    }
}
