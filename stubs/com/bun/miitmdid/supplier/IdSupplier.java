// Stand-in for the MSA OAID SDK's IdSupplier.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();

    String getUDID();

    boolean isSupported();

    void shutDown();
}
