/*
 * On the stub server (stubs/server, a stand-in for the app's backend): a pharmacy's suppliers, their accounts and payments, and purchase returns (shop/stock's ShopSuppliers).
 */
package stubserver

internal fun StubServer.shopSuppliers() {
}
