/*
 * Explosive entity that works like ExplodingEntity but uses radius offset.x times 10 and force 2.
 * It also adds its score to the scene when it falls below y 0.
 */
package cn.zaldelor.game.ball;

import cn.zaldelor.game.gravityremove.GameManager;
import cn.zaldelor.game.screen.PhysicsScene;

import com.badlogic.gdx.math.Vector2;

public final class ShockEntity extends PhysicsEntity {

	public void update(float deltaSeconds) {
		if (explosive) {

			// A timeLeft at or below 0, including the default 0, disables detonation.
			if (timeLeft <= 0.0F) {
				return;
			}

			// Fires when delta is at least timeLeft; timeLeft 0.3 with delta 0.3 fires and leaves
			// 0, which the check above then stops.
			if (!(deltaSeconds < timeLeft)) {
				timeLeft -= deltaSeconds;
				PhysicsScene physicsScene = GameManager.getInstance()
						.getPhysicsScene();
				if (physicsScene != null) {
					Vector2 endPos = body.getWorldCenter();
					physicsScene.shootProjectile(endPos.x, endPos.y);
					applyExplosionForce(offset.x * 10.0F, 2.0F);
					physicsScene.getWorld().destroyBody(body);
					physicsScene.getBodies().remove(body);
				}
			}
		}
	}

	public void lateUpdate(float deltaSeconds) {
		if (sprite != null) {
			sprite.update(deltaSeconds);
		}

		// Falling below y 0 destroys the body and adds its score.
		if (body.getWorldCenter().y < 0.0F) {
			PhysicsScene physicsScene = GameManager.getInstance()
					.getPhysicsScene();
			if (physicsScene != null) {
				physicsScene.destroyBody(body);
				physicsScene.addScore(score);
			}
		}
	}

	public ShockEntity() {
	}
}
