/*
 * On the stub server (stubs/server, a stand-in for the app's backend): no-stock sales waiting for stock, copying a price list from another shop, and offline review (shop/stock's NostockApi, ShopCopyNet, ShopStock).
 */
package stubserver

internal fun StubServer.shopNostock() {
}
