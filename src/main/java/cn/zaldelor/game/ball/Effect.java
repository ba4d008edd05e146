package cn.zaldelor.game.ball;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Visual effect that is updated, drawn and disposed; positioning is optional.
 */
public abstract class Effect {

	public abstract void update(float deltaSeconds);

	public abstract void dispose();

	public void setPosition(float x, float y) {
	}

	public abstract void draw(SpriteBatch spriteBatch);

}
