/*
 * Runs a full-screen overlay scene node that takes input as soon as it is loaded and draws a
 * dimmed shade over the whole view each frame. After a touch is released, it counts a fade value
 * down and then removes itself.
 */
package cn.zaldelor.game.screen;

import cn.zaldelor.animation.GameScreen;
import cn.zaldelor.scene.SceneItem;
import cn.zaldelor.scene.SceneNode;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.TextureCache;
import com.badlogic.gdx.graphics.CachedTexture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * 渐变场景
 *
 */
public final class FadeScreen extends SceneNode implements SceneItem {
	private OrthographicCamera projection;
	private SpriteBatch batch;
	private CachedTexture shadeTexture;
	
	/*
	 * 渐变透明度
	 */
	private float fadeAlpha;
	
	public FadeScreen() {
		super();
		
		this.activate();
		
		// 1.设置投影
		this.projection = new OrthographicCamera(GameScreen.viewWidth, GameScreen.viewHeight);
		this.projection.position.set(GameScreen.viewWidth / 2, GameScreen.viewHeight / 2, 0);
		this.projection.update(); // 设置投影矩阵
		
		// 2.初始化批次绘制器
		this.batch = new SpriteBatch();
		
		// 3.模糊图片
		this.shadeTexture = TextureCache.load("data/D_Shade.png", true);
	}

	/**
	 * 更新
	 * @param delta
	 */
	@Override
	public final void update(float delta) {
		super.update(delta);
		
		this.projection.update();
		
		if (this.fadeAlpha > 0) {
			// The fade value drops by 2 per second, so a fade from 1 lasts 0.5 s, about 30 frames
			// at 60 fps; once it falls below zero it is clamped and the node detaches itself.
			this.fadeAlpha -= 2 * delta;
			
			if (this.fadeAlpha < 0) {
				this.fadeAlpha = 0f;
				
				// 渐变完成
				this.removeFromParent();
			}
		}
	}
	
	@Override
	public final boolean keyDown(int keycode) {
		// Every key press is consumed while the overlay holds input.
		return true;
	}

	@Override
	public final boolean touchDown(int x, int y, int pointer, int button) {
		return false;
	}
	
	@Override
	public final boolean touchUp(int x, int y, int pointer, int button) {
		// A release starts a fade only when none is running. Returning false lets the release reach
		// other handlers.
		if (this.fadeAlpha == 0) {
			this.fadeAlpha = 1;
		}
		return false;
	}

	@Override
	public final void onLoad() {
		// 在加入到场景之后自动接受事件
		Gdx.input.setInputProcessor(this);
		// Catching the back key stops the platform from handling it, so it reaches keyDown
		// instead.
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
	}
	
	@Override
	public final void lateUpdate(float delta) {
		this.batch.setProjectionMatrix(projection.combined);
		this.batch.begin();
		
		// 绘制底图
		Color color = this.batch.getColor().cpy(); 
		// The previous batch colour is copied first so the grey, 70% opaque tint applies only to
		// the shade and is restored before any later drawing.
		this.batch.setColor(0.5f, 0.5f, 0.5f, 0.7f);
		this.batch.draw(this.shadeTexture.getTexture(), 0, 0, GameScreen.viewWidth, GameScreen.viewHeight);
		
		this.batch.setColor(color);

		if (this.fadeAlpha > 0) {
			// 开始渐变
			this.batch.setColor(1, 1, 1, this.fadeAlpha);
		}
		
		// 重置颜色
		this.batch.setColor(color);
		
		this.batch.end();
		
		// 父类渲染
		super.lateUpdate(delta);
	}
	
	@Override
	public final void onRemove() {
		// Frees the texture and batch created in the constructor once the node leaves the scene.
		if (this.shadeTexture != null) {
			this.shadeTexture.release();
		}
		this.batch.dispose();
	}
}
