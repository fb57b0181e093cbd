/*
 * On the stub server (stubs/server, a stand-in for the app's backend): one item's stock movements, deleting a purchase, and booking no-stock sales into stock (shop/stock's StockMovesApi, ShopStock).
 */
package stubserver

internal fun StubServer.shopMoves() {
}
