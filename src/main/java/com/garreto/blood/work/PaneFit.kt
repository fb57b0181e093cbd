package com.garreto.blood.work

/** How a pane fits the space it is given. */
enum class PaneFit {
    SCROLL,
    WIDE,
    SELF,
}
