package com.garreto.blood.shop.offline

import kotlinx.coroutines.coroutineScope

/** Runs [block] inside a coroutine scope and returns its result. */
internal suspend fun <T> offlineIo(block: () -> T): T = coroutineScope { block() }
