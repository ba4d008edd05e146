package cn.zaldelor.game.screen;

import java.util.List;

import cn.zaldelor.animation.GameScreen;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.scene.SceneItem;
import cn.zaldelor.scene.SceneNode;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.CachedTexture;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.TextureCache;
import com.badlogic.gdx.graphics.g2d.PagedFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The ending, shown once after the last level of the last chapter (see OptionScreen). The config's
 * gameEnd function gets this screen and sets it up through its public setters: setFont and setText,
 * and optionally setPicture. A tap turns the page; a tap on the last page, or the back key, closes
 * it and leaves the screen under it (the chapter select) in charge.
 */
public final class GameEndScreen extends SceneNode implements SceneItem {
	private OrthographicCamera camera;
	private SpriteBatch batch;
	
	private CachedTexture shadeTexture;
	private CachedTexture picture;
	private PagedFont font;
	
	private String text;
	
	// the text split into pages that fit the view
	private List pages;
	
	private int pageIndex;
	
	public GameEndScreen() {
		super();
		
		this.activate();
		
		this.camera = new OrthographicCamera(GameScreen.viewWidth, GameScreen.viewHeight);
		this.camera.position.set(GameScreen.viewWidth / 2, GameScreen.viewHeight / 2, 0);
		this.camera.update();
		
		this.batch = new SpriteBatch();
		
		this.shadeTexture = TextureCache.load("data/D_Shade.png", true);
	}
	
	/**
	 * @param fontFile a font under data/, e.g. "F_Character.fnt"; its image has the same name with
	 *            .png in place of the extension
	 */
	public final void setFont(String fontFile) {
		String fontName = "data/" + fontFile;
		String fontTexture = fontName.substring(0, fontName.indexOf(".")) + ".png";
		if (this.font != null) {
			this.font.dispose();
		}
		this.font = new PagedFont(Gdx.files.internal(fontName), Gdx.files.internal(fontTexture));
		this.layout();
	}
	
	public final void setText(String text) {
		this.text = text;
		this.layout();
	}
	
	/**
	 * @param pictureFile an image under data/, drawn over the whole view behind the text, e.g.
	 *            "I_Story0.png"; without one the view is shaded
	 */
	public final void setPicture(String pictureFile) {
		if (this.picture != null) {
			this.picture.release();
		}
		this.picture = TextureCache.load("data/" + pictureFile, true);
	}
	
	// The setters may come in any order; the pages are made once both font and text are known.
	private void layout() {
		if (this.font != null && this.text != null) {
			this.pages = this.font.paginate(this.text, GameScreen.viewWidth - 40 * GameScreen.unitScale, GameScreen.viewHeight - 80 * GameScreen.renderScale);
			this.pageIndex = 0;
		}
	}
	
	@Override
	public final void update(float delta) {
		this.camera.update();
	}
	
	// On release, so the closing tap does not reach the screen under it.
	@Override
	public final boolean touchUp(int x, int y, int pointer, int button) {
		if (this.pages != null && this.pageIndex + 1 < this.pages.size()) {
			this.pageIndex++;
		} else {
			SoundManager.getInstance().playSound("click.ogg");
			this.removeFromParent();
		}
		return true;
	}
	
	@Override
	public final void onLoad() {
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
	}
	
	@Override
	public final boolean keyDown(int keyCode) {
		if (keyCode == Input.Keys.BACK) {
			this.removeFromParent();
		}
		
		return true;
	}
	
	@Override
	public final void lateUpdate(float delta) {
		this.batch.setProjectionMatrix(this.camera.combined);
		this.batch.begin();
		if (this.picture != null) {
			this.batch.draw(this.picture.getTexture(), 0, 0, GameScreen.viewWidth, GameScreen.viewHeight);
		} else {
			// The same grey shade at 70% alpha as the other overlays.
			Color color = this.batch.getColor().cpy();
			this.batch.setColor(0.5f, 0.5f, 0.5f, 0.7f);
			this.batch.draw(this.shadeTexture.getTexture(), 0, 0, GameScreen.viewWidth, GameScreen.viewHeight);
			this.batch.setColor(color);
		}
		
		if (this.pages != null) {
			this.font.drawPage(this.batch, (CharSequence) this.pages.get(this.pageIndex), GameScreen.viewHeight - 40 * GameScreen.renderScale, GameScreen.viewWidth - 40 * GameScreen.unitScale);
		}
		
		this.batch.end();
	}
	
	@Override
	public final void onRemove() {
		if (this.picture != null) {
			this.picture.release();
		}
		
		if (this.shadeTexture != null) {
			this.shadeTexture.release();
		}
		
		if (this.font != null) {
			this.font.dispose();
		}
	}
}
