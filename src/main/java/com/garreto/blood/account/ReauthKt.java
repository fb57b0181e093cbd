package com.garreto.blood.account;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Composer$Companion;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.NeverEqualPolicy;
import androidx.compose.runtime.RecomposeScopeImpl;

import com.garreto.blood.core.PrefsKt;
import com.garreto.blood.pay.PayBusinessKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ReauthKt {
    public static Unit callConfirm() {
        return confirmPrompt();
    }

    public static Unit callRestartWithoutPrompt(int changed, Composer composer, int flags) {
        return restartWithoutPrompt(changed, composer, flags);
    }

    public static Unit callRestartHost(int changed, Composer composer, int flags) {
        return restartHost(changed, composer, flags);
    }

    public static Unit callDismiss() {
        return dismissPrompt();
    }

    /**
     * Shows the re-authentication dialog while a [Reauth] prompt is pending.
     */
    public static final void ReauthHost(Composer $composer, int $changed) {
        ComposerImpl composer = (ComposerImpl) $composer;
        composer.startRestartGroup(-324064540);
        // With no changed inputs and skipping allowed, the whole group is reused from the last
        // composition.
        if ($changed == 0 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            Reauth reauth = Reauth.INSTANCE;
            // With no pending prompt, the group closes early but still re-registers a restart
            // block, so reading the prompt here brings the host back when it changes.
            if (reauth.getPrompt().getValue() == null) {
                RecomposeScopeImpl earlyScope = composer.endRestartGroup();
                if (earlyScope != null) {
                    // Id 0 restarts through restartWithoutPrompt; both restart paths call
                    // ReauthHost again with bit 1 forced into the flags.
                    earlyScope.block = new ComposeSlotLambda($changed, 0);
                    return;
                }
                return;
            }
            // Each callback is created only when its slot still holds Empty, so recomposition
            // reuses the same instance.
            composer.startReplaceGroup(-1461563315);
            Object dismissValue = composer.rememberedValue();
            NeverEqualPolicy empty = Composer$Companion.Empty;
            if (dismissValue == empty) {
                dismissValue = new ActionLambda(0);
                composer.updateRememberedValue(dismissValue);
            }
            Function0 onDismiss = (Function0) dismissValue;
            composer.end(false);
            String text = reauth.text();
            String confirmLabel = PrefsKt.tr("Log in and continue",
                    "\u09b2\u0997\u0987\u09a8 \u0995\u09b0\u09c7 \u098f\u0997\u09cb\u09a8");
            composer.startReplaceGroup(-1461560052);
            Object confirmValue = composer.rememberedValue();
            if (confirmValue == empty) {
                // Id 19 reaches the default branch of ActionLambda, which confirms; id 0 above
                // dismisses.
                confirmValue = new ActionLambda(19);
                composer.updateRememberedValue(confirmValue);
            }
            Function0 onConfirm = (Function0) confirmValue;
            composer.end(false);
            PayBusinessKt.PayReauthDialog(onDismiss, text, confirmLabel, onConfirm, composer, 3078, 0);
        }
        RecomposeScopeImpl scope = composer.endRestartGroup();
        if (scope != null) {
            // Id 6 restarts through restartHost after the dialog path.
            scope.block = new ComposeSlotLambda($changed, 6);
        }
    }

    /**
     * Dismissing answers the prompt with false; confirming answers with true.
     */
    private static final Unit dismissPrompt() {
        Reauth.INSTANCE.answer(false);
        return Unit.INSTANCE;
    }

    private static final Unit confirmPrompt() {
        Reauth.INSTANCE.answer(true);
        return Unit.INSTANCE;
    }

    private static final Unit restartWithoutPrompt(int changed, Composer composer, int flags) {
        ReauthHost(composer, AnchoredGroupPath.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }

    private static final Unit restartHost(int changed, Composer composer, int flags) {
        ReauthHost(composer, AnchoredGroupPath.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }
}
