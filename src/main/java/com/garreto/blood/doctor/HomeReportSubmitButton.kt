package com.garreto.blood.doctor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HomeReportSubmitButton(
    private val scope: CoroutineScope,
    private val onSubmit: suspend (String) -> String?,
    private val busy: MutableState<Boolean>,
    private val reason: MutableState<String>,
    private val errorMsg: MutableState<String?>
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        // Emits the button unless the caller reports no relevant changes and the composer is
        // skipping. In that case the whole group is skipped at the end.
        if ((changed and 3) != 2 || !composer.skipping) {
            // Submitting is possible only while idle and with a non-blank reason.
            val enabled = !busy.value && reason.value.isNotBlank()
            composer.startReplaceGroup(-1609553156)
            // The click handler is remembered and rebuilt only when scope or onSubmit changes
            // identity. The state holders are not part of the key.
            val invalid = composer.changedInstance(scope) or composer.changedInstance(onSubmit)
            var value = composer.rememberedValue()
            // Composer.Empty means nothing has been remembered here yet, as on the first
            // composition.
            if (invalid || value == Composer.Empty) {
                // Each click launches a new HomeReportSubmitJob in scope, so the work runs outside
                // this composition pass.
                val submit: () -> Unit = {
                    scope.launch(block = HomeReportSubmitJob(busy, onSubmit, reason, errorMsg))
                }
                value = submit
                composer.updateRememberedValue(value)
            }
            composer.endReplaceGroup()
            TextButton(
                value as Function0<Unit>,
                null as androidx.compose.ui.Modifier?,
                enabled,
                null as androidx.compose.foundation.interaction.MutableInteractionSource?,
                null as androidx.compose.ui.graphics.Shape?,
                null as androidx.compose.material3.ButtonColors?,
                null as androidx.compose.material3.ButtonElevation?,
                null as androidx.compose.foundation.BorderStroke?,
                null as androidx.compose.foundation.layout.PaddingValues?,
                rememberComposableLambda(-888433823, true, HomeReportSubmitLabel(busy), composer, 54) as Function3<RowScope, Composer, Int, Unit>,
                composer,
                805306368,
                506
            )
            return
        }
        composer.skipToGroupEnd()
    }
}
