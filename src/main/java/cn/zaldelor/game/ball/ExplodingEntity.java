/*
 * Explosive entity that detonates when update receives a delta larger than timeLeft. It then fires
 * a projectile from its center, pushes nearby bodies and destroys its own body. lateUpdate also
 * destroys the body once it falls below y 0.
 */
package cn.zaldelor.game.ball;

import cn.zaldelor.game.gravityremove.GameManager;
import cn.zaldelor.game.screen.PhysicsScene;

import com.badlogic.gdx.math.Vector2;

public final class ExplodingEntity extends PhysicsEntity {

	public void update(float deltaSeconds) {
		if (explosive) {
			// Example: timeLeft 0.01 and delta 0.016 fire and leave -0.006, which blocks a second
			// detonation.
			if (deltaSeconds > timeLeft && timeLeft >= 0.0F) {
				timeLeft -= deltaSeconds;

				PhysicsScene physicsScene = GameManager.getInstance()
						.getPhysicsScene();
				if (physicsScene != null) {
					Vector2 endPos = body.getWorldCenter();
					physicsScene.shootProjectile(endPos.x, endPos.y);
					applyExplosionForce(offset.x * 7.0F, 1.4F);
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

		if (body.getWorldCenter().y < 0.0F) {
			PhysicsScene physicsScene = GameManager.getInstance()
					.getPhysicsScene();
			if (physicsScene != null) {
				physicsScene.destroyBody(body);
			}
		}
	}

	public ExplodingEntity() {
	}
}
