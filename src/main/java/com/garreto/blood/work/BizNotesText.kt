package com.garreto.blood.work

import com.garreto.blood.core.tr

object BizNotesText {
    // English first, Bengali second; rebuilt on every call, never cached.
    fun addPhoto(): String = tr("Add a photo", "ছবি দিন")
}
