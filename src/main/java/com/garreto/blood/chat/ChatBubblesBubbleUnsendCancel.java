/*
 * Draws the cancel button of the unsend confirmation. Pressing it only sets the shared
 * confirmation state to false, so the confirmation closes and no unsend action runs.
 */
package com.garreto.blood.chat;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import com.garreto.blood.core.ui.ButtonsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

final class ChatBubblesBubbleUnsendCancel implements Function2<Composer, Integer, Unit> {
    private final MutableState<Boolean> confirmUnsendDelegate;

    public ChatBubblesBubbleUnsendCancel(MutableState<Boolean> confirmUnsendDelegate) {
        this.confirmUnsendDelegate = confirmUnsendDelegate;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Unit invoke(Composer composer, Integer changed) {
        // When the change flags masked by 3 equal 2 and the composer allows skipping, the previous
        // output is reused.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        composer.startReplaceGroup(1787220265);
        // The handler captures only the state holder given to the constructor, so it is created
        // once for this slot and never rebuilt.
        Object cancelClick = composer.rememberedValue();
        if (cancelClick == Composer.Companion.getEmpty()) {
            Function0<Unit> created = () -> {
                // closes the confirmation
                ChatBubblesKt.Bubble$lambda$5(confirmUnsendDelegate, false);
                return Unit.INSTANCE;
            };
            cancelClick = created;
            composer.updateRememberedValue(cancelClick);
        }
        composer.endReplaceGroup();
        // Mask 510 passes only the click handler explicitly and leaves every later parameter
        // except the trailing label lambda at its default.
        ButtonsKt.TextButton((Function0<Unit>) cancelClick, null, false, null, null, null, null, null, null,
                ComposableSingletons$ChatBubblesKt.INSTANCE.getLambda_12$app_release(), composer, 805306374, 510);
        return Unit.INSTANCE;
    }
}
