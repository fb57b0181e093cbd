package com.garreto.blood.work.menus;

import kotlin.collections.CollectionsKt;

public final class CollectorMenuKt {
    /**
     * Counting parameters from 0, the integer before each trailing null marks which arguments take
     * their declared defaults. 112 sets bits 4 to 6, so MenuSub's last three fall back. 59 keeps
     * only MenuWhen's index 2.
     */
    private static final WorkMenu collectorMenu = new WorkMenu("collector", "staff/:staffId", CollectionsKt.listOf("approved"), null, new MenuHead(true, false, "view", false, "view"), CollectionsKt.listOf("visits"), CollectionsKt.listOf(new MenuMain("visits", "Sample from home", "বাসা থেকে নমুনা", null, new MenuWhen(null, null, CollectionsKt.listOf("lab_collectors"), null, null, null, 59, null), "visits", "steps", CollectionsKt.listOf((Object[]) new MenuSub[]{new MenuSub("today", "Today", "আজ", "list-detail", null, null, null, 112, null), new MenuSub("ahead", "Coming", "সামনে", "list-detail", null, null, null, 112, null), new MenuSub("done", "Done", "শেষ", "list-detail", null, null, null, 112, null)}), null, 264, null)), null, CollectionsKt.listOf(new MenuPart("about", "Lab info", "ল্যাবের তথ্য", null, null, null, false, 120, null)), null, null, null, null, 7816, null);

    public static final WorkMenu getCollectorMenu() {
        return collectorMenu;
    }
}
