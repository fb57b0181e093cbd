/*
 * Runs Offline.syncAll and swallows every failure except a non-timeout cancellation, which is
 * rethrown so callers still cancel.
 */
package com.garreto.blood.shop.counter

import com.garreto.blood.shop.offline.Offline

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

suspend fun syncAllQuietly() { runCatching { Offline.syncAll(true, 0L) }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it } }
