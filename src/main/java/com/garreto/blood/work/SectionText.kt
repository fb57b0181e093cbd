package com.garreto.blood.work

import com.garreto.blood.core.tr

object SectionText {
    // Labels are rebuilt on every call, English first, Bengali second.
    fun info(): String = tr("Info", "তথ্য")

    fun nothing(): String = tr("Nothing here yet", "এখানে এখনো কিছু নেই")

    // Same two strings as HeadText.settings; change both to keep them matching.
    fun settings(): String = tr("Settings", "সেটিংস")

    // Bengali is the second argument to tr.
    fun viewOnly(): String = tr("Only the owner can change these.", "এগুলো শুধু মালিক বদলাতে পারেন।")
}
