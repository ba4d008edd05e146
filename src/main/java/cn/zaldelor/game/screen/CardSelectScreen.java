/*
 * Shows the three chapter slots as a horizontal carousel, lets the player drag between them, and
 * opens the level board for the centred slot when it is tapped. Slots sit half a view width apart
 * starting at scrollOffset, and touchDragged shifts them by dragOffset. touchUp either handles a
 * tap or picks the slot nearest the camera centre and starts a snap, which update finishes by
 * folding the distance into scrollOffset. selectedIndex is shared by the snap, the tap test and
 * the page dots drawn in lateUpdate. load must run before input or drawing, since it creates what
 * onRemove releases.
 */
package cn.zaldelor.game.screen;

import static cn.zaldelor.animation.GameScreen.renderScale;
import static cn.zaldelor.animation.GameScreen.unitScale;
import static cn.zaldelor.animation.GameScreen.viewHeight;
import static cn.zaldelor.animation.GameScreen.viewWidth;

import cn.zaldelor.animation.Animation;
import cn.zaldelor.animation.GameScreen;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.game.ball.StageMap;
import cn.zaldelor.game.gravityremove.GameManager;
import cn.zaldelor.game.hud.ScoreRenderer;
import cn.zaldelor.scene.SceneItem;
import cn.zaldelor.scene.SceneNode;

public final class CardSelectScreen extends SceneNode implements SceneItem {
    /**
     * Animation frame for each slot. Its length is the slot count used by the drag limits, the
     * snap search and the dots, while the slot loop in lateUpdate is fixed at 3.
     */
    private static final int[] slotFrames = new int[]{25, 26, 27};
    private com.badlogic.gdx.graphics.OrthographicCamera camera;
    private com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    private com.badlogic.gdx.graphics.g2d.TextureRegion backgroundSprite;
    private com.badlogic.gdx.graphics.CachedTexture backgroundTexture;
    /**
     * Slot that is centred or being snapped to. It is the only slot a tap can open.
     */
    private int selectedIndex;
    /**
     * World x of slot 0 while no drag is active.
     */
    private float scrollOffset;
    /**
     * Extra shift from the finger while dragging, and from 0 toward snapTarget while snapping.
     */
    private float dragOffset;
    private float velocity;
    /**
     * Distance the snap still has to cover, from the chosen slot to the camera centre.
     */
    private float snapTarget;
    private com.badlogic.gdx.math.Vector3 touchStart;
    private Animation animations;
    private float pressScale;

    @Override
    public final void update(float delta) {
        this.camera.update();
        // The end check runs before the step, unlike in BoardScreen. Example with unitScale 1,
        // snapTarget -40 and velocity -20: dragOffset becomes -20, then -40, and on the next frame
        // the distance 0 is below 20, so -40 moves into scrollOffset and dragOffset returns to 0.
        // Once velocity is 0 the strict comparison cannot pass, so scrollOffset is not moved
        // again.
        if (Math.abs(this.snapTarget - this.dragOffset) < Math.abs(this.velocity)) {
            this.dragOffset = 0.0F;
            this.velocity = 0.0F;
            this.scrollOffset += this.snapTarget;
        }
        this.dragOffset += this.velocity;

    }

    @Override
    public final boolean touchDragged(int x, int y, int pointer) {
        // Touches count only while camera.zoom is exactly 1.0.
        if (this.camera.zoom == 1.0F) {
            com.badlogic.gdx.math.Vector3 touchPoint = new com.badlogic.gdx.math.Vector3((float) x, (float) y, 0.0F);
            this.camera.unproject(touchPoint);
            // touchStart is assigned only in touchDown, so this relies on touchDown having run
            // first.
            this.dragOffset = touchPoint.x - this.touchStart.x;
            // Dragging past the first or last slot moves at a third of the speed
            if (this.dragOffset > 0.0F && this.selectedIndex == 0 || this.dragOffset < 0.0F && this.selectedIndex == this.slotFrames.length - 1) {
                this.dragOffset /= 3.0F;
            }
        }

        return false;
    }

    @Override
    public final boolean touchDown(int x, int y, int pointer, int button) {
        if (this.camera.zoom == 1.0F) {
            // Only the start point is recorded here. Unlike the board, no slot is highlighted on
            // press.
            this.touchStart = new com.badlogic.gdx.math.Vector3((float) x, (float) y, 0.0F);
            this.camera.unproject(this.touchStart);
            // This is the same spot where lateUpdate draws frame 1, so the hit box matches the
            // drawn button. The 1.2 press scale lasts until touchUp resets it.
            com.badlogic.gdx.math.Rectangle rect = this.animations.getBoundingBox(1, GameScreen.viewWidth - GameScreen.unitScale * 40.0F, GameScreen.renderScale * 40.0F, false);
            if (rect.contains(this.touchStart.x, this.touchStart.y)) {
                this.pressScale = 1.2F;
            }
        }

        return false;
    }

    @Override
    public final void onLoad() {
        com.badlogic.gdx.Gdx.input.setInputProcessor(this);
        com.badlogic.gdx.Gdx.input.setCatchKey(com.badlogic.gdx.Input.Keys.BACK, true);
    }

    public final void load() {
        this.camera = new com.badlogic.gdx.graphics.OrthographicCamera((float) viewWidth, (float) viewHeight);
        this.camera.position.set((float) (viewWidth / 2), (float) (viewHeight / 2), 0.0F);
        this.camera.update();
        this.batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();
        this.backgroundTexture = com.badlogic.gdx.graphics.TextureCache.load("data/I_BackGround.png", true);
        this.backgroundSprite = new com.badlogic.gdx.graphics.g2d.TextureRegion(this.backgroundTexture.getTexture(), viewWidth, viewHeight);
        // Slot 0 is drawn at scrollOffset + dragOffset, so starting at the camera's x centres it.
        this.scrollOffset = this.camera.position.x;
        this.selectedIndex = 0;
        this.pressScale = 1.0F;
        this.animations = Animation.load("I_System.xani");
    }

    @Override
    public final void lateUpdate(float delta) {
        StageMap stageMap = GameManager.getInstance().getStageMap();
        // Nothing is drawn until GameManager has a stage map.
        if (stageMap != null) {
            this.batch.setProjectionMatrix(this.camera.combined);
            this.batch.begin();
            // Copied so any fade tint set below can be undone before end().
            com.badlogic.gdx.graphics.Color oldColor = this.batch.getColor().cpy();
            if (this.camera.zoom != 1.0F) {
                this.batch.setColor(1.0F, 1.0F, 1.0F, this.camera.zoom);
            }

            this.batch.draw(this.backgroundSprite, 0.0F, 0.0F);

            int row;
            // Slot row is drawn at scrollOffset + viewWidth * row / 2 + dragOffset. With viewWidth
            // 480 and scrollOffset 240 the slots sit at 240, 480 and 720: one centred, the next on
            // the right edge, and the last off screen.
            for (row = 0; row < 3; ++row) {
                int chapterScore = stageMap.sumScores(row);
                int matchedCells = stageMap.countMarked(row);
                // Each slot shows the chapter's score above the frame. Below it, the marked
                // count and a fixed 6 are drawn 16 and 40 units to the right.
                this.animations.drawAt(this.slotFrames[row], this.batch, this.scrollOffset + (float) (viewWidth * row / 2) + this.dragOffset, this.camera.position.y, false);
                ScoreRenderer.drawNumber(0, chapterScore, this.batch, this.scrollOffset + (float) (viewWidth * row / 2) + this.dragOffset, this.camera.position.y + 18.0F * renderScale, 0);
                ScoreRenderer.drawNumber(1, matchedCells, this.batch, this.scrollOffset + (float) (viewWidth * row / 2) + this.dragOffset + 16.0F * unitScale, this.camera.position.y - 24.0F * renderScale, 1);
                ScoreRenderer.drawNumber(1, 6, this.batch, this.scrollOffset + (float) (viewWidth * row / 2) + this.dragOffset + 40.0F * unitScale, this.camera.position.y - 24.0F * renderScale, 0);
                // A null row gets frame 30 on top, and touchUp refuses to open such a slot.
                if (stageMap.getRow(row) == null) {
                    this.animations.drawAt(30, this.batch, this.scrollOffset + (float) (viewWidth * row / 2) + this.dragOffset, this.camera.position.y + 90.0F * renderScale, false);
                }
            }

            // row is reused here to hold the slot count.
            row = this.slotFrames.length;
            float indicatorWidth = this.animations.findBox(39)[2];
            // Dots are spaced by 1.5 times findBox(39)[2] and centred across the view. Example
            // with that value 10, 3 slots and viewWidth 480: they span 3 * 10 + 2 * 5 = 40, so the
            // first centre is (480 - 40) / 2 + 5 = 225 and the dots fall at 225, 240 and 255.
            float indicatorStart = ((float) viewWidth - (float) row * indicatorWidth - indicatorWidth / 2.0F * (float) (row - 1)) / 2.0F + indicatorWidth / 2.0F;

            for (int i = 0; i < this.slotFrames.length; ++i) {
                // Frame 38 marks the selected slot and frame 39 the others.
                if (i == this.selectedIndex) {
                    this.animations.drawAt(38, this.batch, indicatorStart + (float) i * (3.0F * indicatorWidth / 2.0F), 20.0F * renderScale, false);
                } else {
                    this.animations.drawAt(39, this.batch, indicatorStart + (float) i * (3.0F * indicatorWidth / 2.0F), 20.0F * renderScale, false);
                }
            }

            this.animations.drawFlipped(1, this.batch, (float) viewWidth - 40.0F * unitScale, 40.0F * renderScale, this.pressScale, this.pressScale, false);
            this.batch.setColor(oldColor);
            this.batch.end();
        }

    }

    @Override
    public final boolean keyDown(int keyCode) {
        // Back returns to the menu screen. Every key is reported as handled.
        if (keyCode == com.badlogic.gdx.Input.Keys.BACK) {
            MenuScreen menuScreen = new MenuScreen();
            menuScreen.setup(0);
            GameManager.getInstance().setScreen(menuScreen);
            this.removeFromParent();
        }

        return true;
    }

    @Override
    public final boolean touchUp(int x, int y, int pointer, int button) {
        this.pressScale = 1.0F;
        if (this.camera.zoom == 1.0F) {
            // Movement under 40 * unitScale is a tap. dragOffset is cleared so the slots return to
            // rest without a snap.
            if (Math.abs(this.dragOffset) < 40.0F * unitScale) {
                this.dragOffset = 0.0F;
                GameManager gameManager = GameManager.getInstance();
                StageMap stageMap = gameManager.getStageMap();
                com.badlogic.gdx.math.Vector3 touchPoint = new com.badlogic.gdx.math.Vector3((float) x, (float) y, 0.0F);
                this.camera.unproject(touchPoint);
                // Only the selected slot is tested, at the camera centre where a finished snap
                // places it, and only if that chapter has a row in the stage map.
                if (stageMap.getRow(this.selectedIndex) != null && this.animations.getBoundingBox(this.slotFrames[this.selectedIndex], this.camera.position.x, this.camera.position.y, false).contains(touchPoint.x, touchPoint.y)) {
                    // The world is set before the board is created, so the board reads this
                    // chapter's row.
                    gameManager.setWorld(this.selectedIndex);
                    BoardScreen boardScreen = new BoardScreen();
                    boardScreen.load();
                    gameManager.setScreen(boardScreen);
                    this.removeFromParent();
                } else {
                    com.badlogic.gdx.math.Rectangle rect = this.animations.getBoundingBox(1, (float) viewWidth - unitScale * 40.0F, renderScale * 40.0F, false);
                    if (rect.contains(touchPoint.x, touchPoint.y)) {
                        SoundManager.getInstance().playSound("click.ogg");
                        MenuScreen menuScreen = new MenuScreen();
                        menuScreen.setup(0);
                        GameManager.getInstance().setScreen(menuScreen);
                        this.removeFromParent();
                    }
                }

                return false;
            }

            // Snap to the slot closest to the camera center
            float closestDistance = (float) viewWidth;

            // Example with viewWidth 480, camera x 240, scrollOffset 240 and a drag of -200: the
            // slots are at 40, 280 and 520. Slot 0 first beats the start value 480 with 200, then
            // slot 1 beats it with -40. So selectedIndex becomes 1, velocity becomes -20 *
            // unitScale and snapTarget becomes -40.
            for (int i = 0; i < this.slotFrames.length; ++i) {
                float slotX = this.scrollOffset + (float) (viewWidth * i / 2) + this.dragOffset;
                // The strict comparison keeps the earlier slot on a tie.
                if (Math.abs(this.camera.position.x - slotX) < Math.abs(closestDistance)) {
                    closestDistance = this.camera.position.x - slotX;
                    this.selectedIndex = i;
                    if (closestDistance > 0.0F) {
                        this.velocity = 20.0F * unitScale;
                        this.snapTarget = closestDistance;
                    } else {
                        this.velocity = -20.0F * unitScale;
                        this.snapTarget = closestDistance;
                    }
                }
            }

            // The drag is folded into scrollOffset so the snap can restart dragOffset from 0 and
            // move it to snapTarget. In the example, scrollOffset becomes 40 and ends at 0, which
            // puts slot 1 at 240.
            if (this.velocity != 0.0F) {
                this.scrollOffset += this.dragOffset;
                this.dragOffset = 0.0F;
            }
        }

        return false;
    }

    @Override
    public final void onRemove() {
        // Releases the texture, animations and batch created in load.
        this.backgroundTexture.release();
        this.animations.dispose();
        this.batch.dispose();
    }
}
