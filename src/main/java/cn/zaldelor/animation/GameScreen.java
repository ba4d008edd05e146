/*
 * Base libGDX application that is also the root scene node: it flattens its scene tree into a list
 * and each frame runs update and lateUpdate over two tails of that list. create must run first. It
 * builds the list and loads a string table from string.luac into a static field. It also registers
 * command handlers in a table published to the script runtime as the global game. Message 0
 * rebuilds the list and calls onLoad on one node. Subclasses supply loadState and saveState;
 * loadFromFile and saveToFile post them to the Android handler on Android and use a local file
 * elsewhere.
 */
package cn.zaldelor.animation;

import cn.zaldelor.scene.SceneItem;
import cn.zaldelor.scene.SceneNode;
import cn.zaldelor.script.util.ValueConverter;
import cn.zaldelor.script.vm.CommandHandler;
import cn.zaldelor.script.vm.ConfigNode;
import cn.zaldelor.script.vm.ConfigRoot;
import cn.zaldelor.script.vm.ConfigStore;
import cn.zaldelor.script.vm.LuaTable;
import cn.zaldelor.script.vm.ScriptEventListener;

import util.collection.CollectionFactory;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.backends.android.AndroidApplication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;

public abstract class GameScreen extends SceneNode implements SceneItem, ApplicationListener
{
    /**
     * The scene flattened depth-first, parents before children, excluding the screen itself;
     * rebuilt by message 0.
     */
    private Collection<SceneItem> nodes;
    /** Nodes from this index on are drawn. */
    private int frontStart;
    /** Nodes from this index on are updated. */
    private int backStart;
    private ConfigNode gameTable;
    private ConfigStore luaRuntime;
    private ScriptEventListener eventHandler;
    /**
     * Static, so all screens share it, and each create replaces it.
     */
    private static ConfigNode strings = null;
    /**
     * Set from the window size in create, where unitScale and renderScale are also reset to 1.
     */
    public static int viewWidth;
    public static int viewHeight;
    public static float unitScale;
    public static float renderScale;

    public static String getString(int index)
    {
        if (strings == null)
            return null;
        // An index above length() returns null; other indexes go straight to strings.get.
        if (index > strings.length())
            return null;
        return ValueConverter.asString(strings.get(index));
    }

    private void collectNodes(SceneItem node)
    {
        // The screen is the root of the walk but is not added to its own list.
        if (node != this)
        {
            nodes.add(node);
            // Each opaque node moves frontStart to its own position, so the last one in walk order
            // wins; isActive does the same for backStart. Example: for A, B opaque, C opaque and
            // active, and D, both indexes end at 2, so C and D are updated.
            if (node.isOpaque())
                frontStart = nodes.size() - 1;
            if (node.isActive())
                backStart = nodes.size() - 1;
        }
        if (node.getChildren() != null && !node.getChildren().isEmpty())
        {
            for (SceneItem child : (Collection<SceneItem>) node.getChildren())
                collectNodes(child);
        }
    }

    @Override
    public void create()
    {
        // The list exists only after create, so render or message 0 before create hits a null
        // list.
        nodes = new CollectionFactory().create();
        frontStart = 0;
        backStart = 0;
        viewWidth = Gdx.graphics.getWidth();
        viewHeight = Gdx.graphics.getHeight();
        unitScale = 1;
        renderScale = 1;
        luaRuntime = new ConfigStore(System.out);
        ConfigRoot root = ConfigStore.load("string.luac", luaRuntime.getGlobals());
        // The compiled string script runs once against the runtime globals, and its result becomes
        // the static table read by getString.
        strings = (ConfigNode) luaRuntime.call(root, null, null, null);
        gameTable = new LuaTable();
        // The table must exist before the registerHandler calls below, which skip commands while
        // it is null.
        luaRuntime.getGlobals().put("game", gameTable);
        this.registerHandler("wait", new SetPositionHandler(this));
        this.registerHandler("preLoad", new PreloadHandler());
        this.registerHandler("loadSound", new LoadSoundHandler());
        this.registerHandler("init", new SetViewHandler());
        this.registerHandler("getScreenInfo", new GetViewHandler());
        this.registerHandler("save", new SaveHandler(this));
    }

    /**
     * Empty and final: render drives the flattened nodes, so the screen itself does no per-frame
     * work as a node.
     */
    @Override
    public final void update(float delta)
    {
    }

    @Override
    public final void sendMessage(int msg, Object data1, Object data2)
    {
        switch (msg)
        {
            // Message 0 rebuilds the node list. topNode ends up as the final node whenever
            // the list is non-empty, and only that node gets onLoad.
            case 0:
                Gdx.input.setInputProcessor(null);
                nodes.clear();
                frontStart = 0;
                backStart = 0;
                collectNodes(this);
                int index = 0;
                SceneItem topNode = null;
                for (SceneItem node : nodes)
                {
                    if (index >= backStart)
                        topNode = node;
                    ++index;
                }
                if (topNode != null)
                {
                    Gdx.input.setCatchKey(Input.Keys.BACK, false);
                    Gdx.input.setInputProcessor(null);
                    // onLoad runs after input is cleared and BACK is released, so any processor it
                    // installs stays in place.
                    topNode.onLoad();
                }
                break;
        }
    }

    public final void setEventHandler(ScriptEventListener handler)
    {
        eventHandler = handler;
    }

    public abstract void loadState(DataInputStream dis);

    public abstract void saveState(DataOutputStream dos);

    public final void registerHandler(String command, CommandHandler handler)
    {
        if (gameTable != null)
            gameTable.put(command, handler);
    }

    @Override
    public final void render()
    {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        float delta = Gdx.graphics.getDeltaTime();
        // A delta above half a second becomes 0, so one long frame does not advance any node.
        if (delta > 0.5f)
            delta = 0;
        int index = 0;
        // Two passes after clearing the screen: nodes from backStart on get update, then nodes
        // from frontStart on get lateUpdate.
        for (SceneItem node : nodes)
        {
            if (index >= backStart)
                node.update(delta);
            ++index;
        }
        index = 0;
        for (SceneItem node : nodes)
        {
            if (index >= frontStart)
                node.lateUpdate(delta);
            ++index;
        }
    }

    @Override
    public void pause()
    {
    }

    @Override
    public void onRemove()
    {
    }

    public final ConfigStore getLuaRuntime()
    {
        return luaRuntime;
    }

    public final void loadFromFile()
    {
        if (Gdx.app.getType() == Application.ApplicationType.Android)
        {
            AndroidApplication androidApp = (AndroidApplication) Gdx.app;
            // On Android, loading is posted as GameDataLoader to the application's handler and
            // runs later, not during this call.
            androidApp.getHandler().post(new GameDataLoader(this, androidApp));
        }
        else
        {
            DataInputStream dis = null;
            try
            {
                // The file is named data_ followed by the runtime class name, so each subclass
                // keeps its own save.
                dis = new DataInputStream(Gdx.files.local("data_" + this.getClass().getName()).read());
                // Any failure, a missing file included, is swallowed without a trace, so the
                // screen keeps whatever loadState had set before it failed.
                loadState(dis);
            }
            catch (Throwable e)
            {
            }
            finally
            {
                if (dis != null)
                {
                    try
                    {
                        dis.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }
    }

    public final void saveToFile()
    {
        if (Gdx.app.getType() == Application.ApplicationType.Android)
        {
            AndroidApplication androidApp = (AndroidApplication) Gdx.app;
            // On Android, saving is posted as GameDataSaver to the application's handler instead
            // of being written here.
            androidApp.getHandler().post(new GameDataSaver(this, androidApp));
        }
        else
        {
            DataOutputStream dos = null;
            try
            {
                String name = "data_" + this.getClass().getName();
                // saveState writes to a .tmp file, which replaces the real file only after close
                // succeeds, so an exception before the move leaves the previous save intact.
                dos = new DataOutputStream(Gdx.files.local(name + ".tmp").write(false));
                saveState(dos);
                dos.close();
                Gdx.files.local(name + ".tmp").moveTo(Gdx.files.local(name));
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (dos != null)
                {
                    try
                    {
                        dos.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }
    }

}
