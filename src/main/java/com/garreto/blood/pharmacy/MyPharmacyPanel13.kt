/*
 * Draws the user's own pharmacy area inside a column. It first renders the msgs content, then
 * stops until loading is done, and then shows nothing, an invitation to add a shop, or the ShopTab
 * for the existing shop. The constructor captures the shop, the member and device flags, and the
 * states shared with the caller: loaded, errorMsg, editing, infoMsg and the reload counter. Button
 * callbacks are remembered in the composer so recomposition reuses them. The companion's
 * showInfoAndReload, reached through MyPharmacyPanel13ExternalSyntheticLambda2 with selector 0,
 * writes infoMsg and increments reload.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.account.`DT$$ExternalSyntheticOutline0`
import com.garreto.blood.core.PrefsKt
import com.garreto.blood.core.ui.ButtonsKt
import com.garreto.blood.core.ui.CommonKt

internal class MyPharmacyPanel13(
    private val msgs: Function3<ColumnScope, Composer, Int, Unit>,
    private val s: Pharmacy?,
    private val member: Boolean,
    private val device: Boolean,
    private val shopDone: Function1<*, *>,
    private val loaded: MutableState<*>,
    private val errorMsg: MutableState<*>,
    private val editing: MutableState<*>,
    private val infoMsg: MutableState<*>,
    private val reload: MutableIntState
) : Function3<ColumnScope, Composer, Int, Unit> {

    /**
     * changed carries Compose's per-parameter flags, and dirty adds whether scope changed.
     */
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        var dirty = changed
        // Clear bits under mask 6 mean the caller did not say whether scope changed, so the
        // composer is asked: 4 if it changed, 2 if not.
        if ((dirty and 6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        // The whole body is skipped only if the masked bits equal 18 and the composer allows
        // skipping. For example, changed 16 with scope unchanged gives dirty 18 and skips, while
        // changed 0 gives 2 or 4 and always recomposes.
        if ((dirty and 0x13) == 18) {
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }
        // msgs runs before the loaded check, so it draws even while loading is unfinished, and it
        // gets the scope bits of dirty with 0x30 added.
        msgs.invoke(scope, composer, (dirty and 0xe) or 0x30)
        // Nothing more until the shop data has loaded.
        if (!MyPharmacyKt.myPharmacyPanelLambda5(loaded)) {
            `DT$$ExternalSyntheticOutline0`.m(composer, -1424028026, composer, 0, false)
            return
        }
        val pharmacy = s
        // With no shop and member or device true, an empty group is emitted and nothing is drawn;
        // the start/end pair keeps group keys balanced.
        if (pharmacy == null && (member || device)) {
            composer.startReplaceGroup(-1424021986)
            composer.endReplaceGroup()
            return
        }
        val empty = Composer.Empty
        // Reached only with no shop and both member and device false.
        if (pharmacy == null) {
            composer.startReplaceGroup(-1194947286)
            // No shop yet: invite the user to add one, unless an error is shown.
            if (MyPharmacyKt.myPharmacyPanelLambda17(errorMsg) == null) {
                val icStorefront = R.drawable.ic_storefront
                val title = PrefsKt.tr(
                    "Have a licensed pharmacy?",
                    "\u09b2\u09be\u0987\u09b8\u09c7\u09a8\u09cd\u09b8\u09a7\u09be\u09b0\u09c0 \u09ab\u09be\u09b0\u09cd\u09ae\u09c7\u09b8\u09bf \u0986\u099b\u09c7?"
                )
                val body = PrefsKt.tr(
                    "Add it so people nearby can find it \u2014 especially at night \u2014 and call you directly. Free: no commission, the app sells nothing.",
                    "\u09af\u09cb\u0997 \u0995\u09b0\u09c1\u09a8, \u09af\u09be\u09a4\u09c7 \u0995\u09be\u099b\u09c7\u09b0 \u09ae\u09be\u09a8\u09c1\u09b7 (\u09ac\u09bf\u09b6\u09c7\u09b7 \u0995\u09b0\u09c7 \u09b0\u09be\u09a4\u09c7) \u0996\u09c1\u0981\u099c\u09c7 \u09aa\u09c7\u09af\u09bc\u09c7 \u09b8\u09b0\u09be\u09b8\u09b0\u09bf \u09ab\u09cb\u09a8 \u0995\u09b0\u09a4\u09c7 \u09aa\u09be\u09b0\u09c7\u09a8\u0964 \u09ac\u09bf\u09a8\u09be\u09ae\u09c2\u09b2\u09cd\u09af\u09c7: \u0995\u09cb\u09a8\u09cb \u0995\u09ae\u09bf\u09b6\u09a8 \u09a8\u09c7\u0987, \u0985\u09cd\u09af\u09be\u09aa \u0995\u09bf\u099b\u09c1 \u09ac\u09bf\u0995\u09cd\u09b0\u09bf \u0995\u09b0\u09c7 \u09a8\u09be\u0964"
                )
                val companion = Modifier
                CommonKt.EmptyState(icStorefront, title, body, companion.padding(top = 24.dp), composer, 3072, 0)
                composer.startReplaceGroup(-1423998996)
                val state = editing
                // On first composition rememberedValue is Composer.Empty, so the callback is built
                // once with editing and stored; later recompositions reuse the same instance.
                var o1 = composer.rememberedValue()
                if (o1 === empty) {
                    o1 = `MedFindKt$$ExternalSyntheticLambda10`(2, state)
                    composer.updateRememberedValue(o1)
                }
                val function = o1 as Function0<*>
                composer.endReplaceGroup()
                ButtonsKt.Button(
                    function, companion.fillMaxWidth(1.0f), false, null, null, null, null, null, null,
                    `ComposableSingletons$MyPharmacyKt`.INSTANCE.`getLambda_1$app_release`(), composer, 805306422, 508
                )
            }
            // This group also closes when an error hides the invitation, so it stays balanced
            // either way.
            composer.endReplaceGroup()
            return
        }
        // For an existing shop, the outer group wraps two remembered callbacks and the ShopTab
        // call.
        composer.startReplaceGroup(-1423988562)
        val pharmacy1 = s
        composer.startReplaceGroup(-1423987860)
        val state = editing
        var o1 = composer.rememberedValue()
        if (o1 === empty) {
            // Same remember step as the add button above, but with selector 3.
            o1 = `MedFindKt$$ExternalSyntheticLambda10`(3, state)
            composer.updateRememberedValue(o1)
        }
        val function = o1 as Function0<*>
        composer.endReplaceGroup()
        val function1 = shopDone
        composer.startReplaceGroup(-1423986888)
        val state1 = infoMsg
        val state2 = reload
        var o2 = composer.rememberedValue()
        if (o2 === empty) {
            // Selector 0 routes each String to lambdaOne, which sets infoMsg and increments
            // reload; reload is passed before infoMsg to match the constructor.
            o2 = MyPharmacyPanel13ExternalSyntheticLambda2(0, state2, state1)
            composer.updateRememberedValue(o2)
        }
        val function2 = o2 as Function1<*, *>
        composer.endReplaceGroup()
        // ShopTab gets the shop, null, false, the remembered editing callback, shopDone as
        // captured (not remembered here) and the message callback.
        MyPharmacyKt.ShopTab(pharmacy1, null, false, function, function1, function2, composer, 200112)
        composer.endReplaceGroup()
    }

    companion object {
        @JvmStatic
        fun onAddClick(state: MutableState<*>) = beginAdd(state)

        @JvmStatic
        fun lambdaOne(state: MutableState<*>, intState: MutableIntState, s: String) = showInfoAndReload(state, intState, s)

        @JvmStatic
        fun onEditClick(state: MutableState<*>) = beginEdit(state)

        private fun beginAdd(state: MutableState<*>) {
            MyPharmacyKt.myPharmacyPanelLambda12(state, true)
        }

        private fun beginEdit(state: MutableState<*>) {
            MyPharmacyKt.myPharmacyPanelLambda12(state, true)
        }

        // Shows the message and bumps the reload counter.
        private fun showInfoAndReload(state: MutableState<*>, intState: MutableIntState, s: String) {
            MyPharmacyKt.myPharmacyPanelLambda21(state, s)
            // The counter is read and then written, so a value of 4 becomes 5; each call yields a
            // new value even when s repeats.
            MyPharmacyKt.myPharmacyPanelLambda9(intState, MyPharmacyKt.myPharmacyPanelLambda8(intState) + 1)
        }
    }
}
