package com.garreto.blood.core.data

import com.garreto.blood.core.BloodCompat
import com.garreto.blood.core.Rules

/**
 * Профиль пользователя.
 *
 * - [maxKm] — по умолчанию 10 км.
 *
 * [notifyGroups] / [viewGroups] задают ручной список групп крови; `null` — группы
 * вычисляются из [BloodCompat] по [bloodGroup].
 */
data class Profile(
    val name: String = "",
    val phone: String = "",
    val bloodGroup: String = "",
    // Дата последней сдачи в миллисекундах эпохи. null = не указана.
    val lastDonationMillis: Long? = null,
    // Дата рождения в миллисекундах эпохи. null = не указана.
    val birthDateMillis: Long? = null,
    // Вес в кг.
    val weightKg: Int? = null,
    // Координаты места и его название.
    val lat: Double? = null,
    val lng: Double? = null,
    val placeName: String? = null,
    val locationSource: String? = null,
    // Уведомлять ли о запросах.
    val notify: Boolean = true,
    // Лимит уведомлений в день. По умолчанию 3.
    val maxPushPerDay: Int = 3,
    // Группы крови, о запросах которых уведомлять. `null` = совместимые группы.
    val notifyGroups: List<String>? = null,
    // Группы крови, запросы которых видны в общей ленте. `null` = совместимые группы.
    val viewGroups: List<String>? = null,
    val commitments: List<String> = emptyList(),
    // Фото профиля.
    val photo: String? = null,
    // Макс расстояние для получения запросов, км. По умолчанию 10.
    val maxKm: Int = 10,
    // Пол.
    val gender: String? = null,
    // Интервал между сдачами, в месяцах.
    val donationIntervalMonths: Int? = null,
) {
    val compatibleGroups: List<String>
        get() = BloodCompat.patientsFor(bloodGroup)

    /** notifyGroups ∩ compatibleGroups; если пусто или не задано — compatibleGroups. */
    val effectiveNotifyGroups: List<String>
        get() {
            val compatible = compatibleGroups
            val override = notifyGroups ?: return compatible
            val filtered = override.filter { it in compatible }
            // A non-empty override with no compatible entries gives compatibleGroups, not an empty
            // list.
            return filtered.ifEmpty { compatible }
        }

    /** Группы крови, запросы которых показываются в общей ленте (effective). */
    val effectiveViewGroups: List<String>
        get() {
            // Unlike notifications, the feed falls back to every group in Rules.BLOOD_GROUPS when
            // compatibleGroups is empty.
            val override = viewGroups ?: return compatibleGroups.ifEmpty { Rules.BLOOD_GROUPS }
            // Accepts any valid group, even one the donor cannot give to.
            val filtered = override.filter { it in Rules.BLOOD_GROUPS }
            // An override whose entries are all invalid, like an empty list, falls back the same
            // way as null, so the feed always gets at least one group.
            return filtered.ifEmpty { compatibleGroups.ifEmpty { Rules.BLOOD_GROUPS } }
        }

    /**
     * A phone of only spaces passes; name must have a non-blank character.
     */
    fun isComplete(): Boolean = name.isNotBlank() && phone.length > 0

    /**
     * Группа из [Rules.BLOOD_GROUPS], дата рождения и вес указаны.
     */
    fun isDonor(): Boolean =
        bloodGroup in Rules.BLOOD_GROUPS && birthDateMillis != null && weightKg != null

    /**
     * Both coordinates are needed; placeName is not checked.
     */
    val hasLocation: Boolean get() = lat != null && lng != null
}
