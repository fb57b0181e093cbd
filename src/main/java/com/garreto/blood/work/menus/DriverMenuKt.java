package com.garreto.blood.work.menus;

import kotlin.collections.CollectionsKt;

public final class DriverMenuKt {
    /**
     * Sub mask 80 differs from 112 at bit 5, so "calls" and "scheduled" reach index 5 instead of
     * defaulting. MenuMain 280 defaults indices 3, 4 and 8; 264 keeps the MenuWhen at 4. Part mask
     * 96 keeps location's MenuWhen and defaults indices 5 and 6.
     */
    private static final WorkMenu driverMenu = new WorkMenu("driver", "drive/:carId", null, null, new MenuHead(true, false, "view", true, "car"), CollectionsKt.listOf((Object[]) new String[]{"calls", "scheduled"}), CollectionsKt.listOf((Object[]) new MenuMain[]{new MenuMain("calls", "Calls", "ডাক", null, null, "calls", "steps", CollectionsKt.listOf((Object[]) new MenuSub[]{new MenuSub("new", "New", "নতুন", "list-detail", null, "calls", null, 80, null), new MenuSub("active", "In progress", "চলছে", "list-detail", null, null, null, 112, null), new MenuSub("done", "Done", "শেষ", "list-detail", null, null, null, 112, null)}), null, 280, null), new MenuMain("scheduled", "Scheduled trips", "আগাম ট্রিপ", null, new MenuWhen(null, null, CollectionsKt.listOf("amb_scheduled"), null, null, null, 59, null), "scheduled", "steps", CollectionsKt.listOf((Object[]) new MenuSub[]{new MenuSub("agreed", "Booked", "ঠিক হয়েছে", "list-detail", null, "scheduled", null, 80, null), new MenuSub("done", "Done", "শেষ", "list-detail", null, null, null, 112, null)}), null, 264, null)}), CollectionsKt.listOf(new MenuPart("location", "Sharing location", "অবস্থান জানানো", "form", new MenuWhen(null, null, CollectionsKt.listOf("amb_location"), null, null, null, 59, null), null, false, 96, null)), CollectionsKt.listOf((Object[]) new MenuPart[]{new MenuPart("car", "The car and its owner", "গাড়ির তথ্য আর মালিকের নাম", null, null, null, false, 120, null), new MenuPart("myRating", "My rating", "আমার রেটিং", null, null, null, false, 120, null)}), null, null, null, null, 7692, null);

    /**
     * Every call returns the one instance built when this class loads.
     */
    public static final WorkMenu getDriverMenu() {
        return driverMenu;
    }
}
