// Stand-in for the MSA OAID SDK's provider interface (com.bun.miitmdid.a.b).
package com.bun.miitmdid.a;

public interface b {
}
