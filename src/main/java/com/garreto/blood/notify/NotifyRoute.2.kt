package com.garreto.blood.notify

import com.garreto.blood.Screen
import com.garreto.blood.chat.ChatNav
import com.garreto.blood.doctor.Practice
import com.garreto.blood.doctor.appointment.CHAMBER_TYPES
import com.garreto.blood.pay.PayPush
import com.garreto.blood.work.BUSINESS_KINDS

const val ORG_LINK = "org_join_link"

/** Desk alerts that open the offline-devices screen of a pharmacy, lab or chamber. */
val DESK_TYPES: Set<String> = setOf("desk_review", "desk_quiet", "desk_missing_ops", "desk_pending")

/** Which BloodBank surface a "services" push for a blood bank opens. */
private fun bankRoute(map: Map<String, String>, facts: BankFacts, iAmDoctor: Boolean): NotifyRoute =
    run { val r = map["bankId"]?.takeIf { it.isNotBlank() }
        when {
            // An org join request names the bank → open that bank's pending members.
            map["sub"] == "org_join" && r != null ->
                NotifyRoute.Open(Screen.MyBusiness("bloodbank", r), "members/asks")
            // The camp check runs before the bankId check, so a camp push opens the single owned
            // bank's camps even when it names a bank. With zero or several owned banks it opens
            // the generic bank screen.
            map["sub"] == "camp" ->
                // only a single owned bank is opened straight on its camps
                facts.own.singleOrNull()?.let {
                    NotifyRoute.Open(Screen.MyBusiness("bloodbank", it.first), "camps/ahead")
                } ?: NotifyRoute.Open(Screen.MyBusiness("bloodbank"))
            // A non-blank bankId opens that bank directly for any sub other than an org_join or
            // camp handled above.
            r != null -> NotifyRoute.Open(Screen.MyBusiness("bloodbank", r))
            // otherwise: the first owned bank that is not an org, then the first staffed bank,
            // then any owned bank, else the home/work tab
            else -> facts.own.firstOrNull { it.second != "org" }?.let {
                NotifyRoute.Open(Screen.MyBusiness("bloodbank", it.first), "stock") }
                ?: facts.staff.firstOrNull()?.let {
                    NotifyRoute.Open(Screen.MyBusiness("bloodbank", it), "stock") }
                ?: facts.own.firstOrNull()?.let { NotifyRoute.Open(Screen.MyBusiness("bloodbank", it.first)) }
                ?: NotifyRoute.Tab(if (iAmDoctor) 4 else 0)
        }
    }

/** Where a care-copy event lands: invoice and pay events open the document for [to],
 *  everything else opens the care trail of [to]. */
private fun careCopyRoute(to: String, map: Map<String, String>): NotifyRoute {
    val origType = map["origType"]
    val invoiceId = map["invoiceId"]?.takeIf { it.isNotBlank() }
    val payRequestId = map["payRequestId"]?.takeIf { it.isNotBlank() }
    return when {
        // Invoice events outside these three types or without an invoiceId, and pay events without
        // a payRequestId, fall through to the care trail.
        origType in setOf("invoice_new", "invoice_voided", "invoice_returned") &&
            invoiceId != null -> NotifyRoute.Invoice(invoiceId, to)
        PayPush.isPay(origType) && payRequestId != null -> NotifyRoute.Pay(payRequestId, to)
        else -> NotifyRoute.CareOpen(to)
    }
}

/** Resolves a push's data payload to the in-app destination it opens. */
fun notifyRoute(
    data: Map<String, String>,
    /** The signed-in user's own kind (e.g. "nurse", a chamber type). */
    myKind: String? = null,
    iAmDoctor: Boolean = false,
    banks: BankFacts = BankFacts(),
    memberShops: Set<String> = emptySet(),
): NotifyRoute {
    val type = data["type"]
    val reqId = data["requestId"]?.takeIf { it.isNotBlank() }
    val qId = data["questionId"]?.takeIf { it.isNotBlank() }

    // Branch order decides the route. Payments are checked first, then any non-blank requestId or
    // questionId wins over the type, so an "appointment" push that also carries a requestId opens
    // the request.
    return when {
        // Payments route through PayPush.
        PayPush.isPay(type) -> PayPush.route(data, iAmDoctor, memberShops)
        // Only type "response" opens the user's own request; every other type with a requestId
        // opens the plain request detail.
        reqId != null -> NotifyRoute.Open(
            if (type == "response") Screen.MyRequestDetail(reqId) else Screen.RequestDetail(reqId),
        )
        qId != null -> NotifyRoute.Open(Screen.QuestionDetail(qId))
        type == "appt_absence_reported" -> NotifyRoute.Tab(4)
        // The provider lands on the chamber, the patient on their own appointments.
        type == "appointment" -> {
            val role = data["role"]
            val screen = when {
                role == "provider" -> Screen.ChamberEdit
                role == "patient" -> Screen.MyAppointments
                // No role: decide by my own kind.
                myKind in CHAMBER_TYPES || myKind in Practice.NEW_TYPES ->
                    Screen.ChamberEdit
                else -> Screen.MyAppointments
            }
            NotifyRoute.Open(screen)
        }
        type == "pro_package" -> {
            // An id "p7" gives "?id=p7"; a missing or blank id gives "", leaving the bare
            // packages/active path.
            val pkg = data["id"]?.takeIf { it.isNotBlank() }?.let { "?id=$it" }.orEmpty()
            when (data["role"]) {
                "provider" -> NotifyRoute.Open(Screen.ChamberEdit, "packages/active$pkg")
                "assistant" ->
                    // an assistant opens the named doctor's chamber when the push carries one
                    data["doctorUid"]?.takeIf { it.isNotBlank() }
                        ?.let { NotifyRoute.Open(Screen.AssistChamber(it), "packages/active$pkg") }
                        ?: NotifyRoute.Open(Screen.RxAssist, "packages/active$pkg")
                else -> NotifyRoute.Appointments("packages")
            }
        }
        type == "appt_proposal" ->
            if (data["role"] == "provider") {
                val id = data["rxId"]?.takeIf { it.isNotBlank() }?.let { "?id=$it" }.orEmpty()
                NotifyRoute.Open(Screen.ChamberEdit, "rx/all$id")
            } else NotifyRoute.Appointments("upcoming")
        // The provider lands on their bookings list; the patient on the home booking.
        type == "home_booking" -> {
            // A blank id counts as absent, so the provider path gets no query and the patient gets
            // HomeBooking(null).
            val hasId = !data["id"].isNullOrBlank()
            if (data["role"] == "provider") {
                val screen = if (myKind == "nurse") "bookings/new" else "home/bookings"
                val at = if (hasId) "?id=${data["id"]}" else ""
                NotifyRoute.Open(Screen.ChamberEdit, "$screen$at")
            } else NotifyRoute.HomeBooking(data["id"]?.takeIf { hasId })
        }
        // A contact lands on their watch; anyone else on their own safety settings.
        type == "safety" ->
            if (data["role"] == "contact") NotifyRoute.SafetyWatch
            else NotifyRoute.Open(Screen.ChamberEdit, "settings/safety")
        type == "safety_join" ->
            data["token"]?.takeIf { it.isNotBlank() }
                ?.let { NotifyRoute.SafetyJoin(it) } ?: NotifyRoute.Tab(0)
        type == "homevisit" || type == "homecare" -> NotifyRoute.Tab(1, homeCare = true)
        type == "support" -> NotifyRoute.Open(Screen.Help())
        type == "admin_work" -> NotifyRoute.Open(Screen.Admin)
        type == "call_missed" || type == "call_incoming" -> NotifyRoute.Open(Screen.CallHistory)
        // A chat message lands in its thread; without a thread id, the inbox.
        type == "chat_message" -> data["threadId"]?.takeIf { it.isNotBlank() }
            ?.let { NotifyRoute.Open(Screen.Chat(ChatNav.Target(threadId = it))) }
            ?: NotifyRoute.Open(Screen.ChatInbox)
        type == "appt_call_ready" ->
            data["appointmentId"]?.takeIf { it.isNotBlank() }
                ?.let(NotifyRoute::ApptCall) ?: NotifyRoute.Open(Screen.MyAppointments)
        type == "amb_req_mine" ->
            data["reqId"]?.takeIf { it.isNotBlank() }
                ?.let { NotifyRoute.Open(Screen.AmbulanceRequest(it)) } ?: NotifyRoute.Tab(3)
        // A specific prescription when an id rides the push, else the list.
        type == "rx" ->
            (data["rxId"] ?: data["id"])?.takeIf { it.isNotBlank() }
                ?.let(NotifyRoute::Rx) ?: NotifyRoute.Open(Screen.MyPrescriptions)
        type == "rx_photo" ->
            NotifyRoute.RxPhoto(data["id"]?.takeIf { it.isNotBlank() })
        type == "rx_review" -> NotifyRoute.Open(Screen.RxReviews)
        type == "invoice_new" || type == "invoice_voided" || type == "invoice_returned" ->
            data["invoiceId"]?.takeIf { it.isNotBlank() }?.let {
                NotifyRoute.Invoice(it, data["asUid"]?.takeIf { uid -> uid.isNotBlank() })
            } ?: NotifyRoute.Open(Screen.MyReceipts())
        // These two types open the invoice with manage = true, unlike the invoice_new family, which
        // passes asUid instead.
        type == "invoice_void" || type == "invoice_paid" ->
            data["invoiceId"]?.takeIf { it.isNotBlank() }
                ?.let { NotifyRoute.Invoice(it, manage = true) }
                ?: NotifyRoute.Open(Screen.ChamberEdit, "receipts/all")
        // A return without an invoice id opens the business's receipts.
        type == "invoice_return" ->
            data["invoiceId"]?.takeIf { it.isNotBlank() }
                ?.let { NotifyRoute.Invoice(it, manage = true) }
                ?: NotifyRoute.Open(
                    Screen.MyBusiness(
                        data["kind"]?.takeIf { it in BUSINESS_KINDS } ?: "pharmacy",
                        shopOf(data) ?: data["bizId"]?.takeIf { it.isNotBlank() },
                    ),
                    "receipts/all",
                )
        type == "staff_invite" -> NotifyRoute.Tab(5)
        type == "staff_removed" || type == "staff_moved" -> NotifyRoute.Tab(if (iAmDoctor) 4 else 5)
        // A missing kind becomes "", which lands in the else branch.
        type == "staff_answer" -> when (val kind = data["kind"].orEmpty()) {
            "pharmacy", "lab", "bloodbank" ->
                NotifyRoute.Open(Screen.MyBusiness(kind, data["bizId"]?.takeIf { it.isNotBlank() }), "settings/staff")
            "ambulance" -> {
                // For an ambulance the bizId rides as a query on the drivers path rather than as
                // the business id.
                val at = data["bizId"]?.takeIf { it.isNotBlank() }?.let { "?id=$it" }.orEmpty()
                NotifyRoute.Open(Screen.MyBusiness(kind), "settings/drivers$at")
            }
            else -> NotifyRoute.Tab(if (iAmDoctor) 4 else 0)
        }
        // Day summaries: straight into that day's receipts.
        type == "invoice_summary" || type == "invoice_day_end" -> {
            val kind = data["kind"]
            when {
                kind == "chamber" -> NotifyRoute.Open(Screen.ChamberEdit, "receipts/day")
                kind in BUSINESS_KINDS -> {
                    // only a pharmacy or lab opens a named shop
                    val shop = data["bizId"]?.takeIf { it.isNotBlank() && (kind == "pharmacy" || kind == "lab") }
                    NotifyRoute.Open(
                        Screen.MyBusiness(kind!!, shop),
                        if (kind != "ambulance") "receipts/day" else "receipts/all",
                    )
                }
                else -> NotifyRoute.Tab(if (iAmDoctor) 4 else 0)
            }
        }
        // A desk alert whose kind is not pharmacy, lab or chamber, or whose bizId is blank,
        // matches no later branch and ends on tab 0.
        type in DESK_TYPES && data["kind"] in listOf("pharmacy", "lab", "chamber")
                && !data["bizId"].isNullOrBlank() ->
            NotifyRoute.OfflineDevices(data["kind"]!!, data["bizId"]!!)
        // No code → the home.
        type == "invoice_verify" -> data["code"]?.takeIf { it.isNotBlank() }
            ?.let { NotifyRoute.VerifyInvoice(it) } ?: NotifyRoute.Tab(0)
        // The care branches run from most to least specific: ambulance, then prescription, then
        // care copy. A care push with asUid but neither rxId nor origType opens the general Care
        // screen, and a missing reqId is passed as "".
        type == "care" && data["kind"] == "ambulance" && !data["asUid"].isNullOrBlank() ->
            NotifyRoute.Open(Screen.CareAmbulance(data["asUid"]!!, data["reqId"].orEmpty()))
        type == "care" && !data["asUid"].isNullOrBlank() && !data["rxId"].isNullOrBlank() ->
            NotifyRoute.CareRx(data["asUid"]!!, data["rxId"]!!)
        // A care copy of another event: its original type decides where it lands.
        type == "care" && !data["asUid"].isNullOrBlank() && !data["origType"].isNullOrBlank() ->
            careCopyRoute(data["asUid"]!!, data)
        type == "care" -> NotifyRoute.Open(Screen.Care)
        type == "team" ->
            if (!data["doctorUid"].isNullOrBlank()) NotifyRoute.Tab(5) else NotifyRoute.Open(Screen.ChamberEdit)
        type == "rx_pharmacy" -> NotifyRoute.Open(
            Screen.MyBusiness("pharmacy", shopOf(data)),
            "online/new${data["id"]?.takeIf { it.isNotBlank() }?.let { "?id=$it" }.orEmpty()}",
        )
        type == "med_find" -> NotifyRoute.Open(Screen.MyBusiness("pharmacy", shopOf(data)), "finder/new")
        type == "rx_lab" -> NotifyRoute.Open(Screen.MyBusiness("lab", shopOf(data)), "online/new")
        type == "pharmacy_stock" -> NotifyRoute.Open(Screen.MyBusiness("pharmacy", shopOf(data)), "stock/low")
        type == "lab_visit" -> NotifyRoute.Open(
            Screen.MyBusiness("lab", shopOf(data)),
            "visits/today${data["id"]?.takeIf { it.isNotBlank() }?.let { "?id=$it" }.orEmpty()}",
        )
        type == "lab_stock" -> NotifyRoute.Open(Screen.MyBusiness("lab", shopOf(data)), "stock/low")
        type == "pharmacy_order" || type == "pharmacy_mine" ->
            NotifyRoute.Open(Screen.MyBusiness("pharmacy"), "online/new")
        // The push type is passed as the tab's services target, so tab 3 receives which of the two types it
        // came from.
        type == "med_find_mine" || type == "amb_call" -> NotifyRoute.Tab(3, servicesTarget = type)
        type == "camp" ->
            data["campId"]?.takeIf { it.isNotBlank() }
                ?.let { NotifyRoute.Open(Screen.BloodCamp(it)) }
                ?: NotifyRoute.Tab(0)
        type == "org_member" -> NotifyRoute.Tab(5)
        type == ORG_LINK -> data["code"]?.takeIf { it.isNotBlank() }
            ?.let { NotifyRoute.Open(Screen.OrgJoin(it)) } ?: NotifyRoute.Tab(0)
        // The ambulance "papers" and "location" subs must stay ahead of the generic services
        // branch, which would otherwise take them.
        type == "services" && data["kind"] == "bloodbank" ->
            bankRoute(data, banks, iAmDoctor)
        type == "services" && data["kind"] == "ambulance" && data["sub"] == "papers" ->
            NotifyRoute.Open(Screen.MyBusiness("ambulance"), "settings/cars")
        type == "services" && data["kind"] == "ambulance" && data["sub"] == "location" ->
            NotifyRoute.Open(
                Screen.MyBusiness("ambulance", data["ambulanceId"]?.takeIf { it.isNotBlank() }),
                "settings/location",
            )
        // Scheduled ambulance trips.
        type == "amb_sched" -> schedRoute(data)
        // A bare ambulance push (no sub, no request) opens the fleet's free screen.
        type == "services" && data["kind"] == "ambulance" && !data["ambulanceId"].isNullOrBlank()
                && data["sub"].isNullOrBlank() && data["reqId"].isNullOrBlank() ->
            NotifyRoute.Open(Screen.MyBusiness("ambulance", data["ambulanceId"]), "free")
        // Only an ambulance (by ambulanceId) or a pharmacy or lab (by shopId) opens a named
        // business. An unknown or missing kind falls to tab 4 for a doctor, else tab 0.
        type == "services" -> data["kind"]?.takeIf { it in BUSINESS_KINDS }?.let { kind ->
            val shop = if (kind == "ambulance") data["ambulanceId"]?.takeIf { it.isNotBlank() }
            else shopOf(data)?.takeIf { kind == "pharmacy" || kind == "lab" }
            NotifyRoute.Open(Screen.MyBusiness(kind, shop))
        } ?: NotifyRoute.Tab(if (iAmDoctor) 4 else 0)
        type == "badge" || type == "correction" -> NotifyRoute.Tab(5)
        else -> NotifyRoute.Tab(0)
    }
}

/** A scheduled ambulance trip: the patient opens their trip list, the fleet its asks or agreed trips. */
private fun schedRoute(data: Map<String, String>): NotifyRoute {
    val id = data["id"]?.ifBlank { null }
    // The patient check comes first, so a patient push opens the trip list even when it names a
    // request.
    if (data["role"] == "patient")   // the patient's own trip — their trip list
        return NotifyRoute.Open(Screen.MySchedTrips(id))
    val fleet = data["ambulanceId"]?.ifBlank { null }
    // A non-blank reqId outranks the role. Otherwise the owner sees asks and everyone else agreed
    // trips, each with "?id=" when id is non-blank.
    return NotifyRoute.Open(
        Screen.MyBusiness("ambulance", fleet),
        // a push that names its request reopens the active call
        if (data["reqId"].orEmpty().isNotBlank()) "calls/active"
        else if (data["role"] == "owner") "scheduled/asks${id?.let { "?id=$it" }.orEmpty()}"
        else "scheduled/agreed${id?.let { "?id=$it" }.orEmpty()}",
    )
}

/** The shop a staff push names, or null when absent or blank. */
private fun shopOf(map: Map<String, String>): String? = map["shopId"]?.takeIf { it.isNotBlank() }
