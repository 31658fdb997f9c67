// Stand-in for the app's server (its real server can't be had): endpoints of the 发现 tab.
package server;

class FoundRoutes {

	static void register(PetServer s) {
		// 发现 tab 打开时不调用接口（招贤纳士页由 PetServer 的 GET 给出）；本区各页的接口加在这里
	}
}
