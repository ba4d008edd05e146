/*
 * Keeps one lazily created shared list of FloatingNumber entries and animates each entry in
 * stages. After its start delay, an entry grows to full scale, holds while velocityY counts down,
 * then shrinks and is dropped. draw renders each visible entry's digits as frames of one shared
 * animation, centered on the entry's position. reset disposes that animation and discards the
 * instance, so the next getInstance loads a fresh one.
 */
package cn.zaldelor.game.ball;

import util.collection.CollectionFactory;

import cn.zaldelor.animation.Animation;
import cn.zaldelor.animation.GameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.Collection;
import java.util.Iterator;

public class DamageNumberManager {

	private final static float SMALL_SPACING = 24.0F * GameScreen.unitScale;

	private final static float LARGE_SPACING = 40.0F * GameScreen.unitScale;

	private static DamageNumberManager instance;

	private Collection numbers;

	private Animation digitAnimation;

	public final void draw(SpriteBatch spriteBatch) {
		Iterator iterator = numbers.iterator();
		while (iterator.hasNext()) {
			FloatingNumber floatNumber = (FloatingNumber) iterator.next();
			if (floatNumber.timer > 0.0F) {
				continue;
			}
			float spacing = SMALL_SPACING;
			// Frames are picked as base index plus digit value, so digit 7 draws frame 57 here, or
			// frame 67 for numbers longer than five elements.
			int baseIndex = 50;

			if (floatNumber.digits.length > 5) {
				spacing = LARGE_SPACING;
				baseIndex = 60;
			}

			// Element 0 of digits is never drawn, so length 4 draws three digits; halfLength is
			// then 1, and the digits land at x - spacing, x and x + spacing.
			int halfLength = (floatNumber.digits.length - 1) / 2;
			float xPos = (floatNumber.position.x - halfLength * spacing);

			for (int digitIdx = 1; digitIdx < floatNumber.digits.length; digitIdx++) {
				int digitValue = Integer
						.parseInt(floatNumber.digits[digitIdx]);
				digitAnimation.drawFlipped(baseIndex + digitValue, spriteBatch,
						xPos + (digitIdx - 1) * spacing,
						floatNumber.position.y, floatNumber.scale,
						floatNumber.scale, false);
			}
		}
	}


	public final void reset() {
		digitAnimation.dispose();
		numbers.clear();
		instance = null;
	}

	public final void update(float deltaSeconds) {
		Iterator iterator = numbers.iterator();
		while (iterator.hasNext()) {
			FloatingNumber floatNumber = (FloatingNumber) iterator.next();
			if (floatNumber.timer > 0.0F) {
				floatNumber.timer -= deltaSeconds;
				continue;
			}

			if (!(floatNumber.velocityY >= 0.0F)) {
				// Scale changes by 5 per second, so growing from 0 to 1, or shrinking from 1 to 0,
				// takes about 0.2 s.
				floatNumber.scale -= 5.0F * deltaSeconds;
				if (floatNumber.scale <= 0.0F) {
					numbers.remove(floatNumber);
				}
			} else {
				if (floatNumber.scale < 1.0F) {
					floatNumber.scale += 5.0F * deltaSeconds;
				} else {
					floatNumber.velocityY -= deltaSeconds;
				}
			}
		}

	}

	private DamageNumberManager() {
		numbers = new CollectionFactory().create();
		digitAnimation = Animation.load("I_System.xani");
	}

	public static DamageNumberManager getInstance() {
		synchronized (DamageNumberManager.class) {
			if (instance == null) {
				instance = new DamageNumberManager();
			}
		}

		return instance;
	}
}
