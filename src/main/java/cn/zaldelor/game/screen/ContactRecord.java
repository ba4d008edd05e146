/*
 * Holds one solved contact as built by ContactCollector: the two bodies and the normal impulse
 * between them, read back through getters.
 */
package cn.zaldelor.game.screen;

import com.badlogic.gdx.physics.box2d.Body;

final class ContactRecord {
    final PhysicsScene scene;
    private Body bodyA;
    private Body bodyB;
    private float impulse;

    ContactRecord(PhysicsScene physicsscene, Body body, Body body1, float f) {
        this.scene = physicsscene;
        this.bodyA = body;
        this.bodyB = body1;
        this.impulse = f;
    }

    final Body getBodyA() {
        return this.bodyA;
    }

    final Body getBodyB() {
        return this.bodyB;
    }

    final float getImpulse() {
        return this.impulse;
    }
}
