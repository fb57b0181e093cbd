/*
 * Draws a text button whose click handler is remembered from the captured scope, Rx, callbacks and
 * three dialog states. launchUnclaim runs RxApi.unclaim for the Rx id in a coroutine on the
 * captured scope. It passes the busy state true before the request and false after either outcome.
 * Before clearing busy, it also updates the confirmation and error states.
 */
package com.garreto.blood.rx

import androidx.compose.material3.CardKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// Unclaim button of the Rx detail dialog
internal class `RxDetailKt$RxDetailDialog$15`(
    @JvmField internal val `$scope`: CoroutineScope,
    @JvmField internal val `$rx`: Rx,
    @JvmField internal val `$onChanged`: Function0<*>,
    @JvmField internal val `$onDismiss`: Function0<*>,
    @JvmField internal val `$busy$delegate`: MutableState<*>,
    @JvmField internal val `$confirmUnclaim$delegate`: MutableState<*>,
    @JvmField internal val `$errorMsg$delegate`: MutableState<*>,
) : Function2<Composer, Int, Unit> {

    companion object {
        /**
         * Only forwards to launchUnclaim with its arguments in the same order; it returns once the
         * coroutine is launched, not when the request finishes.
         */
        @JvmStatic
        fun `$r8$lambda$_K1p8nH_gbCN1E9u2gfpq1I5suk`(scope: CoroutineScope, state: MutableState<*>, rx: Rx,
                function: Function0<*>, function1: Function0<*>, state1: MutableState<*>, state2: MutableState<*>): Unit {
            return launchUnclaim(scope, state, rx, function, function1, state1, state2)
        }

        private fun launchUnclaim(scope: CoroutineScope, busy: MutableState<*>, rx: Rx, onChanged: Function0<*>,
                onDismiss: Function0<*>, confirmUnclaim: MutableState<*>, errorMsg: MutableState<*>): Unit {
            scope.launch {
                RxDetailKt.`RxDetailDialog$lambda$4`(busy, true)
                val result = try {
                    Result.success(RxApi.unclaim(rx.id))
                } catch (e: Throwable) {
                    // Real cancellation propagates; timeouts are reported like other errors
                    if (e is CancellationException && e !is TimeoutCancellationException) {
                        throw e
                    }
                    Result.failure(e)
                }
                // On success the confirmation state is set false before onChanged and then
                // onDismiss run; the error state is left untouched.
                result.onSuccess {
                    RxDetailKt.`RxDetailDialog$lambda$13`(confirmUnclaim, false)
                    onChanged()
                    onDismiss()
                }.onFailure { e ->
                    RxDetailKt.`RxDetailDialog$lambda$7`(errorMsg, e.userText())
                    RxDetailKt.`RxDetailDialog$lambda$13`(confirmUnclaim, false)
                }
                RxDetailKt.`RxDetailDialog$lambda$4`(busy, false)
            }
        }
    }

    override fun invoke(composer: Composer, i: Int) {
        // When the low two bits of i equal 2 and the composer reports skipping, the body is
        // skipped.
        if ((i and 3) == 2) {
            val impl = composer as ComposerImpl
            if (impl.skipping) {
                impl.skipToGroupEnd()
                return
            }
        }
        val impl = composer as ComposerImpl
        impl.startReplaceGroup(-741061571)
        // The handler is rebuilt only when the scope or Rx instance or either callback changed, or
        // when the slot still holds Composer.Empty on first composition; the three states are not
        // compared.
        val z = impl.changedInstance(`$scope`) or impl.changedInstance(`$rx`) or impl.changed(`$onChanged`) or
            impl.changed(`$onDismiss`)
        val scope = `$scope`
        val state = `$busy$delegate`
        val rx = `$rx`
        val function = `$onChanged`
        val function1 = `$onDismiss`
        val state1 = `$confirmUnclaim$delegate`
        val state2 = `$errorMsg$delegate`
        var o = impl.rememberedValue()
        if (z || o === Composer.Empty) {
            // Built from the same seven values, in the same order, that the companion entry point
            // takes.
            o = `RxTemplatesKt$$ExternalSyntheticLambda28`(scope, state, rx, function, function1, state1, state2)
            impl.updateRememberedValue(o)
        }
        val function2 = o as Function0<*>
        impl.end(false)
        // The enabled flag is the negation of `RxDetailDialog$lambda$3` applied to the same busy
        // state that launchUnclaim sets.
        CardKt.TextButton(function2, null, !RxDetailKt.`RxDetailDialog$lambda$3`(`$busy$delegate`), null, null, null,
            null, null, null, `ComposableSingletons$RxDetailKt`.INSTANCE.`getLambda_3$app_release`(), impl, 805306368,
            506)
    }
}
