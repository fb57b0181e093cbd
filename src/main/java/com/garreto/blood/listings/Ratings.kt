/*
 * Draws a listing's star-rating summary in Compose. It shows an average figure, a row of partly
 * filled stars, a 5-to-1 distribution of bars and optional aspect averages, and it also offers
 * small helpers for a reply block and a page counter line. RatingsSummary passes the page rating
 * to StarsRow, which splits it into one fill fraction per star for StarShape. It also passes the
 * page to StarBars, which sizes each bar by its share of page.count. The text styles, card surface
 * and star tone come from ratingText, ratingCard and starColor, which all read the current
 * MaterialTheme; visible strings come from RatingWords.
 */
package com.garreto.blood.listings

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.WarnDark
import com.garreto.blood.core.WarnLight
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num

// Star outline as x, y pairs on a 24-unit grid.
private val STAR = floatArrayOf(
    12f, 3f, 14.7f, 8.6f, 20.8f, 9.5f, 16.4f, 13.8f, 17.4f, 19.9f,
    12f, 17f, 6.6f, 19.9f, 7.6f, 13.8f, 3.2f, 9.5f, 9.3f, 8.6f
)
/**
 * These are the outline's leftmost x and its span to the rightmost point (20.8 − 3.2 = 17.6). A
 * fill of 0..1 therefore maps onto the star's own width rather than the whole 24-unit box.
 */
private const val STAR_LEFT = 3.2f
private const val STAR_WIDTH = 17.6f

/** Star fill tone: the warn shade for dark or light backgrounds. */
@Composable
fun starColor(): Color = if (MaterialTheme.colorScheme.background.luminance() < 0.5f) WarnDark.first else WarnLight.first

/** Card surface: rounded 14dp background with a 1dp border, or a 2dp primary one. */
@Composable
fun Modifier.ratingCard(muted: Boolean = false): Modifier {
    val scheme  = MaterialTheme.colorScheme
    val shape   = RoundedCornerShape(14.dp)
    // The clip already rounds the surface, so the background can be a plain rectangle. The border
    // reuses the same shape so its stroke follows the clipped corners.
    return clip(shape)
        .background(scheme.surfaceContainerLowest, RectangleShape)
        .border(
            width  = if (muted) 2.dp else 1.dp,
            color  = if (muted) scheme.primary else scheme.surfaceVariant,
            shape  = shape
        )
}

/** Body-medium text style at the given size and line height, optionally weighted. */
@Composable
fun ratingText(
    sp         : Int,
    lineHeight : Int,
    weight     : FontWeight? = null
): TextStyle = MaterialTheme.typography.bodyMedium.copy(
    fontSize   = sp.sp,
    fontWeight = weight,
    lineHeight = lineHeight.sp
)

/** Row of five stars filled from the left up to the rating, read out as a single label. */
@Composable
fun StarsRow(
    rating   : Double,
    size     : Dp,
    muted    : Boolean,
    modifier : Modifier = Modifier
) {
    val maxV  = 5
    val filed = starColor()
    // Muting only changes the stroke of unfilled stars to the theme outline colour. The fill tone
    // stays the same.
    val off   = if (muted) MaterialTheme.colorScheme.outline else filed
    val label = RatingWords.ofFive(rating, muted)
    // Clearing the child semantics makes accessibility read the single label instead of five
    // separate star canvases.
    Row(
        modifier              = modifier.clearAndSetSemantics { contentDescription = label },
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment     = Alignment.Top
    ) {
        for (i in 1..maxV) {
            // Each star gets the part of the rating above its index. For example, a rating of 3.4
            // gives 3.4, 2.4, 1.4, 0.4 and −0.6, which StarShape clamps to full, full, full, 0.4
            // and empty.
            val p = (rating - (i - 1)).toFloat()
            StarShape(p, size, filed, off)
        }
    }
}

/** A single star, filled up to [fill] (0..1) and outlined when not full. */
@Composable
fun StarShape(fill: Float, size: Dp, filled: Color, outline: Color?, outlineWhenFull: Boolean = false) {
    Canvas(Modifier.size(size)) {
        // One grid unit in pixels, taken from the width. The path assumes a square canvas, which
        // Modifier.size provides.
        val s = this.size.width / 24f
        val path = Path().apply {
            moveTo(STAR[0] * s, STAR[1] * s)
            var i = 2
            // Coordinates are read in pairs, so STAR must hold an even number of floats or STAR[i
            // + 1] runs past the end.
            while (i < STAR.size) { lineTo(STAR[i] * s, STAR[i + 1] * s); i += 2 }
            close()
        }
        // Clamping lets callers pass raw differences such as negative values or values above one.
        val f = fill.coerceIn(0f, 1f)
        // The fill is drawn only inside a rectangle from the left edge to the fill point. At a
        // 24px size with fill 0.5, the right edge is (3.2 + 8.8) × 1 = 12px.
        if (f > 0f) clipRect(0f, 0f, (STAR_LEFT + STAR_WIDTH * f) * s, this.size.height) {
            drawPath(path, filled)
        }
        // A partial or empty star gets the outline colour, and a null outline means no stroke. A
        // full star is stroked in its fill colour only when outlineWhenFull is set; otherwise it
        // has no stroke.
        val stroke = when {
            f >= 1f && outlineWhenFull -> filled
            f < 1f                     -> outline
            else                       -> null
        }
        if (stroke != null) drawPath(path, stroke, style = Stroke(width = 1.5f * s, join = StrokeJoin.Round))
    }
}

/**
 * The star-rating summary: the big average, the stars, a rating count
 * (joined by the comment count when detailed), the 5→1 distribution bars
 * and the aspect averages. Detailed with a wide card lays these out side
 * by side; otherwise they stack, with the aspects as boxed tiles when
 * detailed or as a single inline line when not.
 */
@Composable
fun RatingsSummary(
    page     : RatingsPage,
    aspects  : List<Pair<String, Number>>,
    detailed : Boolean,
    wideCard : Boolean = false
) {
    val scheme = MaterialTheme.colorScheme
    // The comment count is added only in detailed mode and only when it is positive. Otherwise the
    // line is just the rating count.
    val count  = if (detailed && page.comments > 0) "${RatingWords.ratedBy(page.count)} · ${RatingWords.commentCount(page.comments)}"
                 else RatingWords.ratedBy(page.count)
    if (detailed && wideCard) {
        Row(
            modifier          = Modifier.fillMaxWidth().ratingCard().padding(horizontal = 20.dp, vertical = 18.dp).testTag("reviews_summary"),
            horizontalArrangement = Arrangement.spacedBy(28.dp),
            verticalAlignment     = Alignment.CenterVertically
        ) {
            // Fixed widths for the headline and aspect columns leave the remaining width to the
            // bars.
            Column(Modifier.width(170.dp), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                Text(text = RatingWords.avg(page.rating), style = ratingText(44, 48, FontWeight.Bold))
                StarsRow(page.rating, 20.dp, false)
                Text(text = count, color = scheme.onSurfaceVariant, style = ratingText(13, 20))
            }
            // Here StarBars receives detailed = true, so its label column is at least 36dp. The
            // stacked layout below always passes false, which gives a 30dp minimum.
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) { StarBars(page, true, 6.dp) }
            // With no aspects the column is left out entirely, and the weighted bars take its
            // space.
            if (aspects.isNotEmpty()) Column(Modifier.width(150.dp), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                aspects.forEach { (key, value) ->
                    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(scheme.surfaceContainerLow).padding(horizontal = 12.dp, vertical = 6.dp).testTag("reviews_aspect_$key"), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        Text(text = RatingWords.aspect(key), modifier = Modifier.weight(1f), color = scheme.onSurfaceVariant, style = ratingText(13, 20))
                        // Aspect values arrive as any Number and are converted to Double before
                        // formatting.
                        Text(text = RatingWords.avg(value.toDouble()), style = ratingText(16, 22, FontWeight.Bold))
                    }
                }
            }
        }
    } else {
        Column(
            modifier            = Modifier.fillMaxWidth().ratingCard().padding(14.dp).testTag("reviews_summary"),
            verticalArrangement = Arrangement.spacedBy(if (detailed) 14.dp else 12.dp),
            horizontalAlignment = Alignment.Start
        ) {
        Row(
            verticalAlignment     = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(if (!detailed) 12.dp else 14.dp)
        ) {
            // Detailed mode uses the larger 40sp figure and the compact mode uses 34sp.
            Text(
                text  = RatingWords.avg(page.rating),
                style = if (detailed) ratingText(40, 44, FontWeight.Bold) else ratingText(34, 38, FontWeight.Bold)
            )
            Column(verticalArrangement = Arrangement.spacedBy(if (!detailed) 2.dp else 4.dp), horizontalAlignment = Alignment.Start) {
                StarsRow(page.rating, if (detailed) 20.dp else 18.dp, false)
                Text(
                    text  = count,
                    color = scheme.onSurfaceVariant,
                    style = ratingText(13, 20)
                )
            }
        }
        // The bar spacing follows the mode: 6dp when detailed and 5dp when compact.
        StarBars(page, false, if (detailed) 6.dp else 5.dp)
        if (aspects.isNotEmpty()) {
            if (detailed) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    aspects.forEach { (key, value) ->
                        Column(
                            modifier            = Modifier.weight(1f).clip(RoundedCornerShape(10.dp)).background(scheme.surfaceContainerLow).padding(horizontal = 10.dp, vertical = 8.dp).testTag("reviews_aspect_$key"),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(text = RatingWords.aspect(key), color = scheme.onSurfaceVariant, style = ratingText(13, 20))
                            Text(text = RatingWords.avg(value.toDouble()), style = ratingText(17, 24, FontWeight.Bold))
                        }
                    }
                    // Spacers pad the row to three equal slots. Two aspects get one spacer, so
                    // each tile keeps a third of the width. With three or more aspects no spacer
                    // is added, and all tiles share the row equally.
                    repeat(3 - minOf(aspects.size, 3)) { Spacer(Modifier.weight(1f)) }
                }
            } else {
                // Produces one line such as "name value · name value", where only each value is
                // bold.
                val annotated = buildAnnotatedString {
                    aspects.forEachIndexed { idx, pair ->
                        if (idx > 0) append(" · ")
                        append("${RatingWords.aspect(pair.first)} ")
                        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(RatingWords.avg(pair.second.toDouble())) }
                    }
                }
                Text(
                    text     = annotated,
                    modifier = Modifier.testTag("reviews_aspects"),
                    style    = ratingText(14, 22)
                )
            }
        }
        }
    }
}

/** The 5→1 rating-distribution meter: star label, proportional bar, right-aligned count. */
@Composable
fun StarBars(page: RatingsPage, detailed: Boolean, labelSpacing: Dp) {
    val scheme = MaterialTheme.colorScheme
    val labelStyle = ratingText(13, 18)
    val measurer   = rememberTextMeasurer()
    val density    = LocalDensity.current
    val lang       = isBangla()
    // Label column fits the widest star label, with a minimum per mode.
    val labelWidth = remember(lang, labelStyle, density) {
        // The widest of the five star labels is measured in pixels and converted to dp. After this
        // block, 1dp is added and the result is raised to the mode's minimum.
        with(density) {
            (1..5).maxOf { measurer.measure(RatingWords.stars(it), labelStyle).size.width }.toDp()
        }
    }.let { maxOf(it + 1.dp, if (detailed) 36.dp else 30.dp) }
    Column(
        modifier            = Modifier.fillMaxWidth().testTag("reviews_bars"),
        verticalArrangement = Arrangement.spacedBy(labelSpacing),
        horizontalAlignment = Alignment.Start
    ) {
        for (s in 5 downTo 1) {
            // A star value with no entry in the map counts as zero.
            val n = page.stars[s] ?: 0
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(text = RatingWords.stars(s), modifier = Modifier.width(labelWidth), style = labelStyle, maxLines = 1)
                Box(modifier = Modifier.weight(1f).height(8.dp).clip(RoundedCornerShape(4.dp)).background(scheme.surfaceContainerHigh), contentAlignment = Alignment.TopStart) {
                    // Each bar's share is its count over page.count, clamped to 0..1. For example,
                    // 10 of 40 gives 0.25, and a page.count of zero gives empty bars instead of
                    // dividing by zero.
                    val frac = if (page.count == 0) 0f else (n.toFloat() / page.count).coerceIn(0f, 1f)
                    // The coloured fill is drawn only when there is a positive share, so an empty
                    // row shows just the track.
                    if (frac > 0f) Box(Modifier.fillMaxHeight().fillMaxWidth(frac).clip(RoundedCornerShape(4.dp)).background(scheme.primary))
                }
                // A fixed, end-aligned count column keeps all five bars the same length whatever
                // the number of digits.
                Text(text = num(n), modifier = Modifier.width(28.dp), color = scheme.onSurfaceVariant, style = ratingText(13, 18), textAlign = TextAlign.End, maxLines = 1)
            }
        }
    }
}

/** Tinted rounded block for a reply, with a caller-chosen bottom padding. */
@Composable
fun ReplyBox(
    bottomPadding : Dp,
    content       : @Composable () -> Unit
) {
    // The top padding is fixed at 10dp, while the caller sets the bottom padding to fit what
    // follows.
    Column(
        modifier            = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceContainerLow)
            .padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = bottomPadding),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start
    ) { content() }
}

/** Label on the left, page counter at the end. */
@Composable
fun CounterLine(left: String, page: Int, total: Int) {
    val muted = MaterialTheme.colorScheme.onSurfaceVariant
    Row(
        modifier          = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The weight lets the label take all remaining width, which keeps the counter pinned to
        // the end even when the label wraps.
        Text(
            text     = left,
            modifier = Modifier.weight(1f),
            color    = muted,
            style    = ratingText(13, 20)
        )
        // The counter text comes from RatingWords.count with the current page and total, in the
        // same muted style as the label.
        Text(
            text     = RatingWords.count(page, total),
            modifier = Modifier.testTag("rating_counter"),
            color    = muted,
            style    = ratingText(13, 20)
        )
    }
}
