package com.garreto.blood.blood

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

// Process-wide signal holding the group whose members are shown.
object MembersNav {
    // No group at start. Under the never-equal policy, setting the same group again still
    // notifies readers.
    val group = mutableStateOf<String?>(null, neverEqualPolicy())
}
