/*
 * Full-screen scene node that shows a logo animation with two corner buttons and drives either the
 * start flow (mode 0) or the exit flow (mode 1). setMode must be called after construction to pick
 * the mode and reset the page; PayChannel does this before handing the screen to GameManager.
 * touchDown records which button went down, and touchUp acts only when the release lands on that
 * same button, changing page, sound or leaving. lateUpdate draws the frames matching mode, state
 * and pressed, and update starts the game once animation 1 finishes in mode 0.
 */
package cn.zaldelor.game.channel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

import cn.zaldelor.animation.Animation;
import cn.zaldelor.animation.GameScreen;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.script.vm.ConfigNode;
import cn.zaldelor.script.vm.ConfigRoot;
import cn.zaldelor.script.util.ValueConverter;
import cn.zaldelor.game.gravityremove.GameManager;
import cn.zaldelor.scene.SceneItem;
import cn.zaldelor.scene.SceneNode;

public final class LogoScreen extends SceneNode implements SceneItem {

	private Animation logo;
	private OrthographicCamera camera;
	private SpriteBatch batch;

	/**
	 * mode is 0 for start and 1 for exit; state is 0 for the first page and 1 for the second;
	 * pressed is 0 for none, 1 for the left button, 2 for the right one, and -1 after a release
	 * outside the buttons.
	 */
	private int mode;
	private int state;
	private int pressed;

	/**
	 * Each pair holds the normal frame at index 0 and the pressed frame at index 1; A and C are
	 * drawn at the bottom-left corner (0, 0), B and D at the bottom-right (viewWidth, 0). Hit
	 * tests use only index 0.
	 */
	private static final int[] frameSetA = new int[] {4, 5};
	private static final int[] frameSetB = new int[] {6, 7};
	private static final int[] frameSetC = new int[] {8, 9};
	private static final int[] frameSetD = new int[] {10, 11};

	public LogoScreen() {
		activate();
		// Centring the camera makes world coordinates run from 0 to viewWidth and 0 to viewHeight,
		// e.g. a 480-wide view puts x at 240, so corner draw positions and unprojected touches
		// share one space.
		this.camera = new OrthographicCamera(GameScreen.viewWidth, GameScreen.viewHeight);
		this.camera.position.set(GameScreen.viewWidth / 2, GameScreen.viewHeight / 2, 0);
		this.camera.update();
		this.batch = new SpriteBatch();
		this.logo = Animation.load("S_Logo.xani");
	}

	@Override
	public void onLoad() {
		Gdx.input.setInputProcessor(this);
		// With BACK caught and keyDown returning true, every key press, back included, is consumed
		// while this screen is shown.
		Gdx.input.setCatchKey(com.badlogic.gdx.Input.Keys.BACK, true);
	}

	@Override
	public void onRemove() {
		if (this.logo != null)
			this.logo.dispose();
		this.batch.dispose();
	}

	@Override
	public void update(float elapsedTime) {
		super.update(elapsedTime);

		this.camera.update();
		this.logo.update(elapsedTime);

		// Only in mode 0, after a button has moved state to 1: once animation 1 is finished the
		// game starts, sound channel 0 plays and this screen removes itself. Mode 1 never leaves
		// through this path.
		if (this.mode == 0 && this.state == 1 && this.logo.isFinished(1)) {
			GameManager gameManager = GameManager.getInstance();
			gameManager.startGame();

			SoundManager soundManager = SoundManager.getInstance();
			soundManager.playChannel(0);

			this.removeFromParent();
		}
	}

	@Override
	public void lateUpdate(float elapsedTime) {
		// Clearing before super.lateUpdate means child nodes and then the logo frames are drawn
		// over a fresh buffer.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		super.lateUpdate(elapsedTime);

		this.batch.setProjectionMatrix(this.camera.combined);
		this.batch.begin();

		if (this.mode == 0) {
			if (this.state == 0) {
				this.logo.drawAt(0, this.batch, GameScreen.viewWidth / 2, GameScreen.viewHeight / 2, false);
				// pressed == 1 swaps the left button to its pressed frame and pressed == 2 the
				// right one; any other value shows both in their normal frame.
				this.logo.drawAt(frameSetA[this.pressed == 1 ? 1 : 0], this.batch, 0, 0, false);
				this.logo.drawAt(frameSetB[this.pressed == 2 ? 1 : 0], this.batch, GameScreen.viewWidth, 0, false);
			} else {
				// The second start page shows only frame 1 centred, with no buttons, until update
				// moves on.
				this.logo.drawAt(1, this.batch, GameScreen.viewWidth / 2, GameScreen.viewHeight / 2, false);
			}
		} else {
			if (this.state == 0) {
				this.logo.drawAt(2, this.batch, GameScreen.viewWidth / 2, GameScreen.viewHeight / 2, false);
				this.logo.drawAt(frameSetA[this.pressed == 1 ? 1 : 0], this.batch, 0, 0, false);
				this.logo.drawAt(frameSetB[this.pressed == 2 ? 1 : 0], this.batch, GameScreen.viewWidth, 0, false);
			} else {
				// The second exit page uses its own button pair, C on the left and D on the right.
				this.logo.drawAt(3, this.batch, GameScreen.viewWidth / 2, GameScreen.viewHeight / 2, false);
				this.logo.drawAt(frameSetC[this.pressed == 1 ? 1 : 0], this.batch, 0, 0, false);
				this.logo.drawAt(frameSetD[this.pressed == 2 ? 1 : 0], this.batch, GameScreen.viewWidth, 0, false);
			}
		}

		this.batch.end();
	}

	@Override
	public boolean keyDown(int keycode) {
		return true;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Screen pixels are unprojected into the camera's world space before being tested against
		// bounding boxes.
		Vector3 touch = new Vector3(screenX, screenY, 0);
		this.camera.unproject(touch);

		if (this.mode == 0) {
			if (this.state == 0) {
				if (this.logo.getBoundingBox(frameSetA[0], 0, 0, false).contains(touch.x, touch.y))
					this.pressed = 1;
				else if (this.logo.getBoundingBox(frameSetB[0], GameScreen.viewWidth, 0, false).contains(touch.x,
						touch.y))
					this.pressed = 2;
			}
		} else {
			if (this.state == 0) {
				if (this.logo.getBoundingBox(frameSetA[0], 0, 0, false).contains(touch.x, touch.y))
					this.pressed = 1;
				else if (this.logo.getBoundingBox(frameSetB[0], GameScreen.viewWidth, 0, false).contains(touch.x,
						touch.y))
					this.pressed = 2;
			} else {
				if (this.logo.getBoundingBox(frameSetC[0], 0, 0, false).contains(touch.x, touch.y))
					this.pressed = 1;
				else if (this.logo.getBoundingBox(frameSetD[0], GameScreen.viewWidth, 0, false).contains(touch.x,
						touch.y))
					this.pressed = 2;
			}
		}

		// Returning false reports the touch as not handled.
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		Vector3 touch = new Vector3(screenX, screenY, 0);
		this.camera.unproject(touch);

		if (this.mode == 0) {
			if (this.state == 0) {
				// A button fires only when released over the same button that went down; e.g.
				// press left (pressed 1), release over right, and neither branch acts.
				if (this.logo.getBoundingBox(frameSetA[0], 0, 0, false).contains(touch.x, touch.y)) {
					if (this.pressed == 1) {
						this.clearChildren();

						SoundManager soundManager = SoundManager.getInstance();
						soundManager.enable();
						// The left start button enables sound and plays a cue, while the right one
						// leaves sound as it was; both restart animation 1 and move to state 1,
						// where update waits for it to finish.
						soundManager.playSound("cm.mp3");

						this.logo.resetState(1);
						this.state = 1;
					}
				} else if (this.logo.getBoundingBox(frameSetB[0], GameScreen.viewWidth, 0, false).contains(touch.x,
						touch.y)) {
					if (this.pressed == 2) {
						this.clearChildren();

						this.logo.resetState(1);
						this.state = 1;
					}
				} else {
					this.pressed = -1;
				}
			} else {
				// The second start page draws no buttons, so any release there just clears
				// pressed.
				this.pressed = -1;
			}
		} else {
			if (this.state == 0) {
				if (this.logo.getBoundingBox(frameSetA[0], 0, 0, false).contains(touch.x, touch.y)) {
					if (this.pressed == 1) {
						// On the first exit page, left moves to the second page and turns sound
						// off; right removes this screen from its parent.
						this.state = 1;
						this.pressed = -1;

						SoundManager soundManager = SoundManager.getInstance();
						if (soundManager.isEnabled())
							soundManager.disable();
					}
				} else if (this.logo.getBoundingBox(frameSetB[0], GameScreen.viewWidth, 0, false).contains(touch.x,
						touch.y)) {
					if (this.pressed == 2)
						this.removeFromParent();
				} else {
					this.pressed = -1;
				}
			} else {
				if (this.logo.getBoundingBox(frameSetC[0], 0, 0, false).contains(touch.x, touch.y)) {
					if (this.pressed == 1) {
						// On the second exit page, left opens a web page in the browser on Android
						// only and then exits; right exits directly.
						if (Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android)
							cn.telvebex.billing.BillingManager.openBrowser((AndroidApplication) Gdx.app,
									"http://game.10086.cn/a/?utm=pl3");

						Gdx.app.exit();
					}
				} else if (this.logo.getBoundingBox(frameSetD[0], GameScreen.viewWidth, 0, false).contains(touch.x,
						touch.y)) {
					if (this.pressed == 2)
						Gdx.app.exit();
				} else {
					this.pressed = -1;
				}
			}
		}

		return false;
	}

	public void setMode(int mode) {
		this.mode = mode;

		// Only mode 0 sets up billing: it reads the "gameCM" config node with this screen as
		// argument and, on Android, posts InitBillingTask to the UI thread with the app ID, key,
		// two pay codes and the bills.
		if (this.mode == 0) {
			GameManager gameManager = GameManager.getInstance();
			ConfigRoot rootNode = (ConfigRoot) gameManager.getLuaRuntime().getRoot().getNode("gameCM");
			final ConfigNode configNode = (ConfigNode) gameManager.getLuaRuntime().getNode(rootNode, this, null, null);

			if (Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android) {
				AndroidApplication activity = (AndroidApplication) Gdx.app;

				final String appID = ValueConverter.toText(configNode.getItem(1));
				final String appKey = ValueConverter.toText(configNode.getItem(2));
				final String payCode_sms = ValueConverter.toText(configNode.getItem(3));
				final String payCode_debug = ValueConverter.toText(configNode.getItem(4));

				ConfigNode billNode = (ConfigNode) configNode.getField("Bills");
				cn.telvebex.gamebilling.BillingData[] billsArray = new cn.telvebex.gamebilling.BillingData[billNode.size()];
				// Config lists are 1-based, so item i goes to slot i - 1; each entry's "bill"
				// field gives three text values and one number, e.g. a Bills list of 3 entries
				// fills billsArray[0] to [2].
				for (int i = 1; i <= billNode.size(); ++i) {
					ConfigNode item = (ConfigNode) ((ConfigNode) billNode.getItem(i)).getField("bill");
					billsArray[i - 1] = new cn.telvebex.gamebilling.BillingData(ValueConverter.toText(item.getItem(1)),
							ValueConverter.toText(item.getItem(2)), ValueConverter.toText(item.getItem(3)),
							ValueConverter.toNumber(item.getItem(4)).intValue());
				}

				activity.getHandler().post(new InitBillingTask(this, activity, appID, appKey, payCode_sms, payCode_debug, billsArray));
			}
		}

		// Both modes begin on the first page with no button pressed.
		this.state = 0;
		this.pressed = 0;
	}

}
