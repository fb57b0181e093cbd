/*
 * Draws the confirm button of the unsend confirmation. Pressing it closes the confirmation through
 * the shared state and then calls onUnsend, and the button carries the chat_unsend_confirm test
 * tag.
 */
package com.garreto.blood.chat;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.platform.TestTagKt;

import com.garreto.blood.core.ui.ButtonsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

final class ChatBubblesBubbleUnsendConfirm implements Function2<Composer, Integer, Unit> {
    private final Function0<Unit> onUnsend;
    private final MutableState<Boolean> confirmUnsendDelegate;

    public ChatBubblesBubbleUnsendConfirm(Function0<Unit> onUnsend, MutableState<Boolean> confirmUnsendDelegate) {
        this.onUnsend = onUnsend;
        this.confirmUnsendDelegate = confirmUnsendDelegate;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Unit invoke(Composer composer, Integer changed) {
        // This uses the same skip rule as the cancel button: flags masked by 3 that equal 2,
        // together with a composer that allows skipping, reuse the prior output.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        composer.startReplaceGroup(1787214581);
        // A new onUnsend replaces the cached handler, so the latest callback is the one that gets
        // called; the state holder stays fixed for the instance.
        boolean unsendChanged = composer.changed(onUnsend);
        Object confirmClick = composer.rememberedValue();
        if (unsendChanged || confirmClick == Composer.Companion.getEmpty()) {
            Function0<Unit> created = () -> {
                // closes the confirmation
                ChatBubblesKt.Bubble$lambda$5(confirmUnsendDelegate, false);
                // The confirmation is already closed when onUnsend runs, so it stays closed even
                // if the call fails.
                onUnsend.invoke();
                return Unit.INSTANCE;
            };
            confirmClick = created;
            composer.updateRememberedValue(confirmClick);
        }
        composer.endReplaceGroup();
        // Mask 508 differs from the cancel button's 510 only in passing the modifier, which here
        // is the test tag.
        ButtonsKt.TextButton((Function0<Unit>) confirmClick,
                TestTagKt.testTag(Modifier.Companion, "chat_unsend_confirm"), false, null, null, null, null, null,
                null, ComposableSingletons$ChatBubblesKt.INSTANCE.getLambda_11$app_release(), composer, 805306416,
                508);
        return Unit.INSTANCE;
    }
}
