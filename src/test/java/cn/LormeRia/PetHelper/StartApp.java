package cn.LormeRia.PetHelper;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the app as its users do and plays the steps of -Dsteps=FILE, one a line:
 * tap ID|TEXT, type ID TEXT, sms ID (types the newest SMS code of the server's log, the phone's inbox), item ID N,
 * back, wait MS, location LAT LNG [PROVINCE CITY DISTRICT], pull ID DY, longpress ID|TEXT, seek ID N, picture (the
 * camera, gallery or crop hands back a picture), contact NUMBER (the contacts app hands back a contact), restart,
 * shake, home (the launcher comes to the front), scan TEXT (the camera sees a QR code of the text), network on|off;
 * ID#N is the N-th shown view of an id name. After each step
 * it prints the foreground activity, the texts on screen, toasts, dialogs and intents to other apps, and saves a
 * screenshot under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String file = System.getProperty("steps");
		List<String> steps = file == null || file.isEmpty() ? Arrays.asList("wait 1500") : Files.readAllLines(Paths.get(file));
		// a run's screenshots alone
		File[] old = new File("target/screens").listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		Phone phone = new Phone();
		int n = 0;
		show(phone.launch(), "start", n++);
		for (String line : steps) {
			String[] w = line.trim().split("\\s+", 3);
			if (w[0].isEmpty() || w[0].startsWith("#")) {
				continue;
			}
			switch (w[0]) {
			case "tap": phone.tap(line.trim().substring(4).trim()); break;
			case "type": phone.type(w[1], w.length > 2 ? w[2] : ""); break;
			case "sms": phone.type(w[1], phone.server.store().lastSms()); break;
			case "item": phone.item(w[1], Integer.parseInt(w[2])); break;
			case "back": phone.back(); break;
			case "wait": phone.waitMs(Long.parseLong(w[1])); break;
			case "pull": phone.pull(w[1], Integer.parseInt(w[2])); break;
			case "longpress": phone.longPress(line.trim().substring(9).trim()); break;
			case "seek": phone.seek(w[1], Integer.parseInt(w[2])); break;
			case "picture": phone.picture(); break;
			case "contact": phone.contact(line.trim().substring(7).trim()); break;
			case "restart": phone.restart(); break;
			case "shake": phone.shake(); break;
			case "home": phone.home(); break;
			case "scan": phone.scan(line.trim().substring(4).trim()); break;
			case "network": phone.network(w[1].equals("on")); break;
			case "location":
				String[] l = line.trim().split("\\s+");
				phone.location(Double.parseDouble(l[1]), Double.parseDouble(l[2]), Arrays.copyOfRange(l, 3, l.length));
				break;
			default: throw new IllegalArgumentException("unknown step: " + line);
			}
			show(phone, line.trim(), n++);
		}
		phone.close();
	}

	private int outsideShown;

	private void show(Phone phone, String step, int n) throws Exception {
		StringBuilder sb = new StringBuilder("== " + n + ". " + step + "\n");
		sb.append("activity: ").append(phone.activity() == null ? "(none: the app is closed)"
				: phone.away() ? "(home screen; in the background: " + phone.activity().getClass().getName() + ")"
				: phone.activity().getClass().getName()).append('\n');
		if (phone.activity() != null) {
			if (phone.dialogShowing()) {
				sb.append("dialog:\n");
			}
			sb.append(phone.screen());
			phone.screenshot(new File(String.format("target/screens/%02d.png", n)));
		}
		for (String t : phone.toasts()) {
			sb.append("toast: ").append(t).append('\n');
		}
		for (; outsideShown < phone.outside.size(); outsideShown++) {
			Intent i = phone.outside.get(outsideShown);
			sb.append("intent to another app: ").append(i.getAction()).append(' ').append(i.getDataString() == null ? "" : i.getDataString())
					.append(i.getExtras() == null ? "" : " " + i.getExtras()).append('\n');
		}
		System.out.print(sb);
	}
}
