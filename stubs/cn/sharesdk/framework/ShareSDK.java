// Stand-in for ShareSDK (cn.sharesdk, a share/sign-in service, not on Maven Central): only the
// members the app calls. No platform can be reached from here, so sharing reports an error.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	/** The real SDK reads its app keys here; the stand-in has nothing to set up. */
	public static void initSDK(Context context) {
	}

	/** The platform of that name (one instance per name, as the real SDK keeps them). */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}
}
