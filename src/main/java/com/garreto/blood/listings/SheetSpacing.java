package com.garreto.blood.listings;

/** dp spacing for sheet layouts. */
public final class SheetSpacing {

    public static final int $stable = 0;

    public static final SheetSpacing INSTANCE = new SheetSpacing();

    private static final float SIDE;

    private static final float SECTION;

    private static final float TITLE;

    private static final float CHIP;

    private static final float SWITCH_ROW;

    static {
        // These are dp values stored as floats. The int literals widen, so 20 becomes 20.0f.
        SIDE = 20;
        SECTION = 24;
        TITLE = 12;
        CHIP = 8;
        SWITCH_ROW = 56;
    }

    private SheetSpacing() {}

    public final float getCHIP_D9Ej5fM() {
        return CHIP;
    }

    public final float getSECTION_D9Ej5fM() {
        return SECTION;
    }

    public final float getSIDE_D9Ej5fM() {
        return SIDE;
    }

    public final float getSWITCH_ROW_D9Ej5fM() {
        return SWITCH_ROW;
    }

    public final float getTITLE_D9Ej5fM() {
        return TITLE;
    }

}
