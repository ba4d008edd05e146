package cn.zaldelor.game.screen;

import cn.zaldelor.animation.Animation;

/**
 * Animation slot
 */
final class AnimationSlot
{
	final SlideshowScreen owner;
	private Animation animation;
	private int frame;
	
	/**
	 * Create slot
	 * @param owner Slideshow the slot belongs to
	 * @param animation Animation to play
	 * @param frame Animation state to play
	 */
	public AnimationSlot(SlideshowScreen owner, Animation animation, int frame)
	{
		this.owner = owner;
		this.animation = animation;
		this.frame = frame;
		// The animation is reset to this state on creation so playback starts from its beginning.
		// The same state number is later used for drawing and for the finished check.
		this.animation.resetState(frame);
	}
	
	/**
	 * Retrieve animaiton
	 * @return the animation
	 */
	public Animation getAnimation()
	{
		return this.animation;
	}
	
	/**
	 * Retrieve frame.
	 * @return the animation state
	 */
	public int getFrame()
	{
		return this.frame;
	}
}
