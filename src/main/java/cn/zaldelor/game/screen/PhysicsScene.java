/*
 * Runs one physics level: a Box2D world stepped in fixed 1/60 s slices, bodies built from config
 * nodes with game entities attached as user data, plus touch-driven shooters, wandering effects,
 * pooled projectiles and an on-screen HUD. update steps the world, passes each collected contact
 * impulse to both touching entities, ticks every other object, then moves a three-state score
 * machine; lateUpdate draws it all through one SpriteBatch and the scene camera. reset builds the
 * world and registers a ContactCollector holding this scene before running the config store's
 * "init" entry, and createBody needs that world to exist. Both update and lateUpdate read
 * levelConfig, so setLevelConfig must be called before the first frame.
 */
package cn.zaldelor.game.screen;

import util.collection.CollectionFactory;
import util.collection.ObjectList;
import compat.util.ObjectMap;

import cn.zaldelor.animation.Animation;
import cn.zaldelor.animation.GameScreen;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.script.vm.ConfigNode;
import cn.zaldelor.script.vm.ConfigRoot;
import cn.zaldelor.script.vm.ConfigStore;
import cn.zaldelor.script.util.ValueConverter;
import cn.zaldelor.game.ball.BallShooter;
import cn.zaldelor.game.ball.DamageNumberManager;
import cn.zaldelor.game.ball.Effect;
import cn.zaldelor.game.ball.ExplodingEntity;
import cn.zaldelor.game.ball.PassiveEntity;
import cn.zaldelor.game.ball.PhysicsEntity;
import cn.zaldelor.game.ball.ShockEntity;
import cn.zaldelor.game.ball.StaticEntity;
import cn.zaldelor.game.ball.Wanderer;
import cn.zaldelor.game.gravityremove.GameManager;
import cn.zaldelor.game.hud.ScoreRenderer;
import cn.zaldelor.scene.SceneItem;
import cn.zaldelor.scene.SceneNode;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * A scene node that is also its own input processor once onLoad runs.
 */
public class PhysicsScene extends SceneNode implements SceneItem{
	protected World world;

	protected Body playerBody;
	private com.badlogic.gdx.graphics.CachedTexture background;
	private SceneItem listener;
	/**
	 * Only changed by addScore and reset, and compared against the threshold in levelConfig entry
	 * 1.
	 */
	private float score;
	/**
	 * Entry 1 holds the threshold that unlocks slot 2; touchUp scans entries 2 up to size() as
	 * further thresholds.
	 */
	private ConfigNode levelConfig;

	/**
	 * 0 means below the threshold, 1 means counting down after reaching it, 2 means confirmed;
	 * slot 2 is drawn and clickable only in state 2.
	 */
	private int state;
	/**
	 * Seconds left in state 1, set to 3 when the threshold is reached.
	 */
	private float countdown;

	private float timeStep = 1.0f / 60.0f;
	/**
	 * Holds frame time not yet used by a whole physics step, carried into the next update.
	 */
	private float accumulator = 0.0f;

	Vector2 tmpVector = new Vector2();

	protected OrthographicCamera camera = new OrthographicCamera(GameScreen.viewWidth, GameScreen.viewHeight);
	private SpriteBatch batch;

	/**
	 * Holds every body made by createBody; each may carry a PhysicsEntity as user data.
	 */
	protected Collection bodies;
	/**
	 * Contact records gathered between updates; update reads and then empties them.
	 */
	protected ObjectList contacts;
	private Collection projectiles;
	private ObjectList buttons;
	private ObjectList effects;
	Animation animation;
	/**
	 * Maps slot key to a Vector3 whose x and y are screen offsets and whose z is the animation
	 * state index to draw and hit-test.
	 */
	private ObjectMap slots;
	private BitmapFont font;

	/**
	 * Makes the help screen appear only once; dispose sets it back to true.
	 */
	private boolean firstRun;

	@Override
	public void update(float dt) {
		accumulator += dt;
		// Strict comparison: with dt 0.04 the loop steps twice (0.04, then about 0.0233) and keeps
		// about 0.0067 for the next frame. The time is drained even while world is null.
		while (accumulator > timeStep) {
			if (world != null) {
				world.step(timeStep, 6, 6);

			}

			accumulator -= timeStep;
		}
		Body a, b;
		// Both bodies get the same impulse, and contacts where either body has no entity are
		// skipped.
		for (ContactRecord cp : (Iterable<ContactRecord>) contacts) {
			a = cp.getBodyA();
			b = cp.getBodyB();

			PhysicsEntity ea = (PhysicsEntity) a.getUserData();
			PhysicsEntity eb = (PhysicsEntity) b.getUserData();

			if (ea != null && eb != null) {
				ea.update(cp.getImpulse());
				eb.update(cp.getImpulse());
			}

		}
		// Cleared so each contact is handled exactly once.
		contacts.clear();

		for (Body b_ : (Collection<Body>) bodies) {
			PhysicsEntity ei = (PhysicsEntity) b_.getUserData();
			if (ei != null)
				ei.lateUpdate(dt);
		}

		for (Wanderer e : (Iterable<Wanderer>) effects) {
			e.update(dt);
		}
		if (animation != null) {
			animation.update(dt);
		}

		for (Effect p : (Collection<Effect>) projectiles) {
			p.update(dt);
		}



		for (BallShooter shooter : (Iterable<BallShooter>) buttons) {
			shooter.update(dt);
		}

		DamageNumberManager.getInstance().update(dt);

		camera.update();

		// Pass threshold, read every frame from levelConfig entry 1.
		int threshold = ValueConverter.asNumber(
				levelConfig.get(1)).intValue();

		switch (state) {
		case 0:
			GameManager m = GameManager.getInstance();
			// Help screen only on world 0, level 0, during the first run.
			if (m.getWorldIndex() == 0 && m.getLevelIndex() == 0
					&& firstRun) {
				firstRun = false;
				attachChild(new HelpScreen2());
			}
			// Reaching the threshold starts a 3 second confirmation.
			if (score >= threshold) {
				state = 1;
				countdown = 3.0f;
			}
			break;
		case 1:
			countdown -= dt;
			// After the countdown the score is checked again, so a score that fell back during
			// those 3 seconds returns to state 0.
			if (countdown <= 0) {
				if (score >= threshold) {
					state = 2;
				} else {
					state = 0;
				}
			}
			break;
		case 2:
			// Leaving state 2 also hides and disables slot 2.
			if (score < threshold) {
				state = 0;
			}

			break;
		}

	}

	public final void moveCamera(float x, float y) {
		// Physics coordinates are scaled by 100 to screen units, the same factor shootProjectile
		// uses.
		camera.position.set(x * 100.0f, y
				* 100.0f, 0);
		camera.update();
	}

	public PhysicsScene() {
		super();

		// The camera starts centred on the view, so screen and world coordinates match until
		// moveCamera or zoom changes it.
		camera.position.set(GameScreen.viewWidth / 2.0f, GameScreen.viewHeight / 2.0f, 0);
		batch = new SpriteBatch();
		bodies = new CollectionFactory().create();
		contacts = new ObjectList();
		projectiles = new CollectionFactory().create();
		buttons = new ObjectList();
		effects = new ObjectList();

		animation = Animation.load("I_System.xani");

		slots = new ObjectMap();

		// Slots 0 and 1 sit near the top-left, slot 2 near the right edge low down; z is the
		// animation state index each one uses.
		slots.put(0, new Vector3(GameScreen.unitScale * 40,
				GameScreen.viewHeight - GameScreen.renderScale * 40, 8));
		slots.put(1, new Vector3(GameScreen.unitScale * 130,
				GameScreen.viewHeight - GameScreen.renderScale * 40, 9));
		slots.put(2, new Vector3(GameScreen.viewWidth
				- GameScreen.unitScale * 70, GameScreen.renderScale * 45, 12));

		// Each slot's animation state is reset once so it starts from its beginning.
		for (Integer k : (Set<Integer>) slots.keySet()) {
			Vector3 s = (Vector3) slots.get(k);
			animation.resetState((int) s.z);
		}

		font = new BitmapFont(
				Gdx.files
						.internal("data/F_Character.fnt"),
				Gdx.files
						.internal("data/F_Character.png"), false);

		// Glyphs are scaled by the same unit scale as the layout.
		font.getData().setScale(GameScreen.unitScale);

		firstRun = true;
	}

	@Override
	public final void sendMessage(int aEventId, Object aParam1,
										 Object aParam2) {
		super.sendMessage(aEventId, aParam1, aParam2);

		// Event 0 with a second parameter of 0 removes this scene, but only when it comes from the
		// screen stored in listener by touchUp.
		if (aEventId == 0 && (Integer) aParam2 == 0) {
			if (aParam1 == listener) {
				removeFromParent();
			}
		}
	}

	public final void addButton(ConfigNode map) {
		// A null map adds no button; otherwise keys type, ani, act, x and y are passed unchanged
		// to the new BallShooter.
		if (map != null) {
			int type = ValueConverter.asNumber(
					map.get("type")).intValue();
			Animation ani = Animation.load(ValueConverter
					.asString(map.get("ani")));
			int action = ValueConverter.asNumber(
					map.get("act")).intValue();
			float x = ValueConverter.asNumber(map.get("x"))
					.floatValue();
			float y = ValueConverter.asNumber(map.get("y"))
					.floatValue();

			BallShooter shooter = new BallShooter(type, ani, action, x, y);

			buttons.add(shooter);
		}
	}

	public final void spawnEffects(ConfigNode entries, int amount) {
		// A zero or negative amount adds nothing.
		for (int i = 0; i < amount; i++) {
			Wanderer wanderer = new Wanderer(entries);
			effects.add(wanderer);
		}
	}

	public final void shootProjectile(float x, float y) {
		GameManager m = GameManager.getInstance();

		// The projectile comes from the manager's pool; when the pool gives null, nothing is added
		// but the sound still plays.
		Effect p = m.takeEffect();

		if (p != null) {
			p.setPosition(100.0f * x,
					100.0f * y);
			projectiles.add(p);
		}

		SoundManager.getInstance().playSound(
				"explosion.wav");

	}

	public final void removeProjectile(Effect effect) {
		if (effect != null) {
			GameManager m = GameManager.getInstance();
			// Removed from the update and draw lists before going back to the pool.
			projectiles.remove(effect);
			m.recycleEffect(effect);
		}
	}

	public final void destroyBody(Body b) {
		// Does nothing while no world exists, so the body also stays in bodies.
		if (world != null) {
			world.destroyBody(b);
			bodies.remove(b);
		}
	}
//刚体创建
	public PhysicsEntity createBody(ConfigNode entries) {
		// Horizontal values are scaled by unitScale and vertical ones by renderScale throughout.
		float unitScale = GameScreen.unitScale;
		float renderScale = GameScreen.renderScale;

		ConfigNode prop = (ConfigNode) entries.get("prop");

		Object tmp, type_, density_, friction_, restitution_, hp_, actorType_, animation_, act_;

		// Rotation is given in degrees and stored in radians.
		Object rotation = entries.get("rotation");
		float angle = rotation != null ? (float) Math.toRadians(ValueConverter
				.asNumber(rotation)) : 0;

		BodyType type = BodyType.DynamicBody;
		// Each property is read from entries first and falls back to prop, so prop must be present
		// whenever entries lacks a key.
		if ((tmp = entries.get("type")) != null || (tmp = prop.get("type")) != null) {
			type_ = tmp;
			// The number indexes the BodyType enum: 0 static, 1 kinematic, 2 dynamic.
			type = BodyType.values()[ValueConverter
					.asNumber(type_).intValue()];
		}
		float density = 0, friction = 0, restitution = 0, hp = 0, speed = 1;

		if ((tmp = entries.get("density")) != null || (tmp = prop.get("density")) != null) {
			density_ = tmp;
			density = ValueConverter.asNumber(density_)
					.floatValue();
		}
		if ((tmp = entries.get("friction")) != null || (tmp = prop.get("friction")) != null) {
			friction_ = tmp;
			friction = ValueConverter
					.asNumber(friction_).floatValue();
		}
		if ((tmp = entries.get("restitution")) != null || (tmp = prop.get("restitution")) != null) {
			restitution_ = tmp;
			restitution = ValueConverter.asNumber(restitution_)
					.floatValue();
		}
		Object filter = entries.get("filter");
		if(filter == null)
			filter = prop.get("filter");
		ConfigNode filterData = (ConfigNode) filter;
		int shape = 2;
		if ((tmp = entries.get("shape")) != null || (tmp = prop.get("shape")) != null) {
			shape = ValueConverter.asNumber(tmp).intValue();
		}

		if((tmp = entries.get("hp")) != null || (tmp = prop.get("hp")) != null) {
			hp_ = tmp;
			hp = ValueConverter.asNumber(hp_).floatValue();
		}
		// The "hurt" value becomes the entity speed, and defaults to 1.
		if((tmp = entries.get("hurt")) != null || (tmp = prop.get("hurt")) != null) {
			hp_ = tmp;
			speed = ValueConverter.asNumber(hp_).floatValue();
		}

		int actorType = 3;
		if ((tmp = entries.get("actor")) != null || (tmp = prop.get("actor")) != null) {
			actorType_ = tmp;
			actorType = ValueConverter.asNumber(
					actorType_).intValue();
		}

		PhysicsEntity ei = null;

		// Actor 0 to 3 pick the entity class; any other value leaves ei null, so the body gets no
		// user data and null is returned.
		switch (actorType) {
		case 0:
			ei = new StaticEntity();
			break;
		case 1:
			ei = new PassiveEntity();
			break;
		case 2:
			ei = new ExplodingEntity();
			break;
		case 3:
			ei = new ShockEntity();
			break;
		default:
			break;
		}

		Animation animation = null;
		if((tmp = entries.get("animation")) != null || (tmp = prop.get("animation")) != null) {
            animation_ = tmp;
            animation = Animation.load(ValueConverter.asString(animation_));
        }

		int act = 0;
		if((tmp = entries.get("act")) != null || (tmp = prop.get("act")) != null) {
            act_ = tmp;
            act = ValueConverter.asNumber(act_).intValue();
        }

		boolean exploded = false;
		if((tmp = entries.get("exploded")) != null || (tmp = prop.get("exploded")) != null) {
            // Must be a Boolean object, since it is cast without conversion.
            exploded = (Boolean) tmp;
        }

		int bodyScore = 0;
		if((tmp = entries.get("score")) != null || (tmp = prop.get("score")) != null) {
            bodyScore = ValueConverter.asNumber(tmp).intValue();
        }

		ConfigNode effectData = (ConfigNode) prop.get("effect");

		// Shape 2 is a circle, 0 a box and 1 a triangle; any other value creates no body and
		// returns the entity with no body attached.
		switch (shape) {
		case 2:
			CircleShape circleShape = new CircleShape();
																	   //半径
			float radius = ValueConverter
					.asNumber(entries.get("radius")).floatValue()
					* unitScale;
			float x = ValueConverter.asNumber(
					entries.get("x")).floatValue()
					* unitScale;
			float y = ValueConverter.asNumber(
					entries.get("y")).floatValue()
					* renderScale;

			circleShape.setRadius(radius);

			FixtureDef fd = new FixtureDef();
			fd.shape = circleShape;
			fd.density = density;
			fd.friction = friction;
			fd.restitution = restitution;
			// Filter entries are 1-based: 1 group index, 2 category bits, 3 mask bits, each
			// narrowed to short.
			if (filterData != null) {
				int groupIndex = ValueConverter.asNumber(
						filterData.get(1)).shortValue();
				fd.filter.groupIndex = (short) groupIndex;
				int categoryBits = ValueConverter.asNumber(
						filterData.get(2)).shortValue();
				fd.filter.categoryBits = (short) categoryBits;
				int maskBits = ValueConverter.asNumber(
						filterData.get(3)).shortValue();
				fd.filter.maskBits = (short) maskBits;
			}
			BodyDef bd = new BodyDef();
			bd.type = type;
			// Angular damping is set only for circles.
			bd.angularDamping = 0.2f;
			bd.position.set(x, y);
			bd.angle = angle;
			Body b = world.createBody(bd);
			b.createFixture(fd);
			// New bodies start asleep until something wakes them.
			b.setAwake(false);
			if (ei != null) {
				ei.setBody(b);

				ei.setBodyType(type);

				ei.setTimeLeft(hp);
				ei.setSpeed(speed);
				// The sprite box is the diameter square, with its offset at the centre.
				ei.setWidth(2 * radius);
				ei.setHeight(2 * radius);
				ei
						.setOffset(new Vector2(
								radius, radius));
				ei.setSprite(animation, act);
				ei.setSpriteData(effectData);

				ei.setExplosive(exploded);

				ei.setScore(bodyScore);

				b.setUserData(ei);
			}
			bodies.add(b);
			// The shape can be disposed here because the fixture has already been created from it.
			circleShape.dispose();

			break;
		case 0:
			PolygonShape polygon = new PolygonShape();
			float width = ValueConverter
					.asNumber(entries.get("w")).floatValue()
					* unitScale;
			float height = ValueConverter.asNumber(
					entries.get("h")).floatValue()
					* renderScale;
			x = ValueConverter.asNumber(
					entries.get("x")).floatValue()
					* unitScale;
			y = ValueConverter.asNumber(
					entries.get("y")).floatValue()
					* renderScale;

			// setAsBox takes half extents, so w and h are full sizes.
			polygon.setAsBox(width / 2, height / 2);

			fd = new FixtureDef();
			fd.shape = polygon;
			fd.density = density;
			fd.friction = friction;
			fd.restitution = restitution;
			if (filterData != null) {
				int groupIndex = ValueConverter.asNumber(
						filterData.get(1)).shortValue();
				fd.filter.groupIndex = (short) groupIndex;
				int categoryBits = ValueConverter.asNumber(
						filterData.get(2)).shortValue();
				fd.filter.categoryBits = (short) categoryBits;
				int maskBits = ValueConverter.asNumber(
						filterData.get(3)).shortValue();
				fd.filter.maskBits = (short) maskBits;
			}

			bd = new BodyDef();
			bd.type = type;
			bd.position.set(x, y);
			bd.angle = angle;
			b = world.createBody(bd);
			b.createFixture(fd);

			b.setAwake(false);

			if (ei != null) {
				ei.setBody(b);

				ei.setBodyType(type);

				ei.setTimeLeft(hp);
				ei.setSpeed(speed);

				ei.setWidth(width);
				ei.setHeight(height);
				ei
						.setOffset(new Vector2(
								width / 2, height / 2));
				ei.setSprite(animation, act);
				ei.setSpriteData(effectData);

				ei.setExplosive(exploded);
				ei.setScore(bodyScore);
				b.setUserData(ei);
			}
			bodies.add(b);


			// Only a box with actor type 0 becomes playerBody; a later such box replaces an
			// earlier one.
			if (actorType == 0) {
				playerBody = b;
			}

			polygon.dispose();
			break;

		case 1:
			polygon = new PolygonShape();

			ConfigNode vertices = (ConfigNode) entries.get("vertices");

			// vertices entries 1 to 3 each hold x at index 1 and y at index 2.
			Vector2[] vertexList = new Vector2[3];
			vertexList[0] = new Vector2(
					ValueConverter.asNumber(
							((ConfigNode) vertices.get(1)).get(1))
							.floatValue()
							* unitScale,
					ValueConverter.asNumber(
							((ConfigNode) vertices.get(1)).get(2))
							.floatValue()
							* renderScale);
			vertexList[1] = new Vector2(
					ValueConverter.asNumber(
							((ConfigNode) vertices.get(2)).get(1))
							.floatValue()
							* unitScale,
					ValueConverter.asNumber(
							((ConfigNode) vertices.get(2)).get(2))
							.floatValue()
							* renderScale);
			vertexList[2] = new Vector2(
					ValueConverter.asNumber(
							((ConfigNode) vertices.get(3)).get(1))
							.floatValue()
							* unitScale,
					ValueConverter.asNumber(
							((ConfigNode) vertices.get(3)).get(2))
							.floatValue()
							* renderScale);

			x = ValueConverter.asNumber(
					entries.get("x")).floatValue()
					* unitScale;
			y = ValueConverter.asNumber(
					entries.get("y")).floatValue()
					* renderScale;

			polygon.set(vertexList);

			// The bounding box of the three vertices gives the sprite size.
			float minX = Math.min(Math.min(vertexList[0].x, vertexList[1].x),
					vertexList[2].x);
			float maxX = Math.max(Math.max(vertexList[0].x, vertexList[1].x),
					vertexList[2].x);
			float minY = Math.min(Math.min(vertexList[0].y, vertexList[1].y),
					vertexList[2].y);
			float maxY = Math.max(Math.max(vertexList[0].y, vertexList[1].y),
					vertexList[2].y);

			fd = new FixtureDef();
			fd.shape = polygon;
			fd.density = density;
			fd.friction = friction;
			fd.restitution = restitution;
			if (filterData != null) {
				int groupIndex = ValueConverter.asNumber(
						filterData.get(1)).shortValue();
				fd.filter.groupIndex = (short) groupIndex;
				int categoryBits = ValueConverter.asNumber(
						filterData.get(2)).shortValue();
				fd.filter.categoryBits = (short) categoryBits;
				int maskBits = ValueConverter.asNumber(
						filterData.get(3)).shortValue();
				fd.filter.maskBits = (short) maskBits;
			}
			bd = new BodyDef();
			bd.position.set(x, y);
			bd.angle = angle;
			bd.type = type;
			b = world.createBody(bd);
			b.createFixture(fd);
			b.setAwake(false);
			Vector2 v = b.getLocalCenter()
					.cpy();
			// Offset from the box corner to the centroid: for vertices (0,0), (3,0), (0,3) the box
			// is 3 by 3 and the offset is (1,1).
			Vector2 offset = v.sub(minX, minY);
			if (ei != null) {
				ei.setBody(b);

				ei.setBodyType(type);

				ei.setTimeLeft(hp);
				ei.setSpeed(speed);

				ei.setWidth(maxX - minX);
				ei.setHeight(maxY - minY);
				ei.setOffset(offset);
				ei.setSprite(animation, act);
				ei.setSpriteData(effectData);

				ei.setExplosive(exploded);
				ei.setScore(bodyScore);
				b.setUserData(ei);
			}
			bodies.add(b);
			polygon.dispose();

			break;
		}

		return ei;
	}

	// 重新开始
	public final void restartLevel() {
		// Nothing happens when no bodies exist.
		if(!bodies.isEmpty()) {
			TransitionScreen screen = new TransitionScreen();
			screen.setMode(TransitionScreen.MODE_RESTART);
			attachChild(screen);
		}
	}
	public final Collection getBodies() {
		return bodies;
	}

	public final void addScore(float inc) {
		// A zero increment leaves score unchanged.
		if (inc != 0) {
			score += inc;
		}
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		Vector3 touchPos = new Vector3(x, y, 0);

		// Turns the screen touch into camera coordinates before the shooters test it.
		camera.unproject(touchPos);
		float tx = touchPos.x;
		float ty = touchPos.y;

		// Stops at the first shooter that handles the drag; the event is still reported as
		// unhandled.
		for (BallShooter o : (Iterable<BallShooter>) buttons) {
			if (o.touchDragged(tx, ty, pointer)) {
				break;
			}
		}

		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		Vector3 touchPos = new Vector3(x, y, 0);

		camera.unproject(touchPos);
		float tx = touchPos.x;
		float ty = touchPos.y;

		Iterator k = buttons.iterator();
		while (k.hasNext()) {
			BallShooter bs = (BallShooter) k.next();
			// A shooter that handles the release keeps the slots from seeing it.
			if (bs.touchUp(tx, ty, pointer)) {
				return false;
			}
		}

		GameManager m = GameManager.getInstance();

		Iterator k2 = slots.keySet().iterator();
		boolean doneEnabled = state == 2;
		while (k2.hasNext()) {
			Integer l = (Integer) k2.next();
			Vector3 s = (Vector3) slots.get(l);
			// Maps the slot's screen offset through the camera position and zoom, the same way
			// lateUpdate draws it, so hit boxes follow the drawn icons.
			if (animation.getBoundingBox((int) s.z,
					camera.position.x
							- (camera.viewportWidth / 2.0f
									- s.x)
							* camera.zoom, camera.position.y
							- (camera.viewportHeight / 2.0f
									- s.y)
							* camera.zoom, camera.zoom,
					camera.zoom, false).contains(touchPos.x, touchPos.y)) {
				SoundManager.getInstance().playSound(
						"click.ogg");
				switch (l) {
				case 0:
					TransitionScreen screen = new TransitionScreen();
					screen.setMode(TransitionScreen.MODE_RESTART);
					attachChild(screen);
					break;
				case 1:

					m.openMenu();
					break;
				case 2:
					// Slot 2 does nothing unless the score was confirmed, that is, in state 2.
					if (!doneEnabled) {
						break;
					}
					// one below the first threshold the score exceeds, 0 if none
					int levelIndex = 2;
					// For example, with size 4, entries 2 to 4 of 30, 20 and 10, and a score of
					// 25, index 3 is the first that 25 exceeds, so levelIndex becomes 2.
					while (true) {
						if (levelIndex > levelConfig.size()) {
							levelIndex = 0;
							break;
						}
						int threshold = ValueConverter.asNumber(
								levelConfig.get(levelIndex)).intValue();

						if (score > threshold) {
							levelIndex--;
							break;
						}
						levelIndex++;
					}

					m.getStageMap().expandGrid(m.getWorldIndex(),
							m.getLevelIndex());

					// index in the low four bits, score above them
					listener = new OptionScreen(levelIndex
							| (((int) score) << 4));
					attachChild(listener);

					break;
				}

				// Only the first slot hit is handled.
				break;
			}
		}

		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		Vector3 touchPos = new Vector3(x, y, 0);
		camera.unproject(touchPos);

		float tx = touchPos.x;
		float ty = touchPos.y;

		// Offers the press to each shooter in order until one handles it.
		for (BallShooter o : (Iterable<BallShooter>) buttons) {
			if (o.touchDown(tx, ty, pointer)) {
				break;
			}
		}

		return false;
	}

	@Override
	public final void onLoad() {
		Gdx.input.setInputProcessor(this);
		// Catches the back key so the platform does not handle it.
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
	}

	public final void reset() {
		// Bodies are destroyed while the old world still exists, before it is disposed below.
		for (Iterator i = bodies.iterator(); i.hasNext();) {
			destroyBody((Body) i.next());
		}
		bodies.clear();

		if (world != null) {
			world.dispose();
		}

		world = null;

		for (Wanderer e : (Iterable<Wanderer>) effects) {
			e.dispose();
		}
		effects.clear();

		for (Effect p : (Collection<Effect>) projectiles) {
			p.dispose();
		}
		projectiles.clear();

		for (BallShooter b : (Iterable<BallShooter>) buttons) {
			b.dispose();
		}
		buttons.clear();

		// Gravity points down along y, and true lets idle bodies sleep.
		world = new World(new Vector2(0, -10), true);
		world.setContactListener(new ContactCollector(this));

		GameManager m = GameManager.getInstance();

		ConfigStore store = m.getLuaRuntime();
		ConfigRoot cr = (ConfigRoot) store.getRoot().get("init");

		// The "init" entry runs only after the new world and listener exist, so bodies it creates
		// go into the fresh world.
		store.run(cr, null, null, null);

		SoundManager ds = SoundManager.getInstance();
		ds.pauseChannel();
		ds.playChannel(2);

		score = 0;

	}

	@Override
	public final void onRemove() {
		// Destroys the bodies but keeps the world, unlike reset.
		for (Iterator i = bodies.iterator(); i.hasNext();) {
			destroyBody((Body) i.next());
		}
		bodies.clear();

	}

	@Override
	public final void lateUpdate(float dt) {
		// Draw order sets layering: background, effects, shooters, entities, damage numbers,
		// projectiles, slots, then the HUD text on top.
		batch.setProjectionMatrix(camera.combined);
		batch.begin();

		if (background != null) {
			batch.draw(background.getTexture(), 0, 0, GameScreen.viewWidth, GameScreen.viewHeight);
		}

		for (Wanderer e : (Iterable<Wanderer>) effects) {
			e.draw(batch);
		}

		for (BallShooter b : (Iterable<BallShooter>) buttons) {
			b.render(batch);
		}

		for (Iterator k = bodies.iterator(); k.hasNext();) {
			Body b_ = (Body) k.next();
			PhysicsEntity ei = (PhysicsEntity) b_.getUserData();
			if (ei != null) {
				ei.draw(batch);
			}
		}
		DamageNumberManager.getInstance().draw(batch);
		for (Effect p : (Collection<Effect>) projectiles) {
			p.draw(batch);
		}

		if(animation != null) {
			for (Integer k : (Set<Integer>) slots.keySet()) {
				Vector3 s = (Vector3) slots.get(k);
				// Slot 2 is drawn only in state 2, matching the check in touchUp.
				if(k == 2 && state != 2)
					continue;
				animation.drawFlipped(
						(int)s.z,
						batch,
						camera.position.x
								- (camera.viewportWidth / 2.0f
								- s.x)
								* camera.zoom,
						camera.position.y
								- (camera.viewportHeight / 2.0f
								- s.y)
								* camera.zoom, camera.zoom,
						camera.zoom, false);
			}
		}

		// Shown as "score/threshold", with the score truncated to an int.
		StringBuffer sb = new StringBuffer();
		sb.append((int) score);

		sb.append('/');
		sb.append(ValueConverter.asNumber(
				levelConfig.get(1)).intValue());

		font.setColor(Color.WHITE);
		font.draw(batch, (String)sb.toString(),
				GameScreen.viewWidth - new GlyphLayout(font,
				(String)sb.toString()).width - 10,
				GameScreen.viewHeight - 10);

		switch (state) {
		case 0:
			break;
		case 1:
			// Shows countdown + 1 truncated, so 2.4 seconds shows 3 and 0.5 shows 1.
			ScoreRenderer.drawNumber(2, (int) (countdown + 1),
					batch, GameScreen.viewWidth - 60, 30, 0);
			break;
		case 2:
            break;
		}
		batch.end();
	}

	public final void setLevelConfig(ConfigNode levelConfigValue) {
		levelConfig = levelConfigValue;
	}

	public final void loadBackground(String path) {
		// Loads only once; later calls are ignored until dispose clears background.
		if (background == null) {
			background = com.badlogic.gdx.graphics.TextureCache.load("data/"
					+ path, true);

		}
	}

	public final World getWorld() {
		return world;
	}

	public final void dispose() {
		if (background != null)
			background.release();

		background = null;

		// Resets the one-time help screen; the world and bodies are not touched here.
		firstRun = true;
	}

}
