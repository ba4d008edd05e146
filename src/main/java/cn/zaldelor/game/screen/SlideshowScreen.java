package cn.zaldelor.game.screen;

import cn.zaldelor.animation.Animation;
import cn.zaldelor.animation.GameScreen;
import cn.zaldelor.script.util.ValueConverter;
import cn.zaldelor.script.vm.ConfigNode;
import cn.zaldelor.game.gravityremove.GameManager;
import cn.zaldelor.scene.SceneItem;
import cn.zaldelor.scene.SceneNode;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureCache;
import com.badlogic.gdx.graphics.CachedTexture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import util.collection.ObjectList;

/**
 * Slideshow screen.
 */
public final class SlideshowScreen extends SceneNode implements SceneItem
{
	/**
	 * Frame duration
	 */
	private static float frameDuration = 1.5f;

	/**
	 * Playback position in frames: -1 before the first render, size() once the last slide ends.
	 * Reaching size() is pinned back to the last slide so it stays on screen. With an empty list
	 * that pin gives -1 again, which the next render turns back to 0.
	 */
	private int index = -1;
	private float elapsed;

	private OrthographicCamera camera;
	private SpriteBatch batch;

	/**
	 * Title
	 */
	private ConfigNode title;

	/**
	 * Retrieve all frames.
	 */
	private ObjectList frames;

	// Loading screen
	private LoadingScreen loader;
	/**
	 * The first time the slides run out, a LoadingScreen is attached. Ready is set only when they
	 * run out again, after the title slides have replaced the logos, and only then does input
	 * switch to the menu.
	 */
	private boolean ready;
	
	/**
	 * Bit i is set once element i of the current composite slide has finished, and it stays set.
	 * An int holds bits for 32 elements.
	 */
	private int doneMask;

	/**
	 * Slide show.
	 */
	public SlideshowScreen()
	{
		// Create camera
		this.camera = new OrthographicCamera(GameScreen.viewWidth, GameScreen.viewHeight);
		this.camera.position.set(
			GameScreen.viewWidth / 2, GameScreen.viewHeight / 2, 0);

		// Update camera
		this.camera.update();

		// Create sprite batch
		this.batch = new SpriteBatch();

		// Create frame list
		this.frames = new ObjectList();
	}

	/**
	 * Parse configure node.
	 * 
	 * @param node Configure node, cannot null.
	 */
	private void parseFrames(ConfigNode node)
	{
		// Retrieve children count
		try
		{
			// For each screens
			for (int j = 1, count = node.count(); j <= count; j++)
			{
				// Config children are indexed from 1 to count(). A failure anywhere, including a
				// null node, ends parsing through the catch below and keeps the slides added so
				// far.
				Object temp = node.getAt(j);
				if (temp instanceof String)
				{
					// Retrieve file name
					String fileName = ((String)temp);
					// Open noly
					if (fileName.endsWith("png"))
					{
						// Retrieve path
						String path = String.format("data/%s", fileName);

						// Open file
						CachedTexture texture =
							TextureCache.load(path, true);

						// Add frame
						this.frames.add(texture);
					}
				}
				else if (temp instanceof ConfigNode)
				{
					// Parse element array
					ConfigNode elements = (ConfigNode)temp;
					
					// For each screen
					ObjectList screen = null;
					for (int k = 1, pp = elements.count(); k <= pp; k++)
					{
						// Retrieve animation element
						temp = elements.getAt(k);
						
						// A bare animation file makes the entry a single animation slide
						if (temp instanceof String)
						{
							// Retrieve file name
							String fileName = (String)temp;
							
							// Any xani name turns the whole entry into a single animation slide
							// whose frame number is always element 2. The break ends the entry,
							// and elements gathered before it are still added as a composite
							// slide.
							if (fileName.endsWith("xani"))
							{
								// Open animation
								Animation animation = Animation.load(fileName);
								
								// Retrieve frame number, always the second element
								int frameNumber = (int)ValueConverter.toNumber(elements.getAt(2)).longValue();
								
								// Create slot
								AnimationSlot slot = new AnimationSlot(this, animation, frameNumber);
								
								// Add it to slide
								this.frames.add(slot);
								break;
							}
						}
						
						// Create frames list
						if (screen == null)
						{
							// Created on the first element that is not a bare animation, so an
							// entry of only unsupported elements becomes an empty composite slide,
							// which playback skips at once.
							screen = new ObjectList();
						}
						
						// Element can be one of two type, only 
						// LOGO image and animation are available.
						if (temp instanceof String)
						{
							// Image only
							String fileName = (String)temp;
							if (fileName.endsWith("png"))
							{
								screen.add(TextureCache.load(
									String.format("data/%s", fileName), true));
							}
						}
						else if (temp instanceof ConfigNode)
						{
							// Parse element array
							ConfigNode item = (ConfigNode)temp;
							
							// Animaiton only
							temp = item.getAt(1);
							// A nested entry is [animation name, frame number]. Image names get a
							// data/ prefix, while animation names are loaded as given.
							if (temp instanceof String)
							{
								// Open noly
								String fileName = (String)temp;
								if (fileName.endsWith("xani"))
								{
									// Open animation
									Animation animation = Animation.load(fileName);
									
									// Retrieve frame number
									int frameNumber = (int)ValueConverter.toNumber(item.getAt(2)).longValue();
									
									// Create slot
									AnimationSlot slot = new AnimationSlot(this, animation, frameNumber);
									
									// Add it to slide
									screen.add(slot);
								}
							}
						}
					}
					
					// Add screen to frame
					if (screen != null)
					{
						this.frames.add(screen);
					}
				}
			}
		}
		// Ignore all exceptions
		catch (Exception exception)
		{

		}
	}

	/**
	 * Advance timers and switch to the menu once all slides were shown.
	 */
	@Override
	public void update(float elapsedTime)
	{
		// Update base class
		super.update(elapsedTime);

		// Update camera
		this.camera.update();

		// Record elapsed time
		this.elapsed += elapsedTime;

		// All slides shown
		if (this.index == this.frames.size())
		{
			// Reset index
			this.index = this.frames.size() - 1;

			// Delay next screen transition
			if (this.loader == null)
			{
				// Create loading screen
				this.loader = new LoadingScreen();

				// Attach loading screen
				this.attachChild(this.loader);
			}
			else
			{
				// Set ready flag
				this.ready = true;
			}
		}

		// If ready, input leads to the menu
		if (Gdx.input.justTouched() && this.ready)
		{
			this.removeFromParent();
			MenuScreen menuScreen = new MenuScreen();
			menuScreen.setup(0);
			GameManager.getInstance().setScreen(menuScreen);
		}
	}

	/**
	 * Handle the loading screen's completion message.
	 */
	@Override
	public void sendMessage(int id, Object object, Object argument)
	{
		// Send message to base class
		super.sendMessage(id, object, argument);

		// Handle command
		if (id == 0 && ((Integer)argument).intValue() == 0)
		{
			// Retrieve object
			if (object == this.loader)
			{
				// Loading finished
				if (this.title != null)
				{
					// Destroy old textures
					for (Object frame : this.frames)
					{
						// Exclude single texture
						if (frame instanceof CachedTexture)
						{
							((CachedTexture)frame).release();
						}
						else if (frame instanceof AnimationSlot)
						{
							((AnimationSlot)frame).getAnimation().dispose();
						}
						else if (frame instanceof ObjectList)
						{
							// Composite slides are cleaned up element by element, the same way as
							// top-level entries.
							ObjectList animationSlots = (ObjectList)frame;
							for (int j = 0; j < animationSlots.size(); j++)
							{
								Object o = animationSlots.get(j);
								if (o instanceof CachedTexture)
								{
									((CachedTexture)o).release();
								}
								else if (o instanceof AnimationSlot)
								{
									((AnimationSlot)o).getAnimation().dispose();
								}
							}
						}
					}

					// Remove items
					this.frames.clear();

					// Parse slides
					this.parseFrames(this.title);

					// Reset index.
					this.index = 0;
				}
				else
				{
					// Goto menu
					this.removeFromParent();
					// Without a title node, the loader's completion goes straight to the menu,
					// skipping the title slides and the wait for input.
					MenuScreen menuScreen = new MenuScreen();
					menuScreen.setup(0);
					GameManager.getInstance().setScreen(menuScreen);
				}
			}
		}
	}

	/**
	 * Load logo slides and keep the title slides for later.
	 */
	public void loadLevel(ConfigNode node)
	{
		// A null node leaves frames empty and title null. Logos play now, and Title is kept until
		// the loader reports completion.
		if (node != null)
		{
			// Parse slides
			this.parseFrames((ConfigNode)node.get("Logos"));

			// Retrieve title
			this.title = (ConfigNode)node.get("Title");
		}
	}

	/**
	 * Render the current slide.
	 */
	@Override
	public void lateUpdate(float time)
	{
		// Update base class
		super.lateUpdate(time);

		// Begin batch
		this.batch.setProjectionMatrix(this.camera.combined);
		this.batch.begin();

		// Render 
		if (this.index < 0)
		{
			// Resetting here keeps time that passed before the first draw from shortening the
			// first slide.
			this.elapsed = 0;
			this.index++;
		}
		if (this.index < this.frames.size())
		{
			// Retrieve object
			Object t = this.frames.get(this.index);
			// Image slides stay up until elapsed exceeds frameDuration, so longer than 1.5 seconds
			// by default. Animation slides stay until isFinished reports the slot's frame done.
			if (t instanceof CachedTexture)
			{
				// Render frame
				CachedTexture slide = ((CachedTexture)t);
				Texture region = slide.getTexture();
				this.batch.draw(
					region, 0, 0, GameScreen.viewWidth, GameScreen.viewHeight);

				// Break out
				if (this.elapsed > frameDuration)
				{
					// Reset elapsed
					this.elapsed = 0;
					
					// Increase frame index.
					this.index++;
				}
			}
			else if (t instanceof AnimationSlot)
			{
				// Retrieve animation
				AnimationSlot slot = (AnimationSlot)t;
				
				// Retrieve animaiton
				Animation animation = slot.getAnimation();
				
				// Update animation
				animation.update(time);
				
				// Render animation
				animation.drawAt(slot.getFrame(), batch, GameScreen.viewWidth / 2.0f, GameScreen.viewHeight / 2.0f, false);
				
				// Break out
				if (animation.isFinished(slot.getFrame()))
				{
					// Reset elapsed
					this.elapsed = 0;

					// Increase frame index.
					this.index++;
				}
			}
			else if (t instanceof ObjectList)
			{
				// Every element is drawn on top of the previous ones, images full-screen and
				// animations centred. The slide advances only when every element has its done bit,
				// and images all use the shared elapsed time.
				ObjectList collection = (ObjectList)t;
				for (int i = 0; i < collection.size(); i++)
				{
					// Render object
					Object o = collection.get(i);
					if (o instanceof CachedTexture)
					{
						// Render frame
						CachedTexture slide = ((CachedTexture)o);
						Texture region = slide.getTexture();
						this.batch.draw(
							region, 0, 0, GameScreen.viewWidth, GameScreen.viewHeight);

						// Break out
						if (this.elapsed > frameDuration)
						{
							// Complete
							this.doneMask |= (1 << i);
						}
					}
					else if (o instanceof AnimationSlot)
					{
						// Retrieve animation
						AnimationSlot slot = (AnimationSlot)o;
						
						// Retrieve animaiton
						Animation animation = slot.getAnimation();
						
						// Update animation
						animation.update(time);
						
						// Render animation
						animation.drawAt(slot.getFrame(), batch, GameScreen.viewWidth / 2.0f, GameScreen.viewHeight / 2.0f, false);
						
						// Break out
						if (animation.isFinished(slot.getFrame()))
						{
							// Complete
							this.doneMask |= (1 << i);
						}
					}
				}
				
				// Complete all frame
				boolean done = true;
				for (int i = 0, t1 = collection.size(); i < t1; i++)
				{
					// Complete
					if ((doneMask & (1 << i)) == 0)
					{
						done = false;
						break;
					}
				}
				// Clearing the mask keeps this slide's bits from completing the next composite
				// slide.
				if (done)
				{
					// Reset elapsed
					this.elapsed = 0;

					// Increase frame index.
					this.index++;
					
					// Reset mask
					this.doneMask = 0;
				}
			}
		}

		// End batch
		this.batch.end();
	}
}
