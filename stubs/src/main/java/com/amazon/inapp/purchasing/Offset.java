// Stand-in for the Amazon In-App Purchasing API (v1, com.amazon.inapp.purchasing): only the members the project calls.
// A position in the user's purchase history; kept by the app as its string form.
package com.amazon.inapp.purchasing;

public final class Offset {
    public static final Offset BEGINNING = new Offset("BEGINNING");

    private final String value;

    private Offset(String value) {
        this.value = value;
    }

    public static Offset fromString(String value) {
        return BEGINNING.value.equals(value) ? BEGINNING : new Offset(value);
    }

    @Override
    public String toString() { return value; }
}
