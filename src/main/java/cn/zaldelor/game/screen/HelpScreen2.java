/*
 * Shows a help animation over a dimmed screen. Any release starts a half-second fade, and when the
 * fade ends the overlay removes itself from its parent. While loaded it is the input processor and
 * catches the back key.
 */
package cn.zaldelor.game.screen;

import cn.zaldelor.animation.Animation;
import cn.zaldelor.animation.GameScreen;
import cn.zaldelor.scene.SceneItem;
import cn.zaldelor.scene.SceneNode;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Dismissable help overlay: any release starts a fade, and the overlay removes itself when the fade
 * ends.
 */
public final class HelpScreen2 extends SceneNode implements SceneItem {
    private OrthographicCamera camera;
    private SpriteBatch batch;
    private com.badlogic.gdx.graphics.CachedTexture shadowTexture;
    private Animation animation;
    /**
     * Zero means fully shown. A release sets it to 1, update counts it down, and lateUpdate uses
     * it as the animation's alpha.
     */
    private float fadeTimer;

    public HelpScreen2() {
        super();
        this.activate();
        this.camera = new OrthographicCamera(GameScreen.viewWidth, GameScreen.viewHeight);
        this.camera.position.set(((float) (GameScreen.viewWidth / 2)), ((float) (GameScreen.viewHeight / 2)), 0.0f);
        this.camera.update();
        this.batch = new SpriteBatch();
        this.shadowTexture = com.badlogic.gdx.graphics.TextureCache.load("data/D_Shade.png", true);
        this.animation = Animation.load("I_Help.xani");
        this.animation.resetState(0);
    }

    @Override
    public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Only the first release starts the fade. Later releases while fading are ignored.
        if (this.fadeTimer == 0.0f) {
            this.fadeTimer = 1.0f;
        }
        return false;
    }

    @Override
    public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public final boolean keyDown(int keycode) {
        // Every key is reported handled.
        return true;
    }

    @Override
    public final void onLoad() {
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    @Override
    public final void update(float delta) {
        this.camera.update();
        this.animation.update(delta);
        if (this.fadeTimer > 0.0f) {
            // Fades at twice real time: from 1, a 60 fps frame (delta 1/60) removes 1/30, so the
            // fade lasts 0.5 s, or 30 frames.
            this.fadeTimer -= 2.0f * delta;
            if (this.fadeTimer < 0.0f) {
                this.fadeTimer = 0.0f;
                // The timer is reset to 0 before removal; the node's resources are freed in
                // onRemove.
                removeFromParent();
            }
        }
    }

    @Override
    public final void lateUpdate(float delta) {
        this.batch.setProjectionMatrix(this.camera.combined);
        this.batch.begin();
        Color lastColor = this.batch.getColor().cpy();
        // The shade is drawn at a fixed tint and is not faded; only the animation takes fadeTimer
        // as alpha.
        this.batch.setColor(0.5f, 0.5f, 0.5f, 0.7f);
        this.batch.draw(this.shadowTexture.getTexture(), 0, 0, (float) GameScreen.viewWidth, (float) GameScreen.viewHeight);
        this.batch.setColor(lastColor);
        if (this.fadeTimer > 0.0f) {
            this.batch.setColor(1.0f, 1.0f, 1.0f, this.fadeTimer);
        }
        this.animation.drawAt(0, this.batch, this.camera.position.x, this.camera.position.y, false);
        // Restoring the color leaves the batch untinted for the next frame.
        this.batch.setColor(lastColor);
        this.batch.end();
    }

    @Override
    public final void onRemove() {
        if (this.shadowTexture != null) {
            this.shadowTexture.release();
        }
        if (this.animation != null) {
            this.animation.dispose();
        }
        this.batch.dispose();
    }
}
