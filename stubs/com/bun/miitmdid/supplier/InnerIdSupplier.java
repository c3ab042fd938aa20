// Stand-in for the MSA OAID SDK's InnerIdSupplier.
package com.bun.miitmdid.supplier;

public interface InnerIdSupplier extends IdSupplier {
}
