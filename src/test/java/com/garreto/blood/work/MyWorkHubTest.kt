package com.garreto.blood.work

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import com.garreto.blood.Screen
import com.garreto.blood.account.LoginGate
import com.garreto.blood.openWorkPage
import com.garreto.blood.work.menus.MenuCtx
import com.garreto.blood.work.menus.WorkMenus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** My Work hub: the owner's business shows on My Work with its own menu, and its row opens its page. */
@RunWith(RobolectricTestRunner::class)
class MyWorkHubTest {
    @get:Rule val work = WorkServer()

    @Test fun myWorkHub() = runBlocking {
        val owner = work.signIn("owner@example.com")
        val shop = work.shop("pharmacies", owner, "Green Pharmacy")
        LoginGate.uid.value = owner
        try {
            MyWork.refresh(null)
            assertTrue(MyWork.has)
            val row = MyBizList.of(MyWork.summary.value).single()
            assertEquals("pharmacy", row.key)
            assertEquals(shop, row.shopId)
            assertTrue(WorkMenus.shown(WorkMenus.get(row.role), MenuCtx("approved")).main.isNotEmpty())

            val stack = mutableStateListOf<Screen>(Screen.Main(0))
            stack.openWorkPage(mutableIntStateOf(0), row.key)
            assertEquals(listOf(Screen.Main(4), Screen.MyBusiness("pharmacy", shop)), stack.toList())
        } finally {
            LoginGate.uid.value = null
            MyWork.clear()
        }
    }
}
