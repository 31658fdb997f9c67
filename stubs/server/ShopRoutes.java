// Stand-in for the app's server (its real server can't be had): endpoints of publishing, the shop,
// the storage box, the cart and orders (我的 tab).
package server;

class ShopRoutes {

	static void register(PetServer s) {
	}
}
