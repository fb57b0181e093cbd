/*
 * Defines a closed set of app destinations as one sealed interface, so a `when` over Screen can be
 * exhaustive without an else branch. Destinations without arguments are data objects, each a
 * single instance, while destinations with arguments are data classes that compare by value, so
 * two Screen values with equal arguments are equal.
 */
package com.garreto.blood

import com.garreto.blood.chat.ChatNav
import com.garreto.blood.community.Tip

sealed interface Screen {
    data object Loading : Screen
    data object Login : Screen
    /**
     * The tab defaults to 0, so Main() and Main(0) are equal values.
     */
    data class Main(val tab: Int = 0) : Screen
    data object NewRequest : Screen
    data object MyRequests : Screen
    data class MyRequestDetail(val id: String) : Screen
    data class Chat(val target: ChatNav.Target) : Screen
    data object Inbox : Screen
    data object Settings : Screen
    data object EditProfile : Screen
    data object ChamberEdit : Screen
    data object MyAppointments : Screen
    data class RequestDetail(val id: String) : Screen
    data object Care : Screen
    data class CareDoctors(val uid: String, val name: String) : Screen
    data object Admin : Screen
    data class BloodCamp(val id: String) : Screen
    data object PickLocation : Screen
    data object ChatInbox : Screen
    data object CallHistory : Screen
    data class QuestionDetail(val id: String) : Screen
    data class AssistChamber(val doctorUid: String) : Screen
    data object AskQuestion : Screen
    data object PostTip : Screen
    data class TipDetail(val tip: Tip) : Screen
    /**
     * The id defaults to null, so MySchedTrips() equals MySchedTrips(null).
     */
    data class MySchedTrips(val id: String? = null) : Screen
    data class AmbulanceRequest(val id: String) : Screen
    data object MyPrescriptions : Screen
    data class MyReceipts(val tab: Int = 0) : Screen
    data object RxReviews : Screen
    data class CareFor(val uid: String, val name: String) : Screen
    data class CareAmbulance(val uid: String, val reqId: String) : Screen
    data object DeactivateAccount : Screen
    data object DeleteAccount : Screen
    /**
     * The kind must always be given, while shopId may be null and defaults to null.
     */
    data class MyBusiness(val kind: String, val shopId: String? = null) : Screen
    data class OrgJoin(val code: String) : Screen
    /**
     * The category defaults to null, so Help() can be built with no argument.
     */
    data class Help(val category: String? = null) : Screen
    data object RxAssist : Screen
    data class StaffWork(val kind: String, val bizId: String) : Screen
}
