/*
 * Draws the header area of a work frame inside a readable-width box. A header composable supplied
 * by the caller takes priority and gets callbacks that forward to the optional settings and info
 * handlers. Without one, a BizHeader is built from the business, the menu head, the hub counts and
 * the view model. If neither is present, the box stays empty.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.garreto.blood.core.ui.readableWidth
import com.garreto.blood.work.menus.MenuCtx
import com.garreto.blood.work.menus.WorkMenu

/**
 * The constructor holds every input, so callers invoke the instance as a composable; area is
 * shared mutable state that the contact action writes.
 */
internal class WorkFrameBody14(private val headContent: (@Composable (()->Unit, (String)->Unit)->Unit)?, private val openSettings: (()->Unit)?, private val openInfo: ((String?)->Unit)?, private val biz: MyBiz?, private val menu: WorkMenu, private val ctx: MenuCtx, private val hasContact: Boolean, private val area: MutableState<String?>, private val hubParts: HubHead, private val onSwitch: (String)->Unit, private val vm: WorkViewModel, private val onRefresh: ()->Unit, private val viewLine: StateWhy?) {
  @Composable
operator
fun invoke() {
            // TopStart alignment keeps the header in the upper-left corner of the box.
            Box(Modifier.readableWidth(false), contentAlignment = Alignment.TopStart) {
                // The lambdas use safe calls, so a null openSettings or openInfo makes that action
                // do nothing.
                if (headContent != null) headContent({ openSettings?.invoke() }, { s -> openInfo?.invoke(s) })
                else biz?.let {
                    // Refresh calls vm.afterChange before onRefresh. The schedule action exists
                    // only when hasContact is true and sets area to "contact". The info action
                    // always passes null. An unread count of 3 makes staffActive true, while 0
                    // makes it false.
                    BizHeader(
                        biz = it,
                        head = menu.head,
                        pending = false,
                        onSwitch = { b -> onSwitch(b.key) },
                        onRefresh = { vm.afterChange(); onRefresh() },
                        onStartPrep = openSettings,
                        onBizInfo = openInfo?.let { o -> { o(null) } },
                        onOpenSchedule = if (hasContact) ({ _ -> area.value = "contact" }) else null,
                        finder = viewLine,
                        staffActive = hubParts.unread > 0,
                        contactLabel = HubText.headLabel(
                            hubParts.threads,
                            hubParts.calls,
                            hubParts.unread > 0,
                        )
                    )
                }
            }
        }
}
