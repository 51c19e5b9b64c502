package com.sabkuchfresh.pros.models;

/**
 * The end states of a service (pros) job that went wrong, with the server's number for each.
 */
public enum ProsOrderStatus {
    FAILED(3),
    CANCEL(9),
    DELETED(10),
    IGNORED(12);

    private final int ordinal;

    ProsOrderStatus(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
