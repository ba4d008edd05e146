/*
 * Shows a scripted dialogue over a background page by page, and removes itself once the last entry
 * has been read. The constructor reads an optional portrait animation, a font and a 1-based dialog
 * list from the story config, then showLine splits the first entry into pages sized to the text
 * box. update advances one page per new touch and calls showLine for the next entry when the pages
 * run out. lateUpdate draws the background, two character animations, a dimmed text band, the
 * portrait and the current page.
 */
package cn.zaldelor.game.screen;

import java.util.List;

import cn.zaldelor.animation.Animation;
import cn.zaldelor.animation.GameScreen;
import cn.zaldelor.script.vm.ConfigNode;
import cn.zaldelor.script.util.ValueConverter;
import cn.zaldelor.scene.SceneItem;
import cn.zaldelor.scene.SceneNode;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.TextureCache;
import com.badlogic.gdx.graphics.CachedTexture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.PagedFont;

/**
 * 剧情
 *
 */
public final class StoryScreen extends SceneNode implements SceneItem {
	private OrthographicCamera projection;
	private SpriteBatch batch;
	
	private CachedTexture shadeTexture;
	private CachedTexture bgTexture;
	private Animation portrait;
	private PagedFont font;
	
	private int headId;
	private int headAlign;
	
	private String speakerName;
	
	private ConfigNode dialog;
	
	private int dialogIndex;
	
	// 格式化后的行
	private List lines;
	
	private Animation athenaAnim;
	
	private Animation zeusAnim;
	
	// 记录行数
	private int lineIndex;
	
	/**
	 * 
	 * @param story 剧情配置
	 */
	public StoryScreen(ConfigNode story) {
		super();
		
		this.activate();
		
		// 1.设置投影
		this.projection = new OrthographicCamera(GameScreen.viewWidth, GameScreen.viewHeight);
		this.projection.position.set(GameScreen.viewWidth / 2, GameScreen.viewHeight / 2, 0);
		this.projection.update(); // 设置投影矩阵
		
		// 2.初始化批次绘制器
		this.batch = new SpriteBatch();
		
		// 3.加载模糊背景
		this.shadeTexture = TextureCache.load("data/D_Shade.png", true);
		this.bgTexture = TextureCache.load("data/I_Story0.png", true);
		
		// 4.读取头像
		String animation = ValueConverter.asString(story.get("Animation"));
		// A missing or blank name leaves portrait null, which every later use checks.
		if (animation != null && !(animation = animation.trim()).equals("")) {
			this.portrait = Animation.load(animation);
		}
		
		// 5.读取字体
		String fontName = "data/" + ValueConverter.asString(story.get("font"));
		// The font texture shares the font file's base name, so "data/talk.fnt" gives
		// "data/talk.png"; the name must contain a dot, because indexOf returning -1 makes
		// substring throw.
		String fontTexture = fontName.substring(0, fontName.indexOf(".")) + ".png";
		this.font = new PagedFont(Gdx.files.internal(fontName), Gdx.files.internal(fontTexture));
		
		// 6.读取消息
		this.dialog = (ConfigNode) story.get("dialog");
		
		// 雅典娜与宙斯
		this.athenaAnim = Animation.load("N_Athena.xani");
		// Every state of both character animations is rewound here because lateUpdate draws all of
		// them each frame.
		for (int i = 0; i < this.athenaAnim.getStateCount(); i++) {
			this.athenaAnim.resetState(i);
		}
		
		this.zeusAnim = Animation.load("N_Zeus.xani");
		for (int i = 0; i < this.zeusAnim.getStateCount(); i++) {
			this.zeusAnim.resetState(i);
		}
		
		// Dialog entries are numbered from 1, Lua-style, up to dialog.length().
		this.dialogIndex = 1; // 第一条消息
		
		// 格式化/渲染文本
		this.showLine(this.dialogIndex);
	}
	
	private void showLine(int index) {
		ConfigNode entry = (ConfigNode)this.dialog.get(index);

		// 设置说话人
		this.speakerName = ValueConverter.asString(entry.get("name"));
		
		// 文本
		String textString = ValueConverter.asString(entry.get("content"));
		
		// Pages are as wide as the view minus 20 and hold 3 line heights when a speaker name takes
		// the top line of the text box, otherwise 4, matching where lateUpdate draws them.
		this.lines = this.font.paginate(textString, GameScreen.viewWidth - 20, this.speakerName != null ? (3 * this.font.getLineHeight()) : (4 * this.font.getLineHeight()));
		
		// 7.读取头像编号
		this.headId = ValueConverter.asNumber(entry.get("Head_id")).intValue();
		if (this.portrait != null) {
			this.portrait.resetState(this.headId);
		}
		
		// 8.头像方向
		this.headAlign = ValueConverter.asNumber(entry.get("Head_align")).intValue();
	}

	/**
	 * 更新
	 * @param delta
	 */
	@Override
	public final void update(float delta) {
		this.projection.update();
		
		// 切换动画帧
		if (this.portrait != null) {
			this.portrait.update(delta);
		}

		this.athenaAnim.update(delta);
		this.zeusAnim.update(delta);
		
		// Input is polled rather than read from events, so each new touch advances at most one
		// page per frame.
		if (Gdx.input.justTouched()) {
			// 下一条
			this.lineIndex++;
			// With 3 pages, touches move lineIndex 0→1→2→3; on reaching 3 the next entry is shown
			// from its first page, and after the last entry the screen leaves the scene.
			if (this.lineIndex == this.lines.size()) {
				this.dialogIndex++;
				
				if (this.dialogIndex <= this.dialog.length()) {
					this.showLine(this.dialogIndex);
					this.lineIndex = 0;
				} else {
					// 未读消息已经读完了
					this.removeFromParent();
				}
			}
		}
	}

	
	@Override
	public final void onLoad() {
		// 在加入到场景之后自动接受事件
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchKey(com.badlogic.gdx.Input.Keys.BACK, true);
	}
	
	
	@Override
	public final void lateUpdate(float delta) {
		this.batch.setProjectionMatrix(projection.combined);
		this.batch.begin();
		this.batch.draw(this.bgTexture.getTexture(), 0, 0, GameScreen.viewWidth, GameScreen.viewHeight);
		
		for (int i = 0; i < this.athenaAnim.getStateCount(); i++) {
			this.athenaAnim.drawAt(i, this.batch, 0, 0, false);
		}
		
		for (int i = 0; i < this.zeusAnim.getStateCount(); i++) {
			this.zeusAnim.drawAt(i, this.batch, 0, 0, false);
		}
		
		// 绘制底图
		Color color = this.batch.getColor().cpy(); 
		// The shade band spans from 2 to 7 line heights up the screen; the portrait is drawn at
		// its top edge and the text inside it.
		this.batch.setColor(0.5f, 0.5f, 0.5f, 0.7f);
		this.batch.draw(this.shadeTexture.getTexture(), 0, this.font.getLineHeight() * 2, GameScreen.viewWidth, (int) (5 * this.font.getLineHeight()));
		this.batch.setColor(color);
		
		// 绘制头像（4：左侧）
		if (this.portrait != null) {
			// Align 4 draws the portrait at the left edge; any other value places it at the right
			// edge, mirrored.
			if (this.headAlign == 4) {
				this.portrait.drawAt(this.headId, this.batch, 0, 7 * this.font.getLineHeight(), false);
			} else {
				this.portrait.drawAt(this.headId, this.batch, GameScreen.viewWidth, 7 * this.font.getLineHeight(), true);
			}
		}
		
		// 渲染消息
		if (this.speakerName != null) {
			this.font.draw(this.batch, this.speakerName, 10, this.font.getLineHeight() * 6);
			// With a speaker, the name sits at 6 line heights and the page starts at 5, leaving
			// room for 3 lines; without one, the page starts at 6.
			this.font.drawPage(this.batch, (CharSequence)this.lines.get(this.lineIndex), 5 * this.font.getLineHeight(), GameScreen.viewWidth - 20);
		} else {
			this.font.drawPage(this.batch, (CharSequence)this.lines.get(this.lineIndex), 6 * this.font.getLineHeight(), GameScreen.viewWidth - 20);
		}
		
		this.batch.end();
	}
	
	@Override
	public final void onRemove() {
		// Releases the portrait, the textures, both character animations, the font and the batch
		// created in the constructor.
		if (this.portrait != null) {
			this.portrait.dispose();
		}
		
		if (this.bgTexture != null) {
			this.bgTexture.release();
		}
		
		if (this.shadeTexture != null) {
			this.shadeTexture.release();
		}
		
		this.athenaAnim.dispose();
		this.zeusAnim.dispose();
		this.font.dispose();
		this.batch.dispose();
	}
}
