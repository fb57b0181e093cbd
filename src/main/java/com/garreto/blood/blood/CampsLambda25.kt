/*
 * Captures the arguments of one composable call so that invoke can replay it later with a fresh
 * Composer and update flags, across sixteen composables chosen by classId. Three of the four slots
 * are untyped, and their role depends on the branch: myNgo may be the model object, a String or a
 * callback, and dirty1 may be a String, a callback or a List. The constructor used decides which
 * value lands in which slot. A mismatch between classId and the slot types surfaces as a
 * ClassCastException only when invoke runs.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer

import com.garreto.blood.account.HealthConsent
import com.garreto.blood.account.consentStatusContent
import com.garreto.blood.admin.AdminTicket
import com.garreto.blood.admin.adminTicketContent
import com.garreto.blood.ambulance.ambulanceFieldContent
import com.garreto.blood.calls.CallState
import com.garreto.blood.calls.callControlsContent
import com.garreto.blood.calls.callHeaderContent
import com.garreto.blood.core.ui.navItemContent
import com.garreto.blood.doctor.appointment.queueCellContent
import com.garreto.blood.doctor.homeBookOptionContent
import com.garreto.blood.home.NavItem
import com.garreto.blood.labstock.StockGood
import com.garreto.blood.labstock.stockGoodContent
import com.garreto.blood.listings.RatedComment
import com.garreto.blood.listings.ratedCommentContent
import com.garreto.blood.rx.TplState
import com.garreto.blood.rx.templateContent
import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.bizFrameContent

/** Recomposition entry shared by composables across the app; [classId] selects the composable. */
class CampsLambda25 : (Any?, Any?) -> Any? {
    /**
     * Values 0 to 14 are matched exactly, and every other value renders bizFrameContent.
     */
    val classId: Int
    /**
     * This slot holds a model such as a Camp or CallState in most branches, a String in branches 3
     * and 10, a callback in branch 5 and a RowScope in branch 11.
     */
    val myNgo: Any?
    val active: Boolean
    /**
     * This slot holds a String, a callback of zero, one or two arguments, or a List in the
     * fallback branch.
     */
    val dirty1: Any?
    val availableRequests: Any?
    val dirty2: Int

    /**
     * The id is fixed here because only NavItem rendering uses this parameter order.
     */
    constructor(myNgo: NavItem, active: Boolean, dirty1: String, availableRequests: () -> Unit, dirty2: Int) {
        this.classId = 9
        this.myNgo = myNgo
        this.active = active
        this.dirty1 = dirty1
        this.availableRequests = availableRequests
        this.dirty2 = dirty2
    }

    /**
     * The function-type casts check only the interface at runtime, since their type arguments are
     * erased.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Any?, updateFlags: Any?): Any? {
        when (this.classId) {
            // In every branch the first five values are reordered to match the target's parameter
            // list, and composer and updateFlags always come last.
            0 -> return campCardContent(this.myNgo as Camp, this.dirty1 as String, this.active,
                    this.availableRequests as () -> Unit, this.dirty2, composer as Composer, updateFlags as Int)
            1 -> return consentStatusContent(this.myNgo as HealthConsent.Status, this.active,
                    this.availableRequests as () -> Unit, this.dirty1 as () -> Unit, this.dirty2,
                    composer as Composer, updateFlags as Int)
            2 -> return adminTicketContent(this.myNgo as AdminTicket, this.active,
                    this.availableRequests as () -> Unit, this.dirty1 as (Any?, Any?) -> Unit, this.dirty2,
                    composer as Composer, updateFlags as Int)
            // This branch is the only one where active comes first and two Strings follow. It
            // matches the classId-3 constructor at the bottom.
            3 -> return ambulanceFieldContent(this.active, this.dirty1 as String, this.myNgo as String,
                    this.availableRequests as (Any?) -> Unit, this.dirty2, composer as Composer, updateFlags as Int)
            4 -> return bankRequestContent(this.myNgo as BankRequest, this.dirty1 as String, this.active,
                    this.availableRequests as () -> Unit, this.dirty2, composer as Composer, updateFlags as Int)
            5 -> return myRequestActionContent(this.dirty1 as String, this.active,
                    this.availableRequests as () -> Unit, this.myNgo as () -> Unit, this.dirty2,
                    composer as Composer, updateFlags as Int)
            6 -> return orgMemberContent(this.dirty1 as String, this.myNgo as OrgMember, this.active,
                    this.availableRequests as () -> Unit, this.dirty2, composer as Composer, updateFlags as Int)
            7 -> return callControlsContent(this.myNgo as CallState, this.dirty1 as (Any?) -> Unit,
                    this.availableRequests as () -> Unit, this.active, this.dirty2, composer as Composer,
                    updateFlags as Int)
            8 -> return callHeaderContent(this.myNgo as CallState, this.active, this.availableRequests as () -> Unit,
                    this.dirty1 as () -> Unit, this.dirty2, composer as Composer, updateFlags as Int)
            9 -> return navItemContent(this.myNgo as NavItem, this.active, this.dirty1 as String,
                    this.availableRequests as () -> Unit, this.dirty2, composer as Composer, updateFlags as Int)
            10 -> return homeBookOptionContent(this.dirty1 as String, this.active,
                    this.availableRequests as () -> Unit, this.myNgo as String, this.dirty2, composer as Composer,
                    updateFlags as Int)
            // Here availableRequests holds a String rather than a callback. It can only come from
            // the fully untyped constructor just after invoke.
            11 -> return queueCellContent(this.myNgo as RowScope, this.dirty1 as String,
                    this.availableRequests as String, this.active, this.dirty2, composer as Composer,
                    updateFlags as Int)
            12 -> return stockGoodContent(this.myNgo as StockGood, this.active, this.availableRequests as () -> Unit,
                    this.dirty1 as (Any?, Any?) -> Unit, this.dirty2, composer as Composer, updateFlags as Int)
            13 -> return ratedCommentContent(this.myNgo as RatedComment, this.dirty1 as String, this.active,
                    this.availableRequests as () -> Unit, this.dirty2, composer as Composer, updateFlags as Int)
            14 -> return templateContent(this.myNgo as TplState, this.active, this.availableRequests as () -> Unit,
                    this.dirty1 as (Any?) -> Unit, this.dirty2, composer as Composer, updateFlags as Int)
            else -> return bizFrameContent(this.myNgo as MyBiz, this.dirty1 as List<*>,
                    this.availableRequests as (Any?) -> Unit, this.active, this.dirty2, composer as Composer,
                    updateFlags as Int)
        }
    }

    /**
     * All three reference slots are untyped, which suits branches 11 and 15, where
     * availableRequests is a String or a one-argument callback and dirty1 a String or a List.
     */
    constructor(myNgo: Any?, dirty1: Any?, availableRequests: Any?, active: Boolean, dirty2: Int, classId: Int) {
        this.classId = classId
        this.myNgo = myNgo
        this.dirty1 = dirty1
        this.availableRequests = availableRequests
        this.active = active
        this.dirty2 = dirty2
    }

    /**
     * This order, with a String in dirty1 and a zero-argument callback in availableRequests, fits
     * branches 0, 4 and 13.
     */
    constructor(myNgo: Any?, dirty1: String, active: Boolean, availableRequests: () -> Unit, dirty2: Int,
            classId: Int) {
        this.classId = classId
        this.myNgo = myNgo
        this.dirty1 = dirty1
        this.active = active
        this.availableRequests = availableRequests
        this.dirty2 = dirty2
    }

    /**
     * Because dirty1 accepts any Function, this order fits the branches that pass a second
     * callback, such as 1, 2, 8, 12 and 14.
     */
    constructor(myNgo: Any?, active: Boolean, availableRequests: () -> Unit, dirty1: Function<*>, dirty2: Int,
            classId: Int) {
        this.classId = classId
        this.myNgo = myNgo
        this.active = active
        this.availableRequests = availableRequests
        this.dirty1 = dirty1
        this.dirty2 = dirty2
    }

    /**
     * Sets id 6 directly, because only orgMemberContent takes a String followed by an OrgMember.
     */
    constructor(dirty1: String, myNgo: OrgMember, active: Boolean, availableRequests: () -> Unit, dirty2: Int) {
        this.classId = 6
        this.dirty1 = dirty1
        this.myNgo = myNgo
        this.active = active
        this.availableRequests = availableRequests
        this.dirty2 = dirty2
    }

    /**
     * The String comes first here, and myNgo is untyped, which fits branch 5 (myNgo a callback)
     * and branch 10 (myNgo a String).
     */
    constructor(dirty1: String, active: Boolean, availableRequests: () -> Unit, myNgo: Any?, dirty2: Int,
            classId: Int) {
        this.classId = classId
        this.dirty1 = dirty1
        this.active = active
        this.availableRequests = availableRequests
        this.myNgo = myNgo
        this.dirty2 = dirty2
    }

    /**
     * Fixes id 3 and takes the callback as a one-argument Function1, which invoke casts to (Any?)
     * -> Unit.
     */
    constructor(active: Boolean, dirty1: String, myNgo: String, availableRequests: Function1<*, *>, dirty2: Int) {
        this.classId = 3
        this.active = active
        this.dirty1 = dirty1
        this.myNgo = myNgo
        this.availableRequests = availableRequests
        this.dirty2 = dirty2
    }
}
