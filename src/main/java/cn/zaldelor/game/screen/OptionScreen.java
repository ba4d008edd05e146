/*
 * Shows the end-of-level panel over a dimmed screen: world and level numbers, the score, the best
 * score and three buttons. Index 0 opens chapter selection, 1 replays and 2 continues. A choice
 * takes a touch-down and a release on the same button. The release starts a one-second fade; when
 * update sees it finish, it ends the level, switches screen by selectedIndex and removes the
 * panel. lateUpdate also records a new best score into the stage map while drawing, and the
 * constructor's hit boxes must match the positions lateUpdate draws.
 */
package cn.zaldelor.game.screen;

import cn.zaldelor.animation.Animation;
import cn.zaldelor.animation.GameScreen;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.script.vm.ConfigRoot;
import cn.zaldelor.game.gravityremove.GameManager;
import cn.zaldelor.game.hud.ScoreRenderer;
import cn.zaldelor.scene.SceneItem;
import cn.zaldelor.scene.SceneNode;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

public final class OptionScreen extends SceneNode implements SceneItem {
    /**
     * Button indices into hitBounds and selectedIndex, in array order left, middle, right.
     */
    static final int SELECT_CHAPTER = 0;
    static final int SELECT_CONTINUE = 2;
    static final int SELECT_RESTART = 1;
    private OrthographicCamera camera;
    private SpriteBatch batch;
    private boolean soundOn;
    private com.badlogic.gdx.graphics.CachedTexture shadowTexture;
    private Animation animation;
    /**
     * 0 while the panel accepts touches; a confirmed release sets it to 1 and update counts it
     * down.
     */
    private float fadeTimer;
    /**
     * Two values in one int: bits 0 to 3 choose an extra frame, and the rest is the score. For 83,
     * the low part is 83 & 15 = 3 and the score is 83 >> 4 = 5.
     */
    private int packedScore;
    private com.badlogic.gdx.math.Rectangle[] hitBounds;
    /**
     * -1 means no button is held.
     */
    private int selectedIndex;

    public OptionScreen(int score) {
        super();
        this.activate();
        this.packedScore = score;
        this.camera = new OrthographicCamera(GameScreen.viewWidth, GameScreen.viewHeight);
        this.camera.position.set(((float) (GameScreen.viewWidth / 2)), ((float) (GameScreen.viewHeight / 2)), 0.0f);
        this.camera.update();
        this.batch = new SpriteBatch();
        this.soundOn = true;
        this.shadowTexture = com.badlogic.gdx.graphics.TextureCache.load("data/D_Shade.png", true);
        this.animation = Animation.load("I_System.xani");
        this.animation.reset();
        this.hitBounds = new com.badlogic.gdx.math.Rectangle[3];
        // Boxes are taken at scale 1 from the same frames and offsets lateUpdate draws, so a
        // selected button drawn at 1.2x is larger than its hit area.
        this.hitBounds[0] = this.animation.getBoundingBox(3, this.camera.position.x - (GameScreen.unitScale * 100.0f), this.camera.position.y - (GameScreen.renderScale * 125.0f), false);
        this.hitBounds[1] = this.animation.getBoundingBox(9, this.camera.position.x, this.camera.position.y - (GameScreen.renderScale * 125.0f), false);
        this.hitBounds[2] = this.animation.getBoundingBox(7, this.camera.position.x + (GameScreen.unitScale * 100.0f), this.camera.position.y - (GameScreen.renderScale * 125.0f), false);
        this.selectedIndex = -1;
        if (this.soundOn) {
            SoundManager.getInstance().playSound("success.ogg");
        }
    }

    @Override
    public final void update(float delta) {
        this.camera.update();
        this.animation.update(delta);
        if (this.fadeTimer > 0.0f) {
            // Plain delta, so the fade lasts one second.
            this.fadeTimer -= delta;
            if (this.fadeTimer < 0.0f) {
                this.fadeTimer = 0.0f;
                GameManager manager = GameManager.getInstance();
                // The level is ended before any branch, including the continue branch that returns
                // early.
                manager.endLevel();
                switch (this.selectedIndex) {
                    case OptionScreen.SELECT_CHAPTER /*0*/:
                        manager.clearScreen();
                        CardSelectScreen cardscreenscene = new CardSelectScreen();
                        cardscreenscene.load();
                        manager.setScreen(cardscreenscene);
                        break;
                    case OptionScreen.SELECT_RESTART /*1*/:
                        manager.replayLevel();
                        break;
                    case OptionScreen.SELECT_CONTINUE /*2*/:
                        // Continue first checks whether the stage map has a cell set for the
                        // current level. If it does, play moves to the next level only when
                        // GameManager.canSelect allows it.
                        if (manager.getStageMap().isCellSet(manager.getWorldIndex(), manager.getLevelIndex())) {
                            if (GameManager.canSelect(manager.getWorldIndex(), manager.getLevelIndex() + 1)) {
                                manager.clearScreen();
                                manager.setLevel(manager.getLevelIndex() + 1);
                                manager.replayLevel();
                                break;
                            }
                            // Returning here skips removeFromParent: the panel stays with
                            // fadeTimer at 0 and accepts touches again.
                            return;
                        }
                        manager.clearScreen();
                        SceneNode boardscene;
                        // Level indices 0 to 4 lead to the board screen, and index 5 or above to
                        // chapter selection; for example, index 4 gives 5 < 6, so the board.
                        if (manager.getLevelIndex() + 1 < 6) {
                            boardscene = new BoardScreen();
                            ((BoardScreen) boardscene).load();
                        } else {
                            boardscene = new CardSelectScreen();
                            ((CardSelectScreen) boardscene).load();
                        }
                        manager.setScreen(boardscene);
                        // The end screen is pushed after the chapter screen only for level index 5
                        // of world index 2, and setEndShown keeps this to once.
                        if (manager.getLevelIndex() == 5 && manager.getWorldIndex() == 2 && !manager.isEndShown()) {
                            GameEndScreen item = new GameEndScreen();
                            ConfigRoot endConf = (ConfigRoot) manager.getLuaRuntime().getRoot().get("gameEnd");
                            // The end screen is configured from the gameEnd config node before it
                            // is shown.
                            manager.getLuaRuntime().dispatch(endConf, item, null, null);
                            manager.setScreen(item);
                            manager.setEndShown();
                            break;
                        }
                }
                removeFromParent();
            }
        }
    }

    /**
     * Second half of a choice: a release over the button already selected by touch-down confirms it. A
     * release anywhere else clears the selection.
     */
    @Override
    public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // While fading, touches are ignored so the chosen action cannot change.
        if (this.fadeTimer == 0.0f) {
            Vector3 worldCoords = new Vector3((float) screenX, (float) screenY, 0.0f);
            this.camera.unproject(worldCoords);
            for (int i = 0; i < this.hitBounds.length; i++) {
                if (this.hitBounds[i].contains(worldCoords.x, worldCoords.y)) {
                    if (this.selectedIndex == i) {
                        SoundManager.getInstance().playSound("click.ogg");
                        this.fadeTimer = 1.0f;
                        return false;
                    }
                    // Only the first box containing the point is considered.
                    break;
                }
            }
            this.selectedIndex = -1;
        }
        return false;
    }

    /**
     * First half of a choice: pressing a button selects it, which enlarges it to 1.2x. It does
     * not act yet.
     */
    @Override
    public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // A press outside all buttons leaves selectedIndex as it was.
        if (this.fadeTimer == 0.0f) {
            Vector3 worldCoords = new Vector3((float) screenX, (float) screenY, 0.0f);
            this.camera.unproject(worldCoords);
            for (int i = 0; i < this.hitBounds.length; i++) {
                if (this.hitBounds[i].contains(worldCoords.x, worldCoords.y)) {
                    this.selectedIndex = i;
                    break;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean keyDown(int keycode) {
        // Every key is reported handled.
        return true;
    }

    @Override
    public final void onLoad() {
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchKey(com.badlogic.gdx.Input.Keys.BACK, true);
    }

    @Override
    public final void lateUpdate(float delta) {
        GameManager manager = GameManager.getInstance();
        this.batch.setProjectionMatrix(this.camera.combined);
        this.batch.begin();
        Color lastColor = this.batch.getColor().cpy();
        this.batch.setColor(0.5f, 0.5f, 0.5f, 0.7f);
        this.batch.draw(this.shadowTexture.getTexture(), 0.0f, 0.0f, (float) GameScreen.viewWidth, (float) GameScreen.viewHeight);
        this.batch.setColor(lastColor);
        if (this.fadeTimer > 0.0f) {
            this.batch.setColor(1.0f, 1.0f, 1.0f, this.fadeTimer);
        }
        if (this.soundOn) {
            this.animation.drawAt(20, this.batch, this.camera.position.x, this.camera.position.y, false);
            // Nonzero low bits draw frame s + 21: for 83, s is 3 and frame 24 is drawn beside the
            // panel.
            int s = this.packedScore & 15;
            if (s > 0) {
                this.animation.drawAt(s + 20 + 1, this.batch, this.camera.position.x + (GameScreen.unitScale * 112.0f), this.camera.position.y - (GameScreen.renderScale * 12.0f), false);
            }
        } else {
            this.animation.drawAt(21, this.batch, this.camera.position.x, this.camera.position.y, false);
        }
        // World and level indices are shown one-based.
        ScoreRenderer.drawNumber(2, manager.getWorldIndex() + 1, this.batch, this.camera.position.x - (GameScreen.unitScale * 30.0f), this.camera.position.y + (GameScreen.renderScale * 160.0f), 1);
        ScoreRenderer.drawNumber(2, manager.getLevelIndex() + 1, this.batch, this.camera.position.x + (GameScreen.unitScale * 30.0f), this.camera.position.y + (GameScreen.renderScale * 160.0f), 0);
        int bestScore = manager.getStageMap().getCell(manager.getWorldIndex(), manager.getLevelIndex());
        // When the shifted score beats the stored cell, the cell is updated during drawing and
        // this frame shows the new score as best.
        if (this.packedScore >> 4 > bestScore) {
            bestScore = this.packedScore >> 4;
            manager.getStageMap().setCell(manager.getWorldIndex(), manager.getLevelIndex(), this.packedScore);
        }
        ScoreRenderer.drawNumber(0, this.packedScore >> 4, this.batch, this.camera.position.x - (GameScreen.unitScale * 50.0f), this.camera.position.y - (GameScreen.renderScale * 2.0f), 0);
        ScoreRenderer.drawNumber(0, bestScore, this.batch, this.camera.position.x - (GameScreen.unitScale * 50.0f), this.camera.position.y - (GameScreen.renderScale * 44.0f), 0);
        // Same frames and offsets as hitBounds; the selected button is drawn at 1.2x.
        this.animation.drawFlipped(3, this.batch, this.camera.position.x - (GameScreen.unitScale * 100.0f), this.camera.position.y - (GameScreen.renderScale * 125.0f), this.selectedIndex == 0 ? 1.2f : 1.0f, this.selectedIndex == 0 ? 1.2f : 1.0f, false);
        this.animation.drawFlipped(9, this.batch, this.camera.position.x, this.camera.position.y - (GameScreen.renderScale * 125.0f), this.selectedIndex == 1 ? 1.2f : 1.0f, this.selectedIndex == 1 ? 1.2f : 1.0f, false);
        this.animation.drawFlipped(7, this.batch, this.camera.position.x + (GameScreen.unitScale * 100.0f), this.camera.position.y - (GameScreen.renderScale * 125.0f), this.selectedIndex == 2 ? 1.2f : 1.0f, this.selectedIndex == 2 ? 1.2f : 1.0f, false);
        this.batch.setColor(lastColor);
        this.batch.end();
    }

    @Override
    public final void onRemove() {
        if (this.shadowTexture != null) {
            this.shadowTexture.release();
        }
        if (this.animation != null) {
            this.animation.dispose();
        }
        this.batch.dispose();
    }
}
