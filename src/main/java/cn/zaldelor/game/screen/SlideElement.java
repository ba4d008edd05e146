/*
 * Builds one drawable slide element from a config node and draws it each frame with its own camera
 * and batch. The constructor chooses the content: a ".xani" animation, ".xmod" sprite sheet or
 * ".png" texture when "file" is set, otherwise a tinted block when "color" is set, otherwise a
 * text string. In lateUpdate the runtime type of that content picks the draw branch. update
 * refreshes the camera and advances the animation, if there is one. Both methods use the camera
 * and batch that the constructor creates from the node.
 */
package cn.zaldelor.game.screen;

import cn.zaldelor.animation.Animation;
import cn.zaldelor.animation.GameScreen;
import cn.zaldelor.animation.SpriteSheet;
import cn.zaldelor.script.util.ValueConverter;
import cn.zaldelor.script.vm.ConfigNode;
import cn.zaldelor.scene.SceneItem;
import cn.zaldelor.scene.SceneNode;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.TextureCache;
import com.badlogic.gdx.graphics.CachedTexture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.PagedFont;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Slide element.
 */
public final class SlideElement extends SceneNode implements SceneItem
{
	/**
	 * Camera
	 */
	private OrthographicCamera camera;
	
	/**
	 * Batch
	 */
	private SpriteBatch batch;
	
	/**
	 * Text alignment.
	 */
	private int align;
	
	/**
	 * Font
	 */
	private PagedFont font;
	
	/**
	 * Background
	 */
	private CachedTexture shadeTexture;
	
	/**
	 * Element.
	 */
	private Object content;
	
	/**
	 * Position and size
	 */
	private float posX, posY;
	/**
	 * width and height start at the view size, and only PNG and color-block elements can override
	 * them. id selects the animation state or sprite sheet frame and stays 0 when "id" is absent.
	 * posY is the element's top edge, so the texture, sprite sheet and block branches subtract a
	 * height when drawing.
	 */
	private int width, height, id;
	
	/**
	 * Initalize slide.
	 */
	public SlideElement(ConfigNode node)
	{
		// Parse node
		if (node != null)
		{
			// Create world batch
			this.camera = new OrthographicCamera(
				GameScreen.viewWidth, GameScreen.viewHeight);
			// Centering the camera on half the view size maps world coordinates 0 to viewWidth and
			// 0 to viewHeight onto the screen, with the origin at the bottom-left.
			this.camera.position.set(
				GameScreen.viewWidth / 2, GameScreen.viewHeight / 2, 0);
			// Computes camera.combined, which lateUpdate loads into the batch as its projection
			// matrix.
			this.camera.update();
			this.batch = new SpriteBatch();
			
			// Block size
			this.width = GameScreen.viewWidth;
			// This default makes a PNG or color block without "w" and "h" fill the whole view.
			this.height = GameScreen.viewHeight;
			
			// Retrieve position
			this.posX = ValueConverter.toNumber(node.get("x")).floatValue()
					* GameScreen.unitScale;
			// Config y counts down from the top, so it is flipped here. For example, with
			// viewHeight 480, y 100 and renderScale 1, posY becomes 380.
			this.posY = GameScreen.viewHeight
					- ValueConverter.toNumber(node.get("y")).floatValue()
					* GameScreen.renderScale;
	
			// Open image
			String file = ValueConverter.toText(node.get("file"));
			// Only the three extensions below produce content. A file with any other extension
			// leaves content null, so lateUpdate draws nothing for it.
			if (file != null)
			{
				// Retrieve frame id
				if (node.get("id") != null)
				{
					// Retrieve id
					this.id = ValueConverter.toNumber(node.get("id")).intValue();
				}
				
				// Image file
				if (file.endsWith(".xani"))
				{
					// Open animation
					this.content = Animation.load(file);
					
					// Activate initial status
					((Animation)this.content).resetState(this.id);
				}
				else if (file.endsWith(".xmod"))
				{
					// Open sprite sheet
					this.content = SpriteSheet.load(file);
				}
				else if (file.endsWith(".png"))
				{
					// Override width
					if (node.get("w") != null)
					{
						// The config value is truncated to an int before it is scaled by
						// unitScale, and the cast truncates the product again.
						this.width = (int)(ValueConverter
								.toNumber(node.get("w")).intValue() * GameScreen.unitScale);
					}
					
					// Override height
					if (node.get("h") != null)
					{
						// Height scales by renderScale, matching how posY is derived, while width
						// uses unitScale.
						this.height = (int)(ValueConverter
								.toNumber(node.get("h")).intValue() * GameScreen.renderScale);
					}
					
					// Open texture
					this.content = TextureCache.load(
						String.format("data/%s", file), true);
				}
			}
			else
			{
				// Draw block
				ConfigNode color = (ConfigNode)node.get("color");
				// The color is read as a 1-based list of red, green, blue and alpha.
				if (color != null)
				{
					// Override width and height
					if (node.get("w") != null)
					{
						this.width = (int)(ValueConverter
								.toNumber(node.get("w")).intValue() * GameScreen.unitScale);
					}
					
					// Override height
					if (node.get("h") != null)
					{
						this.height = (int)(ValueConverter
								.toNumber(node.get("h")).intValue() * GameScreen.renderScale);
					}
					
					// Create color
					this.content = new Color(
							ValueConverter.toNumber(color.getAt(1)).floatValue(), 
							ValueConverter.toNumber(color.getAt(2)).floatValue(), 
							ValueConverter.toNumber(color.getAt(3)).floatValue(), 
							ValueConverter.toNumber(color.getAt(4)).floatValue());
					
					// Open shade texture
					this.shadeTexture = TextureCache.load("data/D_Shade.png", true);
				}
				else
				{
					// Draw text
					this.content = ValueConverter.toText(node.get("text"));
					if (this.content != null)
					{
						// Default align
						this.align = Align.left;
						
						// Create font.
						String fontName = String.format("data/%s", ValueConverter.toText(node.get("font")));
						// The font image is the font path up to its first dot plus ".png", so
						// "data/ui.fnt" becomes "data/ui.png".
						String fontImageName = new StringBuilder(
							fontName.substring(0, fontName.indexOf("."))).append(".png").toString();
						this.font = new PagedFont(
							Gdx.files.internal(fontName),
							Gdx.files.internal(fontImageName));
		
						// Retrieve alignment: 1 center, 4 left, 8 right
						if (node.get("align") != null)
						{
							// Only the codes 1, 4 and 8 change the alignment, and any other value
							// keeps the left default.
							int align = ValueConverter.toNumber(node.get("align")).intValue();
							if (align == 1)
							{
								this.align = Align.center;
							}
							else if (align == 4)
							{
								this.align = Align.left;
							}
							else if (align == 8)
							{
								this.align = Align.right;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Update camera and animation.
	 */
	@Override
	public void update(float elapsedTime)
	{
		// Update camera
		this.camera.update();
		
		// Update animation
		if (this.content instanceof Animation)
		{
			((Animation)this.content).update(elapsedTime);
		}
	}

	/**
	 * Render the element.
	 */
	@Override
	public void lateUpdate(float time)
	{
		// Setup batch
		this.batch.setProjectionMatrix(this.camera.combined);
		// Each element begins and ends its own batch, so every element costs one separate flush
		// per frame.
		this.batch.begin();
		
		// Render elemnet
		if (this.content instanceof TextureRegion)
		{
			// Render region
			this.batch.draw(
				(TextureRegion)this.content, this.posX, this.posY - this.height);
		}
		else if (this.content instanceof CachedTexture)
		{
			// Render texture
			this.batch.draw(((CachedTexture)this.content).getTexture(), 
				this.posX, this.posY - this.height, this.width, this.height);
		}
		else if (this.content instanceof Animation)
		{
			// Render animation
			((Animation)this.content).drawAt(this.id, this.batch, this.posX, this.posY, false);
		}
		else if (this.content instanceof SpriteSheet)
		{
			// Render sprite sheet
			SpriteSheet spriteSheet = (SpriteSheet)this.content;
			// The sheet is drawn from its bottom-left corner, so subtracting the frame height
			// keeps posY as the top edge.
			spriteSheet.drawAt(
				this.batch, this.id, this.posX, this.posY - spriteSheet.getHeight(this.id));
		}
		else if (this.content instanceof String)
		{
			// Render text
			this.font.draw(
				this.batch, (String)this.content, this.posX, this.posY, 0, this.align, false);
		}
		else if (this.content instanceof Color)
		{
			// Save batch color
			Color savedColor = this.batch.getColor();
			
			// Change batch color
			this.batch.setColor((Color)this.content);
			
			// Render block
			this.batch.draw(this.shadeTexture.getTexture(), 
				this.posX, this.posY - this.height, this.width, this.height);
			
			// Restore batch color
			this.batch.setColor(savedColor);
		}
		
		// Flush
		this.batch.end();
	}
}
