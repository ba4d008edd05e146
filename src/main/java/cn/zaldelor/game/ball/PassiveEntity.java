/*
 * Entity that ignores every update call, including explosion-driven ones, and only advances its
 * sprite in lateUpdate.
 */
package cn.zaldelor.game.ball;

public final class PassiveEntity extends PhysicsEntity {

	public void update(float deltaSeconds) {
	}

	public void lateUpdate(float deltaSeconds) {
		if (sprite != null) {
			sprite.update(deltaSeconds);
		}
	}

	public PassiveEntity() {
	}
}
