package cn.zaldelor.game.ball;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Visual effect that is updated, drawn and played; positioning is optional.
 */
public abstract class Effect {

	public abstract void update(float deltaSeconds);

	public abstract void play();

	public void setPosition(float x, float y) {
	}

	public abstract void draw(SpriteBatch spriteBatch);

}
