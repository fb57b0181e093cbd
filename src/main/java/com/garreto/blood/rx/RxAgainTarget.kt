package com.garreto.blood.rx

import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Resolves whom a re-consult is for -- the `base` target and the `resolve` that
    upgrades it once the patients lookup answers. */
object RxAgainTarget {
    /** Target built from the clone's 'from' record alone; null when it carries neither an
        appointment id nor a patient id. A blank patient name falls back to the rx's own. */
    fun base(rx: Rx, a: RxAgainDraft): RxTarget? {
        if (a.appointmentId == null && a.rxPatientId == null) return null
        // With an appointment id the patient id is dropped, so the target points at a single
        // record.
        return RxTarget(
            appointmentId = a.appointmentId,
            rxPatientId = if (a.appointmentId == null) a.rxPatientId else null,
            name = a.patientName.ifBlank { rx.patientName },
            age = null,
            gender = rx.patientGender,
        )
    }

    /** Upgrade the base target with the loaded patients data: an appointment, then an app
        patient with the same appointment id, then a clinic patient. Nothing found (or no data)
        keeps the base target. */
    fun pick(base: RxTarget, data: RxPatientsData?): RxTarget {
        if (data == null) return base
        base.appointmentId?.let { id ->
            data.appts.find { x -> x.id == id }?.let {
                return RxTarget(it.id, null, it.name, it.fill.age, it.fill.gender, null, it.fill.allergy, it.fill.pregnant, it.fill.chamberIndex, true, false)
            }
            data.appPatients.find { x -> x.appointmentId == id }?.let {
                return RxTarget(it.appointmentId, null, it.name, it.fill.age, it.fill.gender, null, it.fill.allergy, it.fill.pregnant, it.fill.chamberIndex, true, false)
            }
        }
        // For targets from base, this runs only when there is no appointment id, since base keeps
        // the patient id only then.
        base.rxPatientId?.let { id ->
            data.patients.find { x -> x.id == id }?.let {
                return RxTarget(null, it.id, it.name, it.age, it.gender, it.ageMonths, it.allergy, it.pregnant, null, true, false)
            }
        }
        return base
    }

    /** base(rx, draft), upgraded with RxApi.patients; a failed lookup (other than cancellation)
        keeps the base target. */
    suspend fun resolve(rx: Rx, draft: RxAgainDraft): RxTarget? {
        val target = base(rx, draft) ?: return null
        val data = try {
            RxApi.patients(null)
        } catch (e: Throwable) {
            // TimeoutCancellationException is itself a CancellationException, so it is excluded to
            // count a timeout as a failed lookup and keep the base target; other cancellation
            // still propagates.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
        return pick(target, data)
    }
}
