package com.garreto.blood.work.menus;

import androidx.work.WorkManager;

import kotlin.collections.CollectionsKt__CollectionsKt;

/**
 * Holds the blood bank menu as one static instance. It is built once when the class loads, and
 * every caller gets that same object.
 */
public final class BloodbankMenuKt {
    /**
     * The string requestsNear appears three times: in the top-level list, on the requests item and
     * on its near sub-item. Rename all three together. The keys stock, requests and staff each
     * appear in more than one list, so look keys up within one list only. Stock, hours, days off
     * and low marks list approved, pending and rejected in the same slot where requests, camps,
     * accounts and staff list only approved. Keep that split if an item moves. Remove is the only
     * part that passes true. Every label has an English and a Bengali form, so a new entry needs
     * both.
     */
    private static final WorkMenu bloodbankMenu = new WorkMenu("bloodbank", "bloodbank/:id", null, null, new MenuHead(true, true, "full", true, "bank"), WorkManager.listOf("requestsNear"), CollectionsKt__CollectionsKt.listOf(new MenuMain[]{new MenuMain("stock", "Blood stock", "রক্তের স্টক", "single", new MenuWhen(null, null, null, CollectionsKt__CollectionsKt.listOf(new String[]{"approved", "pending", "rejected"}), null, null, 55, null), null, "none", null, null, 416, null), new MenuMain("requests", "Blood requests", "রক্তের রিকোয়েস্ট", null, new MenuWhen(null, null, WorkManager.listOf("bank_offers"), WorkManager.listOf("approved"), null, null, 51, null), "requestsNear", "sections", CollectionsKt__CollectionsKt.listOf(new MenuSub[]{new MenuSub("near", "Nearby", "কাছের", "list-detail", null, "requestsNear", null, 80, null), new MenuSub("told", "We told them", "আমরা জানিয়েছি", "list-detail", null, null, null, 112, null)}), null, 264, null), new MenuMain("camps", "Camps", "ক্যাম্প", null, new MenuWhen(null, null, WorkManager.listOf("blood_camps"), WorkManager.listOf("approved"), null, null, 51, null), null, "steps", CollectionsKt__CollectionsKt.listOf(new MenuSub[]{new MenuSub("ahead", "Coming", "সামনে", "list-detail", null, null, null, 112, null), new MenuSub("done", "Done", "শেষ", "list-detail", null, null, null, 112, null)}), null, 296, null), new MenuMain("accounts", "Accounts", "হিসাব", null, new MenuWhen(null, null, null, WorkManager.listOf("approved"), null, null, 55, null), null, "sections", CollectionsKt__CollectionsKt.listOf(new MenuSub[]{new MenuSub("calls", "Calls", "ফোন", "single", null, null, null, 112, null), new MenuSub("stock", "Stock updates", "স্টক দেওয়া", "single", null, null, null, 112, null), new MenuSub("requests", "Requests", "অনুরোধ", "single", null, null, "N8", 48, null), new MenuSub("staff", "Staff", "কর্মী", "single", null, null, null, 112, null)}), null, 296, null)}), CollectionsKt__CollectionsKt.listOf(new MenuPart[]{new MenuPart("hours", "Hours", "সময়", null, new MenuWhen(null, null, null, CollectionsKt__CollectionsKt.listOf(new String[]{"approved", "pending", "rejected"}), null, null, 55, null), null, false, 104, null), new MenuPart("days", "Days off", "ছুটির দিন", null, new MenuWhen(null, null, WorkManager.listOf("biz_days_off"), CollectionsKt__CollectionsKt.listOf(new String[]{"approved", "pending", "rejected"}), null, null, 51, null), null, false, 104, null), new MenuPart("costs", "Service costs", "সেবার খরচ", "form", null, "N8", false, 80, null), new MenuPart("lowmarks", "When it is low", "কত ব্যাগে কম", "form", new MenuWhen(null, null, WorkManager.listOf("bank_counts"), CollectionsKt__CollectionsKt.listOf(new String[]{"approved", "pending", "rejected"}), null, null, 51, null), null, false, 96, null), new MenuPart("staff", "Staff", "কর্মী", null, new MenuWhen(null, null, null, WorkManager.listOf("approved"), null, null, 55, null), null, false, 104, null)}), CollectionsKt__CollectionsKt.listOf(new MenuPart[]{new MenuPart("about", "Bank info", "ব্যাংকের তথ্য", null, null, null, false, 120, null), new MenuPart("verify", "Verification and papers", "যাচাই ও কাগজ", null, null, null, false, 120, null), new MenuPart("preview", "How patients see you", "রোগীরা যেভাবে দেখেন", null, null, null, false, 120, null), new MenuPart("reviews", "Ratings and comments", "রেটিং ও মন্তব্য", null, new MenuWhen(null, null, CollectionsKt__CollectionsKt.listOf(new String[]{"biz_reviews", "rate_bloodbank"}), null, null, null, 59, null), null, false, 104, null), new MenuPart("remove", "Remove this blood bank", "এই ব্লাড ব্যাংক সরিয়ে দিন", null, null, null, true, 56, null)}), null, null, null, null, 7692, null);

    /**
     * Builds nothing. Repeated calls return the identical instance.
     */
    public static final WorkMenu getBloodbankMenu() {
        return bloodbankMenu;
    }
}
