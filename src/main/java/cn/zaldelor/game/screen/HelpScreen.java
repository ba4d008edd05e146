/*
 * Shows the help or the about text, chosen by the screenType passed to load, read from the script
 * runtime's configuration and split into pages that fit the screen. update polls for a new touch
 * each frame. A touch inside touchArea plays a click and removes the screen, and any other touch
 * moves to the next page, wrapping to the first after the last. lateUpdate draws the current page
 * and, when there is more than one, a row of page dots. load must run first, since it builds the
 * camera, font, pages and animations that the other methods and onRemove use.
 */
package cn.zaldelor.game.screen;

import static cn.zaldelor.animation.GameScreen.renderScale;
import static cn.zaldelor.animation.GameScreen.unitScale;
import static cn.zaldelor.animation.GameScreen.viewHeight;
import static cn.zaldelor.animation.GameScreen.viewWidth;

import cn.zaldelor.animation.Animation;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.script.util.ValueConverter;
import cn.zaldelor.script.vm.ConfigNode;
import cn.zaldelor.script.vm.ConfigRoot;
import cn.zaldelor.game.gravityremove.GameManager;
import cn.zaldelor.scene.SceneItem;
import cn.zaldelor.scene.SceneNode;
import java.util.List;

public final class HelpScreen extends SceneNode implements SceneItem {
    private com.badlogic.gdx.graphics.OrthographicCamera camera;
    private com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    private com.badlogic.gdx.graphics.g2d.PagedFont font;
    private String helpText;
    /**
     * Page strings from the font's paginate. The list must hold at least one page, because update
     * takes pageIndex modulo its size and lateUpdate reads pages.get(pageIndex).
     */
    private List pages;
    private int pageIndex;
    /**
     * Bottom-right box in world coordinates, 105 units on each side. A touch inside it closes the
     * screen.
     */
    private com.badlogic.gdx.math.Rectangle touchArea;
    private Animation animations;

    @Override
    public final void update(float delta) {
        super.update(delta);
        this.camera.update();
        // Touch is polled here rather than in touchDown, so each tap is handled on the one frame
        // that justTouched reports it.
        if (com.badlogic.gdx.Gdx.input.justTouched()) {
            com.badlogic.gdx.math.Vector3 touchPoint = new com.badlogic.gdx.math.Vector3(com.badlogic.gdx.Gdx.input.getX(), com.badlogic.gdx.Gdx.input.getY(), 0.0F);
            this.camera.unproject(touchPoint);
            if (this.touchArea.contains(touchPoint.x, touchPoint.y)) {
                SoundManager.getInstance().playSound("click.ogg");
                this.removeFromParent();
            } else {
                // With 3 pages the index goes 0, 1, 2, 0.
                this.pageIndex = (this.pageIndex + 1) % this.pages.size();
            }
        }

    }

    public final void load(int screenType) {
        this.camera = new com.badlogic.gdx.graphics.OrthographicCamera((float) viewWidth, (float) viewHeight);
        this.camera.position.set((float) (viewWidth / 2), (float) (viewHeight / 2), 0.0F);
        this.camera.update();
        this.batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();
        // 0 picks the help entry. Any other value picks the about entry.
        String helpKey = screenType == 0 ? "gameHelp" : "gameAbout";
        GameManager gameManager = GameManager.getInstance();
        ConfigRoot helpNode = (ConfigRoot) gameManager.getLuaRuntime().getRoot().get(helpKey);
        ConfigNode helpSelection = (ConfigNode) gameManager.getLuaRuntime().resolve(helpNode, this, null, null);
        // The resolved node must supply text and font entries, and the font is looked up under
        // data/.
        this.helpText = ValueConverter.decode(helpSelection.get("text"));
        String fontPath = "data/" + ValueConverter.decode(helpSelection.get("font"));
        // The font texture shares the font file's base name
        String texturePath = new StringBuilder(String.valueOf(fontPath.substring(0, fontPath.indexOf(".")))).append(".png").toString();
        // texturePath keeps fontPath up to its first dot, so the path must contain one. For
        // example, data/help.fnt becomes data/help.png.
        this.font = new com.badlogic.gdx.graphics.g2d.PagedFont(com.badlogic.gdx.Gdx.files.internal(fontPath), com.badlogic.gdx.Gdx.files.internal(texturePath));
        this.font.getData().setScale(1.2F * unitScale);
        // Pages are sized to the same width used when drawing, and to the height left after 220 *
        // renderScale is kept free.
        this.pages = this.font.paginate(this.helpText, (float) viewWidth - 40.0F * unitScale, (float) viewHeight - 220.0F * renderScale);
        this.touchArea = new com.badlogic.gdx.math.Rectangle((float) viewWidth - unitScale * 105.0F, 5.0F * renderScale, unitScale * 105.0F, renderScale * 105.0F);
        this.pageIndex = 0;
        this.animations = Animation.load("I_System.xani");
    }

    @Override
    public final void onLoad() {
        com.badlogic.gdx.Gdx.input.setInputProcessor(this);
        com.badlogic.gdx.Gdx.input.setCatchKey(com.badlogic.gdx.Input.Keys.BACK, true);
    }

    @Override
    public final void lateUpdate(float delta) {
        super.lateUpdate(delta);
        this.batch.setProjectionMatrix(this.camera.combined);
        this.batch.begin();
        this.font.setColor(com.badlogic.gdx.graphics.Color.WHITE);
        // Text starts 155 * renderScale below the top and is centred within the paging width.
        // Wrapping is on, so lines break the way paginate measured them.
        this.font.draw(this.batch, (CharSequence) this.pages.get(this.pageIndex), 8.0F * unitScale, (float) viewHeight - 155.0F * renderScale, (float) viewWidth - 40.0F * unitScale, com.badlogic.gdx.utils.Align.center, true);
        int i;
        if (this.pages.size() > 1) {
            float indicatorWidth = this.animations.findBox(39)[2];
            // Same centring as the chapter dots. For two pages with findBox(39)[2] equal to 10 the
            // dots span 25, so with viewWidth 480 their centres are 232.5 and 247.5.
            float indicatorStartX = ((float) viewWidth - (float) this.pages.size() * indicatorWidth - indicatorWidth / 2.0F * (float) (this.pages.size() - 1)) / 2.0F + indicatorWidth / 2.0F;

            for (i = 0; i < this.pages.size(); ++i) {
                if (i == this.pageIndex) {
                    this.animations.drawAt(38, this.batch, indicatorStartX + (float) i * (indicatorWidth * 3.0F / 2.0F), 50.0F * renderScale, false);
                } else {
                    this.animations.drawAt(39, this.batch, indicatorStartX + (float) i * (indicatorWidth * 3.0F / 2.0F), 50.0F * renderScale, false);
                }
            }
        }

        this.batch.end();
    }

    @Override
    public final boolean keyDown(int keyCode) {
        if (keyCode == com.badlogic.gdx.Input.Keys.BACK) {
            // Back closes the help. Every key is reported as handled.
            this.removeFromParent();
        }

        return true;
    }

    @Override
    public final void onRemove() {
        // Child nodes are cleared before the resources created in load are disposed.
        this.clearChildren();
        this.font.dispose();
        this.batch.dispose();
        this.animations.dispose();
    }
}
