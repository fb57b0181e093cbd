/*
 * Lets a user try the app as a demo account provided by the server. DemoLogin fetches the role
 * list and trades a role key for a Firebase custom token, both through the same /api/community
 * endpoint with a different "action". DemoRoleList loads the roles once, draws nothing until at
 * least one arrives, and signs in on a tap, with only one login running at a time.
 * DemoSwitchDialog shows that list in a dialog and, after a successful login, closes it and
 * recreates the hosting activity.
 */
package com.garreto.blood.account

import android.app.Activity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import android.content.Context
import com.garreto.blood.core.UserError
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.userText
import com.google.firebase.auth.FirebaseAuth
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import org.json.JSONObject

/** Demo accounts for trying the app: the server lists their roles and signs one in by its key,
 *  without an emailed code. The server gives demo accounts uids that start with "demo_". */
object DemoLogin {
    /**
     * key is what login sends, role is shown as the row's headline, and name is shown as its
     * supporting text.
     */
    class Role(val key: String, val role: String, val name: String)

    suspend fun roles(): List<Role> {
        /**
         * A reply without an "items" array gives an empty list, which hides the whole demo
         * section.
         */
        val items = ServerApi.post("/api/community", JSONObject().put("action", "demo_roles"))
            .optJSONArray("items") ?: return emptyList()
        return (0 until items.length()).map { i ->
            val o = items.getJSONObject(i)
            Role(o.optString("key"), o.optString("role"), o.optString("name"))
        }
    }

    /** Signs in as the demo account of [key]; whoever was signed in is signed out first. */
    suspend fun login(context: Context, key: String) {
        val token = ServerApi.post("/api/community", JSONObject().put("action", "demo_login").put("key", key))
            .optString("token")
        // A blank token is rejected before anyone is signed out, so a failed reply leaves the
        // current user signed in.
        if (token.isBlank()) throw UserError(tr("Login failed, try again", "লগইন হয়নি, আবার চেষ্টা করুন"))
        // Sign-out comes first, so the custom-token sign-in below replaces the old user instead of
        // running alongside it.
        if (AuthRepository.currentUid != null) AuthRepository.signOut(context)
        // await suspends until the Firebase task ends and throws if sign-in fails, so the caller's
        // failure branch sees the error.
        FirebaseAuth.getInstance().signInWithCustomToken(token).await()
    }

    /**
     * A null uid gives false.
     */
    fun isDemo(uid: String?): Boolean = uid?.startsWith("demo_") == true
}

@Composable
fun DemoRoleList(onLoggedIn: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var roles by remember { mutableStateOf<List<DemoLogin.Role>>(emptyList()) }
    var busyKey by remember { mutableStateOf<String?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    // On failure (other than cancellation), show no demo roles.
    LaunchedEffect(Unit) {
        // TimeoutCancellationException is a subclass of CancellationException, so it is singled
        // out: a timeout counts as an ordinary failure, while any other cancellation is rethrown
        // so the effect stops when the composable leaves the screen.
        roles = runCatching { DemoLogin.roles() }
            .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
            .getOrElse { emptyList() }
    }
    // roles starts empty, so nothing is drawn while loading either.
    if (roles.isEmpty()) return
    Column(
        Modifier.fillMaxWidth().padding(top = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HorizontalDivider()
        Spacer(Modifier.height(12.dp))
        Text(tr("Demo (for testing)", "ডেমো (পরীক্ষার জন্য)"), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        roles.forEach { r ->
            ListItem(
                headlineContent = { Text(r.role) },
                supportingContent = { Text(if (busyKey == r.key) tr("Logging in…", "ঢুকছে…") else r.name) },
                leadingContent = { Icon(Icons.Outlined.Person, contentDescription = null) },
                modifier = Modifier.clickable(enabled = busyKey == null) {
                    // The row is clickable only while busyKey is null, so a second tap cannot
                    // start a parallel login; scope is tied to this composable.
                    scope.launch {
                        busyKey = r.key; err = null
                        // The first onFailure rethrows cancellation before err is set; any other
                        // error becomes the text shown by ErrorText below the list.
                        runCatching { DemoLogin.login(context, r.key) }
                            .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
                            .onSuccess { onLoggedIn() }
                            .onFailure { err = it.userText() }
                        // This reset runs after success or an ordinary failure, which re-enables
                        // every row.
                        busyKey = null
                    }
                },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
            )
        }
        ErrorText(err)
    }
}

@Composable
fun DemoSwitchDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
        title = { Text("Demo login") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // If the context is not an Activity, the dialog still closes but nothing is
                // recreated.
                DemoRoleList(onLoggedIn = {
                    onDismiss()
                    // restart the activity
                    (context as? Activity)?.recreate()
                })
            }
        }
    )
}
