package com.garreto.blood.core.data;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.RecomposeScopeImpl;
import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.ColorSchemeKt;
import androidx.compose.material3.TextKt;
import androidx.compose.material3.Typography;
import androidx.compose.material3.TypographyKt;
import androidx.compose.ui.Modifier$Companion;
import androidx.compose.ui.platform.TestTagKt;
import androidx.compose.ui.text.TextStyle;

import kotlin.Unit;

public final class DraftsKt {

    /**
     * Shows the draft-back note in bodySmall style and onSurfaceVariant colour, tagged
     * "draft_back" so tests can find it.
     */
    public static final void DraftBackNote(Composer $composer, final int $changed) {
        ComposerImpl $composer2 = (ComposerImpl) $composer;
        $composer2.startRestartGroup(240614140);
        // Skips when no inputs changed and the composer is skipping, so the previous output is
        // reused.
        if ($changed == 0 && $composer2.getSkipping()) {
            $composer2.skipToGroupEnd();
        } else {
            String str = DraftText.INSTANCE.back();
            TextStyle bodySmall = ((Typography) $composer2.consume(TypographyKt.LocalTypography)).bodySmall;
            long j2 = ((ColorScheme) $composer2.consume(ColorSchemeKt.LocalColorScheme)).onSurfaceVariant;
            TextKt.Text__4IGK_g(str, TestTagKt.testTag(Modifier$Companion.$$INSTANCE, "draft_back"), j2, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, $composer2, 48, 0, 65528);
        }
        RecomposeScopeImpl endRestartGroup = $composer2.endRestartGroup();
        // Null when nothing read during this pass can trigger a restart. Otherwise the block
        // reruns this function on recomposition.
        if (endRestartGroup != null) {
            endRestartGroup.block = (composer, changed) -> DraftBackNote$lambda$0($changed, composer, changed);
        }
    }

    private static final Unit DraftBackNote$lambda$0(int $changed, Composer $composer, int it) {
        // Setting bit 1 forces the rerun to compose instead of skipping.
        DraftBackNote($composer, AnchoredGroupPath.updateChangedFlags($changed | 1));
        return Unit.INSTANCE;
    }
}
