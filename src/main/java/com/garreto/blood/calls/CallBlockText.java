package com.garreto.blood.calls;

import com.garreto.blood.core.PrefsKt;

/**
 * Text for the screens where a user stops in-app contact with someone. Each method passes an
 * English and a Bengali version to PrefsKt.tr on every call rather than keeping one string.
 */
public final class CallBlockText {
    public static final int $stable = 0;
    public static final CallBlockText INSTANCE = new CallBlockText();

    private CallBlockText() {
    }

    public final String list() {
        return PrefsKt.tr("People you stopped contact with", "যাদের সাথে যোগাযোগ বন্ধ");
    }

    public final String listSub() {
        return PrefsKt.tr("In-app calls and messages", "অ্যাপে কল আর মেসেজ");
    }

    public final String question() {
        return PrefsKt.tr("They won't be able to call or message you in the app, and you won't be able to reach them either. Phone calls are not affected.", "উনি আর আপনাকে অ্যাপে কল বা মেসেজ করতে পারবেন না, আপনিও ওনাকে পারবেন না। ফোনে কল এতে বন্ধ হয় না।");
    }

    public final String done() {
        return PrefsKt.tr("Contact stopped", "যোগাযোগ বন্ধ করা হয়েছে");
    }

    public final String none() {
        return PrefsKt.tr("You haven't stopped contact with anyone", "কারো সাথে যোগাযোগ বন্ধ করা নেই");
    }
}
