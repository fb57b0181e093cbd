package com.garreto.blood.work.menus;

import androidx.work.WorkManager;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Holds one menu built once during class initialization. Every call to getPhysioMenu returns that
 * same object, so nothing here rebuilds it per caller.
 */
public final class PhysioMenuKt {
    private static final WorkMenu physioMenu;

    public static final WorkMenu getPhysioMenu() {
        return physioMenu;
    }

    static {
        MenuHead menuHead = new MenuHead(true, true, "full", true, "chambers");
        // "requests" also appears in the bookings entry and its "new" sub below. Renaming one
        // spelling without the others leaves them different.
        List listOf = WorkManager.listOf("requests");
        // The arrays below have fixed lengths. Adding an entry needs the length raised, or the
        // assignment throws ArrayIndexOutOfBoundsException. A slot left unassigned stays null and
        // is carried into the list.
        MenuMain[] menuMainArr = new MenuMain[8];
        // Each entry gives a key, then the English label, then the Bengali label. A new entry
        // needs both texts.
        menuMainArr[0] = new MenuMain("queue", "Queue", "সিরিয়াল", "list-detail", null, "waiting", "chambers", null, null, 400, null);
        // Sub keys such as "active", "done", "all" and "payments" repeat under different parents.
        // A key is distinct only within its own list, not across the whole menu.
        menuMainArr[1] = new MenuMain("bookings", "Bookings", "বুকিং", null, null, "requests", "steps", CollectionsKt.listOf(new MenuSub[]{new MenuSub("new", "New", "নতুন", "list-detail", null, "requests", null, 80, null), new MenuSub("active", "In progress", "চলছে", "list-detail", null, null, null, 112, null), new MenuSub("done", "Done", "শেষ", "list-detail", null, null, null, 112, null)}), null, 280, null);
        MenuSub[] menuSubArr = new MenuSub[2];
        menuSubArr[0] = new MenuSub("all", "All patients", "সব রোগী", "list-detail", null, null, null, 112, null);
        // The same writesRx condition is built separately here and for advice, assistants, team
        // and offline devices. Changing that gating means editing each copy.
        menuSubArr[1] = new MenuSub("followup", "Follow-up", "ফলো-আপ", "list-detail", new MenuWhen(null, null, null, null, WorkManager.listOf("writesRx"), null, 47, null), null, null, 96, null);
        menuMainArr[2] = new MenuMain("patients", "Patients", "রোগী", null, null, null, "sections", CollectionsKt.listOf(menuSubArr), null, 312, null);
        MenuSub[] menuSubArr2 = new MenuSub[2];
        menuSubArr2[0] = new MenuSub("all", "All", "সব", "list-detail", null, null, null, 112, null);
        menuSubArr2[1] = new MenuSub("templates", "Templates", "ছক", "list-detail", new MenuWhen(null, null, WorkManager.listOf("rx_templates"), null, null, null, 59, null), null, null, 96, null);
        menuMainArr[3] = new MenuMain("rx", "Advice", "পরামর্শ", null, new MenuWhen(null, null, null, null, WorkManager.listOf("writesRx"), null, 47, null), null, "sections", CollectionsKt.listOf(menuSubArr2), null, 296, null);
        menuMainArr[4] = new MenuMain("packages", "Packages", "প্যাকেজ", null, new MenuWhen(null, null, WorkManager.listOf("pro_packages"), null, null, null, 59, null), null, "steps", CollectionsKt.listOf(new MenuSub[]{new MenuSub("active", "In progress", "চলছে", "list-detail", null, null, null, 112, null), new MenuSub("done", "Done", "শেষ", "list-detail", null, null, null, 112, null)}), null, 296, null);

        MenuSub[] menuSubArr3 = new MenuSub[4];
        // "All receipts", "Due" and "End of day" each build their own inv_chamber condition, while
        // "Payments" depends on payOn instead.
        menuSubArr3[0] = new MenuSub("all", "All receipts", "সব রসিদ", "list-detail", new MenuWhen(null, null, WorkManager.listOf("inv_chamber"), null, null, null, 59, null), null, null, 96, null);
        menuSubArr3[1] = new MenuSub("due", "Due", "বাকি", "list-detail", new MenuWhen(null, null, WorkManager.listOf("inv_chamber"), null, null, null, 59, null), null, null, 96, null);
        menuSubArr3[2] = new MenuSub("payments", "Payments", "পেমেন্ট", "list-detail", new MenuWhen(null, null, null, null, WorkManager.listOf("payOn"), null, 47, null), null, null, 96, null);
        menuSubArr3[3] = new MenuSub("day", "End of day", "দিনের শেষ", "single", new MenuWhen(null, null, WorkManager.listOf("inv_chamber"), null, null, null, 59, null), null, null, 96, null);
        menuMainArr[5] = new MenuMain("receipts", "Receipts", "রসিদ", null, null, null, "sections", CollectionsKt.listOf(menuSubArr3), null, 312, null);

        MenuSub[] menuSubArr4 = new MenuSub[6];
        menuSubArr4[0] = new MenuSub("patients", "Patients", "রোগী", "single", null, null, null, 112, null);
        menuSubArr4[1] = new MenuSub("bookings", "Bookings", "বুকিং", "single", null, null, null, 112, null);
        menuSubArr4[2] = new MenuSub("money", "Money", "টাকা", "single", null, null, null, 112, null);
        menuSubArr4[3] = new MenuSub("calls", "Calls", "ফোন", "single", new MenuWhen(null, null, null, null, WorkManager.listOf("appCalls"), null, 47, null), null, null, 96, null);
        menuSubArr4[4] = new MenuSub("assistants", "Assistants", "সহকারী", "single", new MenuWhen(null, null, null, null, WorkManager.listOf("writesRx"), null, 47, null), null, null, 96, null);
        menuSubArr4[5] = new MenuSub("home", "Home care", "বাসায় সেবা", "single", new MenuWhen(null, null, null, null, WorkManager.listOf("homeVisits"), null, 47, null), null, null, 96, null);
        menuMainArr[6] = new MenuMain("accounts", "Accounts", "হিসাব", null, null, null, "sections", CollectionsKt.listOf(menuSubArr4), null, 312, null);

        // Hoisted only for the home care main entry. The matching homeVisits conditions for the
        // accounts sub, settings parts and ratings are separate objects, so changing this one does
        // not change them.
        MenuWhen menuWhen = new MenuWhen(null, null, null, null, WorkManager.listOf("homeVisits"), null, 47, null);

        MenuSub[] menuSubArr5 = new MenuSub[4];
        // "homeRequests" is repeated as the same argument of the home care main entry below. The
        // two spellings must be kept identical to stay the same value.
        menuSubArr5[0] = new MenuSub("bookings", "Bookings", "বুকিং", "list-detail", new MenuWhen(null, null, WorkManager.listOf("home_bookings"), null, null, null, 59, null), "homeRequests", null, 64, null);
        menuSubArr5[1] = new MenuSub("log", "Call log", "ফোনের খাতা", "list-detail", null, null, null, 112, null);
        menuSubArr5[2] = new MenuSub("receipts", "Receipts", "রসিদ", "list-detail", new MenuWhen(null, null, WorkManager.listOf("inv_home"), null, null, null, 59, null), null, null, 96, null);
        menuSubArr5[3] = new MenuSub("payments", "Payments", "পেমেন্ট", "list-detail", new MenuWhen(null, null, CollectionsKt.listOf(new String[]{"pay_manual", "pay_home"}), null, null, null, 59, null), null, null, 96, null);
        menuMainArr[7] = new MenuMain("home", "Home care", "বাসায় সেবা", null, menuWhen, "homeRequests", "sections", CollectionsKt.listOf(menuSubArr5), null, 264, null);
        // List order follows array index, so the order of entries comes from the indices assigned
        // above.
        List listOf2 = CollectionsKt.listOf(menuMainArr);

        MenuPart[] menuPartArr = new MenuPart[11];
        menuPartArr[0] = new MenuPart("chamber", "Chamber", "চেম্বার", "form", null, null, false, 112, null);
        menuPartArr[1] = new MenuPart("profile", "Profile", "প্রোফাইল", "form", null, null, false, 112, null);
        menuPartArr[2] = new MenuPart("days", "Days off", "ছুটির দিন", "single", null, null, false, 112, null);
        menuPartArr[3] = new MenuPart("home", "Home care", "বাসায় সেবা", "form", new MenuWhen(null, null, null, null, WorkManager.listOf("homeVisits"), null, 47, null), null, false, 96, null);
        // Unlike most entries, this condition sets both a two-flag list and homeVisits, with its
        // own trailing value.
        menuPartArr[4] = new MenuPart("homePay", "Home care payments", "বাসায় সেবার পেমেন্ট", "form", new MenuWhen(null, null, CollectionsKt.listOf(new String[]{"pay_manual", "pay_home"}), null, WorkManager.listOf("homeVisits"), null, 43, null), null, false, 96, null);
        menuPartArr[5] = new MenuPart("safety", "Safety", "নিরাপত্তা", "form", new MenuWhen(null, null, WorkManager.listOf("safety_checkin"), null, WorkManager.listOf("homeVisits"), null, 43, null), null, false, 96, null);
        menuPartArr[6] = new MenuPart("packages", "Packages", "প্যাকেজ", "list-detail", new MenuWhen(null, null, WorkManager.listOf("pro_packages"), null, null, null, 59, null), null, false, 96, null);
        menuPartArr[7] = new MenuPart("team", "Assistants", "সহকারী", "list-detail", new MenuWhen(null, null, null, null, WorkManager.listOf("writesRx"), null, 47, null), null, false, 96, null);
        menuPartArr[8] = new MenuPart("pay", "Payments", "পেমেন্ট", null, new MenuWhen(null, null, null, null, WorkManager.listOf("payOn"), null, 47, null), null, false, 104, null);
        menuPartArr[9] = new MenuPart("offline", "Offline devices", "অফলাইন যন্ত্র", null, new MenuWhen(null, null, null, null, WorkManager.listOf("writesRx"), null, 47, null), null, false, 104, null);
        menuPartArr[10] = new MenuPart("notify", "Notifications", "খবর", null, null, null, false, 120, null);
        List listOf3 = CollectionsKt.listOf(menuPartArr);

        MenuPart[] menuPartArr2 = new MenuPart[4];
        menuPartArr2[0] = new MenuPart("preview", "How patients see you", "রোগীরা যেভাবে দেখেন", null, null, null, false, 120, null);
        menuPartArr2[1] = new MenuPart("badge", "Badge and verification", "ব্যাজ ও যাচাই", null, null, null, false, 120, null);
        menuPartArr2[2] = new MenuPart("homeRatings", "Home care ratings", "বাসায় সেবার রেটিং", null, new MenuWhen(null, null, null, null, WorkManager.listOf("homeVisits"), null, 47, null), null, false, 104, null);
        menuPartArr2[3] = new MenuPart("reviews", "Ratings and comments", "রেটিং ও মন্তব্য", null, new MenuWhen(null, null, CollectionsKt.listOf(new String[]{"biz_reviews", "rate_doctor"}), null, null, null, 59, null), null, false, 104, null);
        List listOf4 = CollectionsKt.listOf(menuPartArr2);
        // The sections are passed in this order: header, requests list, main entries, setting
        // parts, then profile parts.
        physioMenu = new WorkMenu("physio", "pro", null, null, menuHead, listOf, listOf2, listOf3, listOf4, null, null, null, null, 7692, null);
    }
}
