/*
 * Holds shared string keys and values on one singleton; callers use them as compile-time
 * constants, so changing a string changes what gets written or matched.
 */
package com.garreto.blood.doctor;

public final class PracticeWire {
    public static final int $stable = 0;

    public static final String DOCTOR_TYPE = "type";

    public static final String TYPE_LABEL = "typeLabel";

    public static final String TYPE_LABEL_EN = "typeLabelEn";

    public static final String SYSTEM = "system";

    public static final String PRIVATE = "private";

    /**
     * This key is separate from DOCTOR_TYPE's "type"; the two strings differ and are not
     * interchangeable.
     */
    public static final String RX_TYPE = "doctorType";

    public static final String RX_PHARMACY = "pharmacy";

    public static final String RX_FREE = "freeText";

    public static final String SHARE_FIELD = "sharePsych";

    public static final String SHARE_ACTION = "care_share_psych";

    public static final PracticeWire INSTANCE = new PracticeWire();

    private PracticeWire() {}
}
