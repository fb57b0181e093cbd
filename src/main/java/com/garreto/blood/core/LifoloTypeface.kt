package com.garreto.blood.core

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.garreto.blood.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Single source of the bundled app typeface (`res/font/lifolo_sans_*`). The system sans-serif
 * fallback covers a font that fails to load, so no caller needs a null-check. Coroutine
 * cancellation is passed through; any other failure falls back.
 */
object LifoloTypeface {

    /**
     * A TimeoutCancellationException is handled as an ordinary failure, so a timeout falls back to
     * DEFAULT_BOLD. Any other cancellation is rethrown.
     */
    fun bold(context: Context): Typeface =
        runCatching { ResourcesCompat.getFont(context, R.font.lifolo_sans_bold) }
            .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
            .getOrNull()
            ?: Typeface.DEFAULT_BOLD

    /**
     * This uses the same failure rule as bold. A failed or null result from getFont falls back to
     * DEFAULT.
     */
    fun regular(context: Context): Typeface =
        runCatching { ResourcesCompat.getFont(context, R.font.lifolo_sans_regular) }
            .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
            .getOrNull()
            ?: Typeface.DEFAULT
}
