/*
 * Box2D contact listener that appends a ContactRecord to the scene's contacts collection after
 * each solve. The record holds the two touching bodies and the first normal impulse; the other
 * three callbacks do nothing.
 */
package cn.zaldelor.game.screen;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

final class ContactCollector implements ContactListener {
    final PhysicsScene scene;

    ContactCollector(PhysicsScene physicsscene) {
        this.scene = physicsscene;
    }

    @Override
    public final void beginContact(Contact contact) {
    }

    @Override
    public final void endContact(Contact contact) {
    }

    @Override
    public final void preSolve(Contact contact, Manifold manifold) {
    }

    @Override
    public final void postSolve(Contact contact, ContactImpulse contactimpulse) {
        // Only the first manifold point's normal impulse is kept, so a two-point contact records
        // one value.
        float f = contactimpulse.getNormalImpulses()[0];
        Fixture fixture = contact.getFixtureA();
        Fixture fixture1 = contact.getFixtureB();
        Body body = fixture.getBody();
        Body body1 = fixture1.getBody();
        this.scene.contacts.add(new ContactRecord(this.scene, body, body1, f));
    }
}
