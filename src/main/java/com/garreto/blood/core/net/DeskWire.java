package com.garreto.blood.core.net;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import kotlin.coroutines.Continuation;

/**
 * Supplies device identity, signing, server-clock and session callbacks to the net layer.
 */
public interface DeskWire {
    public abstract String getDeviceId();

    /**
     * Signs the given bytes and may fail on I/O, key or algorithm errors.
     */
    public abstract String deviceSig(byte[] bytes) throws IOException, InvalidKeyException, NoSuchAlgorithmException;

    public abstract void learnServerTime(long serverTime);

    public abstract boolean getSession();

    /**
     * Suspend-style call: the result goes through the continuation.
     */
    public abstract Object approveOnline(String action, ServerError serverError, Continuation continuation);

    public abstract void onRevoked();

    public abstract void onEnded();
}
