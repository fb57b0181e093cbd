/*
 * Models a closed set of drawing commands as immutable values, each holding the coordinates, sizes
 * and text for one element, so code consuming them can handle every kind with an exhaustive when.
 */
package com.garreto.blood.shop.print

sealed class DrawOp {
    enum class Align { LEFT, CENTER, RIGHT }
    data class Logo(val x: Float, val y: Float, val w: Float, val h: Float): DrawOp()
    data class Stamp(val text: String, val cx: Float, val cy: Float, val size: Float): DrawOp()
    data class Ruler(val y: Float): DrawOp()
    /**
     * Callers may leave out invert, which then defaults to false.
     */
    data class Text(
        val x: Float, val y: Float, val text: String,
        val size: Float, val bold: Boolean, val align: Align, val invert: Boolean = false
    ): DrawOp()
    data class Box(val x: Float, val y: Float, val w: Float, val h: Float): DrawOp()
    data class Rule(val y: Float): DrawOp()
    data class Qr(val x: Float, val y: Float, val size: Float, val text: String): DrawOp()
}
