/*
 * Builds a two-entry WorkMenu for blood-bank staff once at class load and exposes it through a
 * getter. The second argument is an empty list, and neither main entry has sub-entries.
 */
package com.garreto.blood.work.menus;

import kotlin.collections.CollectionsKt;

// Menu for blood-bank staff.
public final class BankStaffMenuKt {

    /**
     * Mask 7820 defaults the third, fourth and eighth arguments. Each MenuMain's 432 sets bits 4,
     * 5, 7 and 8, so only the id, the labels, the layout and none are taken.
     */
    private static final WorkMenu bankStaffMenu = new WorkMenu(
        "bank-staff",
        "bloodbank/:id",
        null,
        null,
        new MenuHead(true, false, "view", false, "view"),
        CollectionsKt.emptyList(),
        CollectionsKt.listOf(new MenuMain[] {
            new MenuMain("stock", "Blood stock", "রক্তের স্টক", "single", null, null, "none", null, null, 432, null),
            new MenuMain("mine", "My stock updates", "আমার দেওয়া স্টক", "list-detail", null, null, "none", null, null, 432, null),
        }),
        null,
        CollectionsKt.listOf(new MenuPart[] {
            new MenuPart("about", "Bank info", "ব্যাংকের তথ্য", null, null, null, false, 120, null),
            new MenuPart("preview", "How patients see you", "রোগীরা যেভাবে দেখেন", null, null, null, false, 120, null),
        }),
        null,
        null,
        null,
        null,
        7820,
        null
    );

    public static final WorkMenu getBankStaffMenu() {
        return bankStaffMenu;
    }
}
