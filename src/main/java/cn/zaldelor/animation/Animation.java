/*
 * Loads a binary animation from data/, then advances it and draws it through a SpriteSheet with
 * libGDX. load reads a sheet name, a list of frames made of positioned tiles, and a list of
 * states. Each state has hit boxes and a sequence of steps, and each step pairs a frame index with
 * a tick count. Each state's current step and remaining ticks are packed into one short in
 * frameStates. update advances all states on a shared 0.1-second timer, while the draw methods and
 * findBox read the current frame from the packed value. A state stays still until reset or
 * resetState starts it, and dispose releases the sheet and drops the arrays.
 */
package cn.zaldelor.animation;

import java.io.DataInputStream;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

public final class Animation
{

    private short frameCount;
    private short stateCount;
    private short[] tileCounts;
    /** Per state: low 10 bits hold the frame index, the next 6 bits the remaining ticks. */
    private short[] frameStates;
    /**
     * Indexed by frame, then by tile: the low 13 bits of a tile index pick the sprite in the
     * sheet, and the top 3 bits hold an orientation that only drawFlipped reads; the offsets place
     * the tile relative to the draw point.
     */
    private short[][] tileIndices;
    private short[][] tileOffsetX;
    private short[][] tileOffsetY;
    /**
     * For each state, entry k is the frame shown at step k, and the matching frameSequence byte is
     * how many ticks that step lasts; stateFrameCount holds the number of steps.
     */
    private short[][] stateFrames;
    private byte[][] frameSequence;
    private short[] stateFrameCount;
    /**
     * Per state, an array of two-long entries, or null when the file gave a count of zero or less;
     * findBox decodes hitMasks.
     */
    private long[][][] collisionMasks;
    private long[][][] hitMasks;
    /**
     * Seconds accumulated toward the next 0.1-second tick, shared by all states.
     */
    private float frameTimer;
    private SpriteSheet sheet;

    private Animation()
    {
    }

    public static Animation load(String name)
    {
        Animation animation = null;
        DataInputStream dis = null;
        try
        {
            // Layout, read big-endian: one skipped byte, an unsigned-byte length and the sheet
            // name, the frame count and frames, then the state count and states.
            dis = new DataInputStream(Gdx.files.internal("data/" + name).read());
            dis.readByte();
            int nameLength = dis.readUnsignedByte();
            byte[] sheetNameBuffer = new byte[nameLength];
            dis.read(sheetNameBuffer, 0, nameLength);
            // The name bytes are decoded with the platform default charset.
            String spriteSheetName = new String(sheetNameBuffer, 0, nameLength);
            animation = new Animation();
            animation.sheet = SpriteSheet.load(spriteSheetName);
            animation.frameCount = dis.readShort();
            animation.tileCounts = new short[animation.frameCount];
            animation.tileIndices = new short[animation.frameCount][];
            animation.tileOffsetX = new short[animation.frameCount][];
            animation.tileOffsetY = new short[animation.frameCount][];
            for (int i = 0; i < animation.frameCount; ++i)
            {
                animation.tileCounts[i] = dis.readShort();
                animation.tileIndices[i] = new short[animation.tileCounts[i]];
                animation.tileOffsetX[i] = new short[animation.tileCounts[i]];
                animation.tileOffsetY[i] = new short[animation.tileCounts[i]];
                for (int j = 0; j < animation.tileCounts[i]; ++j)
                {
                    animation.tileIndices[i][j] = dis.readShort();
                    animation.tileOffsetX[i][j] = dis.readShort();
                    animation.tileOffsetY[i][j] = dis.readShort();
                }
            }
            animation.stateCount = dis.readShort();
            animation.frameStates = new short[animation.stateCount];
            animation.stateFrameCount = new short[animation.stateCount];
            animation.stateFrames = new short[animation.stateCount][];
            animation.frameSequence = new byte[animation.stateCount][];
            animation.collisionMasks = new long[animation.stateCount][][];
            animation.hitMasks = new long[animation.stateCount][][];
            for (int i = 0; i < animation.stateCount; ++i)
            {
                // Counts are signed bytes, so values above 127 read as negative and, like 0, leave
                // the entry null.
                byte collisionCount = dis.readByte();
                if (collisionCount > 0)
                {
                    animation.collisionMasks[i] = new long[collisionCount][2];
                    for (int j = 0; j < collisionCount; ++j)
                    {
                        animation.collisionMasks[i][j][0] = dis.readLong();
                        animation.collisionMasks[i][j][1] = dis.readLong();
                    }
                }
                byte hitCount = dis.readByte();
                if (hitCount > 0)
                {
                    animation.hitMasks[i] = new long[hitCount][2];
                    for (int j = 0; j < hitCount; ++j)
                    {
                        animation.hitMasks[i][j][0] = dis.readLong();
                        animation.hitMasks[i][j][1] = dis.readLong();
                    }
                }
                animation.stateFrameCount[i] = dis.readShort();
                animation.stateFrames[i] = new short[animation.stateFrameCount[i]];
                animation.frameSequence[i] = new byte[animation.stateFrameCount[i]];
                for (int j = 0; j < animation.stateFrameCount[i]; ++j)
                {
                    // Each step is a short frame index followed by a one-byte tick count.
                    animation.stateFrames[i][j] = dis.readShort();
                    animation.frameSequence[i][j] = dis.readByte();
                }
            }
        }
        catch (Exception e)
        {
            // On any failure the partial object is discarded and its sheet released, so load
            // returns either a fully read animation or null.
            e.printStackTrace();
            if (animation != null && animation.sheet != null)
                animation.sheet.release();
            animation = null;
        }
        finally
        {
            if (dis != null)
            {
                try
                {
                    dis.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        return animation;
    }

    /**
     * Picks the first hit box whose bit for the state's current frame index is set in word 0 and
     * returns {x, y, width, height} scaled, or null when the state has no boxes or none matches.
     * Example: word 1 packing x 10, y 20, width 30, height 40 at scale 1 yields {10, -60, 30, 40}.
     */
    private float[] findBox(int state, float scaleX, float scaleY)
    {
        float[] box = null;
        if (hitMasks == null
                || hitMasks.length == 0
                || hitMasks[state] == null)
            return box;
        int frame = frameStates[state] & 0x3ff;
        for (int j = 0; j < hitMasks[state].length; ++j)
        {
            // word 0 flags the frames using this box, word 1 packs x, y, width, height as 16-bit values
            if ((hitMasks[state][j][0] & (1L << frame)) != 0L)
            {
                box = new float[4];
                // The short casts make each 16-bit field signed, so negative offsets survive the
                // unpacking.
                box[0] = (short) (((hitMasks[state][j][1] >> 48) & 0xffff)) * scaleX;
                box[1] = (short) (((hitMasks[state][j][1] >> 32) & 0xffff)) * scaleY;
                box[2] = (short) (((hitMasks[state][j][1] >> 16) & 0xffff)) * scaleX;
                box[3] = (short) ((hitMasks[state][j][1] & 0xffff)) * scaleY;
                // y becomes -(y + height), the negated far edge, so the box sits in the same Y-up
                // space where draw places tiles below the anchor.
                box[1] = -(box[1] + box[3]);
                break;
            }
        }
        return box;
    }

    /**
     * @param animState
     * @param x
     * @param y
     * @param scaleX
     * @param scaleY
     * @param flipX
     * @return the hit box, or null
     */
    public final Rectangle getBoundingBox(int animState, float x, float y, float scaleX, float scaleY,
            boolean flipX)
    {
        Rectangle r = null;
        float[] box = findBox(animState, scaleX, scaleY);
        if (box == null)
            r = null;
        else
        {
            // Mirrors the box around x = 0 and keeps its width: a box spanning 10 to 40 becomes
            // -40 to -10.
            if (flipX)
                box[0] = -box[0] - box[2];
            r = new Rectangle(box[0] + x, box[1] + y, box[2], box[3]);

        }
        return r;
    }

    public final Rectangle getBoundingBox(int animState, float x, float y, boolean flipX)
    {
        return getBoundingBox(animState, x, y, 1, 1, flipX);
    }

    public final short getStateCount()
    {
        return stateCount;
    }

    /**
     * At most one tick happens per call: once the timer reaches 0.1 it is reset to 0, so a delta
     * of 0.35 still advances each state by one tick and drops the rest.
     */
    public final void update(float delta)
    {
        frameTimer += delta;
        if (frameTimer < 0.1f)
            return;
        frameTimer = 0;
        for (int i = 0; i < frameStates.length; ++i)
        {
            // A packed value of 0 is skipped; every state is 0 after load, so nothing advances
            // until reset or resetState starts it.
            if (frameStates[i] == 0)
                continue;
            if (i < stateCount)
            {
                short tickCount = (short) ((frameStates[i] >> 10) & 0x3f);
                short frameIndex = (short) (frameStates[i] & 0x3ff);
                // Example: step 2 with 1 tick left drops to 0, so the state moves to step 3, or
                // wraps to step 0 when it has only 3 steps, taking the new step's tick count from
                // frameSequence.
                if (--tickCount <= 0)
                {
                    if (++frameIndex >= stateFrameCount[i])
                        frameIndex = 0;
                    // The new tick count sits in bits 10 and up; the short cast keeps 16 bits, so
                    // only counts up to 63 fit the 6-bit field read back by the mask.
                    frameStates[i] = (short) ((frameSequence[i][frameIndex] << 10) | frameIndex);
                }
                else
                {
                    frameStates[i] = (short) ((tickCount << 10) | frameIndex);
                }
            }
        }
    }

    public final void draw(int state, SpriteBatch batch, float x, float y, float scaleX, float scaleY, float rotation)
    {
        // The current step's frame index selects whose tiles are drawn; the state index must be
        // below stateCount.
        int index = stateFrames[state][frameStates[state] & 0x3ff];
        for (int i = 0; i < tileCounts[index]; ++i)
        {
            try
            {
                int spriteIndex = tileIndices[index][i] & 0x1fff;
                float left = tileOffsetX[index][i];
                float top = tileOffsetY[index][i];
                float height = sheet.getHeight(spriteIndex);
                float width = sheet.getWidth(spriteIndex);
                left = -left;
                top += height;
                // Drawing at y minus height and offset puts positive Y offsets lower on screen;
                // the origin passed is the negated X offset and the offset plus height, so
                // rotation and scaling pivot exactly on (x, y).
                sheet.drawRegion(batch, spriteIndex, x + tileOffsetX[index][i], y - (sheet.getHeight(spriteIndex) + tileOffsetY[index][i]), left, top, width, height, scaleX, scaleY, rotation);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                break;
            }
        }
    }

    public final void drawScaled(int state, SpriteBatch batch,
            float x, float y, float originX, float originY, float width, float height, float rotation)
    {
        int index = stateFrames[state][frameStates[state] & 0x3ff];
        for (int i = 0; i < tileCounts[index]; ++i)
        {
            try
            {
                int spriteIndex = tileIndices[index][i] & 0x1fff;
                // Every tile is drawn at the same position, size and origin; stored offsets and
                // orientation bits are not used.
                sheet.drawRegion(batch, spriteIndex, x, y, originX, originY, width, height, 1, 1, rotation);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                break;
            }
        }
    }

    public final void drawFlipped(int animState, SpriteBatch batch,
            float x, float y, float scaleX, float scaleY, boolean flipX)
    {
        int index = stateFrames[animState][frameStates[animState] & 0x3ff];
        for (int i = 0; i < tileCounts[index]; ++i)
        {
            try
            {
                // The top 3 bits are the orientation, 0 to 7, handed to drawOriented.
                int flip = (tileIndices[index][i] >> 13) & 0x7;
                int spriteIndex = tileIndices[index][i] & 0x1fff;
                float dx = tileOffsetX[index][i];
                float dy = tileOffsetY[index][i];
                if (flipX)
                {
                    // map each orientation to its horizontally mirrored one
                    switch (flip)
                    {
                        case 0:
                            flip = 2;
                            break;
                        case 1:
                            flip = 3;
                            break;
                        case 2:
                            flip = 0;
                            break;
                        case 3:
                            flip = 1;
                            break;
                        case 4:
                            flip = 5;
                            break;
                        case 5:
                            flip = 4;
                            break;
                        case 6:
                            flip = 7;
                            break;
                        case 7:
                            flip = 6;
                            break;
                        default:
                            flip = 0;
                            break;
                    }
                    // Negating the X offset mirrors the tile layout around x, along with each
                    // tile's orientation.
                    dx = -dx;
                }
                // Unlike draw, offsets here are multiplied by the scale before being added to the
                // anchor.
                sheet.drawOriented(batch, x + dx * scaleX, y - dy * scaleY, scaleX, scaleY, spriteIndex, flip);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                break;
            }
        }

    }

    public final void drawAt(int state, SpriteBatch batch, float x, float y, boolean flip)
    {
        drawFlipped(state, batch, x, y, 1, 1, flip);
    }

    public final float[] findBox(int state)
    {
        return findBox(state, 1, 1);
    }

    /**
     * Starts every state that has steps at step 0. The +1 keeps the packed value non-zero even if
     * the first tick count is 0, so update does not skip it; a first count of 3 packs as 4, and
     * the fourth tick moves to step 1.
     */
    public final void reset()
    {
        for (int i = 0; i < frameStates.length; ++i)
        {
            if (frameSequence[i] == null || frameSequence[i].length == 0)
                continue;
            frameStates[i] = (short) ((frameSequence[i][0] + 1) << 10);
        }
    }

    /**
     * True on the last step when at most one tick remains, meaning the next tick wraps to step 0;
     * a state never started reads frame 0, so it counts as finished only if it has a single step.
     */
    public final boolean isFinished(int state)
    {
        int frame = frameStates[state] & 0x3ff;
        int tick = (frameStates[state] >> 10) & 0x3f;
        return frame == stateFrameCount[state] - 1 && tick <= 1;
    }

    /**
     * Afterwards the arrays and sheet are null, so any later update, draw or reset call throws
     * NullPointerException.
     */
    public final void dispose()
    {
        if (stateFrames != null)
        {
            for (int i = 0; i < stateFrames.length; ++i)
            {
                stateFrames[i] = null;
                frameSequence[i] = null;
            }
            stateFrames = null;
        }
        if (tileIndices != null)
        {
            for (int i = 0; i < tileIndices.length; ++i)
            {
                tileIndices[i] = null;
                tileOffsetX[i] = null;
                tileOffsetY[i] = null;
            }
            tileIndices = null;
        }
        frameStates = null;
        if (collisionMasks != null)
        {
            for (int i = 0; i < collisionMasks.length; ++i)
            {
                collisionMasks[i] = null;
            }
            collisionMasks = null;
        }
        if (hitMasks != null)
        {
            for (int i = 0; i < hitMasks.length; ++i)
            {
                hitMasks[i] = null;
            }
            hitMasks = null;
        }
        if (sheet != null)
        {
            sheet.release();
            sheet = null;
        }
    }

    /**
     * Works like reset for a single state; an index at or above stateCount, or a state with no
     * steps, is left unchanged.
     */
    public final void resetState(int index)
    {
        if (index < stateCount)
        {
            if (stateFrameCount[index] <= 0)
                return;
            else
                frameStates[index] = (short) (((frameSequence[index][0] + 1) << 10) | 0);
        }
    }

}
