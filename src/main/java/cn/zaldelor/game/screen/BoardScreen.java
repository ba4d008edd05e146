/*
 * Shows a level-selection board for the current world, six cells per page in three columns and two
 * rows, and lets the player swipe between pages or tap a cell to start that level. The touch
 * handlers set the shared drag and snap fields. update moves dragOffset by velocity each frame and
 * commits snapPage when the move ends. lateUpdate draws the current page and, during a drag, the
 * neighbouring page one screen width away. A tap on a selectable cell sets cellPressed, after
 * which update shrinks camera.zoom as a fade and hands the chosen level to GameManager. load must
 * run before the screen gets input or frames, since it creates the camera, batch and textures that
 * onRemove releases.
 */
package cn.zaldelor.game.screen;

import static cn.zaldelor.animation.GameScreen.renderScale;
import static cn.zaldelor.animation.GameScreen.unitScale;
import static cn.zaldelor.animation.GameScreen.viewHeight;
import static cn.zaldelor.animation.GameScreen.viewWidth;

import compat.util.ObjectMap;
import cn.zaldelor.animation.Animation;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.game.ball.StageMap;
import cn.zaldelor.game.gravityremove.GameManager;
import cn.zaldelor.game.hud.ScoreRenderer;
import cn.zaldelor.scene.SceneItem;
import cn.zaldelor.scene.SceneNode;

public final class BoardScreen extends SceneNode implements SceneItem {
    /**
     * Read from unitScale once, when the class is initialised, so later changes to unitScale do
     * not resize the cells. It is both the drawn cell size and the hit-box size.
     */
    private static final float cellSize = 100.0F * unitScale;
    private com.badlogic.gdx.graphics.OrthographicCamera camera;
    private com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    private com.badlogic.gdx.graphics.g2d.TextureRegion backgroundSprite;
    private com.badlogic.gdx.graphics.CachedTexture backgroundTexture;
    /**
     * Page shown at rest. The level index of cell i on page p is i + p * 6, so cell 4 of page 1 is
     * level 10.
     */
    private int currentPage;
    /**
     * Page drawn beside currentPage while dragging. When it equals currentPage, no second page is
     * drawn.
     */
    private int displayPage;
    /**
     * Page that becomes currentPage once update sees the snap movement finish.
     */
    private int snapPage;
    /**
     * Horizontal shift of the drawn cells in world units. touchDragged sets it from the finger and
     * update advances it by velocity.
     */
    private float dragOffset;
    /**
     * Step added to dragOffset once per frame and not scaled by delta, so the snap takes a fixed
     * number of frames. Zero means no snap is running.
     */
    private float velocity;
    /**
     * Value of dragOffset at which the snap ends: 0, viewWidth or -viewWidth.
     */
    private float snapTarget;
    private com.badlogic.gdx.math.Vector3 touchStart;
    /**
     * -1 when nothing is chosen, otherwise a level index. touchDown sets it for the pressed
     * highlight, and touchUp clears it and sets it again only for a selectable cell.
     */
    private int selectedCell;
    /**
     * Set only by a tap that passes GameManager.canSelect. Together with selectedCell it starts
     * the fade in update.
     */
    private boolean cellPressed;
    private Animation animations;
    /**
     * Scale of the exit button: 1.2 while it is held, 1.0 otherwise.
     */
    private float pressScale;

    @Override
    public final void update(float delta) {
        this.camera.update();
        // The step is added before the end check, so a snap ends on the first frame that lands
        // within one velocity step of snapTarget. Example with unitScale 1, springing back from
        // -100: dragOffset goes -80, -60, -40, -20, 0, and at 0 the distance 0 is below 20.
        this.dragOffset += this.velocity;
        // At rest velocity is 0 and the strict less-than fails, so the reset runs only while a
        // snap is moving.
        if (Math.abs(this.snapTarget - this.dragOffset) < Math.abs(this.velocity)) {
            // Committing snapPage here is what turns the page. dragOffset returns to 0 because the
            // new currentPage is drawn at its home position.
            this.currentPage = this.snapPage;
            this.displayPage = this.currentPage;
            this.dragOffset = 0.0F;
            this.velocity = 0.0F;
        }

        // Fade out after a cell was chosen, then hand over to the game
        if (this.cellPressed && this.selectedCell != -1) {
            // The zoom drops by delta each frame, so starting from 1.0 it takes about 0.95 seconds to
            // fall below 0.05.
            camera.zoom -= delta;
            // lateUpdate uses the zoom as the draw alpha, so the board fades out as the zoom
            // falls.
            if (camera.zoom < 0.05F) {
                removeFromParent();
                GameManager gameManager = GameManager.getInstance();
                // The screen is removed before the chosen level is set and started.
                gameManager.setLevel(this.selectedCell);
                gameManager.startLevel();
            }
        }

    }

    @Override
    public final boolean touchDragged(int x, int y, int pointer) {
        // Drags count only while the zoom is exactly 1.0, so input is ignored once the fade has
        // started.
        if (this.camera.zoom == 1.0F) {
            com.badlogic.gdx.math.Vector3 touchPoint = new com.badlogic.gdx.math.Vector3((float) x, (float) y, 0.0F);
            this.camera.unproject(touchPoint);
            // touchStart is assigned only in touchDown, so this relies on touchDown having run
            // first.
            this.dragOffset = touchPoint.x - this.touchStart.x;
            // Dragging right brings in the previous page and dragging left the next. The clamps
            // keep displayPage at or above 0 on a right drag and at or below 0 on a left drag. On
            // page 0 a right drag sets -1, which clamps back to 0, so displayPage equals
            // currentPage and no neighbour is drawn.
            if (this.dragOffset > 0.0F) {
                if (this.displayPage >= this.currentPage) {
                    this.displayPage = this.currentPage - 1;
                }

                if (this.displayPage < 0) {
                    this.displayPage = 0;
                }
            } else {
                if (this.displayPage <= this.currentPage) {
                    this.displayPage = this.currentPage + 1;
                }

                if (this.displayPage > 0) {
                    this.displayPage = 0;
                }
            }
        }

        return false;
    }

    @Override
    public final boolean touchDown(int x, int y, int pointer, int button) {
        if (this.camera.zoom == 1.0F) {
            // Clearing it here means only the touchUp that ends this press can start a fade.
            this.cellPressed = false;
            this.touchStart = new com.badlogic.gdx.math.Vector3((float) x, (float) y, 0.0F);
            // touchStart is kept in world coordinates so touchDragged can compare later points
            // with it directly.
            this.camera.unproject(this.touchStart);
            GameManager gameManager = GameManager.getInstance();
            ObjectMap cellPositions = gameManager.getStageMap().getRow(gameManager.getWorldIndex());
            // Grid of 3 columns and 2 rows per page
            float startX = ((float) viewWidth - 3.0F * cellSize) / 3.0F;
            float centerX = (startX + cellSize) / 2.0F;
            // startY keeps 100 * renderScale of the height out of the grid. centerY is the top
            // row's centre measured down from the top edge, and stepY moves down one row.
            float startY = ((float) viewHeight - 2.0F * cellSize - 100.0F * renderScale) / 2.0F;
            float centerY = (float) viewHeight - (startY + cellSize) / 2.0F;
            float stepX = centerX * 2.0F;
            float stepY = cellSize + startY;

            for (int i = 0; i < 6; ++i) {
                // Cell i sits in column i % 3 and row i / 3. The rectangle is the cellSize square
                // centred on that cell's draw position, without dragOffset.
                com.badlogic.gdx.math.Rectangle cellRect = new com.badlogic.gdx.math.Rectangle((float) (i % 3) * stepX + centerX - cellSize / 2.0F, centerY - (float) (i / 3) * stepY - cellSize / 2.0F, cellSize, cellSize);
                // A hit counts only if the world's row has an entry for that level. The highlight
                // set here is cleared again in touchUp.
                if (cellRect.contains(this.touchStart.x, this.touchStart.y) && cellPositions.get(i + this.currentPage * 2 * 3) != null) {
                    this.selectedCell = i + this.currentPage * 2 * 3;
                    return false;
                }
            }

            // Frame 1 is the exit button drawn at this same spot in lateUpdate. Holding it
            // enlarges it until touchUp.
            com.badlogic.gdx.math.Rectangle exitRect = this.animations.getBoundingBox(1, (float) viewWidth - 40.0F * unitScale, 40.0F * renderScale, false);
            if (exitRect.contains(this.touchStart.x, this.touchStart.y)) {
                this.pressScale = 1.2F;
            }

            return false;
        } else {
            return false;
        }
    }

    @Override
    public final void onLoad() {
        // Routes input to this screen and stops the system from handling the back key, so keyDown
        // receives it instead.
        com.badlogic.gdx.Gdx.input.setInputProcessor(this);
        com.badlogic.gdx.Gdx.input.setCatchKey(com.badlogic.gdx.Input.Keys.BACK, true);
    }

    public final void load() {
        // CardSelectScreen calls this right after construction and before setScreen.
        this.camera = new com.badlogic.gdx.graphics.OrthographicCamera((float) viewWidth, (float) viewHeight);
        // Centring the camera on half the view puts world (0,0) at the bottom-left corner, which
        // all the layout math assumes.
        this.camera.position.set((float) (viewWidth / 2), (float) (viewHeight / 2), 0.0F);
        this.camera.update();
        this.batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();
        this.backgroundTexture = com.badlogic.gdx.graphics.TextureCache.load("data/I_BackGround.png", true);
        this.backgroundSprite = new com.badlogic.gdx.graphics.g2d.TextureRegion(this.backgroundTexture.getTexture(), viewWidth, viewHeight);
        this.currentPage = 0;
        this.animations = Animation.load("I_System.xani");
        // -1 marks no selection, because 0 is a real level index.
        this.selectedCell = -1;
        this.pressScale = 1.0F;
    }

    @Override
    public final void lateUpdate(float delta) {
        GameManager gameManager = GameManager.getInstance();
        StageMap stageMap = gameManager.getStageMap();
        // Nothing is drawn until GameManager has a stage map.
        if (stageMap != null) {
            float startX = ((float) viewWidth - 3.0F * cellSize) / 3.0F;
            float centerX = (startX + cellSize) / 2.0F;
            float startY = ((float) viewHeight - 2.0F * cellSize - 100.0F * renderScale) / 2.0F;
            float centerY = (float) viewHeight - (startY + cellSize) / 2.0F;
            float stepX = centerX * 2.0F;
            float stepY = startY + cellSize;
            ObjectMap cellPositions = stageMap.getRow(gameManager.getWorldIndex());
            this.batch.setProjectionMatrix(this.camera.combined);
            this.batch.begin();
            // The batch colour is copied so the fade alpha set below can be undone before end().
            com.badlogic.gdx.graphics.Color oldColor = this.batch.getColor().cpy();
            if (this.camera.zoom != 1.0F) {
                this.batch.setColor(1.0F, 1.0F, 1.0F, this.camera.zoom);
            }

            this.batch.draw(this.backgroundSprite, 0.0F, 0.0F);

            int i;
            for (i = 0; i < 6; ++i) {
                Integer cellValue = (Integer) cellPositions.get(i + this.currentPage * 2 * 3);
                // A cell with no entry gets frame 30 and no number.
                if (cellValue == null) {
                    this.animations.drawAt(30, this.batch, centerX + stepX * (float) (i % 3) + this.dragOffset, centerY - stepY * (float) (i / 3), false);
                } else {
                    // The low four bits of the value pick the frame. For example, value 18 gives
                    // 18 & 15 = 2, which is frame 33.
                    int colorIndex = cellValue & 15;
                    float scale = 1.0F;
                    if (this.selectedCell == i + this.currentPage * 2 * 3) {
                        scale = 1.4F;
                    }

                    int frameIndex = colorIndex + 31;
                    float columnX = stepX * (float) (i % 3);
                    this.animations.drawFlipped(frameIndex, this.batch, centerX + columnX + this.dragOffset, centerY - stepY * (float) (i / 3), scale, scale, false);
                    // The number drawn is i + 1, the cell's position on the page, not its level
                    // index.
                    ScoreRenderer.drawNumber(1, i + 1, this.batch, centerX + stepX * (float) (i % 3) + this.dragOffset, centerY - stepY * (float) (i / 3), scale, 2);
                }
            }

            // Draw the neighbouring page while it is being dragged in
            if (this.displayPage != this.currentPage) {
                for (i = 0; i < 6; ++i) {
                    Integer cellValue = (Integer) cellPositions.get(i + this.displayPage * 2 * 3);
                    if (cellValue == null) {
                        // Each neighbour cell is shifted by (displayPage - currentPage) *
                        // viewWidth, so the previous page sits one screen to the left and slides
                        // in with dragOffset. It is drawn at normal size with no highlight.
                        this.animations.drawAt(30, this.batch, centerX + stepX * (float) (i % 3) + this.dragOffset + (float) (this.displayPage - this.currentPage) * (float) viewWidth, centerY - stepY * (float) (i / 3), false);
                    } else {
                        int colorIndex = cellValue & 15;
                        this.animations.drawAt(colorIndex + 31, this.batch, centerX + stepX * (float) (i % 3) + this.dragOffset + (float) (this.displayPage - this.currentPage) * (float) viewWidth, centerY - stepY * (float) (i / 3), false);
                        ScoreRenderer.drawNumber(1, i + 1, this.batch, centerX + stepX * (float) (i % 3) + this.dragOffset + (float) (this.displayPage - this.currentPage) * (float) viewWidth, centerY - stepY * (float) (i / 3), 2);
                    }
                }
            }

            this.animations.drawFlipped(1, this.batch, (float) viewWidth - 40.0F * unitScale, 40.0F * renderScale, this.pressScale, this.pressScale, false);
            // Restoring the copied colour resets the tint, so a frame drawn at zoom 1.0 is opaque.
            this.batch.setColor(oldColor);
            this.batch.end();
        }

    }

    @Override
    public final boolean keyDown(int keyCode) {
        // Back returns to chapter selection. Every key returns true, so every key event is
        // reported as handled.
        if (keyCode == com.badlogic.gdx.Input.Keys.BACK) {
            CardSelectScreen cardSelectScreen = new CardSelectScreen();
            cardSelectScreen.load();
            GameManager.getInstance().setScreen(cardSelectScreen);
            this.removeFromParent();
        }

        return true;
    }

    @Override
    public final boolean touchUp(int x, int y, int pointer, int button) {
        // The exit button shrinks back on every release, even during the fade.
        this.pressScale = 1.0F;
        if (this.camera.zoom == 1.0F) {
            // Clears the touchDown highlight. Only a tap on a selectable cell below sets it again.
            this.selectedCell = -1;
            // Less than 40 world units of movement counts as a tap. This threshold is not
            // multiplied by unitScale, unlike the snap speed.
            if (Math.abs(this.dragOffset) < 40.0F) {
                GameManager gameManager = GameManager.getInstance();
                StageMap stageMap = gameManager.getStageMap();
                ObjectMap cellPositions = stageMap.getRow(gameManager.getWorldIndex());
                com.badlogic.gdx.math.Vector3 touchPoint = new com.badlogic.gdx.math.Vector3((float) x, (float) y, 0.0F);
                this.camera.unproject(touchPoint);
                float startX = ((float) viewWidth - 3.0F * cellSize) / 3.0F;
                float centerX = (startX + cellSize) / 2.0F;
                float startY = ((float) viewHeight - 2.0F * cellSize - 100.0F * renderScale) / 2.0F;
                float centerY = (float) viewHeight - (startY + cellSize) / 2.0F;
                float stepX = centerX * 2.0F;
                float stepY = cellSize + startY;

                for (int i = 0; i < 6; ++i) {
                    int column = i % 3;
                    int row = i / 3;
                    com.badlogic.gdx.math.Rectangle cellRect = new com.badlogic.gdx.math.Rectangle(centerX + stepX * (float) column - cellSize / 2.0F, centerY - stepY * (float) row - cellSize / 2.0F, cellSize, cellSize);
                    // A hit on a cell with an entry ends the search even when canSelect refuses
                    // it, so the exit button is not checked.
                    if (cellRect.contains(touchPoint.x, touchPoint.y) && cellPositions.get(i + this.currentPage * 2 * 3) != null) {
                        if (GameManager.canSelect(gameManager.getWorldIndex(), i + this.currentPage * 2 * 3)) {
                            // Setting both fields starts the zoom fade in update on the next
                            // frame.
                            this.cellPressed = true;
                            this.selectedCell = i + this.currentPage * 2 * 3;
                        }

                        return false;
                    }
                }

                com.badlogic.gdx.math.Rectangle exitRect = this.animations.getBoundingBox(1, (float) viewWidth - 40.0F * unitScale, 40.0F * renderScale, false);
                if (exitRect.contains(touchPoint.x, touchPoint.y)) {
                    // The exit leads back to the chapter carousel. load runs before setScreen so
                    // the new screen has its camera and batch.
                    SoundManager.getInstance().playSound("click.ogg");
                    CardSelectScreen cardSelectScreen = new CardSelectScreen();
                    cardSelectScreen.load();
                    GameManager.getInstance().setScreen(cardSelectScreen);
                    this.removeFromParent();
                }

                return false;
            } else {
                // A drag over a third of the screen turns the page, otherwise it springs back
                if (Math.abs(this.dragOffset) > (float) (viewWidth / 3)) {
                    // currentPage > displayPage means the previous page was dragged in from the
                    // left, so the content keeps moving right until it has shifted one full
                    // screen. Example with viewWidth 480: the threshold is 160, and a release at
                    // 200 moves right by 20 * unitScale per frame until it is within one step of
                    // 480, then update makes displayPage current.
                    if (this.currentPage > this.displayPage) {
                        this.velocity = 20.0F * unitScale;
                        this.snapTarget = (float) viewWidth;
                    } else if (this.currentPage < this.displayPage) {
                        this.velocity = -20.0F * unitScale;
                        this.snapTarget = (float) (-viewWidth);
                    } else {
                        // Reached when the clamps in touchDragged left no neighbour page, so even
                        // a long drag springs back to 0.
                        if (this.dragOffset > 0.0F) {
                            this.velocity = -20.0F * unitScale;
                        } else {
                            this.velocity = 20.0F * unitScale;
                        }

                        this.snapTarget = 0.0F;
                    }

                    this.snapPage = this.displayPage;
                } else {
                    // A short drag slides back toward 0, against its own direction, and keeps the
                    // current page.
                    if (this.dragOffset > 0.0F) {
                        this.velocity = -20.0F * unitScale;
                    } else {
                        this.velocity = 20.0F * unitScale;
                    }

                    this.snapTarget = 0.0F;
                    this.snapPage = this.currentPage;
                }

                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public final void onRemove() {
        // Releases the texture, animations and batch created in load, so none of them may be used
        // after removal.
        this.backgroundTexture.release();
        this.animations.dispose();
        this.batch.dispose();
    }
}
