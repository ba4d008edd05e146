/*
 * Draws and runs a touch menu whose buttons come from the "gameMenu" config, built for the menu
 * type given to setup. Each button child gives a state id, a "chosed" state id, an action number,
 * a position, optional text and a url. The menu image is an Animation, a SpriteSheet or absent,
 * and without an image the text bounds from the font are used. touchDown records the pressed
 * button, lateUpdate draws it at 1.2 scale, and touchUp runs its action only if released over that
 * same button. An Android exit dialog sets exitRequested, and update acts on it.
 */
package cn.zaldelor.game.screen;

import cn.zaldelor.animation.Animation;
import cn.zaldelor.animation.GameScreen;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.animation.SpriteSheet;
import cn.zaldelor.script.util.ValueConverter;
import cn.zaldelor.script.vm.ConfigNode;
import cn.zaldelor.script.vm.ConfigRoot;
import cn.zaldelor.game.gravityremove.GameManager;
import cn.zaldelor.scene.SceneItem;
import cn.zaldelor.scene.SceneNode;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

public final class MenuScreen extends SceneNode implements SceneItem
{
	/**
	 * Sized to the game view, so unproject maps screen touches into the same coordinates the
	 * buttons are drawn at.
	 */
	private OrthographicCamera camera;
	private SpriteBatch batch;
	/**
	 * Type 0 starts sound channel 1 and uses it when sound is toggled back on; any other type uses
	 * channel 2. Only type 1 closes on the back key.
	 */
	private int menuType;
	private ConfigNode menuData;
	/**
	 * An Animation, a SpriteSheet or null; every draw, hit test and release branches on its
	 * runtime type.
	 */
	private Object actor;
	private BitmapFont font;
	/**
	 * 1-based index of the pressed button, or 0 for none; buttons start at 1, so 0 never matches
	 * one.
	 */
	private int selectedIndex;
	/**
	 * Written by ConfirmClickListener on the UI thread and read by update and lateUpdate on the
	 * game thread.
	 */
	boolean exitRequested;
	
	/**
	 * Runs the action of the button under the touch only if touchDown recorded that same button.
	 * selectedIndex goes back to 0 afterwards, whether or not anything ran.
	 */
	@Override
	public final boolean touchUp(int x, int y, int pointer, int button)
	{
		Vector3 touchVector = new Vector3(x, y, 0);
		// unproject turns the touch position, whose y origin is at the top, into camera
		// coordinates whose origin is at the bottom left.
		camera.unproject(touchVector);
		Rectangle bound = null;
		for(int i = 1; i <= this.menuData.size(); i++)
		{
			ConfigNode button0 = (ConfigNode)this.menuData.getChild(i);
			int stateId = ValueConverter.asNumber(button0.getValue("id")).intValue();
			float pos[] = new float[2];
			pos[0] = GameScreen.unitScale * ValueConverter.asNumber(button0.getValue("x")).floatValue();
			// Config y is measured from the top, so it is scaled and subtracted from viewHeight;
			// with viewHeight 480, renderScale 2 and y 40, pos[1] is 400.
			pos[1] = GameScreen.viewHeight - GameScreen.renderScale * ValueConverter.asNumber(button0.getValue("y")).floatValue();
			if(this.actor instanceof Animation)
			{
				bound = ((Animation)this.actor).getBoundingBox(stateId, pos[0], pos[1], false);
			}
			else if(this.actor instanceof SpriteSheet)
			{
				// Sprite frames are centred on the button position, so the rectangle starts half a
				// width to the left and half a height below it.
				bound = new Rectangle(
						pos[0] - ((SpriteSheet)this.actor).getWidth(stateId) / 2, 
						pos[1] - ((SpriteSheet)this.actor).getHeight(stateId) / 2, 
						((SpriteSheet)this.actor).getWidth(stateId), 
						((SpriteSheet)this.actor).getHeight(stateId)
						);
			}
			else
			{
				String text = ValueConverter.asString(button0.getValue("item")).trim();
				if(text.equals("") == false && font != null)
				{
					com.badlogic.gdx.graphics.g2d.GlyphLayout glyph = new com.badlogic.gdx.graphics.g2d.GlyphLayout(this.font, text);
					// The text bound is centred on x by its measured width and spans one line
					// height upward from pos[1].
					bound = new Rectangle(pos[0] - glyph.width / 2, pos[1], glyph.width, this.font.getLineHeight());
				}
			}
			// The first button whose bounds contain the touch ends the loop, so overlapping
			// buttons resolve to the lowest index.
			if(bound.contains(touchVector.x, touchVector.y))
			{
				// only act when released over the button that was pressed
				if(this.selectedIndex == i)
				{
					SoundManager soundManager = SoundManager.getInstance();
					soundManager.playSound("click.ogg");
					int actionId = ValueConverter.asNumber(button0.getValue("action")).intValue();
					GameManager gameManager = GameManager.getInstance();
					switch(actionId)
					{
					case 6:
						this.removeFromParent();
						break;
					case 4:
						HelpScreen explainScreen0 = new HelpScreen();
						explainScreen0.load(0);
						this.attachChild(explainScreen0);
						break;
					case 5:
						HelpScreen explainScreen1 = new HelpScreen();
						explainScreen1.load(1);
						this.attachChild(explainScreen1);
						break;
					case 0:
						this.removeFromParent();
						CardSelectScreen cardSelectScreen = new CardSelectScreen();
						cardSelectScreen.load();
						gameManager.setScreen(cardSelectScreen);
						break;
					case 8:
						// Cleared first so that a flag left from an earlier confirmation cannot
						// trigger the exit before the user answers.
						exitRequested = false;
						// The dialog has to be built on the UI thread, so it is posted there; on
						// other platforms the exit happens at once.
						if(Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android)
						{
							AndroidApplication activity = (AndroidApplication)Gdx.app;
							activity.getHandler().post(new ConfirmExitDialogTask(this, activity));
						}
						else
						{
							// Same steps as the exitRequested branch in update: end the level,
							// clear the screens, then load and show a new BoardScreen.
							this.removeFromParent();
							gameManager.endLevel();
							gameManager.clearScreen();
							BoardScreen newScreen = new BoardScreen();
							newScreen.load();
							gameManager.setScreen(newScreen);
						}
						break;
					case 10:
						GameManager.exitGame();
						break;
					case 7:
						this.removeFromParent();
						gameManager.clearScreen();
						MenuScreen menuScreen0 = new MenuScreen();
						menuScreen0.setup(0);
						gameManager.setScreen(menuScreen0);
						break;
					case 3:
						// Toggles sound: it pauses everything when sound is enabled, and otherwise
						// enables it and restarts the channel for this menu type.
						if(soundManager.isEnabled())
							soundManager.pauseAll();
						else
						{
							soundManager.enable();
							if(this.menuType == 0)
								soundManager.playChannel(1);
							else
								soundManager.playChannel(2);
						}
						break;
					case 2:
						String target = ValueConverter.asString(button0.getValue("url"));
						if(Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android)
						{
							AndroidApplication activity = (AndroidApplication)Gdx.app;
							// Opening the link is posted to the UI thread; on other platforms this
							// action does nothing.
							activity.getHandler().post(new OpenUrlTask(this, target, activity));
						}
						break;
					default:
						break;
					}
				}
				break;
			}
		}
		// Reset on every release, so a later touchUp cannot act on an old press.
		this.selectedIndex = 0;
		return false;
	}
	
	@Override
	public final boolean keyDown(int keycode)
	{
		// 4 is the Android back key
		if(keycode == com.badlogic.gdx.Input.Keys.BACK)
		{
			// Other menu types ignore the back key; the method returns false either way.
			if(this.menuType == 1)
			{
				this.removeFromParent();
			}
		}
		return false;
	}
	
	@Override
	public final void onRemove()
	{
		// Releases what setup created: the actor by its type, the font if one was loaded, and
		// always the batch, so setup must have run before removal.
		if(this.actor instanceof Animation)
		{
			((Animation)this.actor).dispose();
		}
		else if(this.actor instanceof SpriteSheet)
		{
			((SpriteSheet)this.actor).release();
		}
		if(this.font != null)
		{
			this.font.dispose();
		}
		this.batch.dispose();
	}
	
	@Override
	public final void onLoad()
	{
		// This menu receives all touches and keys, and the back key is caught so the system does
		// not act on it.
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchKey(com.badlogic.gdx.Input.Keys.BACK, true);
	}
	
	/**
	 * Must be called before the menu is updated, drawn or touched, because it creates the camera,
	 * batch and menuData that the other methods use.
	 */
	public final void setup(int menuType)
	{
		this.menuType = menuType;
		this.camera = new OrthographicCamera(GameScreen.viewWidth, GameScreen.viewHeight);
		this.camera.position.set(GameScreen.viewWidth / 2, GameScreen.viewHeight / 2, 0);
		this.camera.update();
		this.batch = new SpriteBatch();
		Double temp = (double)menuType;
		GameManager gameManager = GameManager.getInstance();
		ConfigRoot root = (ConfigRoot)gameManager.getLuaRuntime().getConfigs().getRoot("gameMenu");
		// The menu type is passed to createNode as a Double together with the "gameMenu" root.
		this.menuData = (ConfigNode)gameManager.getLuaRuntime().createNode(root, this, temp, null);
		String imageFile = ValueConverter.asString(this.menuData.getValue("file"));
		if(imageFile != null)
		{
			if(imageFile.endsWith(".xani"))
			{
				this.actor = Animation.load(imageFile);
				// Resets both the normal and the "chosed" state of every button on the newly
				// loaded animation.
				for(int i = 1; i <= this.menuData.size(); i++)
				{
					ConfigNode button = (ConfigNode)this.menuData.getChild(i);
					((Animation)this.actor).resetState(ValueConverter.asNumber(button.getValue("id")).intValue());
					((Animation)this.actor).resetState(ValueConverter.asNumber(button.getValue("chosed")).intValue());
				}
			}
			else if(imageFile.endsWith(".xmod"))
			{
				this.actor = SpriteSheet.load(imageFile);
			}
		}
		Object object = this.menuData.getValue("font");
		if(object != null)
		{
			String fontFile = ValueConverter.asString(object).trim();
			if(fontFile.equals("") == false)
			{
				// Font paths get the "data/" prefix, and the image name is cut at the first dot;
				// "data/menu.fnt" gives "data/menu.png".
				fontFile = "data/" + fontFile;
				// the font's image has the same name with a .png extension
				font = new BitmapFont(
						Gdx.files.internal(fontFile),
						Gdx.files.internal(fontFile.substring(0, fontFile.indexOf(".")) + ".png"), false
					);
			}
		}
		this.selectedIndex = 0;
		// Only menu type 0 starts background channel 1 during setup.
		if(menuType == 0)
		{
			SoundManager soundManager = SoundManager.getInstance();
			soundManager.playChannel(1);
		}
	}

	/**
	 * Records the 1-based index of the button under the touch. touchUp acts only if it hits
	 * that same button.
	 */
	@Override
	public final boolean touchDown(int x, int y, int pointer, int button)
	{
		Vector3 touchVector = new Vector3(x, y, 0);
		camera.unproject(touchVector);
		Rectangle bound = null;
		// Uses the same bound computation as touchUp, so press and release agree on which button
		// was hit.
		for(int i = 1; i <= this.menuData.size(); i++)
		{
			ConfigNode button0 = (ConfigNode)this.menuData.getChild(i);
			int stateId = ValueConverter.asNumber(button0.getValue("id")).intValue();
			float pos[] = new float[2];
			pos[0] = GameScreen.unitScale * ValueConverter.asNumber(button0.getValue("x")).floatValue();
			pos[1] = GameScreen.viewHeight - GameScreen.renderScale * ValueConverter.asNumber(button0.getValue("y")).floatValue();
			if(this.actor instanceof Animation)
			{
				bound = ((Animation)this.actor).getBoundingBox(stateId, pos[0], pos[1], false);
			}
			else if(this.actor instanceof SpriteSheet)
			{
				bound = new Rectangle(
						pos[0] - ((SpriteSheet)this.actor).getWidth(stateId) / 2, 
						pos[1] - ((SpriteSheet)this.actor).getHeight(stateId) / 2, 
						((SpriteSheet)this.actor).getWidth(stateId), 
						((SpriteSheet)this.actor).getHeight(stateId)
						);
			}
			else
			{
				String text = ValueConverter.asString(button0.getValue("item")).trim();
				if(text.equals("") == false && font != null)
				{
					com.badlogic.gdx.graphics.g2d.GlyphLayout glyph = new com.badlogic.gdx.graphics.g2d.GlyphLayout(this.font, text);
					bound = new Rectangle(pos[0] - glyph.width / 2, pos[1], glyph.width, this.font.getLineHeight());
				}
			}
			if(bound.contains(touchVector.x, touchVector.y))
			{
				this.selectedIndex = i;
				break;
			}
		}
		return false;
	}
	
	@Override
	public final void update(float deltaTime)
	{
		super.update(deltaTime);
		this.camera.update();
		if(this.actor instanceof Animation)
		{
			((Animation)this.actor).update(deltaTime);
		}
		// Acts on the dialog's answer on the game thread: removes this menu, ends the level,
		// clears the screens and shows a newly loaded BoardScreen.
		if(this.exitRequested)
		{
			GameManager gameManager = GameManager.getInstance();
			this.removeFromParent();
			gameManager.endLevel();
			gameManager.clearScreen();
			BoardScreen newScreen = new BoardScreen();
			newScreen.load();
			gameManager.setScreen(newScreen);
		}
	}
	
	@Override
	public final void lateUpdate(float deltaTime)
	{
		// Skips drawing once exit has been requested, since update has already removed this menu
		// and switched screens.
		if(this.exitRequested)
			return;
		super.lateUpdate(deltaTime);
		// The batch uses the camera that the hit tests use, so drawn buttons line up with their
		// touch bounds.
		this.batch.setProjectionMatrix(this.camera.combined);
		this.batch.begin();
		for(int i = 1; i <= this.menuData.size(); i++)
		{
			ConfigNode button = (ConfigNode)this.menuData.getChild(i);
			int stateId = ValueConverter.asNumber(button.getValue("id")).intValue();
			int chosedStateId = ValueConverter.asNumber(button.getValue("chosed")).intValue();
			int action = ValueConverter.asNumber(button.getValue("action")).intValue();
			float pos[] = new float[2];
			pos[0] = GameScreen.unitScale * ValueConverter.asNumber(button.getValue("x")).floatValue();
			pos[1] = GameScreen.viewHeight - GameScreen.renderScale * ValueConverter.asNumber(button.getValue("y")).floatValue();
			// the sound button shows whether sound is on; the others are enlarged while pressed
			if(action == 3)
			{
				SoundManager soundManager = SoundManager.getInstance();
				if(this.actor instanceof Animation)
				{
					((Animation)this.actor).drawAt(soundManager.isEnabled() ? stateId : chosedStateId, batch, pos[0], pos[1], false);
				}
				else if(this.actor instanceof SpriteSheet)
				{
					((SpriteSheet)this.actor).drawAt(this.batch, 
							soundManager.isEnabled() ? stateId : chosedStateId, 
							pos[0] - ((SpriteSheet)this.actor).getWidth(stateId) / 2, 
							pos[1] - ((SpriteSheet)this.actor).getHeight(stateId) / 2
							);
				}
			}
			else
			{
				// The selected button is scaled 1.2 in both axes and the others 1; an Animation is
				// drawn at pos itself, while a SpriteSheet is offset to its corner.
				if(this.actor instanceof Animation)
				{
					((Animation)this.actor).drawFlipped(stateId, 
							batch, pos[0], pos[1], 
							this.selectedIndex == i ? 1.2F : 1, 
							this.selectedIndex == i ? 1.2F : 1, 
							false
							);
				}
				else if(this.actor instanceof SpriteSheet)
				{
					((SpriteSheet)this.actor).drawScaledAt(batch, stateId, 
							pos[0] - ((SpriteSheet)this.actor).getWidth(stateId) / 2, 
							pos[1] - ((SpriteSheet)this.actor).getHeight(stateId) / 2, 
							this.selectedIndex == i ? 1.2F : 1, 
							this.selectedIndex == i ? 1.2F : 1
							);
				}
			}
			String text = ValueConverter.asString(button.getValue("item")).trim();
			if(text.equals("") == false && font != null)
			{
				com.badlogic.gdx.graphics.g2d.GlyphLayout glyph = new com.badlogic.gdx.graphics.g2d.GlyphLayout(this.font, text);
				// Drawn after the button image, so the text lies on top of it, centred on x by its
				// measured width.
				this.font.draw(batch, text, pos[0] - glyph.width / 2, pos[1]);
			}
		}
		this.batch.end();
	}
}
