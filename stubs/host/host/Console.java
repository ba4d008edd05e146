// The start command's session (run by Host.main under Robolectric): starts the game on the Device
// stand-in and takes commands one per line from the file named by host.cmds, or standard input.
// After each command it prints the scene stack (top last), the chapter and level, and what
// happened.
package host;

import android.view.KeyEvent;
import android.view.MotionEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public final class Console {
	@Test
	public void session() throws Exception {
		String file = System.getProperty("host.cmds", "");
		BufferedReader in = file.isEmpty() ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
				: Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8);
		Device device = new Device();
		device.realTime = true;
		report(device, "start");
		for (String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] w = line.split("\\s+", 2);
			String arg = w.length > 1 ? w[1] : "";
			String[] n = arg.split("\\s+");
			int x = n[0].matches("\\d{1,6}") ? Integer.parseInt(n[0]) : -1;
			int y = n.length == 2 && n[1].matches("\\d{1,6}") ? Integer.parseInt(n[1]) : -1;
			if (x < 0 && w[0].matches("frames|down|drag|up") || y < 0 && w[0].matches("down|drag|up"))
				w[0] = "bad";
			switch (w[0]) {
			case "frames": device.frames(x); break;
			case "down": device.touch(MotionEvent.ACTION_DOWN, x, y); break;
			case "drag": device.touch(MotionEvent.ACTION_MOVE, x, y); break;
			case "up": device.touch(MotionEvent.ACTION_UP, x, y); break;
			case "key": device.key(arg.matches("\\d{1,4}") ? Integer.parseInt(arg) : KeyEvent.keyCodeFromString("KEYCODE_" + arg.toUpperCase())); break;
			case "text": device.text(arg); break;
			case "dialog": device.dialog(arg.toLowerCase()); break;
			case "activity": device.runActivity(); break;
			case "press": device.press(arg); break;
			case "back": device.back(); break;
			default: device.events.add("unknown command or bad arguments: " + line);
			}
			report(device, line);
		}
	}

	private static void report(Device device, String command) {
		System.out.println("> " + command);
		System.out.println("screens: " + device.screens());
		System.out.println(device.chapterAndLevel());
		for (String event : device.news())
			System.out.println(event);
		System.out.flush();
	}
}
