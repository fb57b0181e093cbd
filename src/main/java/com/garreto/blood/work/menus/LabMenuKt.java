package com.garreto.blood.work.menus;

import androidx.work.WorkManager;

import java.util.List;

import kotlin.collections.CollectionsKt__CollectionsKt;

/**
 * Holds the lab menu tree, built once when the class loads and shared by every caller.
 */
public final class LabMenuKt {
    private static final WorkMenu labMenu;

    // The trailing int arguments are default-argument masks; the final null is the constructor marker.
    static {
        // The same pair is built again, as a separate list, for the "pay" and "offline" parts.
        List listOf = CollectionsKt__CollectionsKt.listOf((Object[]) new String[]{"approved", "closed"});
        // z feeds both MenuHead's first argument and the "verify" MenuWhen, so changing it changes
        // both.
        boolean z = true;
        MenuHead menuHead = new MenuHead(z, true, "full", true, "edit");
        List listOf2 = WorkManager.listOf("new");
        List listOf3 = CollectionsKt__CollectionsKt.listOf((Object[]) new String[]{"requests", "report", "report_fix"});
        // 61 = 0b111101 leaves only bit 1 clear, so only listOf3 is supplied and the other five
        // arguments take their defaults. The same rule applies elsewhere: 59 keeps the third, 47
        // the fifth, 62 the first, 55 the fourth, 51 the third and fourth, 39 the fourth and
        // fifth.
        MenuWhen menuWhen = new MenuWhen(null, listOf3, null, null, null, null, 61, null);
        // The six slots are listed in index order at the list below, so adding a menu means
        // growing the array and extending that list together.
        MenuMain[] menuMainArr = new MenuMain[6];
        // Mask 80 keeps the sixth argument ("new") for the first sub, while 112 defaults the fifth
        // to seventh arguments for the others.
        menuMainArr[0] = new MenuMain("online", "Online requests", "\u0985\u09a8\u09b2\u09be\u0987\u09a8 \u0985\u09a8\u09c1\u09b0\u09cb\u09a7", null, menuWhen, "new", "steps", CollectionsKt__CollectionsKt.listOf((Object[]) new MenuSub[]{new MenuSub("new", "New", "\u09a8\u09a4\u09c1\u09a8", "list-detail", null, "new", null, 80, null), new MenuSub("active", "Sample / in progress", "\u09a8\u09ae\u09c1\u09a8\u09be/\u099a\u09b2\u099b\u09c7", "list-detail", null, null, null, 112, null), new MenuSub("reported", "Report given", "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09a6\u09c7\u0993\u09af\u09bc\u09be", "list-detail", null, null, null, 112, null), new MenuSub("closed", "Done", "\u09b6\u09c7\u09b7", "list-detail", null, null, null, 112, null)}), null, 264, null);
        MenuWhen menuWhen2 = new MenuWhen(null, null, WorkManager.listOf("inv_lab"), null, null, null, 59, null);
        // Each sub here builds its own MenuWhen, equal to menuWhen but not shared with it.
        // Changing the gate for online means editing every copy.
        List listOf4 = CollectionsKt__CollectionsKt.listOf((Object[]) new MenuSub[]{new MenuSub("bill", "New bill", "\u09a8\u09a4\u09c1\u09a8 \u09ac\u09bf\u09b2", "single", menuWhen2, null, null, 96, null), new MenuSub("active", "Sample / in progress", "\u09a8\u09ae\u09c1\u09a8\u09be/\u099a\u09b2\u099b\u09c7", "list-detail", new MenuWhen(null, CollectionsKt__CollectionsKt.listOf((Object[]) new String[]{"requests", "report", "report_fix"}), null, null, null, null, 61, null), null, null, 96, null), new MenuSub("reported", "Report given", "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09a6\u09c7\u0993\u09af\u09bc\u09be", "list-detail", new MenuWhen(null, CollectionsKt__CollectionsKt.listOf((Object[]) new String[]{"requests", "report", "report_fix"}), null, null, null, null, 61, null), null, null, 96, null), new MenuSub("closed", "Done", "\u09b6\u09c7\u09b7", "list-detail", new MenuWhen(null, CollectionsKt__CollectionsKt.listOf((Object[]) new String[]{"requests", "report", "report_fix"}), null, null, null, null, 61, null), null, null, 96, null)});
        menuMainArr[1] = new MenuMain("counter", "Counter tests", "\u0995\u09be\u0989\u09a8\u09cd\u099f\u09be\u09b0\u09c7 \u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be", null, null, null, "steps", listOf4, null, 312, null);
        menuMainArr[2] = new MenuMain("receipts", "Receipts", "\u09b0\u09b8\u09bf\u09a6", null, null, null, "sections", CollectionsKt__CollectionsKt.listOf((Object[]) new MenuSub[]{new MenuSub("all", "All receipts", "\u09b8\u09ac \u09b0\u09b8\u09bf\u09a6", "list-detail", new MenuWhen(null, null, WorkManager.listOf("inv_lab"), null, null, null, 59, null), null, null, 96, null), new MenuSub("due", "Due", "\u09ac\u09be\u0995\u09bf", "list-detail", new MenuWhen(null, null, WorkManager.listOf("inv_lab"), null, null, null, 59, null), null, null, 96, null), new MenuSub("payments", "Payments", "\u09aa\u09c7\u09ae\u09c7\u09a8\u09cd\u099f", "list-detail", new MenuWhen(null, null, null, null, WorkManager.listOf("payOn"), null, 47, null), null, null, 96, null), new MenuSub("day", "End of day", "\u09a6\u09bf\u09a8\u09c7\u09b0 \u09b6\u09c7\u09b7", "single", new MenuWhen(null, null, WorkManager.listOf("inv_lab"), null, null, null, 59, null), null, null, 96, null)}), null, 312, null);
        menuMainArr[3] = new MenuMain("tests", "Tests & prices", "\u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be \u0993 \u09a6\u09be\u09ae", null, null, null, "sections", CollectionsKt__CollectionsKt.listOf((Object[]) new MenuSub[]{new MenuSub("prices", "Prices", "\u09a6\u09be\u09ae", "list-detail", new MenuWhen(null, WorkManager.listOf("prices"), null, null, null, null, 61, null), null, null, 96, null), new MenuSub("ranges", "Normal ranges", "\u09b8\u09cd\u09ac\u09be\u09ad\u09be\u09ac\u09bf\u0995 \u09ae\u09be\u09a4\u09cd\u09b0\u09be", "list-detail", new MenuWhen(true, null, null, null, null, null, 62, null), null, null, 96, null)}), null, 312, null);
        MenuWhen menuWhen3 = new MenuWhen(null, null, WorkManager.listOf("lab_stock"), null, null, null, 59, null);
        MenuSub[] menuSubArr = new MenuSub[5];
        menuSubArr[0] = new MenuSub("items", "Stock", "\u09b8\u09cd\u099f\u0995", "list-detail", null, null, null, 112, null);
        menuSubArr[1] = new MenuSub("buy", "Buy", "\u0995\u09c7\u09a8\u09be", "list-detail", new MenuWhen(null, WorkManager.listOf("purchase"), null, null, null, null, 61, null), null, null, 96, null);
        menuSubArr[2] = new MenuSub("suppliers", "Suppliers", "\u09b8\u09be\u09aa\u09cd\u09b2\u09be\u09af\u09bc\u09be\u09b0", "list-detail", new MenuWhen(null, WorkManager.listOf("purchase"), null, null, null, null, 61, null), null, null, 96, null);
        menuSubArr[3] = new MenuSub("low", "Short", "\u0998\u09be\u099f\u09a4\u09bf", "list-detail", null, null, null, 112, null);
        menuSubArr[4] = new MenuSub("use", "Used", "\u09ac\u09cd\u09af\u09ac\u09b9\u09be\u09b0", "list-detail", new MenuWhen(null, WorkManager.listOf("count"), null, null, null, null, 61, null), null, null, 96, null);
        // Mask 296 keeps menuWhen3, while 312 on the other menus defaults their fifth and sixth
        // arguments too.
        menuMainArr[4] = new MenuMain("stock", "Stock", "\u09b8\u09cd\u099f\u0995", null, menuWhen3, null, "sections", CollectionsKt__CollectionsKt.listOf((Object[]) menuSubArr), null, 296, null);
        menuMainArr[5] = new MenuMain("accounts", "Accounts", "\u09b9\u09bf\u09b8\u09be\u09ac", null, new MenuWhen(null, WorkManager.listOf("accounts"), null, null, null, null, 61, null), null, "sections", CollectionsKt__CollectionsKt.listOf((Object[]) new MenuSub[]{new MenuSub("summary", "Summary", "\u09b8\u09be\u09b0\u09be\u0982\u09b6", "single", null, null, null, 112, null), new MenuSub("tests", "By test", "\u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be \u09a7\u09b0\u09c7", "single", null, null, null, 112, null), new MenuSub("busy", "Busy hours", "\u09ac\u09cd\u09af\u09b8\u09cd\u09a4 \u09b8\u09ae\u09af\u09bc", "single", null, null, null, 112, null), new MenuSub("calls", "Calls", "\u09ab\u09cb\u09a8", "single", new MenuWhen(true, null, null, null, null, null, 62, null), null, null, 96, null), new MenuSub("staff", "Staff", "\u0995\u09b0\u09cd\u09ae\u09c0", "single", new MenuWhen(true, null, null, null, null, null, 62, null), null, null, 96, null)}), null, 296, null);
        // Array order becomes list order.
        List listOf5 = CollectionsKt__CollectionsKt.listOf((Object[]) new MenuMain[]{menuMainArr[0], menuMainArr[1], menuMainArr[2], menuMainArr[3], menuMainArr[4], menuMainArr[5]});
        boolean z2 = false;
        // 104 = 64+32+8 sets the bits for the fourth, sixth and seventh arguments, so the seventh
        // argument (z2) is ignored wherever mask 104 is passed.
        int i = 104;
        // Only "close" passes mask 40 (32+8), which leaves the seventh bit clear, so its true is
        // used. Mask 120 also defaults the fifth argument, so "about" and "preview" ignore the
        // null MenuWhen and z2.
        List listOf6 = CollectionsKt__CollectionsKt.listOf((Object[]) new MenuPart[]{new MenuPart("about", "Lab info", "\u09b2\u09cd\u09af\u09be\u09ac\u09c7\u09b0 \u09a4\u09a5\u09cd\u09af", null, null, null, z2, 120, null), new MenuPart("verify", "Verification and papers", "\u09af\u09be\u099a\u09be\u0987 \u0993 \u0995\u09be\u0997\u099c", null, new MenuWhen(z, null, null, null, null, null, 62, null), null, z2, i, null), new MenuPart("preview", "How patients see you", "\u09b0\u09cb\u0997\u09c0\u09b0\u09be \u09af\u09c7\u09ad\u09be\u09ac\u09c7 \u09a6\u09c7\u0996\u09c7\u09a8", null, null, null, z2, 120, null), new MenuPart("reviews", "Ratings and comments", "\u09b0\u09c7\u099f\u09bf\u0982 \u0993 \u09ae\u09a8\u09cd\u09a4\u09ac\u09cd\u09af", null, new MenuWhen(true, null, CollectionsKt__CollectionsKt.listOf((Object[]) new String[]{"biz_reviews", "rate_lab"}), null, null, null, 58, null), null, z2, i, null), new MenuPart("close", "Close the lab", "\u09b2\u09cd\u09af\u09be\u09ac \u09ac\u09a8\u09cd\u09a7 \u0995\u09b0\u09c1\u09a8", null, new MenuWhen(true, null, null, null, null, null, 62, null), null, true, 40, null)});
        // 7688 = 4096+2048+1024+512+8, so the fourth and the tenth to thirteenth arguments take
        // their defaults; the nulls passed there are ignored.
        int i2 = 7688;
        labMenu = new WorkMenu("lab", "lab", listOf, null, menuHead, listOf2, listOf5, CollectionsKt__CollectionsKt.listOf((Object[]) new MenuPart[]{new MenuPart("hours", "Hours", "\u09b8\u09ae\u09af\u09bc", null, new MenuWhen(null, null, null, WorkManager.listOf("approved"), null, null, 55, null), null, false, 104, null), new MenuPart("days", "Days off", "\u099b\u09c1\u099f\u09bf\u09b0 \u09a6\u09bf\u09a8", null, new MenuWhen(null, null, WorkManager.listOf("biz_days_off"), WorkManager.listOf("approved"), null, null, 51, null), null, false, 104, null), new MenuPart("home", "Sample from home", "\u09ac\u09be\u09b8\u09be \u09a5\u09c7\u0995\u09c7 \u09a8\u09ae\u09c1\u09a8\u09be", null, new MenuWhen(null, null, null, WorkManager.listOf("approved"), null, null, 55, null), null, false, 104, null), new MenuPart("pay", "Payments", "\u09aa\u09c7\u09ae\u09c7\u09a8\u09cd\u099f", null, new MenuWhen(null, null, null, CollectionsKt__CollectionsKt.listOf((Object[]) new String[]{"approved", "closed"}), WorkManager.listOf("payOn"), null, 39, null), null, false, 104, null), new MenuPart("staff", "Staff", "\u0995\u09b0\u09cd\u09ae\u09c0", null, new MenuWhen(null, null, null, WorkManager.listOf("approved"), null, null, 55, null), null, false, 104, null), new MenuPart("devices", "Shop devices", "\u09a6\u09cb\u0995\u09be\u09a8\u09c7\u09b0 \u09af\u09a8\u09cd\u09a4\u09cd\u09b0", null, new MenuWhen(null, null, null, WorkManager.listOf("approved"), WorkManager.listOf("phoneApp"), null, 39, null), null, false, 104, null), new MenuPart("offline", "Offline devices", "\u0985\u09ab\u09b2\u09be\u0987\u09a8 \u09af\u09a8\u09cd\u09a4\u09cd\u09b0", null, new MenuWhen(null, null, null, CollectionsKt__CollectionsKt.listOf((Object[]) new String[]{"approved", "closed"}), null, null, 55, null), null, false, 104, null), new MenuPart("notify", "Notifications", "\u0996\u09ac\u09b0", null, new MenuWhen(null, null, null, WorkManager.listOf("approved"), null, null, 55, null), null, false, 104, null)}), listOf6, null, null, null, null, i2, null);
    }

    /**
     * Always returns the one instance built in the static initializer and never builds a new one.
     */
    public static final WorkMenu getLabMenu() {
        return labMenu;
    }
}
