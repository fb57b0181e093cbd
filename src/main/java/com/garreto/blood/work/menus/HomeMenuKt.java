package com.garreto.blood.work.menus;

import kotlin.collections.CollectionsKt;

public final class HomeMenuKt {
    /**
     * A set mask bit makes that parameter take its declared default, so whatever is written there
     * is dropped. MenuMain 312 sets bits 3, 4, 5 and 8, so log, receipts and accounts get no
     * MenuWhen and no index-5 value. The 264 on bookings keeps both. Every MenuPart mask here (96,
     * 112, 120) sets bit 6, so the false passed there is ignored; making it true needs that bit
     * cleared. Part and sub mask 96 keeps a MenuWhen at index 4. 112 defaults it and keeps only
     * the kind string at index 3.
     */
    private static final WorkMenu homeMenu = new WorkMenu("home", "pro", null, null, new MenuHead(true, true, "full", true, "home"), CollectionsKt.listOf("requests"), CollectionsKt.listOf((Object[]) new MenuMain[]{new MenuMain("bookings", "Bookings", "বুকিং", null, new MenuWhen(null, null, CollectionsKt.listOf("home_bookings"), null, null, null, 59, null), "requests", "steps", CollectionsKt.listOf((Object[]) new MenuSub[]{new MenuSub("new", "New", "নতুন", "list-detail", null, "requests", null, 80, null), new MenuSub("agreed", "Agreed", "ঠিক হয়েছে", "list-detail", null, null, null, 112, null), new MenuSub("done", "Done", "শেষ", "list-detail", null, null, null, 112, null)}), null, 264, null), new MenuMain("log", "Call log", "ফোনের খাতা", null, null, null, "sections", CollectionsKt.listOf((Object[]) new MenuSub[]{new MenuSub("all", "All", "সব", "list-detail", null, null, null, 112, null), new MenuSub("served", "Served", "সেবা দিয়েছেন", "list-detail", null, null, null, 112, null), new MenuSub("rated", "Rated", "রেটিং দিয়েছেন", "list-detail", null, null, null, 112, null)}), null, 312, null), new MenuMain("receipts", "Receipts", "রসিদ", null, null, null, "sections", CollectionsKt.listOf((Object[]) new MenuSub[]{new MenuSub("all", "All receipts", "সব রসিদ", "list-detail", new MenuWhen(null, null, CollectionsKt.listOf("inv_home"), null, null, null, 59, null), null, null, 96, null), new MenuSub("due", "Due", "বাকি", "list-detail", new MenuWhen(null, null, CollectionsKt.listOf("inv_home"), null, null, null, 59, null), null, null, 96, null), new MenuSub("payments", "Payments", "পেমেন্ট", "list-detail", new MenuWhen(null, null, CollectionsKt.listOf((Object[]) new String[]{"pay_manual", "pay_home"}), null, null, null, 59, null), null, null, 96, null), new MenuSub("day", "End of day", "দিনের শেষ", "single", new MenuWhen(null, null, CollectionsKt.listOf("inv_home"), null, null, null, 59, null), null, null, 96, null)}), null, 312, null), new MenuMain("accounts", "Accounts", "হিসাব", null, null, null, "sections", CollectionsKt.listOf((Object[]) new MenuSub[]{new MenuSub("calls", "Calls", "ফোন", "single", null, null, null, 112, null), new MenuSub("work", "Work", "কাজ", "single", null, null, null, 112, null), new MenuSub("money", "Money", "টাকা", "single", new MenuWhen(null, null, CollectionsKt.listOf("inv_home"), null, null, null, 59, null), null, null, 96, null)}), null, 312, null)}), CollectionsKt.listOf((Object[]) new MenuPart[]{new MenuPart("home", "Home care", "বাসায় সেবা", "form", null, null, false, 112, null), new MenuPart("days", "Days off", "ছুটির দিন", "single", new MenuWhen(null, null, CollectionsKt.listOf("biz_days_off"), null, null, null, 59, null), null, false, 96, null), new MenuPart("profile", "Profile", "প্রোফাইল", "form", null, null, false, 112, null), new MenuPart("pay", "Payments", "পেমেন্ট", "form", new MenuWhen(null, null, CollectionsKt.listOf((Object[]) new String[]{"pay_manual", "pay_home"}), null, null, null, 59, null), null, false, 96, null), new MenuPart("safety", "Safety", "নিরাপত্তা", "form", new MenuWhen(null, null, CollectionsKt.listOf("safety_checkin"), null, null, null, 59, null), null, false, 96, null)}), CollectionsKt.listOf((Object[]) new MenuPart[]{new MenuPart("preview", "How patients see you", "রোগীরা যেভাবে দেখেন", null, null, null, false, 120, null), new MenuPart("badge", "Badge and verification", "ব্যাজ ও যাচাই", null, null, null, false, 120, null), new MenuPart("reviews", "Ratings and comments", "রেটিং ও মন্তব্য", null, null, null, false, 120, null)}), null, null, null, null, 7692, null);

    /**
     * Returns the single shared instance created at class load.
     */
    public static final WorkMenu getHomeMenu() {
        return homeMenu;
    }
}
