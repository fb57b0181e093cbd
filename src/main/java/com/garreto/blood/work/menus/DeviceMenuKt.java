package com.garreto.blood.work.menus;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class DeviceMenuKt {
    /**
     * Mask 1006 defaults every WorkMenu parameter except 0, 4, 10, 11 and 12. A null at a
     * defaulted index is ignored, so supplying a value there also means clearing its bit.
     */
    private static final WorkMenu deviceMenu = new WorkMenu("device", null, null, null, new MenuHead(false, false, "view", false, "view"), null, null, null, null, null, MapsKt.mapOf(TuplesKt.to("pharmacy", "pharmacy-staff"), TuplesKt.to("lab", "lab-staff")), CollectionsKt.listOf((Object[]) new MenuStrip[]{new MenuStrip("switch", "Change", "বদলান", null, 8, null), new MenuStrip("lock", "Lock", "লক", null, 8, null), new MenuStrip("shiftEnd", "End shift", "শিফট শেষ", null, 8, null)}), CollectionsKt.listOf((Object[]) new String[]{"settings", "contact", "accounts/orders", "accounts/calls", "accounts/staff", "stock/transfers", "tests/ranges"}), 1006, null);

    public static final WorkMenu getDeviceMenu() {
        return deviceMenu;
    }
}
