/*
 * Two ad network constants, each paired with the lower-case code that codeEquals compares against
 * case-insensitively.
 */
package com.obmevel.android.p1.ad.stub;

/**
 * Ad networks by the code the slot configuration names them with.
 */
public enum SourceEnum {
    GDT("gdt"),
    CSJ("csj");

    public final String code;

    SourceEnum(String code) {
        this.code = code;
    }

    /**
     * Case does not matter ("GDT" matches too); null matches nothing.
     */
    public boolean codeEquals(String code) {
        return this.code.equalsIgnoreCase(code);
    }
}
