package com.garreto.blood.core.ui;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.NeverEqualPolicy;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection;

// One flag drives shrink/expand. Bound to the user's own scrolling: swipe a
// list up → collapse, swipe down → expand.
public final class FabScroll {
    public static final FabScroll INSTANCE = new FabScroll();

    /**
     * Starts expanded. One flag is shared by every screen using this object.
     */
    private final static MutableState expanded = AnchoredGroupPath.mutableStateOf(Boolean.TRUE, NeverEqualPolicy.INSTANCE$3);

    /**
     * Never consumes scroll: both callbacks return a zero offset, so the list still gets the whole
     * delta.
     */
    private final static NestedScrollConnection connection = new NestedScrollConnection() {

        @Override
        public long onPostScroll_DzOQY0M(long consumed, long available, int source) {
            return 0L;
        }

        // Runs before the list scrolls, so it reacts even when the list is already at an end.
        @Override
        public long onPreScroll_OzD1aCk(long available, int source) {
            // Swipe the list up (content moves up) → hide; swipe down → show. The
            // 6 px slop stops a wobble flapping it.
            if (Offset.getY_impl(available) < -6.0F) {
                FabScroll.INSTANCE.getExpanded().setValue(Boolean.FALSE);
            } else if (Offset.getY_impl(available) > 6.0F) {
                FabScroll.INSTANCE.getExpanded().setValue(Boolean.TRUE);
            }
            return 0L;
        }
    };

    public static final int $stable = 8;

    private FabScroll() {
    }

    public final NestedScrollConnection getConnection() {
        return connection;
    }

    public final MutableState getExpanded() {
        return expanded;
    }
}
