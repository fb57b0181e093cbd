package com.garreto.blood.pay

import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

// PayStore — in-memory payment cache, keyed per ref ("" when no ref is given).
object PayStore {
    private val state = MutableStateFlow<Map<String, List<PayRequest>>>(emptyMap())
    val all: StateFlow<Map<String, List<PayRequest>>> = state

    private val loadedAt = HashMap<String, Long>()
    // Last bump value each ref was loaded with; a different bump forces a reload
    // even inside the 30s freshness window.
    private val loadedBump = HashMap<String, Int>()
    private fun key(ref: String?) = ref ?: ""

    fun byId(id: String): PayRequest? = state.value.values.flatten().firstOrNull { it.id == id }

    fun clear() { state.value = emptyMap(); loadedAt.clear(); loadedBump.clear() }

    // The newest live request for this ref; terminal rows (expired / cancelled)
    // are only returned when nothing else matches.
    fun forRef(refId: String, purpose: String? = null, refKey: String? = null): PayRequest? {
        val rows = state.value[key(refKey)].orEmpty()
            .filter { it.refId == refId && (purpose == null || it.purpose == purpose) }
            .sortedByDescending { it.createdAt }
        return rows.firstOrNull { it.status !in setOf("expired", "cancelled") } ?: rows.firstOrNull()
    }

    fun put(r: PayRequest, ref: String? = null) {
        val k = key(ref)
        // The row moves to the front of its ref's list, replacing any row with the same id there.
        state.value = state.value + (k to (listOf(r) + state.value[k].orEmpty().filter { it.id != r.id }))
    }

    suspend fun refresh(ref: String? = null, bump: Int = 0) {
        val k = key(ref)
        // A call at 20s with the same bump returns early, but a new bump or 30s reloads.
        if (loadedBump[k] == bump && System.currentTimeMillis() - (loadedAt[k] ?: 0L) < 30_000L) return
        // The time and bump are stamped before the fetch, so a failed or still-running call also
        // blocks same-bump refreshes for the next 30s.
        loadedAt[k] = System.currentTimeMillis(); loadedBump[k] = bump
        val page = try {
            PayApi.mine(ref)
        } catch (e: Throwable) {
            // Cancellation propagates; timeouts and other failures are swallowed.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // On failure the cached rows for this ref stay as they were.
            null
        }
        if (page != null) set(page.items, ref)
    }

    // Seed a whole listing without re-requesting.
    fun set(list: List<PayRequest>, ref: String? = null) {
        state.value = state.value + (key(ref) to list)
        // Only the time is stamped here; loadedBump keeps its last value.
        loadedAt[key(ref)] = System.currentTimeMillis()
    }
}
