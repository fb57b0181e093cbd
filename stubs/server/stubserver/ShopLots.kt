/*
 * On the stub server (stubs/server, a stand-in for the app's backend): stock lots and expiry, write-offs and other adjustments, and transfers between an owner's shops (shop/stock's StockLots, ShopStock.adjust).
 */
package stubserver

internal fun StubServer.shopLots() {
}
