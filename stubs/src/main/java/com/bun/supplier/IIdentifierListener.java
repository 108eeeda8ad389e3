// Stand-in for the MSA OAID SDK (com.bun.*), used because the real SDK is not available from any registry.
package com.bun.supplier;

/**
 * 标识符获取回调
 */
public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
