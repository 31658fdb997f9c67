// Stand-in for the app's server (its real server can't be had): endpoints of the 我的 tab.
package server;

class MineRoutes {

	static void register(PetServer s) {
		// 我的 tab 打开时只读登录时取得的资料（BaseRoutes），不调用接口；本区各页的接口加在这里
	}
}
