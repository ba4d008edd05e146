/*
 * Base for game objects that pair a Box2D body with a sprite and with a size, name, timer and
 * score set through its setters. Subclasses decide what update and lateUpdate do.
 * applyExplosionForce reaches other entities through each body's user data and calls their update
 * with the impulse length, which lets explosive subclasses detonate in a chain. draw places the
 * sprite using the body's center, the offset and the body's angle.
 */
package cn.zaldelor.game.ball;

import cn.zaldelor.animation.Animation;
import cn.zaldelor.animation.GameScreen;
import cn.zaldelor.script.vm.ConfigNode;
import cn.zaldelor.game.gravityremove.GameManager;
import cn.zaldelor.game.screen.PhysicsScene;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.Iterator;

public abstract class PhysicsEntity {

	protected Body body;

	protected String name;

	protected boolean explosive;

	protected float speed;

	/**
	 * Remaining fuse, which explosive subclasses compare against the delta given to update;
	 * setTimeLeft also copies it into maxTime.
	 */
	protected float timeLeft;

	protected float maxTime;

	protected float width;

	protected float height;

	protected ConfigNode spriteData;

	protected Animation sprite;

	protected int spriteIndex;

	protected BodyDef.BodyType bodyType;

	/**
	 * Subtracted from the body center when drawing and passed as the sprite's origin; subclasses
	 * also multiply its x by 7 or 10 to get their explosion radius.
	 */
	protected Vector2 offset;

	protected int score;

	public abstract void update(float deltaSeconds);

	public abstract void lateUpdate(float deltaSeconds);

	/**
	 * Pushes every non-static body other than this one away from this body's center. Magnitude is
	 * (radius - distance) times GameScreen.unitScale, so bodies at or beyond the radius are skipped;
	 * for example radius 7 and distance 3 give 4 times scale.
	 */
	public final void applyExplosionForce(float radius, float force) {
		Vector2 impulse = new Vector2(0.0F, 0.0F);
		Vector2 diff = new Vector2(0.0F, 0.0F);

		PhysicsScene physScene = GameManager.getInstance().getPhysicsScene();
		if (physScene == null) {
			return;
		}

		Iterator bodies = physScene.getBodies().iterator();

		// This body's center is read once and serves as the fixed origin for every distance.
		Vector2 originalOrigin = body.getWorldCenter();

		while (bodies.hasNext()) {
			// This local shadows the field, so the self check compares against this.body.
			Body body = (Body) bodies.next();

			if (body != this.body
					&& body.getType() != BodyDef.BodyType.StaticBody) {
				impulse.set(0.0F, 0.0F);
				// Copied before sub, so only the local vector changes.
				diff = body.getWorldCenter().cpy();
				diff.sub(originalOrigin);
				float distance = diff.len();
				float magnitude = (radius - distance) * GameScreen.unitScale;

				if (magnitude <= 0) {
					continue;
				}

				impulse.x = diff.x * magnitude / distance;
				impulse.y = diff.y * magnitude / distance;
				impulse.scl(force);
				body.setAwake(true);
				PhysicsEntity physEnt = (PhysicsEntity) body.getUserData();

				if (physEnt != null) {
					Vector2 point = body.getWorldCenter().cpy();
					// The impulse lands at a random point inside the entity's width-by-height box
					// around its center, so off-center hits also spin the body.
					point.sub(MathUtils.random(-physEnt.width / 2, physEnt.width / 2), MathUtils.random(
							-physEnt.height / 2, physEnt.height / 2));

					body.applyLinearImpulse(impulse, point, true);
					// The impulse length is passed as deltaSeconds; for example, length 0.5 on an
					// explosive ShockEntity with timeLeft 0.3 makes it detonate.
					physEnt.update(impulse.len());
				}
			}
		}

	}

	/**
	 * The score is what ShockEntity passes to addScore when it falls off.
	 */
	public final void setScore(int value) {
		score = value;
	}

	public final Body getBody() {
		return body;
	}

	public final void setSprite(Animation animation, int index) {
		// A null animation leaves the previous sprite and index untouched.
		if (animation != null) {
			sprite = animation;
			spriteIndex = index;
			sprite.resetState(spriteIndex);
		}
	}

	public final void setSpriteData(ConfigNode data) {
		spriteData = data;
	}

	public final void draw(SpriteBatch spriteBatch) {
		if (sprite != null) {
			// radians to degrees
			float angle = body.getAngle() * MathUtils.radiansToDegrees;
			// Angle and center are read from the body on every draw; the center minus offset, the
			// offset and the sizes are all multiplied by 100 before drawing.
			Vector2 center = body.getWorldCenter().cpy();
			center.sub(offset);
			sprite.drawScaled(spriteIndex, spriteBatch, center.x * 100.0F,
					center.y * 100.0F, offset.x * 100.0F, offset.y
							* 100.0F, width * 100.0F, height * 100.0F,
					angle);
		}
	}

	public final void setOffset(Vector2 rotatePos) {
		offset = rotatePos;
	}

	public final void setBody(Body value) {
		body = value;
	}

	public final void setBodyType(BodyDef.BodyType type) {
		bodyType = type;
	}

	public final void setName(String str) {
		name = str;
	}

	public final void setExplosive(boolean value) {
		explosive = value;
	}

	public final float getWidth() {
		return width;
	}

	public final float getHeight() {
		return height;
	}

	public final void setTimeLeft(float seconds) {
		timeLeft = seconds;
		maxTime = seconds;
	}

	public final String getName() {
		return name;
	}

	public final void setSpeed(float value) {
		speed = value;
	}

	public final void setWidth(float value) {
		width = value;
	}

	public final void setHeight(float value) {
		height = value;
	}
}
