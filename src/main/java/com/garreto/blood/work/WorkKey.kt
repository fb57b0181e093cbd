package com.garreto.blood.work

// ── WorkKey ── key of a work screen: a main module or a utility area,
// with an optional sub path and entity id.
data class WorkKey(
    val main: String? = null,      // work module
    val sub: String? = null,       // sub path below the main or area
    val id: String? = null,        // entity id, written as ?id=
    val area: String? = null,      // utility area owning SUB: settings | info | contact
) {
    // sub counts only inside an area; elsewhere it is dropped
    val part get() = sub.takeIf { area != null }

    // Canonical text, with ?id.
    fun text(): String {
        // Area wins over main. WorkKey(area = "info", sub = "x", id = "7") gives "info/x?id=7".
        val front = arrayOf(area ?: main, sub).filterNotNull().joinToString("/")
        return if (id != null) "$front?id=$id" else front
    }
    companion object {
        const val ADD = "add"
        const val EDIT = "edit"
        const val CONTACT = "contact"
        const val INFO = "info"
        const val SETTINGS = "settings"
        val AREAS = setOf(SETTINGS, INFO, CONTACT)

        fun settings(sub: String? = null) = WorkKey(area = SETTINGS, sub = sub)
        fun info(sub: String? = null) = WorkKey(area = INFO, sub = sub)
        fun parse(t: String): WorkKey {
            // Everything after the first "?id=" becomes the id. Without it, id is null.
            val id = t.substringAfter("?id=", "").ifEmpty { null }
            // Blank segments and outer slashes are dropped, so "/settings//profile/" yields
            // settings and profile. Segments past the second are ignored.
            val seg = t.substringBefore("?").trim('/').split('/').filter { it.isNotBlank() }
            val f = seg.getOrNull(0) ?: return WorkKey(id = id)
            return if (f in AREAS) WorkKey(area = f, sub = seg.getOrNull(1), id = id)
            else WorkKey(main = f, sub = seg.getOrNull(1), id = id)
        }
    }
}
