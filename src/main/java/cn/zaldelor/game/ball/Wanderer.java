/*
 * Moves a decorative animation across the view, entering from a configured edge. applyConfig picks
 * a random action state, a velocity within configured ranges and an entry point. update steps the
 * position and can flip one velocity component. Once the sprite leaves the view by more than its
 * box margin, update calls applyConfig again, so the wanderer reenters.
 */
package cn.zaldelor.game.ball;

import cn.zaldelor.animation.Animation;
import cn.zaldelor.animation.GameScreen;
import cn.zaldelor.script.vm.ConfigNode;
import cn.zaldelor.script.util.ValueConverter;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public final class Wanderer {

	private Vector2 velocity;

	private Vector2 position;

	private Animation animation;

	private float timer;

	private int state;

	private int direction;

	private boolean sway;

	private float swayTimer;

	private boolean flipped;

	private ConfigNode config;

	public Wanderer(ConfigNode data) {
		config = data;
		String animationPath = ValueConverter.asString(config.get("animation"));
		animation = Animation.load(animationPath);
		// position and velocity must exist before applyConfig, which writes into them.
		position = new Vector2();
		velocity = new Vector2();
		applyConfig();
	}

	private void applyConfig() {
		ConfigNode action = (ConfigNode) config.get("action");
		// The action list is indexed from 1: random(size - 1) yields 0 to size - 1 inclusive, so
		// with 3 actions the state comes from entries 1 to 3.
		state = ValueConverter.asNumber(action.get(MathUtils.random(action.size() - 1) + 1))
				.intValue();
		animation.resetState(state);
		sway = ((Boolean) config.get("sway")).booleanValue();

		ConfigNode vx = (ConfigNode) config.get("vx");
		// Entries 1 and 2 of vx and vy are the minimum and maximum, scaled by
		// GameScreen.unitScale.
		float minVx = ValueConverter.asNumber(vx.get(1)).floatValue();
		float maxVx = ValueConverter.asNumber(vx.get(2)).floatValue();
		velocity.x = MathUtils.random(minVx, maxVx) * GameScreen.unitScale;

		ConfigNode vy = (ConfigNode) config.get("vy");
		float minVy = ValueConverter.asNumber(vy.get(1)).floatValue();
		float maxVy = ValueConverter.asNumber(vy.get(2)).floatValue();
		velocity.y = MathUtils.random(minVy, maxVy) * GameScreen.unitScale;

		// Elements 2 and 3 of the state's box serve as the horizontal and vertical margins outside
		// the view.
		float[] boundingBox = animation.findBox(state);
		direction = ValueConverter.asNumber(config.get("from")).intValue();

		switch (direction) {
		// enters past the left edge
		case 4:
			flipped = false;
			position.x = -boundingBox[2];
			position.y = MathUtils.random(GameScreen.viewHeight);
			break;

		// enters past the right edge
		case 8:
			flipped = true;
			position.x = GameScreen.viewWidth + boundingBox[2];
			position.y = MathUtils.random(GameScreen.viewHeight);
			break;

		// enters past the top edge
		case 16:
			flipped = false;
			position.x = MathUtils.random(GameScreen.viewWidth);
			position.y = GameScreen.viewHeight + boundingBox[3];
			break;

		// enters past the bottom edge
		case 32:
			flipped = false;
			position.x = MathUtils.random(GameScreen.viewWidth);
			position.y = -boundingBox[3];
			break;

		// Any other from value keeps the previous position and flip, which on the first call are
		// (0, 0) and unflipped.
		default:
			return;
		}

	}

	public final void dispose() {
		animation.dispose();
	}

	public final void draw(SpriteBatch spriteBatch) {
		animation.drawAt(state, spriteBatch, position.x, position.y, flipped);
	}

	public final void update(float deltaSeconds) {
		timer += deltaSeconds;

		// A step happens only after 0.02 s accumulate; with 0.016 s frames, the first frame
		// returns and the second steps with 0.032.
		if (timer < 0.02F) {
			return;
		}

		animation.update(timer);
		// Velocity is added once per step, not scaled by elapsed time, so speed follows the step
		// rate.
		position.add(velocity);

		if (sway) {
			swayTimer += timer;
			// A new random threshold between 3 and 8 is drawn on each step, so the time between
			// flips varies.
			if (swayTimer > MathUtils.random(3.0F, 8.0F)) {
				swayTimer = 0.0F;
				switch (direction) {
				case 4:
				case 8:
					velocity.y *= -1;
					break;

				case 16:
				case 32:
					velocity.x *= -1;
					break;
				}
			}
		}

		float[] boundingBox = animation.findBox(state);

		if (position.x > boundingBox[2] + GameScreen.viewWidth
				|| position.x < -boundingBox[2]
				|| position.y > boundingBox[3] + GameScreen.viewHeight
				|| position.y < -boundingBox[3]) {
			applyConfig();
		}

		timer = 0.0F;
	}

}
