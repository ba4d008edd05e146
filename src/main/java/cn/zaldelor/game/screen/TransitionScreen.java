package cn.zaldelor.game.screen;

import cn.zaldelor.animation.GameScreen;
import cn.zaldelor.game.gravityremove.GameManager;
import cn.zaldelor.scene.SceneItem;
import cn.zaldelor.scene.SceneNode;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.CachedTexture;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.TextureCache;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Fade overlay attached over a scene: the view darkens to black in half a second, then the mode's
 * action runs and the overlay removes itself. Mode 1 restarts the current level
 * (GameManager.replayLevel, which builds a new level scene in place of the old one). Input is held
 * while it runs.
 */
public final class TransitionScreen extends SceneNode implements SceneItem {
	/** Mode 1: restart the current level at full black. */
	public static final int MODE_RESTART = 1;

	private OrthographicCamera projection;
	private SpriteBatch batch;
	private CachedTexture shadeTexture;

	private int mode;

	/** Black overlay alpha, 0 to 1. */
	private float fadeAlpha;

	/** Set once the action has been handed on, so it runs once. */
	private boolean done;

	public TransitionScreen() {
		super();

		this.activate();

		this.projection = new OrthographicCamera(GameScreen.viewWidth, GameScreen.viewHeight);
		this.projection.position.set(GameScreen.viewWidth / 2, GameScreen.viewHeight / 2, 0);
		this.projection.update();

		this.batch = new SpriteBatch();

		this.shadeTexture = TextureCache.load("data/D_Shade.png", true);
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public final void update(float delta) {
		this.projection.update();

		if (this.done) {
			return;
		}
		this.fadeAlpha += 2 * delta;
		if (this.fadeAlpha >= 1) {
			this.fadeAlpha = 1;
			this.done = true;
			// Posted, so the scene tree changes before the next frame and not while the root is
			// walking its nodes.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					if (TransitionScreen.this.mode == MODE_RESTART) {
						GameManager.getInstance().replayLevel();
					}
					// Does nothing when the restart already cleared the old scene with this overlay.
					TransitionScreen.this.removeFromParent();
				}
			});
		}
	}

	@Override
	public final boolean keyDown(int keycode) {
		// Keys are held while the transition runs.
		return true;
	}

	@Override
	public final void onLoad() {
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
	}

	@Override
	public final void lateUpdate(float delta) {
		if (this.batch == null) {
			return;
		}
		this.batch.setProjectionMatrix(this.projection.combined);
		this.batch.begin();
		this.batch.setColor(0, 0, 0, this.fadeAlpha);
		this.batch.draw(this.shadeTexture.getTexture(), 0, 0, GameScreen.viewWidth, GameScreen.viewHeight);
		this.batch.end();
	}

	@Override
	public final void onRemove() {
		if (this.shadeTexture != null) {
			this.shadeTexture.release();
			this.shadeTexture = null;
		}
		if (this.batch != null) {
			this.batch.dispose();
			this.batch = null;
		}
	}
}
