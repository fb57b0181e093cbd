/*
 * Shows one step of a sign-in and donor-profile gate, chosen by the step string, and wires each
 * screen's callbacks to shared gate helpers. StepContent holds Compose state owned by its caller:
 * screens display the profile, busy and error values, and callbacks save data in coroutines on the
 * given scope, then call nextGateStep to move gateStep on or cancelGate to leave. The "login" step
 * loads the profile after sign-in, "basic" and the fallback step save a profile in BASIC or DONOR
 * mode, and "area" saves or skips the donor location. Any other step string, including null, shows
 * the donor profile editor.
 */
package com.garreto.blood

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import com.garreto.blood.account.LoginGate
import com.garreto.blood.account.LoginScreen
import com.garreto.blood.account.ProfileEditScreen
import com.garreto.blood.account.ProfileMode
import com.garreto.blood.blood.ReachText
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.ui.LocationPicker
import com.garreto.blood.pharmacy.ServicesNav
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Takes the gate's state holders from the caller and only reads and writes their values, so every
 * change made here is seen by the caller's composition.
 */
internal class StepContent(
    private val step: String?,
    private val pd: LoginGate.Pending,
    private val scope: CoroutineScope,
    private val context: Context,
    private val stack: SnapshotStateList<Screen>,
    private val gateError: MutableState<String?>,
    private val profile: MutableState<Profile?>,
    private val homeRefresh: MutableIntState,
    private val gateStep: MutableState<String?>,
    private val becameDonor: MutableState<Boolean>,
    private val gateAreaSkipped: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
) {

    @Composable
    fun Content() {
        // The Surface fills the screen with the theme background behind whichever step screen is
        // shown.
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            // key(step) restarts this subtree whenever step changes, so remembered callbacks and
            // screen-local state from the previous step are dropped rather than reused.
            key(step) {
                when (step) {
                    "login" -> LoginScreen(
                        error = gateError.value,
                        onLoggedIn = remember(scope, context, stack) {
                            {
                                // The profile load runs as a coroutine on scope rather than inside
                                // the callback itself, and it receives the gate state so it can
                                // set gateError or pick the next step.
                                scope.launch {
                                    gateProfileLoad(gateError, context, stack, profile, homeRefresh, gateStep, becameDonor, gateAreaSkipped)
                                }
                            }
                        },
                        // Why signing in is needed; null when blank.
                        subtitle = pd.reason.ifBlank { null },
                        donateEmerg = remember { { cancelGate(gateStep, gateError, becameDonor, gateAreaSkipped) } },
                        // Leave the gate and open the main tab at the "amb_call" services target.
                        openAmbulances = remember(stack) {
                            {
                                // Cancelling first clears the gate state before ServicesNav.target
                                // is set and the main tab is opened at index 3.
                                cancelGate(gateStep, gateError, becameDonor, gateAreaSkipped)
                                ServicesNav.target.value = "amb_call"
                                stack.openMainTab(homeRefresh, 3)
                            }
                        },
                    )

                    "basic" -> ProfileEditScreen(
                        profile = profile.value,
                        busy = busy.value,
                        errorMsg = errorMsg.value,
                        onSave = remember(scope, context) {
                            { basics: Profile ->
                                saveProfile(scope, busy, errorMsg, profile, basics, ProfileMode.BASIC) {
                                    // nextGateStep is the trailing lambda given to saveProfile, so
                                    // advancing the gate happens only when saveProfile invokes it,
                                    // not directly on tapping save.
                                    nextGateStep(context, gateStep, becameDonor, gateAreaSkipped, profile, gateError)
                                }
                            }
                        },
                        onCancel = remember { { cancelGate(gateStep, gateError, becameDonor, gateAreaSkipped) } },
                        mode = ProfileMode.BASIC,
                    )

                    "area" -> LocationPicker(
                        title = ReachText.donorAreaTitle(),
                        showGps = !busy.value,
                        initialDistrict = profile.value?.placeName,
                        onPicked = remember(scope, context) {
                            { lat: Double, lng: Double, place: String, source: String ->
                                val uid = AuthRepository.currentUid
                                // With no signed-in uid the picked place is dropped: nothing is
                                // saved and the step stays the same.
                                if (uid != null) scope.launch {
                                    saveLocationStep(busy, errorMsg, uid, lat, lng, place, source, profile, context, gateStep, becameDonor, gateAreaSkipped, gateError)
                                }
                            }
                        },
                        onCancel = remember(context) {
                            {
                                // Skipping the area still moves the gate on.
                                gateAreaSkipped.value = true
                                // gateAreaSkipped is set before this call so the next-step choice
                                // sees the skip; swapping the two lines would choose the step with
                                // the old flag value.
                                nextGateStep(context, gateStep, becameDonor, gateAreaSkipped, profile, gateError)
                            }
                        },
                    )

                    else -> ProfileEditScreen(
                        profile = profile.value,
                        busy = busy.value,
                        errorMsg = errorMsg.value,
                        onSave = remember(scope, context) {
                            { basics: Profile ->
                                saveProfile(scope, busy, errorMsg, profile, basics, ProfileMode.DONOR) {
                                    // becameDonor is set before nextGateStep so the next-step
                                    // choice sees the new donor status, the same ordering rule as
                                    // the area skip.
                                    becameDonor.value = true
                                    nextGateStep(context, gateStep, becameDonor, gateAreaSkipped, profile, gateError)
                                }
                            }
                        },
                        onCancel = remember { { cancelGate(gateStep, gateError, becameDonor, gateAreaSkipped) } },
                        mode = ProfileMode.DONOR,
                    )
                }
            }
        }
    }
}
