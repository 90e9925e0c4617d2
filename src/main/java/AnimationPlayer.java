import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Wraps a {@link Sprite} with playing state (current sequence, frame index, tick counter) and
 * exposes high level animation primitives. It can also collect the current frame's collision
 * boxes of given types into three vectors.
 */
public class AnimationPlayer
{
	/** The sprite being played, obtained from the {@link SpriteCache}. */
	public Sprite frames;
	/** Index of the currently active sequence inside the sprite. */
	public int sequence;
	/** Index of the current frame inside the active sequence. */
	public int frameIndex;
	/** Tick counter within the current frame; resets to zero when the frame advances. */
	public int tick;
	/** Cached 4-element {x,y,w,h} buffer for {@link #getBounds} so callers can avoid allocating. */
	public int[] rect;
	/** Extra value passed as the last argument to {@link Sprite#drawSprite}. */
	public int transform = 0;
	/** Boxes of the first type requested by {@link #loadBoxes}. */
	public Vector attackBoxes;
	/** Boxes of the second type requested by {@link #loadBoxes}. */
	public Vector hurtBoxes;
	/** Boxes collected by {@link #loadHitBoxes}. */
	public Vector hitBoxes;

	/**
	 * Looks up the sprite by name and stashes the reference for the lifetime of this player.
	 */
	public AnimationPlayer(String spriteName)
	{
		// Bounds code checks frames for null, but advance and isSequenceEnd do not, so an unknown
		// name fails on the first tick.
		frames = SpriteCache.getSprite(spriteName);
	}

	/**
	 * Switches to a new sequence. No-op when the requested sequence is already active, which
	 * keeps animations from restarting.
	 */
	public void setSequence(int sequence)
	{
		if (sequence != this.sequence)
		{
			this.sequence = sequence;
			// Frame and tick are reset only on a real change; asking for the current sequence
			// keeps its position.
			frameIndex = 0;
			tick = 0;
		}
	}

	/** True when the current sequence has reached its last frame and its tick is at the end. */
	public boolean isSequenceEnd()
	{
		if (frameIndex != frames.getSequenceLength(sequence) - 1)
			return false;
		int ticks = frames.getCellType(sequence, frameIndex);
		// A held frame (zero ticks) counts as ended as soon as it is reached. With 4 ticks the end
		// is reported when tick is 3.
		return ticks == 0 || tick == ticks - 1;
	}

	/** Jumps to the final frame of the current sequence. */
	public void gotoLastFrame()
	{
		// Same count as used by isSequenceEnd, so after this call the end check depends only on
		// the frame's tick count.
		frameIndex = frames.getSequenceLength(sequence) - 1;
		tick = 0;
	}

	/** Paint the current frame onto {@code g} at the given screen position and transform. */
	public void draw(Graphics g, int x, int y, int transform)
	{
		// A negative tick suppresses painting.
		if (tick >= 0)
			frames.drawSprite(g, sequence, frameIndex, x, y, transform, 0, 0, this.transform);
	}

	/**
	 * Compute the bounding rectangle of the current frame. The buffer is reused across calls,
	 * and the last two entries are converted from corner coordinates to width/height.
	 */
	public int[] getBounds(int x, int y, int transform)
	{
		if (rect == null)
			rect = new int[4];
		// When frames is null or tick is negative, rect keeps its previous values.
		if (frames != null && tick >= 0)
		{
			frames.fillCellBounds(rect, sequence, frameIndex, x, y, transform, 0, 0);
			// The sprite fills {left, top, right, bottom}; for {10, 20, 42, 52} this yields {10,
			// 20, 32, 32}.
			rect[2] = rect[2] - rect[0];
			rect[3] = rect[3] - rect[1];
		}
		// The same array is returned every call, so callers holding it see later updates.
		return rect;
	}

	/**
	 * Advance the tick counter one game tick. When the current frame's tick count is reached,
	 * the frame index steps forward and wraps back to zero after the sequence ends so the
	 * animation loops. A tick count of zero means the frame is held.
	 */
	public void advance()
	{
		int ticks = frames.getCellType(sequence, frameIndex);
		// Zero ticks holds the frame: the tick counter does not move.
		if (ticks == 0)
			return;
		tick++;
		if (tick < ticks)
			return;
		tick = 0;
		frameIndex++;
		// Wrapping to 0 makes every sequence loop; callers use isSequenceEnd to catch the last
		// tick.
		if (frameIndex >= frames.getSequenceLength(sequence))
			frameIndex = 0;
	}

	/**
	 * Iterates the current frame's collision boxes and stores the offsets of boxes of the two
	 * given types in {@link #attackBoxes} and {@link #hurtBoxes}. When {@code mirror} is 1 the
	 * horizontal offset is negated.
	 *
	 * @return true if at least one box was loaded.
	 */
	public boolean loadBoxes(int attackType, int hurtType, int mirror)
	{
		// Fresh vectors each call, so previously returned vectors keep their boxes.
		attackBoxes = new Vector();
		hurtBoxes = new Vector();
		boolean found = false;
		int[] types = frames.getPartFrames(sequence, frameIndex);
		for (int index = 0; index < types.length; index++)
		{
			// The attack type is tested first, so if both type arguments are equal every match
			// goes to attackBoxes.
			if (types[index] == attackType)
			{
				int dx = frames.getPartX(frames.getCellIndex(sequence, frameIndex), index);
				int dy = frames.getPartY(frames.getCellIndex(sequence, frameIndex), index);
				// Only the horizontal offset mirrors; vertical offsets stay as stored.
				if (mirror == 1)
					dx = -dx;
				attackBoxes.addElement(new Offset(dx, dy));
				found = true;
			}
			else if (types[index] == hurtType)
			{
				int dx = frames.getPartX(frames.getCellIndex(sequence, frameIndex), index);
				int dy = frames.getPartY(frames.getCellIndex(sequence, frameIndex), index);
				if (mirror == 1)
					dx = -dx;
				hurtBoxes.addElement(new Offset(dx, dy));
				found = true;
			}
		}
		return found;
	}

	/**
	 * Stores the offsets of the current frame's boxes of the given type in {@link #hitBoxes},
	 * negating the horizontal offset when {@code mirror} is 1.
	 */
	public void loadHitBoxes(int hitType, int mirror)
	{
		// A new vector each call; the list is empty when the frame has no box of that type.
		hitBoxes = new Vector();
		int[] types = frames.getPartFrames(sequence, frameIndex);
		for (int index = 0; index < types.length; index++)
			if (types[index] == hitType)
			{
				int dx = frames.getPartX(frames.getCellIndex(sequence, frameIndex), index);
				int dy = frames.getPartY(frames.getCellIndex(sequence, frameIndex), index);
				if (mirror == 1)
					dx = -dx;
				hitBoxes.addElement(new Offset(dx, dy));
			}
	}
}
