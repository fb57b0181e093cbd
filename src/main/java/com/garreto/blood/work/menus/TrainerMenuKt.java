package com.garreto.blood.work.menus;

import kotlin.collections.CollectionsKt;

/**
 * Holds the trainer work menu as a single value. It is built once, when the class is first loaded,
 * and is never reassigned afterwards.
 */
public final class TrainerMenuKt {
    private static final WorkMenu trainerMenu;

    static {
        // This mirrors the psychologist menu but has no Notes main entry, and its Patients entry
        // holds only the All patients tab. Nothing links the two menus, so a shared entry edited
        // here usually needs the same edit there. Ids such as "packages" appear both as a main
        // entry and as a MenuPart, and "all" recurs under several main entries. An id is therefore
        // meaningful only within its own list. Entries that share a MenuWhen condition, such as
        // "pro_packages" or "inv_chamber", should be changed together.
        trainerMenu = new WorkMenu("trainer", "pro", null, null, new MenuHead(true, true, "full", true, "chambers"), CollectionsKt.listOf("requests"), CollectionsKt.listOf((Object[]) new MenuMain[]{new MenuMain("queue", "Queue", "\u09b8\u09bf\u09b0\u09bf\u09af\u09bc\u09be\u09b2", "list-detail", null, "waiting", "chambers", null, null, 400, null), new MenuMain("bookings", "Bookings", "বুকিং", null, null, "requests", "steps", CollectionsKt.listOf((Object[]) new MenuSub[]{new MenuSub("new", "New", "নতুন", "list-detail", null, "requests", null, 80, null), new MenuSub("active", "In progress", "চলছে", "list-detail", null, null, null, 112, null), new MenuSub("done", "Done", "শেষ", "list-detail", null, null, null, 112, null)}), null, 280, null), new MenuMain("patients", "Patients", "রোগী", null, null, null, "sections", CollectionsKt.listOf(new MenuSub("all", "All patients", "সব রোগী", "list-detail", null, null, null, 112, null)), null, 312, null), new MenuMain("packages", "Packages", "প্যাকেজ", null, new MenuWhen(null, null, CollectionsKt.listOf("pro_packages"), null, null, null, 59, null), null, "steps", CollectionsKt.listOf((Object[]) new MenuSub[]{new MenuSub("active", "In progress", "চলছে", "list-detail", null, null, null, 112, null), new MenuSub("done", "Done", "শেষ", "list-detail", null, null, null, 112, null)}), null, 296, null), new MenuMain("receipts", "Receipts", "রসিদ", null, null, null, "sections", CollectionsKt.listOf((Object[]) new MenuSub[]{new MenuSub("all", "All receipts", "সব রসিদ", "list-detail", new MenuWhen(null, null, CollectionsKt.listOf("inv_chamber"), null, null, null, 59, null), null, null, 96, null), new MenuSub("due", "Due", "বাকি", "list-detail", new MenuWhen(null, null, CollectionsKt.listOf("inv_chamber"), null, null, null, 59, null), null, null, 96, null), new MenuSub("payments", "Payments", "পেমেন্ট", "list-detail", new MenuWhen(null, null, null, null, CollectionsKt.listOf("payOn"), null, 47, null), null, null, 96, null), new MenuSub("day", "End of day", "দিনের শেষ", "single", new MenuWhen(null, null, CollectionsKt.listOf("inv_chamber"), null, null, null, 59, null), null, null, 96, null)}), null, 312, null), new MenuMain("accounts", "Accounts", "হিসাব", null, null, null, "sections", CollectionsKt.listOf((Object[]) new MenuSub[]{new MenuSub("patients", "Patients", "রোগী", "single", null, null, null, 112, null), new MenuSub("bookings", "Bookings", "বুকিং", "single", null, null, null, 112, null), new MenuSub("money", "Money", "টাকা", "single", null, null, null, 112, null), new MenuSub("calls", "Calls", "ফোন", "single", new MenuWhen(null, null, null, null, CollectionsKt.listOf("appCalls"), null, 47, null), null, null, 96, null)}), null, 312, null)}), CollectionsKt.listOf((Object[]) new MenuPart[]{new MenuPart("chamber", "Chamber", "চেম্বার", "form", null, null, false, 112, null), new MenuPart("profile", "Profile", "প্রোফাইল", "form", null, null, false, 112, null), new MenuPart("days", "Days off", "ছুটির দিন", "single", null, null, false, 112, null), new MenuPart("packages", "Packages", "প্যাকেজ", "list-detail", new MenuWhen(null, null, CollectionsKt.listOf("pro_packages"), null, null, null, 59, null), null, false, 96, null), new MenuPart("pay", "Payments", "পেমেন্ট", null, new MenuWhen(null, null, null, null, CollectionsKt.listOf("payOn"), null, 47, null), null, false, 104, null), new MenuPart("notify", "Notifications", "খবর", null, null, null, false, 120, null)}), CollectionsKt.listOf((Object[]) new MenuPart[]{new MenuPart("preview", "How patients see you", "রোগীরা যেভাবে দেখেন", null, null, null, false, 120, null), new MenuPart("badge", "Badge and verification", "ব্যাজ ও যাচাই", null, null, null, false, 120, null), new MenuPart("reviews", "Ratings and comments", "রেটিং ও মন্তব্য", null, new MenuWhen(null, null, CollectionsKt.listOf((Object[]) new String[]{"biz_reviews", "rate_doctor"}), null, null, null, 59, null), null, false, 104, null)}), null, null, null, null, 7692, null);
    }

    /**
     * Returns the same instance on every call, so all callers share one menu object rather than
     * each getting its own.
     */
    public static final WorkMenu getTrainerMenu() {
        return trainerMenu;
    }
}
