/*
 * Builds the assistant's WorkMenu once at class load and returns that shared object from a getter.
 * Its path string carries a :doctorUid segment. Its second constructor argument names requests,
 * which the Bookings entry and its first sub-entry also name. The first MenuPart list is passed as
 * null, and Queue and Patients pass no sub-entry list.
 */
package com.garreto.blood.work.menus;

import androidx.work.WorkManager;

import kotlin.collections.CollectionsKt;

// Menu for a doctor's assistant, working on the doctor's desk.
public final class AssistantMenuKt {

    /**
     * Mask 7820 sets bits 2, 3, 7 and 9 to 12, so the third, fourth and eighth arguments, all null
     * here, and the four trailing nulls take defaults. The Packages MenuWhen mask 43 sets bits 0,
     * 1, 3 and 5, which keeps both the third argument pro_packages and the fifth argument
     * packages. Queue's 400 sets bits 4, 7 and 8, so it keeps its list-detail layout and the
     * waiting and chambers arguments.
     */
    private static final WorkMenu assistantMenu = new WorkMenu(
        "assistant",
        "assist/:doctorUid",
        null,
        null,
        new MenuHead(true, false, "view", false, "chambers"),
        WorkManager.listOf("requests"),
        CollectionsKt.listOf(new MenuMain[] {
            new MenuMain("queue", "Queue", "সিরিয়াল", "list-detail", null, "waiting", "chambers", null, null, 400, null),
            new MenuMain(
                "bookings", "Bookings", "বুকিং", null, null, "requests", "steps",
                CollectionsKt.listOf(new MenuSub[] {
                    new MenuSub("new", "New", "নতুন", "list-detail", null, "requests", null, 80, null),
                    new MenuSub("active", "In progress", "চলছে", "list-detail", null, null, null, 112, null),
                    new MenuSub("done", "Done", "শেষ", "list-detail", null, null, null, 112, null),
                }),
                null, 280, null
            ),
            new MenuMain("patients", "Patients", "রোগী", "list-detail", null, null, "none", null, null, 432, null),
            new MenuMain(
                "packages", "Packages", "প্যাকেজ", null,
                new MenuWhen(
                    null, null,
                    WorkManager.listOf("pro_packages"),
                    null,
                    WorkManager.listOf("packages"),
                    null,
                    43,
                    null
                ),
                null, "steps",
                CollectionsKt.listOf(new MenuSub[] {
                    new MenuSub("active", "In progress", "চলছে", "list-detail", null, null, null, 112, null),
                    new MenuSub("done", "Done", "শেষ", "list-detail", null, null, null, 112, null),
                }),
                null, 296, null
            ),
            new MenuMain(
                "receipts", "Receipts", "রসিদ", null, null, null, "sections",
                CollectionsKt.listOf(new MenuSub[] {
                    new MenuSub(
                        "today", "Today's receipts", "আজকের রসিদ", "list-detail",
                        new MenuWhen(null, null, WorkManager.listOf("inv_chamber"), null, null, null, 59, null), null, null, 96, null
                    ),
                    new MenuSub(
                        "payments", "Payments", "পেমেন্ট", "list-detail",
                        new MenuWhen(null, null, null, null, WorkManager.listOf("payOn"), null, 47, null), null, null, 96, null
                    ),
                }),
                null, 312, null
            ),
        }),
        null,
        CollectionsKt.listOf(new MenuPart[] {
            new MenuPart("preview", "How patients see the doctor", "রোগীরা ডাক্তারকে যেভাবে দেখেন", null, null, null, false, 120, null),
            new MenuPart("rights", "What an assistant can do", "সহকারী কী পারেন, কী পারেন না", null, null, null, false, 120, null),
            new MenuPart("offline", "Offline devices", "অফলাইন যন্ত্র", null, null, null, false, 120, null),
        }),
        null,
        null,
        null,
        null,
        7820,
        null
    );

    /**
     * Returns the instance built at class load, so every caller shares one object.
     */
    public static final WorkMenu getAssistantMenu() {
        return assistantMenu;
    }
}
