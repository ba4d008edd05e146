/*
 * Entity with empty update and lateUpdate, so it neither detonates nor animates.
 */
package cn.zaldelor.game.ball;

public final class StaticEntity extends PhysicsEntity {

	public void update(float deltaSeconds) {
	}

	public void lateUpdate(float deltaSeconds) {
	}

	public StaticEntity() {
	}
}
