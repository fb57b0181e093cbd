package com.garreto.blood.work.menus;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class OrgMenuKt {
    /**
     * Built once in the static initializer; every caller of getOrgMenu gets this same instance.
     */
    private static final WorkMenu orgMenu;

    // The trailing int/null pairs are Kotlin default-argument masks for the constructors.
    static {
        List approvedStatuses = CollectionsKt.listOf("approved");
        MenuHead menuHead = new MenuHead(true, true, "full", true, "bank");
        List menuKeys = CollectionsKt.listOf(new String[]{"requestsNear", "memberRequests"});
        List bankOffersFeatures = CollectionsKt.listOf("bank_offers");
        // Mask bits mark arguments left at their defaults: 264 sets bits 3 and 8, so each entry's
        // fourth and ninth arguments are defaulted. The camps entry's 296 also sets bit 5, so its
        // sixth argument is defaulted too.
        List menuMains = CollectionsKt.listOf(new MenuMain("requests", "Blood requests", "রক্তের রিকোয়েস্ট", null, new MenuWhen(null, null, bankOffersFeatures, null, null, null, 59, null), "requestsNear", "sections", CollectionsKt.listOf(new MenuSub[]{new MenuSub("near", "Nearby", "কাছের", "list-detail", null, "requestsNear", null, 80, null), new MenuSub("told", "We told them", "আমরা জানিয়েছি", "list-detail", null, null, null, 112, null)}), null, 264, null), new MenuMain("members", "Member donors", "সদস্য ডোনার", null, new MenuWhen(null, null, CollectionsKt.listOf("org_members"), null, null, null, 59, null), "memberRequests", "sections", CollectionsKt.listOf(new MenuSub[]{new MenuSub("all", "Members", "সদস্য", "list-detail", null, null, null, 112, null), new MenuSub("asks", "Requests to join", "আবেদন", "list-detail", null, "memberRequests", null, 80, null)}), null, 264, null), new MenuMain("camps", "Camps", "ক্যাম্প", null, new MenuWhen(null, null, CollectionsKt.listOf("blood_camps"), null, null, null, 59, null), null, "steps", CollectionsKt.listOf(new MenuSub[]{new MenuSub("ahead", "Coming", "সামনে", "list-detail", null, null, null, 112, null), new MenuSub("done", "Done", "শেষ", "list-detail", null, null, null, 112, null)}), null, 296, null), new MenuMain("accounts", "Accounts", "হিসাব", null, null, null, "sections", CollectionsKt.listOf(new MenuSub[]{new MenuSub("calls", "Calls", "ফোন", "single", null, null, null, 112, null), new MenuSub("members", "Members", "সদস্য", "single", new MenuWhen(null, null, CollectionsKt.listOf("org_members"), null, null, null, 59, null), null, null, 96, null), new MenuSub("camps", "Camps", "ক্যাম্প", "single", null, null, "N8", 48, null)}), null, 312, null));
        MenuPart[] menuParts = new MenuPart[3];
        // MenuWhen mask 55 clears only bit 3, so the fourth argument, the status list, is the only
        // one taken from the call. Mask 59 elsewhere keeps the third instead.
        menuParts[0] = new MenuPart("hours", "Hours", "সময়", null, new MenuWhen(null, null, null, CollectionsKt.listOf(new String[]{"approved", "pending", "rejected"}), null, null, 55, null), null, false, 104, null);
        menuParts[1] = new MenuPart("staff", "Staff", "কর্মী", null, new MenuWhen(null, null, null, CollectionsKt.listOf("approved"), null, null, 55, null), null, false, 104, null);
        MenuWhen menuWhen = new MenuWhen(null, null, CollectionsKt.listOf("org_members"), CollectionsKt.listOf("approved"), null, null, 51, null);
        // Mask 51 clears bits 2 and 3, so both the feature list and the status list are passed
        // here.
        menuParts[2] = new MenuPart("join", "Who can join", "সদস্য নেওয়ার নিয়ম", "form", menuWhen, null, false, 96, null);
        // Mask 56 leaves bit 6 clear, so the true flag on "remove" is used. Masks 104 and 120 set
        // bit 6, so their false gives way to the default. Mask 7688 defaults the fourth and the
        // tenth to thirteenth WorkMenu arguments.
        orgMenu = new WorkMenu("org", "bloodbank/:id", approvedStatuses, null, menuHead, menuKeys, menuMains, CollectionsKt.listOf(menuParts), CollectionsKt.listOf(new MenuPart("about", "Organisation info", "সংগঠনের তথ্য", null, null, null, false, 120, null), new MenuPart("verify", "Verification and papers", "যাচাই ও কাগজ", null, null, null, false, 120, null), new MenuPart("preview", "How patients see you", "রোগীরা যেভাবে দেখেন", null, null, null, false, 120, null), new MenuPart("reviews", "Ratings and comments", "রেটিং ও মন্তব্য", null, new MenuWhen(null, null, CollectionsKt.listOf(new String[]{"biz_reviews", "rate_bloodbank"}), null, null, null, 59, null), null, false, 104, null), new MenuPart("remove", "Remove this blood bank", "এই ব্লাড ব্যাংক সরিয়ে দিন", null, null, null, true, 56, null)), null, null, null, null, 7688, null);
    }

    public static final WorkMenu getOrgMenu() {
        return orgMenu;
    }
}
