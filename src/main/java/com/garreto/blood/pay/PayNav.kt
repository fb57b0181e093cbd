package com.garreto.blood.pay

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

/**
 * Holds the currently-open PayRequest sheet and biz dialog state; any screen can open them
 * by setting this state.
 */
object PayNav {
    data class Show(val id: String, val request: PayRequest? = null, val asUid: String? = null)
    /**
     * neverEqualPolicy makes every assignment notify observers, even one equal to the current
     * value, so reopening the same request shows the sheet again.
     */
    val show = mutableStateOf<Show?>(null, neverEqualPolicy())

    data class Biz(val kind: String, val bizId: String? = null, val assistant: Boolean = false, val tab: Int = 0, val reqId: String? = null)
    val biz = mutableStateOf<Biz?>(null, neverEqualPolicy())

    /** Incremented to tell observers that payment data changed and should be refreshed. */
    val changed = mutableIntStateOf(0)
    fun bump() { changed.intValue++ }

    /**
     * Caching the request first lets a later openId with this id find it.
     */
    fun open(r: PayRequest, asUid: String? = null) { PayStore.put(r); show.value = Show(r.id, r, asUid) }
    fun openBiz(kind: String, bizId: String? = null, assistant: Boolean = false, tab: Int = 0, reqId: String? = null) {
        biz.value = Biz(kind, bizId, assistant, tab, reqId)
    }
    /** Open by id alone; the request is taken from PayStore if it is cached there. */
    fun openId(id: String, asUid: String? = null) { show.value = Show(id, PayStore.byId(id), asUid) }
}
