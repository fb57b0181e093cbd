/*
 * Builds the content of a prescription detail dialog. The class keeps no state of its own: it
 * holds the prescription, callbacks, a snackbar host and a set of MutableState handles owned by
 * the caller. It passes them on so the top bar and body read and write the same state. The top bar
 * gets only the prescription, the dismiss callback and the sharing flag. The snackbar host state
 * goes both to the snackbar slot and to the body, so messages the body posts appear in the
 * scaffold.
 */
package com.garreto.blood.rx

import android.content.Context
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.security.SecureWindow
import kotlinx.coroutines.CoroutineScope

/** Dialog content: secured window with a top bar, snackbar host and the detail body. */
internal class RxDetailDialog5(private val rx: Rx, private val onDismiss: () -> Unit, private val sharingDelegate: MutableState<Boolean>, private val snack: SnackbarHostState, private val asDoctor: Boolean, private val profile: Profile?, private val shown: Rx, private val scope: CoroutineScope, private val context: Context, private val onOpenRx: (String) -> Unit, private val codeNowDelegate: MutableState<String>, private val onChanged: () -> Unit, private val errorMsgDelegate: MutableState<String?>, private val doctorLabsDelegate: MutableState<List<DoctorLab>?>, private val doctorSubsDelegate: MutableState<List<RxSubstitution>>, private val fullDelegate: MutableState<Rx?>, private val alarmOnDelegate: MutableState<Boolean>, private val busyDelegate: MutableState<Boolean>, private val alarmsDelegate: MutableState<Boolean>, private val confirmUnclaimDelegate: MutableState<Boolean>, private val confirmCancelDelegate: MutableState<Boolean>) {
    /**
     * Being a composable invoke operator, callers write RxDetailDialog5(...)() inside a
     * composition instead of calling a named method.
     */
    @Composable
    operator fun invoke() {
        SecureWindow()
        // The body is built first and then called with the Scaffold's innerPadding, so its content
        // is laid out clear of the top bar.
        Scaffold(
            topBar = {
                RxDetailTopBar(rx, onDismiss, sharingDelegate).Content()
            },
            snackbarHost = {
                RxDetailSnackbar(snack).Content()
            }
        ) { innerPadding ->
                RxDetailBody(
                    asDoctor,
                    profile,
                    rx,
                    shown,
                    scope,
                    context,
                    onOpenRx,
                    snack,
                    codeNowDelegate,
                    onChanged,
                    errorMsgDelegate,
                    doctorLabsDelegate,
                    doctorSubsDelegate,
                    fullDelegate,
                    alarmOnDelegate,
                    busyDelegate,
                    alarmsDelegate,
                    confirmUnclaimDelegate,
                    confirmCancelDelegate
                )(innerPadding)
            }
    }

}
