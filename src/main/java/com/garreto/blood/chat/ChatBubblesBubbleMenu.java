/*
 * Builds the items of a chat bubble's dropdown menu. Which items appear depends on whether the
 * message is the user's own. A copy item appears whenever the text is not blank. The user's own
 * messages can add an Unsend item, while other people's messages get Report and Block items. Every
 * click handler first sets the shared menu state to false, and Unsend then sets the shared
 * confirmation state to true. Each handler is cached in the composer and rebuilt only when a value
 * it is keyed on changes.
 */
package com.garreto.blood.chat;

import android.content.Context;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.material3.AndroidMenu_androidKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.platform.TestTagKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.text.StringsKt;

final class ChatBubblesBubbleMenu implements Function3<ColumnScope, Composer, Integer, Unit> {
    private final ChatMessage message;
    private final Context context;
    private final boolean mine;
    private final Function0<Unit> onReport;
    private final Function0<Unit> onBlock;
    /**
     * These state holders are read and written through ChatBubblesKt helpers: setting menuDelegate
     * to false closes the menu, and setting confirmUnsendDelegate to true opens the unsend
     * confirmation.
     */
    private final MutableState<Boolean> menuDelegate;
    private final MutableState<Boolean> confirmUnsendDelegate;

    public ChatBubblesBubbleMenu(ChatMessage message, Context context, boolean mine, Function0<Unit> onReport,
            Function0<Unit> onBlock, MutableState<Boolean> menuDelegate, MutableState<Boolean> confirmUnsendDelegate) {
        this.message = message;
        this.context = context;
        this.mine = mine;
        this.onReport = onReport;
        this.onBlock = onBlock;
        this.menuDelegate = menuDelegate;
        this.confirmUnsendDelegate = confirmUnsendDelegate;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Unit invoke(ColumnScope scope, Composer composer, Integer changed) {
        // When the change flags masked with 0x11 equal 16 and the composer allows skipping, the
        // body is skipped and the previous output is kept.
        if ((changed & 0x11) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        // The composer returns this sentinel for a slot that holds no remembered value yet, so
        // comparing against it decides whether a handler must be created.
        Object empty = Composer.Companion.getEmpty();
        ComposableSingletons$ChatBubblesKt singletons = ComposableSingletons$ChatBubblesKt.INSTANCE;

        composer.startReplaceGroup(-263894049);
        // Copy is offered only for messages that have text
        if (!StringsKt.isBlank(message.getText())) {
            composer.startReplaceGroup(-263887403);
            // The copy handler captures both context and message, so a change in either forces a
            // new lambda; the single | makes both changed calls run and store their values.
            boolean invalid = composer.changedInstance(context) | composer.changed(message);
            Object copyClick = composer.rememberedValue();
            if (invalid || copyClick == empty) {
                Function0<Unit> created = () -> {
                    // closes the menu
                    ChatBubblesKt.Bubble$lambda$2(menuDelegate, false);
                    ChatBubblesKt.copy(context, message.getText());
                    return Unit.INSTANCE;
                };
                copyClick = created;
                composer.updateRememberedValue(copyClick);
            }
            composer.endReplaceGroup();
            // Mask 500 leaves the modifier, trailing icon, enabled flag and the later parameters
            // at their defaults, so the false passed for enabled is not used.
            AndroidMenu_androidKt.DropdownMenuItem(singletons.getLambda_1$app_release(), (Function0<Unit>) copyClick,
                    null, singletons.getLambda_2$app_release(), null, false, null, null, composer, 3078, 500);
        }
        composer.endReplaceGroup();

        if (mine) {
            composer.startReplaceGroup(409521480);
            // Unsend is shown only while ChatLogic still allows it
            if (ChatLogic.canUnsend$default(ChatLogic.INSTANCE, message, message.getFrom(), 0L, 4, null)) {
                composer.startReplaceGroup(-263875692);
                Object unsendClick = composer.rememberedValue();
                // This handler is keyed on nothing because it captures only the two state holders
                // fixed in the constructor, so it is created once for this slot and then reused.
                if (unsendClick == empty) {
                    Function0<Unit> created = () -> {
                        ChatBubblesKt.Bubble$lambda$2(menuDelegate, false);
                        // opens the unsend confirmation
                        ChatBubblesKt.Bubble$lambda$5(confirmUnsendDelegate, true);
                        return Unit.INSTANCE;
                    };
                    unsendClick = created;
                    composer.updateRememberedValue(unsendClick);
                }
                composer.endReplaceGroup();
                // This item uses the same defaults as the copy item except for mask 496, which
                // passes the chat_unsend test tag as the modifier.
                AndroidMenu_androidKt.DropdownMenuItem(singletons.getLambda_3$app_release(),
                        (Function0<Unit>) unsendClick, TestTagKt.testTag(Modifier.Companion, "chat_unsend"),
                        singletons.getLambda_4$app_release(), null, false, null, null, composer, 3510, 496);
            }
            // Closing the group before returning keeps starts and ends balanced, and returning
            // here means the report and block group is never opened for the user's own messages.
            composer.endReplaceGroup();
            return Unit.INSTANCE;
        }

        composer.startReplaceGroup(409958642);

        composer.startReplaceGroup(-263863702);
        // The report handler is rebuilt only when onReport changes, because menuDelegate is fixed
        // for this instance.
        boolean reportChanged = composer.changed(onReport);
        Object reportClick = composer.rememberedValue();
        if (reportChanged || reportClick == empty) {
            Function0<Unit> created = () -> {
                ChatBubblesKt.Bubble$lambda$2(menuDelegate, false);
                onReport.invoke();
                return Unit.INSTANCE;
            };
            reportClick = created;
            composer.updateRememberedValue(reportClick);
        }
        composer.endReplaceGroup();
        AndroidMenu_androidKt.DropdownMenuItem(singletons.getLambda_5$app_release(), (Function0<Unit>) reportClick,
                TestTagKt.testTag(Modifier.Companion, "chat_report"), singletons.getLambda_6$app_release(), null,
                false, null, null, composer, 3462, 496);

        composer.startReplaceGroup(-263852439);
        boolean blockChanged = composer.changed(onBlock);
        Object blockClick = composer.rememberedValue();
        if (blockChanged || blockClick == empty) {
            Function0<Unit> created = () -> {
                ChatBubblesKt.Bubble$lambda$2(menuDelegate, false);
                onBlock.invoke();
                return Unit.INSTANCE;
            };
            blockClick = created;
            composer.updateRememberedValue(blockClick);
        }
        composer.endReplaceGroup();
        AndroidMenu_androidKt.DropdownMenuItem(singletons.getLambda_7$app_release(), (Function0<Unit>) blockClick,
                null, singletons.getLambda_8$app_release(), null, false, null, null, composer, 3078, 500);

        composer.endReplaceGroup();
        return Unit.INSTANCE;
    }
}
