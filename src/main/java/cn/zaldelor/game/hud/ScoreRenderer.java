/*
 * Draws an integer as a row of digit frames from a shared HUD animation, in one of three digit
 * sizes selected by type.
 */
package cn.zaldelor.game.hud;

import cn.zaldelor.animation.Animation;
import cn.zaldelor.animation.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * 分数渲染器
 *
 */
public final class ScoreRenderer {
	private static Animation hudAnim = Animation.load("I_System.xani");
	
	private static final int[] digitBase = new int[] {40, 50, 60};
	private static final float[] digitSpacing = new float[]{16 * GameScreen.unitScale, 24 * GameScreen.unitScale, 40 * GameScreen.unitScale};
	
	/**
	 * 回收
	 */
	public static void dispose() {
		if (hudAnim != null) {
			hudAnim.dispose();
		}
		
		hudAnim = null;
	}
	
	/**
	 * 渲染分数
	 * @param type
	 * @param batch
	 * @param score
	 */
	public static void drawNumber(int type, int score, SpriteBatch batch, float x, float y, float scale, int align) {
		if (hudAnim == null) {
			hudAnim = Animation.load("I_System.xani");
		}
		
		// 获取分数字符
		String[] scoreString = (" " + score).split("");
		if (scoreString != null) {
			// 调整起点
			float start = digitSpacing[type] / 2 * scale + x;
			float i = start;
			// For three digits and spacing s, align 1 starts at x − 2.5s so the last digit sits at
			// x − 0.5s, align 2 starts at x − s so the row is centred on x, and any other value
			// starts at x + s/2.
			if (align == 1) {
				start = x - (scoreString.length - 1.5f) * digitSpacing[type] * scale;
			} else if (align == 2) {
				start = x - ((scoreString.length - 1) / 2.0f - 0.5f) * digitSpacing[type] * scale;
			} else {
				start = i;
			}
			
			for (int j = 1; j < scoreString.length; j++) {
				hudAnim.drawFlipped(digitBase[type] + Integer.parseInt(scoreString[j]), batch, start + ((j - 1) * digitSpacing[type] * scale), y, scale, scale, false);
			}
		}
	}
	
	public static void drawNumber(int type, int score, SpriteBatch batch, float x, float y, int align) {
		drawNumber(type, score, batch, x, y, 1f, align);
	}
}
