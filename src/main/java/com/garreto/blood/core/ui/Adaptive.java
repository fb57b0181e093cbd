package com.garreto.blood.core.ui;

// Window-size breakpoints, in dp. Only width is read.
public final class Adaptive {
    public final static int MEDIUM_DP = 600;
    public final static int EXPANDED_DP = 840;
    public final static int DRAWER_DP = 1200;
    // Width of a readable text column.
    private final static float READABLE;
    public final static int $stable = 0;
    public final static Adaptive INSTANCE = new Adaptive();

    static {
        READABLE = 720;
    }

    private Adaptive() {
    }

    public final float getREADABLE_D9Ej5fM() {
        return READABLE;
    }

    /**
     * Thresholds are inclusive: 599 gives COMPACT, 600 MEDIUM, 840 EXPANDED. The literals match
     * the constants and must change with them.
     */
    public final WidthClass widthOf(int w) {
        if (w >= 840) {
            return WidthClass.EXPANDED;
        }
        return w >= 600 ? WidthClass.MEDIUM : WidthClass.COMPACT;
    }

    /**
     * DRAWER from 1200, RAIL from 600, so 900 dp is EXPANDED width but RAIL navigation.
     */
    public final NavMode navOf(int w) {
        if (w >= 1200) {
            return NavMode.DRAWER;
        }
        return w >= 600 ? NavMode.RAIL : NavMode.BAR;
    }

    /**
     * List pane is 400 from 1200 dp width, else 360.
     */
    public final float listPaneOf_u2uoSUM(int w) {
        return w >= 1200 ? 400 : 360;
    }
}
