/*
 * Holds the account screens in Jetpack Compose: a blood-group chip picker, date and time dialogs,
 * the email-code login screen, the profile edit form and a notification-permission request. On the
 * login screen, sendCode checks the email and asks ServerApi for a code. That switches the screen
 * to code entry and starts a 60-second resend countdown. verify then passes the email and code to
 * AuthRepository and calls onLoggedIn only when sign-in does not throw. The profile form keeps
 * each field in remembered state, which it shares with ProfileEditScreenContent, and the date
 * dialogs opened from there write picked dates back into that same state.
 */
package com.garreto.blood.account

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.util.Patterns
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimeInput
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.garreto.blood.community.BadgeState
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.Logo
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.TitleGuard
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Blood group picker: chips in rows of four. With [showUnknown], an extra "unknown" chip is offered, and a
 *  note is shown while it is selected. */
@Composable
fun BloodGroupChips(
    selected: String, onSelect: (String) -> Unit, showUnknown: Boolean = false
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // windowed(4, 4) cuts Rules.BLOOD_GROUPS into consecutive, non-overlapping rows of four;
        // eight groups, for example, give two rows. Each chip shows as selected when its group
        // equals [selected].
        Rules.BLOOD_GROUPS.windowed(4, 4).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Tapping a chip only reports the group through onSelect; the chip looks selected
                // only after the caller passes the new value back as [selected].
                row.forEach { group ->
                    FilterChip(
                        selected = selected == group, onClick = { onSelect(group) }, label = {
                            Text(group, fontWeight = FontWeight.Bold)
                        }
                    )
                }
            }
        }
        // The unknown chip sits on its own line below all group rows and sends the literal string
        // "unknown", the same value ProfileEditScreen checks for in donor mode.
        if (showUnknown) {
            FilterChip(
                selected = selected == "unknown",
                onClick = { onSelect("unknown") },
                label = {
                    Text(
                        tr("Not this year", "এ বছর নয়"), fontWeight = FontWeight.Bold
                    )
                }
            )
            // The note is tied to the current selection, so it disappears as soon as a real group
            // is picked.
            if (selected == "unknown") {
                Text(
                    tr(
                        "You won't get donation requests until you add your group. Get it tested at a hospital or blood bank, then update your profile.",
                        "\u0997\u09cd\u09b0\u09c1\u09aa \u09a8\u09be \u09a6\u09c7\u0993\u09af\u09bc\u09be \u09aa\u09b0\u09cd\u09af\u09a8\u09cd\u09a4 \u09b0\u0995\u09cd\u09a4\u09a6\u09be\u09a8\u09c7\u09b0 \u09a8\u09cb\u099f\u09bf\u09ab\u09bf\u0995\u09c7\u09b6\u09a8 \u0986\u09b8\u09ac\u09c7 \u09a8\u09be\u0964 \u09b9\u09be\u09b8\u09aa\u09be\u09a4\u09be\u09b2 \u09ac\u09be \u09ac\u09cd\u09b2\u09be\u09a1 \u09ac\u09cd\u09af\u09be\u0982\u0995\u09c7 \u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c7 \u099c\u09c7\u09a8\u09c7 \u09aa\u09cd\u09b0\u09cb\u09ab\u09be\u0987\u09b2\u09c7 \u09a6\u09bf\u09a8\u0964"
                    ), style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

/** Date picker inside a dialog. Only days between [minDate] and [maxDate] (each optional) can be picked. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DatePickerPopup(
    initial: Long?, onPicked: (Long) -> Unit, onDismiss: () -> Unit,
    minDate: Long? = null, maxDate: Long? = null
) {
    val minSelectableDate = minDate
    val maxSelectableDate = maxDate
    // Keyed on both bounds, so the same SelectableDates object survives recompositions and a new
    // one is built only when a bound changes.
    val selectable = remember(minSelectableDate, maxSelectableDate) {
        object : SelectableDates {
            /**
             * Both bounds are inclusive and compared as raw UTC millis: with minDate = M, a day
             * whose utcTimeMillis equals M is allowed, and one a millisecond earlier is not. A
             * null bound leaves that side open.
             */
            override fun isSelectableDate(utcTimeMillis: Long): Boolean =
                (minSelectableDate == null || utcTimeMillis >= minSelectableDate) && (maxSelectableDate == null || utcTimeMillis <= maxSelectableDate)

            /**
             * Years are never restricted; the limits act only on individual days.
             */
            override fun isSelectableYear(year: Int): Boolean = true
        }
    }
    // initial may be null, in which case no day is preselected.
    val state = rememberDatePickerState(
        initialSelectedDateMillis = initial, selectableDates = selectable
    )

    // OK passes the selected day only when one exists and then closes either way, so with nothing
    // picked the dialog closes without calling onPicked.
    DatePickerDialog(
        onDismissRequest = onDismiss, confirmButton = {
            TextButton(
                onClick = {
                    state.selectedDateMillis?.let(onPicked)
                    onDismiss()
                }
            ) { Text(tr("OK", "ঠিক আছে")) }
        }, dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(
                    tr("Cancel", "বাতিল")
                )
            }
        }
    ) {
        DatePicker(state = state)
    }
}

/** Email + 6-digit code login. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginScreen(
    error: String?, onLoggedIn: () -> Unit, subtitle: String? = null, donateEmerg: (() -> Unit)? = null,
    openAmbulances: (() -> Unit)? = null
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Raw field text; it is trimmed only when a code is sent or verified.
    val emailInput = remember { mutableStateOf("") }
    val codeInput = remember { mutableStateOf("") }
    // Switches the screen from the Send code button to code entry; editing the email sets it back
    // to false.
    val codeSent = remember { mutableStateOf(false) }
    // While true, it disables both text fields and the send, log-in and resend buttons, so a
    // second request cannot be started from them during one in flight.
    val busy = remember { mutableStateOf(false) }
    val errorState = remember { mutableStateOf<String?>(null) }
    // Lets emergency help stand out only after sending a code fails.
    val codeSendFailed = remember { mutableStateOf(false) }
    // Epoch millis at which resending becomes allowed; the starting 0 means no wait.
    val resendAt = remember { mutableLongStateOf(0L) }
    // Clock value refreshed by the effect below, so the countdown text recomposes each second.
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Whole seconds left, truncated: with resendAt − now = 59,400 ms this is 59. Once now passes
    // resendAt the difference turns negative and coerceAtLeast keeps it at 0.
    val resendWait = ((resendAt.longValue - now.longValue) / 1000).coerceAtLeast(0L)
    // Keyed on resendAt, so each successful send restarts the ticker. It refreshes now once a
    // second until the deadline passes, then once more so resendWait reaches 0. With the starting
    // resendAt of 0 the loop body never runs.
    LaunchedEffect(resendAt.longValue) {
        while (System.currentTimeMillis() < resendAt.longValue) {
            now.longValue = System.currentTimeMillis()
            delay(1000)
        }
        now.longValue = System.currentTimeMillis()
    }
    // The format check runs locally first, so a malformed address never reaches the network.
    fun sendCode() {
        val e = emailInput.value.trim()
        // The pattern must match the whole trimmed string; a blank field fails here and shows the
        // error without launching anything.
        if (!Patterns.EMAIL_ADDRESS.matcher(e).matches()) {
            errorState.value = tr("Enter a valid email", "\u09b8\u09a0\u09bf\u0995 \u0987\u09ae\u09c7\u0987\u09b2 \u09a6\u09bf\u09a8")
            return
        }
        // rememberCoroutineScope ties this job to the composition, so it is cancelled when
        // LoginScreen leaves the screen.
        scope.launch {
            busy.value = true
            errorState.value = null
            // Clearing the failure flag hides the emergency help while the new attempt runs.
            codeSendFailed.value = false
            try {
                ServerApi.sendLoginCode(e)
                codeSent.value = true
                // A fresh code clears the old entry, so a stale code is not submitted with the new
                // one.
                codeInput.value = ""
                // Sets the deadline 60,000 ms ahead; the resend button stays disabled and counts
                // down until then.
                resendAt.longValue = System.currentTimeMillis() + 60_000     // 60s throttle
            } catch (ex: Throwable) {
                // Cancellation propagates; a timeout counts as a failed send.
                if (ex is CancellationException && ex !is TimeoutCancellationException) throw ex
                // The userText message and the failure flag are set together, and together they
                // show the emergency block below.
                errorState.value = userText(ex)
                codeSendFailed.value = true
            }
            // Reached after success and after any handled failure, re-enabling the inputs.
            busy.value = false
        }
    }

    // No local check here; the Log in button only enables at exactly six digits.
    fun verify() {
        scope.launch {
            busy.value = true
            errorState.value = null
            try {
                // The email is trimmed as in sendCode, so the address verified matches the one the
                // code was sent to.
                AuthRepository.signInWithEmailCode(emailInput.value.trim(), codeInput.value)
                // Called only when the sign-in returns without throwing. Any failure stays on this
                // screen with its message.
                onLoggedIn()
            } catch (ex: Throwable) {
                // The message replaces any earlier error. codeSent stays true, so the user can
                // correct the code or resend.
                errorState.value = userText(ex)
            }
            busy.value = false
        }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Top row: an optional back arrow on the left and the bell pushed to the right by the
        // weighted spacer.
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The back arrow appears only when donateEmerg is given, and tapping it calls
            // donateEmerg.
            if (donateEmerg != null) {
                IconButton(onClick = donateEmerg) {
                    Icon(
                        Icons.Default.ArrowBack,
                        contentDescription = tr("Back", "ফিরে যান")
                    )
                }
            }
            Spacer(Modifier.weight(1f))
            SingleChoiceSegmentedButtonRow {
                // A single, never-selected segment used as a button. The context is used only when
                // it is an Activity; otherwise the tap does nothing.
                SegmentedButton(
                    selected = false,
                    shape = SegmentedButtonDefaults.itemShape(index = 0, count = 1),
                    onClick = { (context as? Activity)?.let { checkNotificationPermission(it) } }
                ) { Text("🔔") }
            }
        }
        // Spacing tightens when a subtitle is shown: 40 dp above the logo and 48 dp below it
        // without one, and 24, 20 and 28 dp with one.
        Spacer(Modifier.height(if (subtitle.isNullOrBlank()) 40.dp else 24.dp))
        Logo(56.dp)
        if (!subtitle.isNullOrBlank()) {
            Spacer(Modifier.height(20.dp))
            Text(subtitle, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        }
        Spacer(Modifier.height(if (subtitle.isNullOrBlank()) 48.dp else 28.dp))
        // Editing the email after a code was sent returns to the Send code step and hides the code
        // field, so a new address needs a new code.
        OutlinedTextField(
            value = emailInput.value, onValueChange = {
                emailInput.value = it
                if (codeSent.value) codeSent.value = false
            }, modifier = Modifier.fillMaxWidth(), enabled = !busy.value, singleLine = true, label = {
                Text(tr("Email", "ইমেইল"))
            }, leadingIcon = { Icon(Icons.Default.Email, contentDescription = null) }, keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email
            )
        )
        Spacer(Modifier.height(12.dp))
        if (!codeSent.value) {
            Button(
                onClick = { sendCode() }, modifier = Modifier.fillMaxWidth(), enabled = !busy.value
            ) {
                ButtonContent(busy.value, tr("Send code", "\u0995\u09cb\u09a1 \u09aa\u09be\u09a0\u09be\u09a8"))
            }
        } else {
            Text(
                tr(
                    "We sent a 6-digit code. Check Spam too.",
                    "\u09ec \u09b8\u0982\u0996\u09cd\u09af\u09be\u09b0 \u0995\u09cb\u09a1 \u09aa\u09be\u09a0\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964 Spam \u09ab\u09cb\u09b2\u09cd\u09a1\u09be\u09b0\u0993 \u09a6\u09c7\u0996\u09c1\u09a8\u0964"
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp)
            )
            // Input is reduced to digits and capped at six: pasting "12 34-567" leaves "123456".
            OutlinedTextField(
                value = codeInput.value, onValueChange = { v -> codeInput.value = v.filter { it.isDigit() }.take(6) }, modifier = Modifier.fillMaxWidth(), enabled = !busy.value, singleLine = true, label = {
                    Text(
                        tr("6-digit code", "৬ সংখ্যার কোড")
                    )
                }, keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.NumberPassword
                )
            )
            Spacer(Modifier.height(12.dp))
            // Enabled only when no request runs and exactly six digits are entered.
            Button(
                onClick = { verify() }, modifier = Modifier.fillMaxWidth(), enabled = !busy.value && codeInput.value.length == 6
            ) {
                ButtonContent(busy.value, tr("Log in", "\u09b2\u0997\u0987\u09a8"))
            }
            // Resend reuses sendCode, so it re-checks the email and, on success, clears the code
            // field and restarts the 60-second wait.
            TextButton(
                onClick = { sendCode() },
                enabled = !busy.value && resendWait == 0L
            ) {
                // Shows the remaining seconds while resendWait is above 0, and the plain resend
                // label otherwise.
                Text(
                    if (resendWait > 0) tr(
                        "Resend in ${num(resendWait)}s",
                        "${num(resendWait)} \u09b8\u09c7\u0995\u09c7\u09a8\u09cd\u09a1 \u09aa\u09b0 \u0986\u09ac\u09be\u09b0 \u09aa\u09be\u09a0\u09be\u09a8"
                    )
                    else tr("Resend code", "\u0986\u09ac\u09be\u09b0 \u0995\u09cb\u09a1 \u09aa\u09be\u09a0\u09be\u09a8")
                )
            }
        }
        // A local error takes precedence; the error parameter shows only while errorState is null,
        // for example before any attempt or after a successful send.
        ErrorText(errorState.value ?: error)
        // Help needs three things: the last send failed, its error is still shown, and
        // openAmbulances was supplied.
        if (codeSendFailed.value && errorState.value != null) {
            // Show help when the issue blocks login, without hiding the error.
            val emergency = openAmbulances
            // Without openAmbulances, nothing extra appears even after a failed send.
            if (emergency != null) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp).testTag("login_help"),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(
                        tr(
                            "Emergency? Do not wait.",
                            "\u099c\u09b0\u09c1\u09b0\u09bf? \u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09ac\u09c7\u09a8 \u09a8\u09be\u0964"
                        ), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold
                    )
                    OutlinedButton(
                        onClick = emergency,
                        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("login_amb_list")
                    ) {
                        Text("✅ " + tr("Find ambulance", "অ্যাম্বুলেন্স খুঁজুন"))
                    }
                }
            }
        }
        // The demo role list shares onLoggedIn and is offered only before a code is sent.
        if (!codeSent.value) {
            DemoRoleList(onLoggedIn)
        }
    }
}

/** Profile form; [mode] chooses which fields are shown. */
@Composable
fun ProfileEditScreen(
    profile: Profile?,
    busy: Boolean,
    errorMsg: String?,
    onSave: (Profile) -> Unit,
    onCancel: (() -> Unit)?,
    mode: ProfileMode = ProfileMode.FULL,
    badge: BadgeState? = null
) {
    // Fields are seeded from profile once, on first composition. remember has no key, so a
    // different profile passed later does not refill them.
    val name = remember { mutableStateOf(profile?.name ?: "") }
    // Name validation and hint come from TitleGuard, using the badge's type and system (null
    // without a badge) plus rememberOn. nameError is recomputed from the current name on every
    // recomposition.
    val rememberOn = TitleGuard.rememberOn()
    val nameError = TitleGuard.nameError(name.value, badge?.type, badge?.system, rememberOn)
    val nameHint = TitleGuard.nameHint(badge?.type, badge?.system, rememberOn)
    val phone = remember { mutableStateOf(profile?.phone ?: "") }
    // Donor mode starts without a group when the saved one is "unknown".
    val group = remember {
        // With a saved group of "unknown", DONOR mode starts with "" so a real group must be
        // chosen, while BASIC and FULL keep "unknown".
        mutableStateOf(
            profile?.bloodGroup?.takeIf {
                !(mode == ProfileMode.DONOR && it == "unknown")
            } ?: ""
        )
    }

    val birthMillis = remember { mutableStateOf(profile?.birthDateMillis) }
    // Weight is edited as text; a missing weight starts as an empty field.
    val weight = remember { mutableStateOf(profile?.weightKg?.toString() ?: "") }
    val showBirthPicker = remember { mutableStateOf(false) }
    val showLastDonationPicker = remember { mutableStateOf(false) }
    // Starts false whatever the profile holds.
    val neverDonated = remember { mutableStateOf(false) }
    // Edited separately from the profile's saved lastDonationMillis, which is also passed on
    // unchanged.
    val lastDonation = remember { mutableStateOf(profile?.lastDonationMillis) }
    val formError = remember { mutableStateOf<String?>(null) }

    // Screen title.
    val title = when (mode) {
        ProfileMode.BASIC -> tr("Your profile", "\u0986\u09aa\u09a8\u09be\u09b0 \u09aa\u09cd\u09b0\u09cb\u09ab\u09be\u0987\u09b2")
        ProfileMode.DONOR -> tr("Donor details", "\u09b0\u0995\u09cd\u09a4\u09a6\u09be\u09a4\u09be\u09b0 \u09a4\u09a5\u09cd\u09af")
        ProfileMode.FULL -> tr("Edit profile", "\u09aa\u09cd\u09b0\u09cb\u09ab\u09be\u0987\u09b2 \u098f\u09a1\u09bf\u099f")
    }
    // The top bar, and so the title, appears only when a cancel action exists. FULL shows both
    // sections, BASIC hides the donor fields, and DONOR hides name and phone.
    Scaffold(
        topBar = {
            if (onCancel != null) {
                // The bar gets the mode's title and uses onCancel for its back action.
                BackTopBar(title, onCancel)
            }
        }
    ) { pad ->
        ProfileEditScreenContent(
            onCancel, title, mode, mode != ProfileMode.DONOR, nameError, nameHint, mode != ProfileMode.BASIC,
            profile?.lastDonationMillis, errorMsg, busy, profile, onSave, name, phone, group, birthMillis, showBirthPicker,
            weight, neverDonated, lastDonation, showLastDonationPicker, formError,
        )(pad)
    }

    // Without a saved birth date the picker opens 25 years (of 365 days) back.
    if (showBirthPicker.value) {
        // The default is 25 × 365 days = 9,125 days, or 788,400,000,000 ms, before
        // Rules.todayUtcMidnight(). Leap days are not counted, so it lands a few days after the
        // same calendar date. No bounds are passed, so any day can be picked.
        DatePickerPopup(
            initial = birthMillis.value ?: (Rules.todayUtcMidnight() - 25L * 365 * 24 * 60 * 60 * 1000),
            onPicked = { birthMillis.value = it },
            onDismiss = { showBirthPicker.value = false },
        )
    }
    // Last donation is valid from 120 days before today through today.
    if (showLastDonationPicker.value) {
        // 120 days is 10,368,000,000 ms. Both bounds are inclusive in DatePickerPopup, so today's
        // midnight and the midnight 120 days earlier can both be picked. A null lastDonation
        // leaves no day preselected.
        DatePickerPopup(
            initial = lastDonation.value,
            onPicked = { lastDonation.value = it },
            onDismiss = { showLastDonationPicker.value = false },
            minDate = Rules.todayUtcMidnight() - 120L * 24 * 60 * 60 * 1000,
            maxDate = Rules.todayUtcMidnight()  // "today" is the most a donation can have happened
        )
    }
}

/** Time picker inside a dialog. [title] is the dialog heading. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TimePickerPopup(
    initialHour: Int?, initialMinute: Int?, onPicked: (hour: Int, minute: Int) -> Unit, onDismiss: () -> Unit,
    title: String = tr("When is blood needed?", "\u0995\u0996\u09a8 \u09b0\u0995\u09cd\u09a4 \u09b2\u09be\u0997\u09ac\u09c7?")
) {
    // A missing hour or minute falls back to 12 and 0, which is noon. is24Hour = false shows the
    // time with an AM/PM choice.
    val state = rememberTimePickerState(
        initialHour = initialHour ?: 12, initialMinute = initialMinute ?: 0, is24Hour = false
    )
    // Dismissing the dialog from outside calls only onDismiss, so no time is reported.
    Dialog(
        onDismissRequest = onDismiss
    ) {
        Surface(
            shape = RoundedCornerShape(28.dp), color = MaterialTheme.colorScheme.surfaceContainerHigh
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.padding(24.dp)
            ) {
                Text(
                    title, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier
                        .align(Alignment.Start)
                        .padding(start = 4.dp, bottom = 16.dp)
                )
                TimeInput(state = state)
                Spacer(Modifier.height(16.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Spacer(Modifier.weight(1f))
                    // Cancel only closes the dialog; onPicked is not called.
                    TextButton(onClick = onDismiss) {
                        Text(tr("Cancel", "বাতিল"))
                    }
                    // OK reports the state's current hour and minute first and then closes the
                    // dialog.
                    TextButton(onClick = { onPicked(state.hour, state.minute); onDismiss() }) { Text(tr("OK", "ঠিক আছে")) }
                }
            }
        }
    }
}

/** The login screen's bell: asks for the notification permission where Android needs it (13+) and it is missing. */
internal fun checkNotificationPermission(activity: Activity) {
    // POST_NOTIFICATIONS is a runtime permission only from API 33 (Android 13). Below that, or
    // when it is already granted, nothing happens. The request uses request code 0.
    if (Build.VERSION.SDK_INT >= 33 &&
        ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
    ) ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
}
