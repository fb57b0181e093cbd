/*
 * Builds one fixed WorkMenu for ambulance staff when the class loads, and hands out that same
 * object through a getter. The tree holds ordered main entries, each with optional sub-entries,
 * plus two lists of MenuPart entries. Every label comes in English and Bengali, and every entry
 * either names a layout, such as list-detail, single or form, or leaves it to the default. Several
 * entries carry a MenuWhen built from one keyword, such as amb_location or payOn. The ids calls
 * and scheduled in the second constructor argument match the first two main entries, which repeat
 * the same string as their sixth argument and in their first sub-entry.
 */
package com.garreto.blood.work.menus;

import androidx.work.WorkManager;

import kotlin.collections.CollectionsKt;

// Ambulance staff menu. The trailing int and null of each constructor call are
// the Kotlin default-argument mask and marker.
public final class AmbulanceMenuKt {

    /**
     * A set bit i in a mask means parameter i takes its Kotlin default and the argument in that
     * slot is ignored. Here 7684 sets bits 2, 9, 10, 11 and 12, so the third argument and the four
     * trailing nulls are defaults. For MenuSub, 80 sets bits 4 and 6, which keeps a sixth argument
     * such as calls, while 96 sets bits 5 and 6, which keeps the MenuWhen in the fifth slot.
     * MenuWhen mask 59 keeps only the third argument and 47 keeps only the fifth, which is why
     * payOn sits in a different slot from inv_ambulance.
     */
    private static final WorkMenu ambulanceMenu = new WorkMenu(
        "ambulance",
        "ambulance",
        null,
        "hasCalls",
        new MenuHead(true, true, "full", true, "cars"),
        CollectionsKt.listOf(new String[] { "calls", "scheduled" }),
        CollectionsKt.listOf(new MenuMain[] {
            new MenuMain(
                "calls", "Calls", "ডাক", null, null, "calls", "steps",
                CollectionsKt.listOf(new MenuSub[] {
                    new MenuSub("new", "New", "নতুন", "list-detail", null, "calls", null, 80, null),
                    new MenuSub("active", "In progress", "চলছে", "list-detail", null, null, null, 112, null),
                    new MenuSub("done", "Done", "শেষ", "list-detail", null, null, null, 112, null),
                }),
                null, 280, null
            ),
            new MenuMain(
                "scheduled", "Scheduled trips", "আগাম ট্রিপ", null,
                new MenuWhen(null, null, WorkManager.listOf("amb_scheduled"), null, null, null, 59, null),
                "scheduled", "steps",
                CollectionsKt.listOf(new MenuSub[] {
                    new MenuSub("asks", "Requests", "অনুরোধ", "list-detail", null, "scheduled", null, 80, null),
                    new MenuSub("agreed", "Booked", "ঠিক হয়েছে", "list-detail", null, null, null, 112, null),
                    new MenuSub("done", "Done", "শেষ", "list-detail", null, null, null, 112, null),
                }),
                null, 264, null
            ),
            new MenuMain(
                "receipts", "Receipts", "রসিদ", null, null, null, "sections",
                CollectionsKt.listOf(new MenuSub[] {
                    new MenuSub(
                        "all", "All receipts", "সব রসিদ", "list-detail",
                        new MenuWhen(null, null, WorkManager.listOf("inv_ambulance"), null, null, null, 59, null), null, null, 96, null
                    ),
                    new MenuSub(
                        "due", "Due", "বাকি", "list-detail",
                        new MenuWhen(null, null, WorkManager.listOf("inv_ambulance"), null, null, null, 59, null), null, null, 96, null
                    ),
                    new MenuSub(
                        "payments", "Payments", "পেমেন্ট", "list-detail",
                        new MenuWhen(null, null, null, null, WorkManager.listOf("payOn"), null, 47, null), null, null, 96, null
                    ),
                    new MenuSub(
                        "day", "End of day", "দিনের শেষ", "single",
                        new MenuWhen(null, null, WorkManager.listOf("inv_ambulance"), null, null, null, 59, null), null, null, 96, null
                    ),
                }),
                null, 312, null
            ),
            new MenuMain(
                "expenses", "Expenses", "খরচ", null,
                new MenuWhen(null, null, WorkManager.listOf("amb_expenses"), null, null, null, 59, null),
                null, "sections",
                CollectionsKt.listOf(new MenuSub[] {
                    new MenuSub("all", "All", "সব", "list-detail", null, null, null, 112, null),
                    new MenuSub("cars", "By car", "গাড়ি ধরে", "list-detail", null, null, null, 112, null),
                }),
                null, 296, null
            ),
            new MenuMain(
                "where", "Where the cars are", "গাড়ি কোথায়", "single",
                new MenuWhen(null, null, WorkManager.listOf("amb_location"), null, null, null, 59, null),
                null, "none", null, null, 416, null
            ),
            new MenuMain(
                "accounts", "Accounts", "হিসাব", null, null, null, "sections",
                CollectionsKt.listOf(new MenuSub[] {
                    new MenuSub("summary", "Summary", "সারাংশ", "single", null, null, null, 112, null),
                    new MenuSub("cars", "By car", "গাড়ি ধরে", "single", null, null, null, 112, null),
                    new MenuSub("drivers", "By driver", "চালক ধরে", "single", null, null, null, 112, null),
                    new MenuSub("calls", "Calls", "ফোন", "single", null, null, null, 112, null),
                }),
                null, 312, null
            ),
        }),
        CollectionsKt.listOf(new MenuPart[] {
            new MenuPart("cars", "Vehicles", "গাড়ি", "list-detail", null, null, false, 112, null),
            new MenuPart("drivers", "Drivers", "চালক", "list-detail", null, null, false, 112, null),
            new MenuPart(
                "pay", "Payments", "পেমেন্ট", null,
                new MenuWhen(null, null, null, null, WorkManager.listOf("payOn"), null, 47, null),
                null, false, 104, null
            ),
            new MenuPart(
                "location", "Sharing location", "অবস্থান জানানো", "form",
                new MenuWhen(null, null, WorkManager.listOf("amb_location"), null, null, null, 59, null),
                null, false, 96, null
            ),
            new MenuPart("notify", "Notifications", "খবর", null, null, null, false, 120, null),
        }),
        CollectionsKt.listOf(new MenuPart[] {
            new MenuPart("verify", "Verification and papers", "যাচাই ও কাগজ", null, null, null, false, 120, null),
            new MenuPart("preview", "How patients see you", "রোগীরা যেভাবে দেখেন", null, null, null, false, 120, null),
            new MenuPart("reviews", "Ratings and comments", "রেটিং ও মন্তব্য", null, null, null, false, 120, null),
        }),
        null,
        null,
        null,
        null,
        7684,
        null
    );

    /**
     * Returns the instance built at class load, so every caller gets the same object. For
     * MenuMain, 280 sets bits 3, 4 and 8, and 264 clears bit 4 to keep a MenuWhen. The where
     * entry's 416 keeps its single layout and leaves out sub-entries.
     */
    public static final WorkMenu getAmbulanceMenu() {
        // For MenuPart, 112 sets bits 4 to 6, so the trailing false is a defaulted slot. 104 keeps
        // the MenuWhen, and 120 keeps only the id and the two labels.
        return ambulanceMenu;
    }
}
