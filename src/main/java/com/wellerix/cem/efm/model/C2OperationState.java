package com.wellerix.cem.efm.model;

/**
 * The state an agent reports for an operation; the ordinals are the state bytes of the CoAP protocol.
 */
public class C2OperationState {

    /**
     * Order is the encoding: reordering or inserting constants changes what each byte decodes to.
     */
    public enum State {
        FULLY_APPLIED,
        PARTIALLY_APPLIED,
        OPERATION_NOT_UNDERSTOOD,
        NOT_APPLIED
    }

    private State state;

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * @throws IllegalArgumentException for an ordinal that names no state
     */
    public void setStateFromOrdinal(int ordinal) {
        // Checked first so a bad byte gives this message, not ArrayIndexOutOfBoundsException.
        if (ordinal < 0 || ordinal >= State.values().length) {
            throw new IllegalArgumentException("Unknown operation state " + ordinal);
        }
        state = State.values()[ordinal];
    }

    @Override
    public String toString() {
        return String.valueOf(state);
    }
}
