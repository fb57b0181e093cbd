package com.garreto.blood.work;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.NeverEqualPolicy;

/** State of a one-tap switch: its value, busy and hidden flags, and an error message. */
public final class SwitchState<T> {
    public static final int $stable = 0;
    private final MutableState value$delegate;
    private final MutableState busy$delegate;
    private final MutableState hidden$delegate;
    private final MutableState error$delegate;

    public SwitchState(T initial) {
        // All four are never-equal, so setting an unchanged value still notifies readers.
        this.value$delegate = AnchoredGroupPath.mutableStateOf(initial, NeverEqualPolicy.INSTANCE$3);
        this.busy$delegate = AnchoredGroupPath.mutableStateOf(false, NeverEqualPolicy.INSTANCE$3);
        this.hidden$delegate = AnchoredGroupPath.mutableStateOf(false, NeverEqualPolicy.INSTANCE$3);
        // error starts null and setError accepts null.
        this.error$delegate = AnchoredGroupPath.mutableStateOf(null, NeverEqualPolicy.INSTANCE$3);
    }

    public final boolean getBusy() {
        // Unboxing cannot meet null: busy starts false and setBusy takes only a primitive.
        return ((Boolean) this.busy$delegate.getValue()).booleanValue();
    }

    public final String getError() {
        return (String) this.error$delegate.getValue();
    }

    public final boolean getHidden() {
        return ((Boolean) this.hidden$delegate.getValue()).booleanValue();
    }

    public final T getValue() {
        // Unchecked cast; value only ever receives T through the constructor or setValue.
        return (T) this.value$delegate.getValue();
    }

    public final void setBusy(boolean z) {
        this.busy$delegate.setValue(Boolean.valueOf(z));
    }

    public final void setError(String str) {
        this.error$delegate.setValue(str);
    }

    public final void setHidden(boolean z) {
        this.hidden$delegate.setValue(Boolean.valueOf(z));
    }

    public final void setValue(T t) {
        this.value$delegate.setValue(t);
    }
}
