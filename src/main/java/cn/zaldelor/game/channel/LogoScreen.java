package cn.zaldelor.game.channel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.b_2;

import cn.zaldelor.animation.Animation;
import cn.zaldelor.animation.GameScreen;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.data.config.ConfigNode;
import cn.zaldelor.data.config.ConfigRoot;
import cn.zaldelor.data.util.ValueConverter;
import cn.zaldelor.game.gravityremove.GameManager;
import cn.zaldelor.scene.SceneItem;
import cn.zaldelor.scene.SceneNode;

public final class LogoScreen extends SceneNode implements SceneItem {

	private Animation logo;
	private OrthographicCamera camera;
	private SpriteBatch batch;

	private int mode;
	private int state;
	private int pressed;

	private static final int[] frameSetA = new int[] {4, 5};
	private static final int[] frameSetB = new int[] {6, 7};
	private static final int[] frameSetC = new int[] {8, 9};
	private static final int[] frameSetD = new int[] {10, 11};

	public LogoScreen() {
		activate();
		this.camera = new OrthographicCamera(GameScreen.viewWidth, GameScreen.viewHeight);
		this.camera.position.a(GameScreen.viewWidth / 2, GameScreen.viewHeight / 2, 0);
		this.camera.a();
		this.batch = new SpriteBatch();
		this.logo = Animation.load("S_Logo.xani");
	}

	@Override
	public void onLoad() {
		Gdx.input.a(this);
		Gdx.input.a(true);
	}

	@Override
	public void onRemove() {
		if (this.logo != null)
			this.logo.dispose();
	}

	@Override
	public void update(float elapsedTime) {
		super.update(elapsedTime);

		this.camera.a();
		this.logo.update(elapsedTime);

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
		// GL_COLOR_BUFFER_BIT
		Gdx.gl.glClear(16384);
		super.lateUpdate(elapsedTime);

		this.batch.a(this.camera.combined);
		this.batch.a();

		if (this.mode == 0) {
			if (this.state == 0) {
				this.logo.drawAt(0, this.batch, GameScreen.viewWidth / 2, GameScreen.viewHeight / 2, false);
				this.logo.drawAt(frameSetA[this.pressed == 1 ? 1 : 0], this.batch, 0, 0, false);
				this.logo.drawAt(frameSetB[this.pressed == 2 ? 1 : 0], this.batch, GameScreen.viewWidth, 0, false);
			} else {
				this.logo.drawAt(1, this.batch, GameScreen.viewWidth / 2, GameScreen.viewHeight / 2, false);
			}
		} else {
			if (this.state == 0) {
				this.logo.drawAt(2, this.batch, GameScreen.viewWidth / 2, GameScreen.viewHeight / 2, false);
				this.logo.drawAt(frameSetA[this.pressed == 1 ? 1 : 0], this.batch, 0, 0, false);
				this.logo.drawAt(frameSetB[this.pressed == 2 ? 1 : 0], this.batch, GameScreen.viewWidth, 0, false);
			} else {
				this.logo.drawAt(3, this.batch, GameScreen.viewWidth / 2, GameScreen.viewHeight / 2, false);
				this.logo.drawAt(frameSetC[this.pressed == 1 ? 1 : 0], this.batch, 0, 0, false);
				this.logo.drawAt(frameSetD[this.pressed == 2 ? 1 : 0], this.batch, GameScreen.viewWidth, 0, false);
			}
		}

		this.batch.b();
	}

	@Override
	public boolean onKeyDown(int keycode) {
		return true;
	}

	@Override
	public boolean onTouchUp(int screenX, int screenY, int pointer, int button) {
		Vector3 touch = new Vector3(screenX, screenY, 0);
		this.camera.a(touch);

		if (this.mode == 0) {
			if (this.state == 0) {
				if (b_2.a(this.logo.getBoundingBox(frameSetA[0], 0, 0, false), touch.x, touch.y))
					this.pressed = 1;
				else if (b_2.a(this.logo.getBoundingBox(frameSetB[0], GameScreen.viewWidth, 0, false), touch.x,
						touch.y))
					this.pressed = 2;
			}
		} else {
			if (this.state == 0) {
				if (b_2.a(this.logo.getBoundingBox(frameSetA[0], 0, 0, false), touch.x, touch.y))
					this.pressed = 1;
				else if (b_2.a(this.logo.getBoundingBox(frameSetB[0], GameScreen.viewWidth, 0, false), touch.x,
						touch.y))
					this.pressed = 2;
			} else {
				if (b_2.a(this.logo.getBoundingBox(frameSetC[0], 0, 0, false), touch.x, touch.y))
					this.pressed = 1;
				else if (b_2.a(this.logo.getBoundingBox(frameSetD[0], GameScreen.viewWidth, 0, false), touch.x,
						touch.y))
					this.pressed = 2;
			}
		}

		return false;
	}

	@Override
	public boolean onTouchDown(int screenX, int screenY, int pointer, int button) {
		Vector3 touch = new Vector3(screenX, screenY, 0);
		this.camera.a(touch);

		if (this.mode == 0) {
			if (this.state == 0) {
				if (b_2.a(this.logo.getBoundingBox(frameSetA[0], 0, 0, false), touch.x, touch.y)) {
					if (this.pressed == 1) {
						this.clearChildren();

						SoundManager soundManager = SoundManager.getInstance();
						soundManager.enable();
						soundManager.playSound("cm.mp3");

						this.logo.resetState(1);
						this.state = 1;
					}
				} else if (b_2.a(this.logo.getBoundingBox(frameSetB[0], GameScreen.viewWidth, 0, false), touch.x,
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
				this.pressed = -1;
			}
		} else {
			if (this.state == 0) {
				if (b_2.a(this.logo.getBoundingBox(frameSetA[0], 0, 0, false), touch.x, touch.y)) {
					if (this.pressed == 1) {
						this.state = 1;
						this.pressed = -1;

						SoundManager soundManager = SoundManager.getInstance();
						if (soundManager.isEnabled())
							soundManager.disable();
					}
				} else if (b_2.a(this.logo.getBoundingBox(frameSetB[0], GameScreen.viewWidth, 0, false), touch.x,
						touch.y)) {
					if (this.pressed == 2)
						this.removeFromParent();
				} else {
					this.pressed = -1;
				}
			} else {
				if (b_2.a(this.logo.getBoundingBox(frameSetC[0], 0, 0, false), touch.x, touch.y)) {
					if (this.pressed == 1) {
						if (Gdx.app.b() == com.badlogic.gdx.b_2.Android)
							cn.telvebex.b.a_2.a((AndroidApplication) Gdx.app,
									"http://game.10086.cn/a/?utm=pl3");

						Gdx.app.c();
					}
				} else if (b_2.a(this.logo.getBoundingBox(frameSetD[0], GameScreen.viewWidth, 0, false), touch.x,
						touch.y)) {
					if (this.pressed == 2)
						Gdx.app.c();
				} else {
					this.pressed = -1;
				}
			}
		}

		return false;
	}

	public void setMode(int mode) {
		this.mode = mode;

		if (this.mode == 0) {
			GameManager gameManager = GameManager.getInstance();
			ConfigRoot rootNode = (ConfigRoot) gameManager.getConfigStore().getRoot().getNode("gameCM");
			final ConfigNode configNode = (ConfigNode) gameManager.getConfigStore().getNode(rootNode, this, null, null);

			if (Gdx.app.b() == com.badlogic.gdx.b_2.Android) {
				AndroidApplication activity = (AndroidApplication) Gdx.app;

				final String appID = ValueConverter.toText(configNode.getItem(1));
				final String appKey = ValueConverter.toText(configNode.getItem(2));
				final String payCode_sms = ValueConverter.toText(configNode.getItem(3));
				final String payCode_debug = ValueConverter.toText(configNode.getItem(4));

				ConfigNode billNode = (ConfigNode) configNode.getField("Bills");
				cn.telvebex.gamebilling.d[] billsArray = new cn.telvebex.gamebilling.d[billNode.size()];
				for (int i = 1; i <= billNode.size(); ++i) {
					ConfigNode item = (ConfigNode) ((ConfigNode) billNode.getItem(i)).getField("bill");
					billsArray[i - 1] = new cn.telvebex.gamebilling.d(ValueConverter.toText(item.getItem(1)),
							ValueConverter.toText(item.getItem(2)), ValueConverter.toText(item.getItem(3)),
							ValueConverter.toNumber(item.getItem(4)).intValue());
				}

				activity.e().post(new InitBillingTask(this, activity, appID, appKey, payCode_sms, payCode_debug, billsArray));
			}
		}

		this.state = 0;
		this.pressed = 0;
	}

}
