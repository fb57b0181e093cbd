/*
 * A Compose form for applying for a profession badge, or for correcting an existing one, draws its
 * inputs from state holders owned by the caller. The caller passes a MutableState for each
 * editable value, and the form reads and writes those holders. Edits go through private companion
 * helpers, which cut text fields to fixed lengths before storing them. The correction and
 * withSystem flags switch which sections appear and which chips can be clicked. Error strings come
 * in as constructor values, so checking the input and submitting it happen outside this code.
 */
package com.garreto.blood.community

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.DocPhotosField
import com.garreto.blood.account.DocSpec
import com.garreto.blood.account.VerifyDocs
import com.garreto.blood.core.Gender
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.doctor.Practice
import com.garreto.blood.doctor.appointment.SystemPicker

/**
 * Holds no state of its own. Each value that can be edited lives in one of the MutableState
 * parameters, and reading them during composition lets Compose redraw the form when the caller or
 * a click changes them. The plain String and Boolean parameters are fixed for the life of this
 * instance.
 */
internal class BadgeApplyDialogContent(
    private val correction: Boolean,
    private val withSystem: Boolean,
    private val oldSystem: String,
    private val nameHint: String?,
    private val nameErr: String?,
    private val profileName: String,
    private val degreesErr: String?,
    private val typeDelegate: MutableState<String>,
    private val systemDelegate: MutableState<String>,
    private val systemTouchedDelegate: MutableState<Boolean>,
    private val regNoDelegate: MutableState<String>,
    private val workplaceDelegate: MutableState<String>,
    private val genderDelegate: MutableState<String>,
    private val degreesDelegate: MutableState<String>,
    private val badgeSystem: String,
    private val docsDelegate: MutableState<Map<String, String>>,
    private val errorMsgDelegate: MutableState<String?>,
) {
  /**
   * Called like a function, as content(), and lays out the whole form in one column. Every read of
   * a delegate here goes through a companion getter, so the form reflects the current state each
   * time it recomposes.
   */
  @Composable
  operator fun invoke() {
      Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The text here is built from an English string and a second string passed to tr. It
        // appears only when correction is true.
        if (this@BadgeApplyDialogContent.correction) {
          Text(tr("Fix your registration number, workplace, gender or degrees. To fix your name, change it in Edit profile first, then send this. You stay listed while an admin checks.", "\u09b0\u09c7\u099c\u09bf\u09b8\u09cd\u099f\u09cd\u09b0\u09c7\u09b6\u09a8 \u09a8\u09ae\u09cd\u09ac\u09b0, \u0995\u09b0\u09cd\u09ae\u09b8\u09cd\u09a5\u09b2, \u09b2\u09bf\u0999\u09cd\u0997 \u09ac\u09be \u09a1\u09bf\u0997\u09cd\u09b0\u09bf \u09a0\u09bf\u0995 \u0995\u09b0\u09c1\u09a8\u0964 \u09a8\u09be\u09ae \u09a0\u09bf\u0995 \u0995\u09b0\u09a4\u09c7 \u0986\u0997\u09c7 \"\u09aa\u09cd\u09b0\u09cb\u09ab\u09be\u0987\u09b2 \u098f\u09a1\u09bf\u099f\"-\u098f \u09a8\u09be\u09ae \u09ac\u09a6\u09b2\u09c7 \u09a4\u09be\u09b0\u09aa\u09b0 \u098f\u099f\u09be \u09aa\u09be\u09a0\u09be\u09a8\u0964 \u0985\u09cd\u09af\u09be\u09a1\u09ae\u09bf\u09a8 \u09a6\u09c7\u0996\u09be \u09aa\u09b0\u09cd\u09af\u09a8\u09cd\u09a4 \u0986\u09aa\u09a8\u09bf \u0986\u0997\u09c7\u09b0 \u09ae\u09a4\u09cb\u0987 \u09a4\u09be\u09b2\u09bf\u0995\u09be\u09af\u09bc \u09a5\u09be\u0995\u09ac\u09c7\u09a8\u0964"), style = MaterialTheme.typography.bodySmall)
        }

        Text(tr("Profession", "\u09aa\u09c7\u09b6\u09be"), style = MaterialTheme.typography.labelLarge)

        // Regular badges two per row, each newer practice type on its own row, "expert" last.
        for (row: List<String> in Badges.ALL.filter { it != "expert" }.chunked(2) +
            Practice.newTypes().map { listOf(it) } + listOf(listOf("expert"))) {
          // For example, five non-expert badges split by chunked(2) give rows of 2, 2 and 1 chips.
          // These are followed by one row for each value from Practice.newTypes(), and then a
          // final row holding only "expert".
          Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (badge: String in row) {
              // In correction mode only the current profession stays selectable.
              FilterChip(selected = BadgeApplyDialogContent.badgeApplyDialogGetType(typeDelegate) == badge, onClick =
                  {
                  BadgeApplyDialogContent.selectType(badge, typeDelegate)
                }, label = {
                    Text(Badges.label(badge), maxLines = 1, softWrap = false)
                  }, enabled = !this@BadgeApplyDialogContent.correction ||
                  BadgeApplyDialogContent.badgeApplyDialogGetType(typeDelegate) == badge,
                  leadingIcon = { Text(Badges.emoji(badge)) })
            }
          }
        }

        // When withSystem is false, no picker is drawn, and only a registration hint may appear.
        if (this@BadgeApplyDialogContent.withSystem) {
          Text(tr("Medical system", "\u099a\u09bf\u0995\u09bf\u09ce\u09b8\u09be \u09aa\u09a6\u09cd\u09a7\u09a4\u09bf"), style = MaterialTheme.typography.labelLarge)
          // Any pick stores the chosen system and also sets the touched flag.
          SystemPicker(BadgeApplyDialogContent.badgeApplyDialogGetSystem(systemDelegate)) {
                BadgeApplyDialogContent.pickSystem(systemDelegate,
                    systemTouchedDelegate, it)
              }
          // Notice rule: the user must have used the picker in correction mode, and the current
          // value must differ from oldSystem. If the user picks another system and then picks
          // oldSystem again, the notice hides, even though the touched flag stays true.
          if (this@BadgeApplyDialogContent.correction &&
              BadgeApplyDialogContent.badgeApplyDialogGetSystemTouched(systemTouchedDelegate) &&
              BadgeApplyDialogContent.badgeApplyDialogGetSystem(systemDelegate) !=
              this@BadgeApplyDialogContent.oldSystem) {
            InfoText(tr("Changing the medical system sends your badge for checking again.", "\u099a\u09bf\u0995\u09bf\u09ce\u09b8\u09be \u09aa\u09a6\u09cd\u09a7\u09a4\u09bf \u09ac\u09a6\u09b2\u09be\u09b2\u09c7 \u09ac\u09cd\u09af\u09be\u099c \u0986\u09ac\u09be\u09b0 \u09af\u09be\u099a\u09be\u0987 \u09b9\u09ac\u09c7\u0964"))
          }

        } else {
          // Even without a picker, the current systemDelegate value is passed to Practice.regHint.
          // When the result is null, no note is drawn.
          val regHint: String? = Practice.regHint(BadgeApplyDialogContent.badgeApplyDialogGetType(typeDelegate),
              BadgeApplyDialogContent.badgeApplyDialogGetSystem(systemDelegate))
          if (regHint != null) { SmallNote(regHint) }

        }

        // The name field appears only when nameHint is non-null. Its value comes from profileName,
        // and the change callback does nothing, so typing cannot alter it.
        if (this@BadgeApplyDialogContent.nameHint != null) {
          // The single value ne drives the supporting text, its color and isError, so the three
          // always agree. An error replaces the hint, and without an error the hint shows in the
          // default color.
          val ne: String? = this@BadgeApplyDialogContent.nameErr
          // The name is read-only here; it is changed in the profile editor.
          OutlinedTextField(this@BadgeApplyDialogContent.profileName, {}, Modifier.fillMaxWidth(),
              readOnly = true,
              label = { Text(tr("Name", "\u09a8\u09be\u09ae")) },
              supportingText = {
                Text(ne ?: this@BadgeApplyDialogContent.nameHint,
                    color = if (ne != null) MaterialTheme.colorScheme.error else Color.Unspecified)
              }, isError = ne != null, singleLine = true)
        }

        // Input longer than 60 characters is cut by changeRegNo before it is stored. The
        // placeholder depends on the current profession and, only when withSystem is true, on the
        // picked system. Otherwise Practice.system receives null.
        OutlinedTextField(BadgeApplyDialogContent.badgeApplyDialogGetRegNo(regNoDelegate), {
              BadgeApplyDialogContent.changeRegNo(regNoDelegate,
                  it)
            }, Modifier.fillMaxWidth(),
            label = { Text(tr("Registration number", "\u09b0\u09c7\u099c\u09bf\u09b8\u09cd\u099f\u09cd\u09b0\u09c7\u09b6\u09a8 \u09a8\u09ae\u09cd\u09ac\u09b0")) },
            placeholder = {
                Text(Practice.regPlaceholder(BadgeApplyDialogContent.badgeApplyDialogGetType(typeDelegate),
                    Practice.system(if (this@BadgeApplyDialogContent.withSystem) {
                      BadgeApplyDialogContent.badgeApplyDialogGetSystem(systemDelegate)
                    } else {
                      null
                    })))
            }, singleLine = true)
        // Stored through changeWorkplace, which keeps at most 120 characters.
        OutlinedTextField(BadgeApplyDialogContent.badgeApplyDialogGetWorkplace(workplaceDelegate),
            {
              BadgeApplyDialogContent.changeWorkplace(workplaceDelegate,
                  it)
            }, Modifier.fillMaxWidth(),
            label = { Text(tr("Workplace", "\u0995\u09b0\u09cd\u09ae\u09b8\u09cd\u09a5\u09b2")) },
            singleLine = true)
        Text(tr("Gender", "\u09b2\u09bf\u0999\u09cd\u0997"), style = MaterialTheme.typography.labelLarge)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
          // The state stores the key, either "female" or "male", while the label text comes from
          // Gender. Clicking the chip that is already selected writes the same key again, so this
          // row cannot return to having no selection.
          for ((key: String, text: String) in listOf(Pair("female", Gender.female()),
              Pair("male", Gender.male()))) {
            FilterChip(selected = BadgeApplyDialogContent.badgeApplyDialogGetGender(genderDelegate) == key, onClick =
                {
                BadgeApplyDialogContent.selectGender(key,
                    genderDelegate)
              }, label = {
                    Text(text)
              })
          }
        }

        // When degErr is null, the supporting slot draws nothing and the field is not marked as an
        // error.
        val degErr: String? = this@BadgeApplyDialogContent.degreesErr
        // Stored through changeDegrees with a 120-character cap. The placeholder uses the
        // badgeSystem constructor value rather than the live systemDelegate, so picking a system
        // here does not change it.
        OutlinedTextField(BadgeApplyDialogContent.badgeApplyDialogGetDegrees(degreesDelegate), {
          BadgeApplyDialogContent.changeDegrees(degreesDelegate,
              it)
          }, Modifier.fillMaxWidth(),
            label = { Text(tr("Degrees", "\u09a1\u09bf\u0997\u09cd\u09b0\u09bf")) },
            placeholder = {
          Text(Practice.degreePlaceholder(BadgeApplyDialogContent.badgeApplyDialogGetType(typeDelegate),
              this@BadgeApplyDialogContent.badgeSystem), maxLines = 1)
        }, supportingText = {
          if (degErr != null)
            Text(degErr)
        }, isError = degErr != null, singleLine = true)
        // The list of required documents is rebuilt on each composition from the current
        // profession and, when withSystem is true, the current system. Picking another chip or
        // system therefore changes which photos are asked for. The docs map itself is left as it
        // is.
        val spec: List<DocSpec> = VerifyDocs.badge(BadgeApplyDialogContent.badgeApplyDialogGetType(typeDelegate), if (this@BadgeApplyDialogContent.withSystem) {
            BadgeApplyDialogContent.badgeApplyDialogGetSystem(systemDelegate)
          } else {
            null
          })
        // Photo changes replace the whole docs map through changeDocs. The extra line of guidance
        // is passed only in correction mode, and null otherwise.
        DocPhotosField(spec, BadgeApplyDialogContent.badgeApplyDialogGetDocs(docsDelegate), {
              BadgeApplyDialogContent.changeDocs(docsDelegate,
                  it)
            }, if (this@BadgeApplyDialogContent.correction) {
              tr("Add a photo if your registration number changed.", "\u09b0\u09c7\u099c\u09bf\u09b8\u09cd\u099f\u09cd\u09b0\u09c7\u09b6\u09a8 \u09a8\u09ae\u09cd\u09ac\u09b0 \u09ac\u09a6\u09b2\u09be\u09b2\u09c7 \u09b8\u09a8\u09a6\u09c7\u09b0 \u099b\u09ac\u09bf \u09a6\u09bf\u09a8\u0964")
            } else {
              null
            })
        Text(tr("An admin will verify this before the badge appears.", "\u0985\u09cd\u09af\u09be\u09a1\u09ae\u09bf\u09a8 \u09af\u09be\u099a\u09be\u0987 \u0995\u09b0\u09be\u09b0 \u09aa\u09b0 \u09ac\u09cd\u09af\u09be\u099c \u09a6\u09c7\u0996\u09be \u09af\u09be\u09ac\u09c7\u0964"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Shows the current errorMsgDelegate value. The form never writes this holder.
        ErrorText(BadgeApplyDialogContent.badgeApplyDialogGetErrorMsg(errorMsgDelegate))
      }
  }

  /**
   * Every write from the form goes through these getter and setter pairs. Only the error message
   * has a getter and no setter.
   */
  private companion object {
    private fun badgeApplyDialogGetType(typeDelegate: MutableState<String>): String {
      return typeDelegate.value
    }

    private fun badgeApplyDialogSetType(typeDelegate: MutableState<String>, value: String) {
      typeDelegate.value = value
    }

    private fun badgeApplyDialogGetSystem(systemDelegate: MutableState<String>): String {
      return systemDelegate.value
    }

    private fun badgeApplyDialogSetSystem(systemDelegate: MutableState<String>, value: String) {
      systemDelegate.value = value
    }

    private fun badgeApplyDialogGetSystemTouched(systemTouchedDelegate: MutableState<Boolean>): Boolean {
      return systemTouchedDelegate.value
    }

    private fun badgeApplyDialogSetSystemTouched(systemTouchedDelegate: MutableState<Boolean>, value: Boolean) {
      systemTouchedDelegate.value = value
    }

    private fun badgeApplyDialogGetRegNo(regNoDelegate: MutableState<String>): String {
      return regNoDelegate.value
    }

    private fun badgeApplyDialogSetRegNo(regNoDelegate: MutableState<String>, value: String) {
      regNoDelegate.value = value
    }

    private fun badgeApplyDialogGetWorkplace(workplaceDelegate: MutableState<String>): String {
      return workplaceDelegate.value
    }

    private fun badgeApplyDialogSetWorkplace(workplaceDelegate: MutableState<String>, value: String) {
      workplaceDelegate.value = value
    }

    private fun badgeApplyDialogGetGender(genderDelegate: MutableState<String>): String {
      return genderDelegate.value
    }

    private fun badgeApplyDialogSetGender(genderDelegate: MutableState<String>, value: String) {
      genderDelegate.value = value
    }

    private fun badgeApplyDialogGetDegrees(degreesDelegate: MutableState<String>): String {
      return degreesDelegate.value
    }

    private fun badgeApplyDialogSetDegrees(degreesDelegate: MutableState<String>, value: String) {
      degreesDelegate.value = value
    }

    private fun badgeApplyDialogGetDocs(docsDelegate: MutableState<Map<String, String>>): Map<String,
        String> {
      return docsDelegate.value
    }

    private fun badgeApplyDialogSetDocs(docsDelegate: MutableState<Map<String, String>>, value:
        Map<String, String>) {
      docsDelegate.value = value
    }

    private fun badgeApplyDialogGetErrorMsg(errorMsgDelegate: MutableState<String?>): String? {
      return errorMsgDelegate.value
    }

    /**
     * Stores the chosen key without checking it against the list of badges.
     */
    @JvmStatic
    private fun selectType(tp: String, typeDelegate: MutableState<String>) {
      badgeApplyDialogSetType(typeDelegate, tp)
    }

    /**
     * Called from the SystemPicker callback with the chosen system in it.
     */
    @JvmStatic
    private fun pickSystem(
      systemDelegate: MutableState<String>,
      systemTouchedDelegate: MutableState<Boolean>,
      it: String) {
      // The value is stored first and the flag is set next. Nothing in this code ever sets the
      // flag back to false.
      badgeApplyDialogSetSystem(systemDelegate, it)
      badgeApplyDialogSetSystemTouched(systemTouchedDelegate, true)
    }

    @JvmStatic
    private fun changeRegNo(regNoDelegate: MutableState<String>, it: String) {
      // take keeps the first 60 UTF-16 characters. For example, a pasted 75-character value is
      // stored as its first 60, and shorter input is stored as is.
      badgeApplyDialogSetRegNo(regNoDelegate, it.take(60))
    }

    @JvmStatic
    private fun changeWorkplace(workplaceDelegate: MutableState<String>,
        it: String) {
      // Same rule with a limit of 120. An empty string is stored as empty.
      badgeApplyDialogSetWorkplace(workplaceDelegate, it.take(120))
    }

    @JvmStatic
    private fun selectGender(g: String, genderDelegate: MutableState<String>) {
      badgeApplyDialogSetGender(genderDelegate, g)
    }

    @JvmStatic
    private fun changeDegrees(degreesDelegate: MutableState<String>, it: String) {
      // Degrees share the 120-character limit with workplace.
      badgeApplyDialogSetDegrees(degreesDelegate, it.take(120))
    }

    @JvmStatic
    private fun changeDocs(docsDelegate: MutableState<Map<String, String>>,
        it: Map<String, String>) {
      // The map from DocPhotosField is stored exactly as received, with no merging into the old
      // map.
      badgeApplyDialogSetDocs(docsDelegate, it)
    }
  }
}
