/*
 * Sets editor = true on one level's config, starts that level and checks that the scene is a
 * BodyEditorScreen. It then drives the editor by keys and touches. N with a text line adds a body,
 * touches hold and drag it through a joint, R, S and D change its rotation and type, O writes
 * out.lua, and DEL removes the held body.
 */
package cn.zaldelor.game.screen;

import static android.view.KeyEvent.KEYCODE_D;
import static android.view.KeyEvent.KEYCODE_DEL;
import static android.view.KeyEvent.KEYCODE_N;
import static android.view.KeyEvent.KEYCODE_O;
import static android.view.KeyEvent.KEYCODE_R;
import static android.view.KeyEvent.KEYCODE_S;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.zaldelor.game.gravityremove.GameManager;
import cn.zaldelor.script.vm.ConfigNode;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Body;
import host.Device;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The body editor, opened for a level the config marks with editor = true. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	@Test
	public void editorAddsPicksDragsChangesDeletesAndExportsBodies() throws Exception {
		Device d = new Device();
		GameManager g = GameManager.getInstance();
		// Lua tables are 1-based, so world 0, level 1 is levels[1][2].
		ConfigNode levels = (ConfigNode) g.getLuaRuntime().getGlobals().get("levels");
		((ConfigNode) ((ConfigNode) levels.get(1)).get(2)).set("editor", Boolean.TRUE);
		g.setWorld(0);
		g.setLevel(1);
		g.startLevel();
		d.frames(2);
		PhysicsScene editor = g.getPhysicsScene();
		assertTrue(editor instanceof BodyEditorScreen);
		// Bodies before the addition, so the new one sits at index count.
		int count = editor.getBodies().size();

		d.key(KEYCODE_N);
		// The export below shows this line as a BOX with w 2.0, h 1.0 and prop BRICK.
		d.text("B,2,1,BRICK,1");
		assertEquals(count + 1, editor.getBodies().size());
		Body body = (Body) editor.getBodies().toArray()[count];
		assertTrue(body.isFixedRotation());

		// held at (1, 2) metres: (100, 600) on the screen; dragged up to (1, 6)
		d.touch(ACTION_DOWN, 100, 600);
		// A second touch on the same body must not add another joint.
		d.touch(ACTION_DOWN, 100, 600); // a second finger on it: still one joint
		assertEquals(1, editor.getWorld().getJointCount());
		// The scale is 100 pixels per metre, with y measured from the bottom of an 800-pixel
		// screen. (100, 600) gives x = 1, y = (800 - 600) / 100 = 2, and (100, 200) gives y = 6.
		d.touch(ACTION_MOVE, 100, 200);
		d.frames(60);
		assertEquals(1, body.getPosition().x, 0.1);
		assertEquals(6, body.getPosition().y, 0.1);
		d.key(KEYCODE_R);
		assertFalse(body.isFixedRotation());
		d.key(KEYCODE_S);
		assertEquals(BodyType.StaticBody, body.getType());
		d.key(KEYCODE_D);
		assertEquals(BodyType.DynamicBody, body.getType());
		d.touch(ACTION_UP, 100, 200);

		d.key(KEYCODE_O);
		// split yields one more part than there are matches. So size() parts means size() - 1
		// createBody calls, one per body but the ledge.
		String out = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "out.lua").toPath()));
		// every body but the static ledge, the new one last
		assertEquals(editor.getBodies().size(), out.split("game.createBody").length);
		assertFalse(out, out.contains("prop=null"));
		// The dragged body is written as DYNAMIC after the D key. It ends with prop=BRICK and no
		// later "{", so it is the last entry.
		assertTrue(out, out.matches("(?s).*shape=BOX, +w=2.0, +h=1.0, +x=[01]\\.\\d+, +y=[56]\\.\\d+, +type=DYNAMIC,.*prop=BRICK  }\n[^{]*"));

		// DEL deletes the body under the held touch, so the touch goes down where the body was
		// left.
		d.touch(ACTION_DOWN, 100, 200);
		d.key(KEYCODE_DEL);
		d.touch(ACTION_UP, 100, 200);
		assertFalse(editor.getBodies().contains(body));
	}
}
