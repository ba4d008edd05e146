/*
 * Plays a loaded animation once at a chosen position, drawing state 0 unflipped at a square size.
 * When state 0 finishes, update passes the effect to the current PhysicsScene's removeProjectile.
 * setPosition restarts the animation, so the same effect can be placed and played again.
 */
package cn.zaldelor.game.ball;

import cn.zaldelor.animation.Animation;
import cn.zaldelor.game.gravityremove.GameManager;
import cn.zaldelor.game.screen.PhysicsScene;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class AnimatedEffect extends Effect {

	private float posX;

	private float posY;

	private float size;

	protected Animation animation;

	public final void dispose() {
		if (animation != null) {
			animation.dispose();
		}
	}

	public final void update(float deltaSeconds) {
		if (animation != null) {
			animation.update(deltaSeconds);
			if (animation.isFinished(0)) {
				PhysicsScene physicsScene = GameManager.getInstance()
						.getPhysicsScene();
				if (physicsScene != null) {
					physicsScene.removeProjectile(this);
				}
			}
		}
	}

	public final void setPosition(float x, float y) {
		posX = x;
		posY = y;
		// Size is assigned only here, so an effect drawn before its first setPosition has size 0.
		size = 2.0F;

		if (animation != null) {
			animation.resetState(0);
		}
	}

	public final void draw(SpriteBatch spriteBatch) {
		if (animation != null) {
			animation.drawFlipped(0, spriteBatch, posX, posY, size, size, false);
		}
	}

	public AnimatedEffect(String resPath) {
		animation = Animation.load(resPath);
	}
}
