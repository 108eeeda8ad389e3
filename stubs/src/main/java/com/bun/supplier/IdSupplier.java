// Stand-in for the MSA OAID SDK (com.bun.*), used because the real SDK is not available from any registry.
package com.bun.supplier;

/**
 * 设备标识符提供者
 */
public interface IdSupplier {

    String getOAID();
}
