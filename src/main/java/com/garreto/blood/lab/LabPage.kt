/*
 * Decides lab-side page behaviour with stateless functions: whether a role set may open the list,
 * how an entry's pane is fitted, and which role picks the menu.
 */
package com.garreto.blood.lab

import com.garreto.blood.work.PaneFit
import com.garreto.blood.work.WorkKey
import com.garreto.blood.work.menus.WorkMenus

/**
 * 检验端页面判定：入口可见性、面板适配方式与选单角色。
 */
object LabPage {
    /** approved 与 closed 两种状态。 */
    val WORKING: Set<String> = setOf("approved", "closed")
    /** 开单的键值。 */
    const val NEW_BILL = "bill"
    /** 采血员的角色名。 */
    const val COLLECTOR = "collector"
    /**
     * 用户能否进入列表：未给角色集合，或含 requests / report / report_fix 之一时可以。
     */
    fun canList(roles: Set<String>?): Boolean = roles == null ||
        roles.contains("requests") || roles.contains("report") ||
        roles.contains("report_fix")

    /**
     * 入口页的面板适配方式；未列出的入口走 SCROLL。
     */
    fun fit(k: WorkKey, self: Boolean): PaneFit = when {
        k.main == "online" -> if (self) PaneFit.SELF else PaneFit.WIDE
        // Branches are tried in order, so a counter entry whose sub is "bill" skips this one and
        // falls to the WIDE branch below, ignoring self.
        k.main == "counter" && k.sub != "bill" -> if (self) PaneFit.SELF else PaneFit.WIDE
        k.main == "tests" -> PaneFit.SELF
        k.main == "stock" || k.main == "visits" -> PaneFit.SELF
        // Only reached by counter entries with sub "bill": main "counter", sub "bill", self true
        // gives WIDE.
        k.main == "receipts" || k.main == "counter" -> PaneFit.WIDE
        else -> PaneFit.SCROLL
    }

    /**
     * 选单使用的角色：采血员直接用 collector；两个标志任一为真时用设备上的 lab 角色，否则用 lab。
     */
    fun menuRole(solo: Boolean, living: Boolean, mine: String?): String = when {
        // Checked first, so a collector keeps COLLECTOR even when solo or living is true.
        mine == COLLECTOR -> COLLECTOR
        solo || living -> WorkMenus.deviceRole("lab")
        else -> "lab"
    }
}
