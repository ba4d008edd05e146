/*
 * Mutable record for one damage number, read and changed in place by DamageNumberManager.
 */
package cn.zaldelor.game.ball;

final class FloatingNumber {

	String[] digits;

	float timer;

	com.badlogic.gdx.math.Vector2 position;

	float velocityY;

	float scale;

}
