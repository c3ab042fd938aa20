// Stand-in for the MSA OAID SDK's SupplierListener.
package com.bun.miitmdid.utils;

public interface SupplierListener {
}
