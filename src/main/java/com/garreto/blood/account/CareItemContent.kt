/*
 * Draws one card inside a lazy list item that lists the family members held in CareData, each with
 * an Edit action, and ends with a button for adding a member. The class takes the colour scheme,
 * the data and two MutableState holders from its caller. It only writes those holders: Edit stores
 * the chosen member in editing, and the add button sets adding to true. It never reads or resets
 * them. Every label is passed to tr in English and Bengali.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.CardAvatar
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.SmallNote

import kotlin.collections.listOfNotNull

/**
 * Holds the inputs for FamilyContent. The card reads data.family on every recomposition, so
 * changes to that list show up the next time this runs.
 */
internal class CareItemContent(
    private val scheme: ColorScheme,
    private val data: CareData,
    private val editing: MutableState<FamilyMember?>,
    private val adding: MutableState<Boolean>,
) {
    /**
     * Must be called inside a lazy list item because it extends LazyItemScope. It returns nothing
     * and reports clicks only through the two state holders.
     */
    @Composable
    fun LazyItemScope.FamilyContent() {
            Card(
                colors = CardDefaults.cardColors(containerColor = scheme.surfaceContainerLow),
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        tr("Family members", "পরিবারের সদস্য"),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    SmallNote(
                        tr(
                            "For family who don't have their own phone or account — elderly parents, children. Get a serial in their name, and add their prescriptions with the code and their mobile number.",
                            "যাঁদের নিজের ফোন বা অ্যাকাউন্ট নেই — বয়স্ক বাবা-মা, শিশু। তাঁদের নামে সিরিয়াল নিন; প্রেসক্রিপশনের কোড আর তাঁদের মোবাইল নম্বর দিয়ে প্রেসক্রিপশন যোগ করুন।",
                        ),
                    )
                    // A divider comes before each member, so the first divider separates the note
                    // from the first row. When the family list is empty, the card holds only the
                    // title, the note and possibly the add button.
                    data.family.forEach { member ->
                        HorizontalDivider()
                        Row(
                            modifier = Modifier,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            CardAvatar(null, icon = R.drawable.ic_person_outline, size = 40.dp)
                            Spacer(Modifier.width(12.dp))
                            // The weight of 1f makes this column take all the width the avatar and
                            // Edit action leave. This keeps the action at the row's end however
                            // long the name or meta line is.
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                            ) {
                                Text(
                                    member.name,
                                    fontWeight = FontWeight.SemiBold,
                                    style = MaterialTheme.typography.bodyLarge,
                                )
                                // Relation, age and phone, leaving out the blank ones
                                val meta = listOfNotNull(
                                    member.relation.takeIf { it.isNotBlank() },
                                    member.age?.let { tr("$it yrs", "${it.num()} বছর") },
                                    member.phone.takeIf { it.isNotBlank() }?.let { num(it) },
                                ).joinToString(" · ")
                                // Example: relation "Father", age 70 and a blank phone give
                                // "Father · 70 yrs" in English. Only a null age is dropped, so an
                                // age of 0 still shows as "0 yrs".
                                Text(
                                    meta,
                                    color = scheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                            SmallAction(
                                text = tr("Edit", "বদলান"),
                                icon = R.drawable.ic_edit,
                                onClick = remember(member) {
                                    {
                                        editing.value = member
                                    }
                                },
                            )
                        }
                    }
                    // The add button shows only while there are fewer than six members. At six or
                    // more it is hidden, so members can be added from this card only up to six.
                    if (data.family.size < 6) {
                        // This lambda is remembered without a key. It only sets adding to true and
                        // leaves it to the caller to reset it.
                        OutlinedButton(
                            onClick = remember { { adding.value = true } },
                            modifier = Modifier
                                .fillMaxWidth(),
                        ) {
                            Text(
                                tr("+ Add family member", "+ পরিবারের সদস্য যোগ করুন"),
                                color = scheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
    }
}
