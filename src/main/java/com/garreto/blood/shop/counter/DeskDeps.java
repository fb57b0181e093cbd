/*
 * Dependencies for the counter desk: clock, connectivity, session and unlock calls. Methods that
 * take a Continuation are Kotlin suspend functions and return their value through it.
 */
package com.garreto.blood.shop.counter;

import com.garreto.blood.work.StaffMembership;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface DeskDeps {

    /**
     * Default bodies for the interface: ticks falls back to now(), and enterWork does nothing.
     */
    final class DefaultImpls {
        public static long ticks(DeskDeps deskDeps) {
            return deskDeps.now();
        }

        public static void enterWork(DeskDeps deskDeps, StaffMembership membership) {
        }
    }

    void enterWork(StaffMembership staffMembership);

    Object lock(String key, Continuation<? super Unit> continuation);

    Object me(Continuation<? super JSONObject> continuation);

    long now();

    boolean online();

    Object people(Continuation<? super JSONObject> continuation);

    /**
     * Failures can surface as DeskApiError.
     */
    Object signIn(String code, Continuation<? super String> continuation) throws DeskApiError;

    Object signOut(Continuation<? super Unit> continuation);

    long ticks();

    Object unlock(String id, long at, String pin, Continuation<? super JSONObject> continuation);
}
