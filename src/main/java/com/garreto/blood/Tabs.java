/*
 * Defines integer indices 0 through 5 for the six bottom-navigation tabs, from HOME to PROFILE.
 */
package com.garreto.blood;

/** Bottom-nav tab indices. */
public final class Tabs {
    private Tabs() {}
    public static final int HOME = 0;
    public static final int APPOINTMENT = 1;
    public static final int HEALTH = 2;
    public static final int SERVICES = 3;
    public static final int WORK = 4;
    public static final int PROFILE = 5;
    /**
     * Sole instance, created through the private constructor so no other code can create one.
     */
    public static final Tabs INSTANCE = new Tabs();
}
