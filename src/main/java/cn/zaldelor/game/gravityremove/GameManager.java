package cn.zaldelor.game.gravityremove;

import cn.zaldelor.animation.GameScreen;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.game.ball.AnimatedEffect;
import cn.zaldelor.game.ball.Effect;
import cn.zaldelor.game.ball.StageMap;
import cn.zaldelor.game.channel.PayChannel;
import cn.zaldelor.game.screen.BodyEditorScreen;
import cn.zaldelor.game.screen.BoardScreen;
import cn.zaldelor.game.screen.MenuScreen;
import cn.zaldelor.game.screen.PhysicsScene;
import cn.zaldelor.game.screen.SlideshowScreen;
import cn.zaldelor.game.screen.StoryScreen;
import cn.zaldelor.scene.SceneItem;
import cn.zaldelor.script.util.ValueConverter;
import cn.zaldelor.script.vm.ConfigNode;
import cn.zaldelor.script.vm.ConfigStore;

import com.badlogic.gdx.Gdx;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Collection;

import util.collection.CollectionFactory;

/**
 * The game: the root of the scene tree, the chosen chapter and level, the saved progress and the
 * level being played. The Lua config (data/game.lua) names the pay channel, the slides and the
 * levels; each level's init builds it through the commands registered here.
 */
public final class GameManager extends GameScreen
{
    private static final int EFFECT_POOL_SIZE = 8;
    private static GameManager instance;
    private final StageMap stageMap = new StageMap();
    private final Collection<Effect> effectPool = new CollectionFactory().create();
    private PhysicsScene physicsScene;
    private int worldIndex;
    private int levelIndex;
    private boolean endShown;

    public GameManager()
    {
        instance = this;
    }

    public static GameManager getInstance()
    {
        return instance;
    }

    @Override
    public void create()
    {
        super.create();
        ConfigStore runtime = getLuaRuntime();
        runtime.call(ConfigStore.load("game.lua", runtime.getGlobals()), null, null, null);
        for (String command : new String[] { "createBody", "addButton", "spawnEffects", "setLevelConfig",
                "loadBackground", "moveCamera" })
            registerHandler(command, new LevelCommandHandler(command));
        loadFromFile();
        PayChannel.getInstance().setChannel(ValueConverter.asString(runtime.getGlobals().get("channel")));
        PayChannel.getInstance().showLogo();
    }

    /** The logo and title slides, with the loading of gameLoad between them. */
    public void startGame()
    {
        SlideshowScreen slideshow = new SlideshowScreen();
        slideshow.loadLevel((ConfigNode) getLuaRuntime().getGlobals().get("gameSlides"));
        setScreen(slideshow);
    }

    /** Called once gameLoad's files are loaded: fills the pool of explosions. */
    public void finishLoading()
    {
        while (effectPool.size() < EFFECT_POOL_SIZE)
            effectPool.add(new AnimatedEffect("E_Explode.xani"));
    }

    public void setScreen(SceneItem screen)
    {
        attachChild(screen);
    }

    public void clearScreen()
    {
        clearChildren();
    }

    public StageMap getStageMap()
    {
        return stageMap;
    }

    public int getWorldIndex()
    {
        return worldIndex;
    }

    public int getLevelIndex()
    {
        return levelIndex;
    }

    /** Chooses the chapter. */
    public void setWorld(int chapter)
    {
        worldIndex = chapter;
    }

    public void setLevel(int level)
    {
        levelIndex = level;
    }

    /** Starts the chosen level from the board, after its story if the config gives one. */
    public void startLevel()
    {
        replayLevel();
        Object story = level().get("story");
        if (story != null)
            setScreen(new StoryScreen((ConfigNode) story));
    }

    /** Builds the chosen level anew (the body editor where the config says so) and shows it. */
    public void replayLevel()
    {
        ConfigNode level = level();
        getLuaRuntime().getGlobals().put("init", level.get("init"));
        endLevel();
        physicsScene = level.get("editor") != null ? new BodyEditorScreen() : new PhysicsScene();
        clearScreen();
        setScreen(physicsScene);
        physicsScene.reset();
    }

    private ConfigNode level()
    {
        ConfigNode chapters = (ConfigNode) getLuaRuntime().getGlobals().get("levels");
        return (ConfigNode) ((ConfigNode) chapters.get(worldIndex + 1)).get(levelIndex + 1);
    }

    /** Ends the level being played. */
    public void endLevel()
    {
        if (physicsScene != null)
            physicsScene.dispose();
        physicsScene = null;
    }

    public PhysicsScene getPhysicsScene()
    {
        return physicsScene;
    }

    /** After a purchase: the board again, where the bought level now opens. */
    public void restart()
    {
        Gdx.app.postRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                endLevel();
                clearScreen();
                BoardScreen board = new BoardScreen();
                board.load();
                setScreen(board);
            }
        });
    }

    /** The in-level menu over the level. */
    public void openMenu()
    {
        MenuScreen menu = new MenuScreen();
        menu.setup(1);
        setScreen(menu);
    }

    /** An explosion from the pool, or null when all are in use. */
    public Effect takeEffect()
    {
        if (effectPool.isEmpty())
            return null;
        Effect effect = effectPool.iterator().next();
        effectPool.remove(effect);
        return effect;
    }

    public void recycleEffect(Effect effect)
    {
        effectPool.add(effect);
    }

    /** Whether the level may be played: the pay channel's check. */
    public static boolean canSelect(int chapter, int level)
    {
        return PayChannel.getInstance().tryAutoPay(chapter, level);
    }

    public static void exitGame()
    {
        PayChannel.getInstance().showExit();
    }

    public boolean isEndShown()
    {
        return endShown;
    }

    public void setEndShown()
    {
        endShown = true;
    }

    @Override
    public void loadState(DataInputStream dis)
    {
        stageMap.read(dis);
    }

    @Override
    public void saveState(DataOutputStream dos)
    {
        stageMap.write(dos);
    }

    @Override
    public void resize(int width, int height)
    {
    }

    @Override
    public void resume()
    {
    }

    @Override
    public void dispose()
    {
        SoundManager.getInstance().disable();
    }
}
