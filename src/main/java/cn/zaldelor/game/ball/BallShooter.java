/*
 * Runs a touch-driven launcher that sits at a fixed position, charges a shot while a finger is
 * held on it and fires physics bodies when the finger lifts. touchDown claims a pointer only when
 * the touch lands in the aim frame's bounding box, then sets starting power, ball level and score
 * multiplier for the launcher type from the script config. While that pointer is held, update
 * grows power each frame. touchDragged and touchUp accept only the claimed pointer; touchUp builds
 * a body description, asks the physics scene to create that type's bodies and sets pointer back to
 * -1. render draws the launch effect until it ends and, while a pointer is held, the aim
 * indicators and the charging ball.
 */
package cn.zaldelor.game.ball;

import cn.zaldelor.animation.Animation;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.script.vm.ConfigNode;
import cn.zaldelor.script.vm.ConfigStore;
import cn.zaldelor.script.vm.LuaTable;
import cn.zaldelor.script.util.ValueConverter;
import cn.zaldelor.game.gravityremove.GameManager;
import cn.zaldelor.game.screen.PhysicsScene;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

/**
 * 弹球射手
 *
 */
public final class BallShooter {
	/*
	 * 类型
	 */
	private int type;
	
	/*
	 * 动画
	 */
	private Animation aimAnim;
	
	/*
	 * 动作
	 */
	private Animation ballAnim;
	private Animation explodeAnim;
	
	/*
	 * 动作索引
	 */
	private int aimFrame;
	
	/*
	 * 触碰点ID
	 */
	private int pointer;
	
	/*
	 * 缩放
	 */
	private float scale;
	
	/*
	 * 缓冲时间
	 */
	private float elapsed;
	
	/*
	 * 球的位置
	 */
	private Vector2 position;
	
	/*
	 * 拖拽点
	 */
	private Vector2 dragPoint;
	
	/*
	 * 角度
	 */
	private float angle;
	
	/*
	 * 力量
	 */
	private float power;
	
	/*
	 * 特效视图
	 */
	private int effectIndex;

	/*
	 * 等级（球动画状态）
	 */
	private int level;
	
	/*
	 * 分数倍率
	 */
	private float multiplier;
	
	/**
	 * 构造器
	 * @param type
	 * @param aimAnim
	 * @param aimFrame
	 * @param x
	 * @param y
	 */
	public BallShooter(int type, Animation aimAnim, int aimFrame, float x, float y) {
		super();
		this.type = type;
		this.aimAnim = aimAnim;
		this.aimFrame = aimFrame;
		
		// 重置动作状态
		this.aimAnim.resetState(this.aimFrame);
		// States 0 and 1 are the two direction indicators that render draws while charging, so
		// they are rewound together with the aim frame.
		this.aimAnim.resetState(0);
		this.aimAnim.resetState(1);
		
		// 设置球位置
		this.position = new Vector2(x, y);
		this.dragPoint = new Vector2();
		
		// 加载视图
		this.ballAnim = Animation.load("A_Ball.xani");
		this.explodeAnim = Animation.load("E_Explode.xani");
		
		this.pointer = -1;
		this.effectIndex = -1;
	}

	private float computeAngle(float x, float y) {
		// 计算距离
		Vector2 v = new Vector2(x, y).sub(this.position);
		
		// Scale grows by 1 per 200 units of drag distance and is capped at 0.6: a touch 80 units
		// away gives 0.4, and one 150 away gives 0.75, which is cut to 0.6.
		this.scale = v.len() / 200; // 计算缩放比例
		if (this.scale > 0.6f) {
			this.scale = 0.6f;
		}
		
		// 角度
		float angle = v.angleDeg();
		
		// 计算角度
		angle += 180.0f;// 反向
		
		// Adding 180 turns the vector around so it points away from the finger, as the shot in
		// touchUp does: a touch straight to the right (0 degrees) yields 180.
		return angle;
	}
	
	/**
	 * 回收
	 */
	public final void dispose() {
		this.aimAnim.dispose();
		this.ballAnim.dispose();
		this.explodeAnim.dispose();
	}
	
	/**
	 * 更新
	 */
	public final void update(float delta) {
		aimAnim.update(delta);
		explodeAnim.update(delta);
		
		if (this.pointer != -1) {
			// 记录旧的动力
			float old = this.power;
			
			if (this.ballAnim != null) {
				this.ballAnim.update(delta);
			}
			
			// 累加时间
			this.elapsed += delta;
			
			// 计算动力
			this.power += delta / 13;
			if (this.power > 0.5f) {
				this.power = 0.5f;
			}
			
			// 膨胀球
			if (this.type == 0) {
				// Only type 0 grows while held: each time more than 2 s accumulate, level rises by
				// 2 (0, 2, 4, 6, 8) and the ball animation restarts at that state, so level 8 is
				// reached after a little over 8 s.
				if (this.level < 8) {
					// 根据时间提升等级
					if (this.elapsed > 2) {
						this.level += 2;
						this.elapsed = 0.0f;
						
						this.ballAnim.resetState(this.level);
					}
				}
				
				// 计算分数
				PhysicsScene scene = GameManager.getInstance().getPhysicsScene();
				
				// Only the power gained this frame is scored, so scoring stops once power is
				// capped; together with the 0.01 × multiplier × 100 added in touchDown, a full
				// charge earns 50 × multiplier in total.
				scene.addScore((this.power - old) * this.multiplier * 100);
			}
		}
	}

	/**
	 * 渲染
	 * @param batch
	 */
	public final void render(SpriteBatch batch) {
		this.aimAnim.drawAt(this.aimFrame, batch, this.position.x, this.position.y, false);
		
		// 渲染特效
		if (this.effectIndex != -1) {
			float drawScale = this.power;
			if (drawScale < 0.3f) {
				drawScale = 0.3f;
			}
			explodeAnim.draw(effectIndex, batch, this.position.x, this.position.y, drawScale, drawScale, this.angle);
			
			if (explodeAnim.isFinished(this.effectIndex)) {
				this.effectIndex = -1; // 重置特效状态
			}
		}
		
		// 渲染球
		if (this.pointer != -1) {
			// 绘制两个指示标识
			this.aimAnim.draw(0, batch, this.position.x, this.position.y, this.scale, this.scale, this.angle);
			this.aimAnim.draw(1, batch, this.position.x, this.position.y, this.scale, this.scale, this.angle);
			
			if (this.ballAnim != null) {
				this.ballAnim.drawFlipped(this.level, batch, this.position.x, this.position.y, this.power, this.power, false);
			}
		}
	}
	
	/**
	 * 触摸按下事件
	 * @param x
	 * @param y
	 * @param pointer
	 */
	public final boolean touchDown(float x, float y, int pointer) {
		// 指示点
		if (this.aimAnim.getBoundingBox(this.aimFrame, this.position.x, this.position.y, false).contains(x, y)) {
			GameManager manager = GameManager.getInstance();
			ConfigStore store = manager.getLuaRuntime();
			PhysicsScene scene = manager.getPhysicsScene();
			
			this.dragPoint.set(x, y); // 记录触点的位置
			this.pointer = pointer; // 记录触点ID
			this.elapsed = 0; // 重置累积时间
			
			// 处理不同的点
			switch (this.type) {
			case 0:
				this.power = 0.01f;
				this.level = 0;
				
				ConfigNode e = (ConfigNode)store.getRoot().get("BALL_EXPAND");
				// intValue truncates the configured score, so a value of 2.5 gives a multiplier of
				// 2.
				this.multiplier = ValueConverter.asNumber(e.get("score")).intValue();
				
				scene.addScore(this.multiplier * this.power * 100);
				break;
			case 1:
				// Types 1 and 2 start at the 0.5 cap and never level up in update, so they score a
				// flat multiplier once, here.
				this.power = 0.5f;
				this.level = 10;
				
				e = (ConfigNode)store.getRoot().get("BALL_TRIPLE");
				this.multiplier = ValueConverter.asNumber(e.get("score")).intValue();
				
				scene.addScore(this.multiplier);
				break;
			case 2:
				this.power = 0.5f;
				
				e = (ConfigNode)store.getRoot().get("BALL_BOMB");
				this.multiplier = ValueConverter.asNumber(e.get("score")).intValue();
				
				scene.addScore(this.multiplier);
				
				this.level = 12;
				break;
			default:
				
				break;
			}
			
			this.ballAnim.resetState(this.level); // 重置球动画
			this.angle = this.computeAngle(x, y); // 计算角度
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * 拖拽事件
	 * @param x
	 * @param y
	 * @param pointer
	 */
	public final boolean touchDragged(float x, float y, int pointer) {
		// 检测pointer是否相同
		if (this.pointer != pointer) {
			return false; // 不是同一个触点就直接退出
		}
		
		this.dragPoint.set(x, y); // 更新触点的位置
		this.angle = this.computeAngle(x, y); // 计算角度
		
		return true;
	}
	
	/**
	 * 弹起事件
	 * @param x
	 * @param y
	 * @param pointer
	 */
	public final boolean touchUp(float x, float y, int pointer) {
		// 检测pointer是否相同
		if (this.pointer != pointer) {
			return false; // 不是同一个触点就直接退出
		}
		
		this.dragPoint.set(x, y); // 更新触点的位置
		
		// 计算射击方向
		Vector2 v = this.dragPoint.cpy().sub(this.position);
		// The shot goes opposite the drag at a fifth of its length: a release 100 units left of
		// the launcher gives a velocity of (20, 0).
		v.scl(-0.2f);
		// One table describes the body for createBody; each type fills it with its config node,
		// the position divided by 100 and the configured radius times power, so radius 1.0 at
		// power 0.5 gives 0.5.
		ConfigNode e = new LuaTable();
		
		// 管理器
		GameManager manager = GameManager.getInstance();
		ConfigStore store = manager.getLuaRuntime();
		PhysicsScene scene = manager.getPhysicsScene();
		
		switch (this.type) {
		case 0: // BALL_EXPAND
			// 设置特效动画
			this.effectIndex = 1;
			this.explodeAnim.resetState(this.effectIndex);
			
			// 读取属性
			ConfigNode p = (ConfigNode) store.getRoot().get("BALL_EXPAND");
			double radius = ValueConverter.asNumber(p.get("radius"));
			e.set("prop", p);
			e.set("x", Double.valueOf(this.position.x / 100.0f));
			e.set("y", Double.valueOf(this.position.y / 100.0f));
			e.set("radius", radius * this.power);
			e.set("act", Double.valueOf(this.level + 1));
			
			// 创建物理对象
			PhysicsEntity ball = scene.createBody(e);
			if (ball != null) {
				ball.getBody().setBullet(true);
				ball.getBody().setAwake(true);
				ball.getBody().setLinearVelocity(v);
			}
			
			break;
		case 1: // BALL_TRIPLE
			// 设置特效动画
			this.effectIndex = 2;
			this.explodeAnim.resetState(this.effectIndex);
			
			// The direction is first turned -20 degrees and then +20 after each created body,
			// spreading the three balls at -20, 0 and +20.
			v.rotateDeg(-20);
			
			// 创建3个球
			for (int i = 0; i < 3; i++) {
				// 读取属性
				p = (ConfigNode) store.getRoot().get("BALL_TRIPLE");
				radius = ValueConverter.asNumber(p.get("radius"));
				e.set("prop", p);
				e.set("x", Double.valueOf(this.position.x / 100.0f));
				e.set("y", Double.valueOf(this.position.y / 100.0f));
				e.set("radius", radius * this.power);
				
				// 过滤器
				ConfigNode array = new LuaTable();
				array.set(1, -1.0d);
				array.set(2, 1.0d);
				array.set(3, -1.0d);
				e.set("filter", array);
				
				// 创建物理对象
				ball = scene.createBody(e);
				if (ball != null) {
					ball.getBody().setBullet(true);
					ball.getBody().setAwake(true);
					ball.getBody().setLinearVelocity(v);
					v.rotateDeg(20);
				}
			}
			
			break;
			
		case 2: // BALL_BOMB
			// 设置特效动画
			this.effectIndex = 3;
			this.explodeAnim.resetState(this.effectIndex);
			
			// 读取属性
			p = (ConfigNode) store.getRoot().get("BALL_BOMB");
			radius = ValueConverter.asNumber(p.get("radius"));
			e.set("prop", p);
			e.set("x", Double.valueOf(this.position.x / 100.0f));
			e.set("y", Double.valueOf(this.position.y / 100.0f));
			e.set("radius", radius * this.power);
			
			// 创建物理对象
			ball = scene.createBody(e);
			if (ball != null) {
				ball.getBody().setBullet(true);
				ball.getBody().setAwake(true);
				ball.getBody().setLinearVelocity(v);
			}
			
			break;
			
		default:
			break;
		}
		
		// The pointer is released for every type, including unknown ones, and the fire sound plays
		// even when no body was created.
		this.pointer = -1; // 释放触点
		
		SoundManager.getInstance().playSound("fire.wav");
		
		return true;
	}
}
