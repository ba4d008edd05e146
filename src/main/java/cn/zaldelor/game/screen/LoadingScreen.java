/*
 * Shows a loading step as a scene node. Once more than half a second of updates has passed, it
 * posts a progress dialog to the Android UI thread. It then loads every asset file listed in the
 * "gameLoad" config, tells GameManager that loading is finished, posts the dialog's cancel and
 * removes itself. All the loading runs inside one update call on the game thread, so that call
 * blocks until every file is loaded.
 */
package cn.zaldelor.game.screen;

import android.app.ProgressDialog;

import cn.zaldelor.animation.Animation;
import cn.zaldelor.animation.SpriteSheet;
import cn.zaldelor.animation.TileMap;
import cn.zaldelor.script.util.ValueConverter;
import cn.zaldelor.script.vm.ConfigNode;
import cn.zaldelor.script.vm.ConfigRoot;
import cn.zaldelor.game.gravityremove.GameManager;
import cn.zaldelor.scene.SceneItem;
import cn.zaldelor.scene.SceneNode;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;

public final class LoadingScreen extends SceneNode implements SceneItem
{
	/**
	 * Seconds counted before loading starts; set to -1 once loading starts so the loading block
	 * cannot run twice.
	 */
	private float elapsedTime;
	ProgressDialog progressDialog;
	private ConfigNode levelData;
	public LoadingScreen()
	{
		super();
		this.elapsedTime = 0F;
		this.clearOpaque();
		GameManager gameManager = GameManager.getInstance();
		ConfigRoot root = (ConfigRoot)gameManager.getLuaRuntime().getConfigs().getRoot("gameLoad");
		// Built from the "gameLoad" root with this screen as owner; its children 1..size() hold
		// the file names.
		this.levelData = (ConfigNode)gameManager.getLuaRuntime().createNode(root, this, null, null);
	}
	
	@Override
	public final void onRemove()
	{
		
	}

	@Override
	public final void update(float deltaTime)
	{
		super.update(deltaTime);
		// a negative time means loading has already been done
		if(this.elapsedTime >= 0F)
		{
			this.elapsedTime += deltaTime;
			// For example, with updates of about 0.0167 s each, the sum passes 0.5 around the 31st
			// update.
			if(this.elapsedTime > 0.5F)
			{
				this.elapsedTime = -1F;
				// The dialog is built later on the Android UI thread, so progressDialog stays null
				// until that task runs; the cancel is posted after it.
				if(Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android)
				{
					((AndroidApplication)Gdx.app).getHandler().post(new ShowProgressDialogTask(this));
				}
				if(this.levelData != null && this.levelData.size() > 0)
				{
					// Children are 1-based, so the loop runs from 1 to size() inclusive; a name
					// ending in none of the four suffixes is skipped.
					for(int i = 1; i <= this.levelData.size(); i++)
					{
						String fileName = ValueConverter.asString(this.levelData.getChild(i));
						if(fileName.endsWith("xani"))
						{
							Animation.load(fileName);
						}
						else if(fileName.endsWith("xmod"))
						{
							SpriteSheet.load(fileName);
						}
						else if(fileName.endsWith("xmap"))
						{
							TileMap.load(fileName);
						}
						else if(fileName.endsWith("png"))
						{
							// Plain images are looked up under the "data/" folder, unlike the
							// other three file kinds.
							com.badlogic.gdx.graphics.TextureCache.load("data/" + fileName, true);
						}
					}
				}
				GameManager gameManager = GameManager.getInstance();
				gameManager.finishLoading();
				if(Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android)
					((AndroidApplication)Gdx.app).getHandler().post(new Runnable() { public void run() { progressDialog.cancel(); } });
				// After removal the node is no longer updated, and the negative elapsedTime still
				// guards against a second load.
				this.removeFromParent();
			}
		}
	}
	
	@Override
	public final void lateUpdate(float deltaTime)
	{
		super.lateUpdate(deltaTime);
	}
}
