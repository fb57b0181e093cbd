package com.garreto.blood.calls;

import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;

/**
 * Call screen palette as packed ARGB values, with alpha in the top byte.
 */
public final class CallColors {
    public static final int $stable = 0;
    public static final CallColors INSTANCE = new CallColors();
    private static final long bg = ColorKt.Color(4279178263L);
    /**
     * 872415231 is 0x33FFFFFF, which is white at 0x33/0xFF, about 20% opacity.
     */
    private static final long panel = ColorKt.Color(872415231);
    private static final long text = Color.White;
    /**
     * 3019898879 is 0xB3FFFFFF, which is white at about 70% opacity.
     */
    private static final long dim = ColorKt.Color(3019898879L);
    private static final long red = ColorKt.Color(4292423717L);
    private static final long green = ColorKt.Color(4280192574L);
    private static final long warn = ColorKt.Color(4294552320L);

    private CallColors() {
    }

    public final long getBg_0d7_KjU() {
        return bg;
    }

    public final long getPanel_0d7_KjU() {
        return panel;
    }

    public final long getText_0d7_KjU() {
        return text;
    }

    public final long getDim_0d7_KjU() {
        return dim;
    }

    public final long getRed_0d7_KjU() {
        return red;
    }

    public final long getGreen_0d7_KjU() {
        return green;
    }

    public final long getWarn_0d7_KjU() {
        return warn;
    }
}
