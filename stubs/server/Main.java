// Stand-in for the app's server (its real server can't be had): starts it on its own, for trying
// it with curl, e.g. curl -d 'json={"account":"13800000001","password":"123456"}' URL/client/base/checkLogin.do
package server;

public class Main {

	public static void main(String[] args) throws Exception {
		PetServer s = PetServer.start(args.length > 0 ? args[0] : "stubs/server/seed.json");
		System.out.println(s.url());
	}
}
