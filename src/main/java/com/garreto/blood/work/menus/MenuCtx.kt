package com.garreto.blood.work.menus

import com.garreto.blood.core.Features

/**
 * Context that menus are built against. An empty staff set still counts as staff, so owner is true
 * only when staff is null and device is false.
 */
data class MenuCtx(
    val status: String? = null,
    val staff: Set<String>? = null,
    val device: Boolean = false,
    val flags: Set<String> = emptySet(),
    // Optional feature predicate.  A null value defaults to using the
    // global feature registry.  When provided (a function from
    // key -> Boolean) it will be consulted instead of Features.on().
    val features: ((String) -> Boolean)? = null,
) {
    /** True only when there is no staff set and this is not a device view. */
    val owner: Boolean get() = staff == null && !device

    /**
     * Whether a feature key is switched on.  When a custom predicate
     * was provided at construction time it is consulted; otherwise
     * defer to the global Features registry.
     */
    fun on(feature: String): Boolean = features?.invoke(feature) ?: Features.on(feature)
}
