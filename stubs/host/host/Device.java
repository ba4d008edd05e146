// Host stand-in (test/run class path only) for the device: its 480x800 screen, touches and keys,
// the user's answers to dialogs and other activities, and the carrier's answer to an SMS send (a
// failed send, i.e. unpaid, unless smsResult is set). It starts the game's launcher Activity under
// Robolectric, renders frames with the Renderer stand-in and reports what the game shows.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import cn.zaldelor.game.gravityremove.GameManager;
import cn.zaldelor.game.gravityremove.MainActivity;
import cn.zaldelor.scene.SceneItem;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public final class Device {
	/** The view size the game's config asks for (game.init in data/game.lua). */
	public static final int WIDTH = 480, HEIGHT = 800;
	private static final long FRAME_MS = 16;

	/** The sent-result code the carrier stand-in answers with (Activity.RESULT_OK would be paid). */
	public int smsResult = SmsManager.RESULT_ERROR_GENERIC_FAILURE;
	/** Whether frames wait for real time between them. */
	public boolean realTime;
	/** Dialogs, toasts, started activities, SMS sends and exits since the last call to news(). */
	public final List<String> events = new ArrayList<>();

	public final MainActivity game;
	private final Application app = RuntimeEnvironment.getApplication();
	private final AndroidGraphics graphics;
	private Activity other;
	private Intent started;
	private AlertDialog seenDialog;
	private int seenToasts;
	private boolean exited;

	public Device() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		AssetManager.class.getMethod("addAssetPath", String.class)
				.invoke(game.getAssets(), System.getProperty("host.assets", "target/assets.apk"));
		graphics = (AndroidGraphics) game.getGraphics();
		graphics.setGL20(Renderer.GL);
		graphics.onSurfaceCreated(Renderer.GL10, null);
		graphics.onSurfaceChanged(Renderer.GL10, WIDTH, HEIGHT);
		idle();
	}

	/** One frame: time passes, posted work runs, the game renders. */
	public void frame() {
		if (realTime) {
			try {
				Thread.sleep(FRAME_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
		graphics.onDrawFrame(Renderer.GL10);
		idle();
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++)
			frame();
	}

	/** A touch at (x, y), y in screen pixels from the top; it reaches the game on the next frame. */
	public void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		graphics.getView().dispatchTouchEvent(e);
		e.recycle();
		frame();
	}

	/** A key press; a back key the game leaves alone goes to the Activity, as on a device. */
	public void key(int code) {
		View view = graphics.getView();
		boolean handled = view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		if (!handled && code == KeyEvent.KEYCODE_BACK)
			game.onBackPressed();
		frame();
	}

	/** The back key, to the activity on top. */
	public void back() {
		if (other != null) {
			other.onBackPressed();
			idle();
		} else {
			key(KeyEvent.KEYCODE_BACK);
		}
	}

	/** Answers the latest text prompt. */
	public void text(String answer) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		List<EditText> fields = d == null || !d.isShowing() ? List.of() : views(d.getWindow().getDecorView(), EditText.class);
		if (fields.isEmpty()) {
			events.add("no text prompt");
			return;
		}
		fields.get(0).setText(answer);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		frame();
	}

	/** Clicks positive, negative or neutral on the latest dialog. */
	public void dialog(String which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		Button b = d == null || !d.isShowing() ? null : d.getButton(which.startsWith("pos") ? AlertDialog.BUTTON_POSITIVE
				: which.startsWith("neg") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL);
		if (b == null || b.getVisibility() != View.VISIBLE)
			events.add("no dialog button " + which);
		else
			b.performClick();
		frame();
	}

	/** Runs the latest started activity, built from its Intent. */
	public void runActivity() throws Exception {
		if (started == null || started.getComponent() == null) {
			events.add("no activity to run");
			return;
		}
		Class<? extends Activity> type;
		try {
			type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			events.add("no activity to run: " + started.getComponent().getClassName() + " is not on this device");
			return;
		}
		other = Robolectric.buildActivity(type, started).setup().get();
		StringBuilder buttons = new StringBuilder();
		for (Button b : views(other.getWindow().getDecorView(), Button.class))
			buttons.append(" [").append(b.getText()).append(']');
		events.add("activity: " + type.getSimpleName() + buttons);
		idle();
	}

	/** Clicks a button of the running activity, by its field name or its text. */
	public void press(String name) throws Exception {
		View v = null;
		for (Class<?> k = other == null ? Activity.class : other.getClass(); v == null && k != Activity.class; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				if (f.get(other) instanceof View)
					v = (View) f.get(other);
			} catch (NoSuchFieldException e) {
				// not a field of this class
			}
		}
		if (v == null && other != null)
			for (TextView t : views(other.getWindow().getDecorView(), TextView.class))
				if (name.contentEquals(t.getText()))
					v = t;
		if (v == null)
			events.add("no button " + name);
		else if (!v.isEnabled())
			events.add("button disabled: " + name);
		else
			v.performClick();
		frame();
	}

	/** The screens on the scene stack, top last. */
	public String screens() {
		StringBuilder b = new StringBuilder();
		if (GameManager.getInstance() != null)
			walk(GameManager.getInstance(), b);
		return b.toString().trim();
	}

	public String chapterAndLevel() {
		GameManager g = GameManager.getInstance();
		return g == null ? "no game" : "chapter " + g.getWorldIndex() + ", level " + g.getLevelIndex();
	}

	/** What happened since the last call: dialogs, toasts, started activities, SMS sends, exits. */
	public List<String> news() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d != null && d != seenDialog && d.isShowing()) {
			seenDialog = d;
			ShadowAlertDialog s = shadowOf(d);
			StringBuilder b = new StringBuilder("dialog:");
			for (CharSequence text : new CharSequence[] {s.getTitle(), s.getMessage()})
				if (text != null && text.length() > 0)
					b.append(" \"").append(text).append('"');
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
				Button button = d.getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE)
					b.append(" [").append(button.getText()).append(']');
			}
			events.add(b.toString());
		}
		if (ShadowToast.shownToastCount() > seenToasts) {
			seenToasts = ShadowToast.shownToastCount();
			events.add("toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; started = i) {
			android.os.Bundle extras = i.getExtras();
			String intent = i.getData() == null ? i.toString() : i.toString().replace(i.getData().toSafeString(), i.getDataString());
			events.add("started activity: " + intent + (extras == null || extras.isEmpty() ? "" : " " + extras));
		}
		if (other != null && other.isFinishing()) {
			events.add("activity finished: " + other.getClass().getSimpleName());
			other = null;
		}
		if (!exited && game.isFinishing()) {
			exited = true;
			events.add("exit");
		}
		List<String> out = new ArrayList<>(events);
		events.clear();
		return out;
	}

	/** Runs posted work and answers any SMS sent meanwhile with smsResult. */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
		if (sent == null)
			return;
		sms.clearLastSentTextMessageParams();
		events.add("sms to " + sent.getDestinationAddress() + ": " + sent.getText() + " (carrier answers "
				+ (smsResult == Activity.RESULT_OK ? "sent)" : "failed)"));
		try {
			if (sent.getSentIntent() != null)
				sent.getSentIntent().send(app, smsResult, null);
		} catch (android.app.PendingIntent.CanceledException e) {
			events.add("sms result not delivered");
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void walk(SceneItem node, StringBuilder b) {
		if (node.getChildren() == null)
			return;
		for (Object child : node.getChildren()) {
			String name = child.getClass().getName();
			b.append(' ').append(name.substring(name.lastIndexOf('.') + 1));
			walk((SceneItem) child, b);
		}
	}

	private static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}
}
