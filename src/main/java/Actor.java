import javax.microedition.lcdui.Graphics;

/**
 * An entity drawn through an {@link AnimationPlayer}. It keeps the animation, the current paint
 * transform and a {@link PlayerStats} holder for the current frame's bounds, and provides a
 * default draw/update pair.
 */
public class Actor extends Entity
{
	/** Per-type values, indexed by actor type. */
	public static int[] frameCounts = {3, 4, 5, 4, 3, 8, 3, 7, 10, 15, 5, 0};
	/** Actor type; also used to pick the special end-of-sequence handling in {@link #update()}. */
	public int type;
	/** Sprite name handed to the animation player. */
	public String name;
	/** The animation engine that knows the current sequence index and how to draw/tick it. */
	public AnimationPlayer animation;
	/** Holds the bounds of the current frame. */
	public PlayerStats bounds;
	/** Linked actor. */
	public Actor linked;
	/** Transform passed to the animation when drawing and computing bounds. */
	public int rotation = 0;

	/**
	 * Constructs the actor, creates its animation player for the named sprite, notifies the
	 * sprite cache and creates the bounds holder.
	 */
	public Actor(int type, String name)
	{
		// Width is set before the addMemory call because the key below is computed from it.
		width = 3;
		this.type = type;
		this.name = name;
		animation = new AnimationPlayer(name);
		// The key is width * 100 + type, so type 6 registers as 306.
		SpriteCache.addMemory(width * 100 + this.type);
		bounds = new PlayerStats();
	}

	/**
	 * Switches the animation to a new sequence, stores the transform and refreshes the bounds.
	 */
	public void setFrame(int sequence, int rotation)
	{
		animation.setSequence(sequence);
		this.rotation = rotation;
		// Bounds are read after the sequence switch so they describe the first frame of the new
		// sequence.
		bounds.slots = animation.getBounds(x, y, this.rotation);
	}

	/** World-space draw; converts from world to screen coordinates via the camera offset. */
	public void draw(Graphics graphics)
	{
		animation.draw(graphics, x - Game.cameraX + Game.offsetX, y - Game.cameraY + Game.offsetY, rotation);
	}

	/**
	 * Per-frame update. Advances the animation and refreshes the bounds. When a sequence ends,
	 * type 6 steps through sequences 0 to 3 and then wraps to 0, and type 11 moves from an even
	 * sequence to the following odd one.
	 */
	public void update()
	{
		animation.advance();
		// Bounds are refreshed after advancing, so they match the frame that will be drawn this
		// tick.
		bounds.slots = animation.getBounds(x, y, rotation);
		if (animation.isSequenceEnd())
			switch (type)
			{
				case 6:
					if (animation.sequence < 3)
						animation.setSequence(animation.sequence + 1);
					else
						animation.setSequence(0);
					break;
				case 11:
					// Odd sequences are left alone and keep looping once reached.
					if (animation.sequence % 2 == 0)
						animation.setSequence(animation.sequence + 1);
					break;
			}
	}
}
