package com.garreto.blood.calls

import com.garreto.blood.core.tr

/**
 * Text for the screens where a user stops in-app contact with someone. Each method passes an
 * English and a Bengali version to tr on every call rather than keeping one string.
 */
object CallBlockText {
    fun list() = tr("People you stopped contact with", "যাদের সাথে যোগাযোগ বন্ধ")

    fun listSub() = tr("In-app calls and messages", "অ্যাপে কল আর মেসেজ")

    fun question() = tr("They won't be able to call or message you in the app, and you won't be able to reach them either. Phone calls are not affected.", "উনি আর আপনাকে অ্যাপে কল বা মেসেজ করতে পারবেন না, আপনিও ওনাকে পারবেন না। ফোনে কল এতে বন্ধ হয় না।")

    fun done() = tr("Contact stopped", "যোগাযোগ বন্ধ করা হয়েছে")

    fun none() = tr("You haven't stopped contact with anyone", "কারো সাথে যোগাযোগ বন্ধ করা নেই")
}
