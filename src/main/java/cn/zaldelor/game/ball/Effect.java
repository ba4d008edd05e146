package cn.zaldelor.game.ball;

import com.badlogic.gdx.graphics.g2d.f;

/**
 * Visual effect that is updated, drawn and played; positioning is optional.
 */
public abstract class Effect {

	public abstract void update(float deltaSeconds);

	public abstract void play();

	public void setPosition(float x, float y) {
	}

	public abstract void draw(f spriteBatch);

}
