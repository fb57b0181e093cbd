package com.garreto.blood.shop.print

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/** Coroutine block that builds the files to share by calling [images] with [context]. */
internal fun docShareSheetFiles(
    images: (Context) -> Any?,
    context: Context,
): suspend CoroutineScope.() -> Any? = { images.invoke(context) }
