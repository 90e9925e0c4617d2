import javax.microedition.lcdui.Graphics;

/**
 * A projectile moving from its starting point along an angle until it leaves its range. The
 * velocity is split into {@code dx}/{@code dy} per tick; some kinds accelerate, and one kind
 * pauses and then heads for the player.
 */
public class Projectile extends Entity
{
	/** Per-kind row used when owner is 0: {speed, range, strength}. */
	public static int[][] projectileStats = {{15, 112, 1}, {20, 128, 2}, {10, 225, 3}, {20, 200, 25}, {15, 120, 15}, {15, 150, 15}};
	/** Per-kind row used for other owners: {speed, range, strength}. */
	public static int[][] unitStats = {{10, 190, 3}, {15, 190, 3}, {4, 150, 3}, {4, 150, 3}, {5, 190, 5}, {15, 180, 5}, {10, 180, 2}, {17, 150, 3}, {17, 190, 5}, {17, 190, 3}, {10, 190, 3}, {15, 190, 8}, {15, 190, 3}, {5, 190, 5}};
	/** Projectile kind, indexing the stats tables. */
	public int kind;
	/** Travel speed taken from the stats table. */
	public int speed;
	/** Travel direction in degrees. */
	public int angle;
	/** Per-tick horizontal velocity in thousandths of a pixel. */
	public int dx;
	/** Per-tick vertical velocity in thousandths of a pixel. */
	public int dy;
	/** Per-tick horizontal step in pixels. */
	public int stepX;
	/** Per-tick vertical step in pixels. */
	public int stepY;
	/** Maximum distance from the starting point the projectile can travel. */
	public int range;
	/** Selects the stats table and the animation choice: 0 uses {@link #projectileStats}. */
	public int owner;
	/** True while this projectile is still inside its range. */
	public boolean inRange = true;
	/** The animation player for the sprite drawn while alive. */
	public AnimationPlayer animation;
	/** Transform used when drawing and computing bounds. */
	public int facing = 0;
	/** Resource name used by {@link SpriteCache#getSprite(String)} to load the sprite. */
	public String spriteName = "dan1";
	/**
	 * Not read in this class.
	 */
	public int cooldown = 3;
	/** Width/height pairs by size index. */
	public int[][] sizes = {{}, {32, 32}, {48, 32}, {48, 48}, {64, 48}, {64, 64}, {64, 64}};
	/** Holds the bounds of the current frame. */
	public PlayerStats bounds;
	/** True while the next position is still inside the range. */
	public boolean staysInRange = true;
	/** Next position in pixels, used to recompute {@link #staysInRange}. */
	public int nextX;
	/**
	 * Vertical partner of nextX.
	 */
	public int nextY;
	/**
	 * Not read in this class.
	 */
	public int counter = 0;
	/** Tick counter for the pause before {@link #moveAndAim()} turns toward the player. */
	public int phaseTimer = 0;
	/** True once {@link #moveAndAim()} has turned toward the player. */
	public boolean launched = false;
	/**
	 * Not read in this class.
	 */
	public boolean finished = false;

	/**
	 * Creates the projectile at its starting point, sets up speed, range, strength, velocity
	 * and bounds, and picks the animation sequence from the kind and the angle.
	 */
	public Projectile(int startX, int startY, int kind, int angle, int owner)
	{
		width = 0;
		frame = 3;
		state = 3;
		setPosition(startX, startY);
		this.kind = kind;
		this.owner = owner;
		if (this.owner == 0)
		{
			// Owner 0 kinds index projectileStats, so they must be 0 to 5; weightTable rows are
			// read for the same kind.
			speed = projectileStats[this.kind][0];
			if (this.kind != 2)
				range = projectileStats[this.kind][1] + (Player.weightTable[this.kind][1] - 1) * 16;
			else
				range = projectileStats[this.kind][1];
			// Strength is stored negated in health. Kind 1 with weight 3 gives -2 - 3 + 1 = -4;
			// weights above 5 count as 5.
			health = -1 * projectileStats[this.kind][2] - (Player.weightTable[this.kind][0] <= 5 ? Player.weightTable[this.kind][0] : 5) + 1;
		}
		else
		{
			speed = unitStats[this.kind][0];
			range = unitStats[this.kind][1];
			// Other owners scale strength by the stage: unitStats kind 4 at stage 2 gives -10.
			health = -1 * unitStats[this.kind][2] * QuestData.stage;
		}
		// Range is scaled by zoom relative to 240; with zoom 240 it is unchanged, with zoom 120 a
		// range of 190 becomes 95.
		range = range * Game.zoom / 240;
		this.angle = angle;
		// Angles are brought into 0..359 and looked up in 5 degree steps; this handles inputs down
		// to -360. At speed 15 and 90 degrees dx is 15 times the table entry.
		dx = speed * Trig.sinTable[(this.angle + 360) % 360 / 5];
		dy = -(speed * Trig.cosTable[(this.angle + 360) % 360 / 5]);
		// The pixel steps divide by 1000 after multiplying, so small speeds at shallow angles
		// truncate to 0.
		stepX = speed * Trig.sinTable[(this.angle + 360) % 360 / 5] / 1000;
		stepY = -(speed * Trig.cosTable[(this.angle + 360) % 360 / 5]) / 1000;
		inRange = true;
		animation = new AnimationPlayer(spriteName);
		// Width is 0 here, so the key equals the kind.
		SpriteCache.addMemory(width * 100 + this.kind);
		timer = 100;
		bounds = new PlayerStats();
		if (this.owner == 0)
		{
			if (this.kind < 3)
			{
				// Ten degree slots: 135 degrees gives slot 13, quad 1, col 4.
				int angleSlot = (this.angle + 360) % 360 / 10;
				int col = angleSlot % 9;
				int quad = angleSlot / 9;
				int spriteIndex = 3;
				if (quad == 0)
				{
					facing = 0;
					if (col <= 2)
						spriteIndex = 0;
					else if (col <= 4)
						spriteIndex = 1;
					else if (col <= 6)
						spriteIndex = 2;
					else if (col < 8)
						spriteIndex = 3;
					else
					{
						facing = 0;
						spriteIndex = 46;
					}
				}
				else if (quad == 1)
				{
					facing = 2;
					if (col <= 2)
					{
						facing = 0;
						spriteIndex = 46;
					}
					else if (col <= 4)
						spriteIndex = 3;
					else if (col <= 6)
						spriteIndex = 2;
					else if (col < 8)
						spriteIndex = 1;
					else
						spriteIndex = 0;
				}
				else if (quad == 2)
				{
					facing = 3;
					if (col <= 2)
						spriteIndex = 0;
					else if (col <= 4)
						spriteIndex = 1;
					else if (col <= 6)
						spriteIndex = 2;
					else if (col < 8)
						spriteIndex = 3;
					else
					{
						facing = 0;
						spriteIndex = 47;
					}
				}
				else if (quad == 3)
				{
					facing = 1;
					if (col <= 2)
					{
						facing = 0;
						spriteIndex = 47;
					}
					else if (col <= 4)
						spriteIndex = 3;
					else if (col <= 6)
						spriteIndex = 2;
					else if (col < 8)
						spriteIndex = 1;
					else
						spriteIndex = 0;
				}
				// Each of kinds 0 to 2 owns a block of 4 sequences, plus the 46/47 cases which are
				// not offset.
				animation.setSequence(spriteIndex < 46 ? spriteIndex + this.kind * 4 : spriteIndex);
			}
			else if (this.kind == 3)
			{
				// Kind 3 uses whole degrees, so col runs 0..89 within each quarter turn.
				int angleSlot = (this.angle + 360) % 360;
				int col = angleSlot % 90;
				int quad = angleSlot / 90;
				int spriteIndex = 3;
				if (quad == 0)
				{
					facing = 0;
					if (col < 10)
						spriteIndex = 0;
					else if (col <= 25)
						spriteIndex = 1;
					else if (col <= 40)
						spriteIndex = 2;
					else if (col < 55)
						spriteIndex = 3;
					else if (col <= 70)
						spriteIndex = 53;
					else if (col < 85)
						spriteIndex = 54;
					else
					{
						facing = 0;
						spriteIndex = 55;
					}
				}
				else if (quad == 1)
				{
					facing = 2;
					if (col <= 10)
					{
						facing = 0;
						spriteIndex = 55;
					}
					else if (col <= 25)
						spriteIndex = 54;
					else if (col <= 40)
						spriteIndex = 53;
					else if (col <= 55)
						spriteIndex = 3;
					else if (col <= 70)
						spriteIndex = 2;
					else if (col < 85)
						spriteIndex = 1;
					else
						spriteIndex = 0;
				}
				else if (quad == 2)
				{
					facing = 3;
					if (col <= 10)
						spriteIndex = 0;
					else if (col <= 25)
						spriteIndex = 1;
					else if (col <= 40)
						spriteIndex = 2;
					else if (col < 55)
						spriteIndex = 3;
					else if (col <= 70)
						spriteIndex = 53;
					else if (col < 85)
						spriteIndex = 54;
					else
					{
						facing = 0;
						spriteIndex = 55;
					}
				}
				else if (quad == 3)
				{
					facing = 1;
					if (col <= 10)
					{
						facing = 0;
						spriteIndex = 55;
					}
					else if (col <= 25)
						spriteIndex = 54;
					else if (col <= 40)
						spriteIndex = 53;
					else if (col <= 55)
						spriteIndex = 3;
					else if (col <= 70)
						spriteIndex = 2;
					else if (col < 85)
						spriteIndex = 1;
					else
						spriteIndex = 0;
				}
				// Kind 3 sequences start at 12; 53 to 55 become 65 to 67.
				animation.setSequence(spriteIndex + 12);
			}
			else
				animation.setSequence(this.kind - 4 + 20);
		}
		else
			if (this.kind <= 3)
				animation.setSequence(16 + this.kind);
			else
				switch (this.kind)
				{
					case 4:
					case 13:
						{
							int angleSlot = (this.angle + 360) % 360;
							int col = angleSlot % 90;
							int quad = angleSlot / 90;
							int spriteIndex = 3;
							if (quad == 0)
							{
								facing = 0;
								if (col <= 10)
									spriteIndex = 0;
								else if (col <= 25)
									spriteIndex = 1;
								else if (col <= 40)
									spriteIndex = 2;
								else if (col < 55)
									spriteIndex = 3;
								else if (col <= 70)
									spriteIndex = 48;
								else if (col < 85)
									spriteIndex = 49;
								else
								{
									facing = 0;
									spriteIndex = 46;
								}
							}
							else if (quad == 1)
							{
								facing = 2;
								if (col <= 10)
								{
									facing = 0;
									spriteIndex = 46;
								}
								else if (col <= 25)
									spriteIndex = 49;
								else if (col <= 40)
									spriteIndex = 48;
								else if (col <= 55)
									spriteIndex = 3;
								else if (col <= 70)
									spriteIndex = 2;
								else if (col < 85)
									spriteIndex = 1;
								else
									spriteIndex = 0;
							}
							else if (quad == 2)
							{
								facing = 3;
								if (col <= 10)
									spriteIndex = 0;
								else if (col <= 25)
									spriteIndex = 1;
								else if (col <= 40)
									spriteIndex = 2;
								else if (col < 55)
									spriteIndex = 3;
								else if (col <= 70)
									spriteIndex = 48;
								else if (col < 85)
									spriteIndex = 49;
								else
								{
									facing = 0;
									spriteIndex = 47;
								}
							}
							else if (quad == 3)
							{
								facing = 1;
								if (col <= 10)
								{
									facing = 0;
									spriteIndex = 47;
								}
								else if (col <= 25)
									spriteIndex = 49;
								else if (col <= 40)
									spriteIndex = 48;
								else if (col <= 55)
									spriteIndex = 3;
								else if (col <= 70)
									spriteIndex = 2;
								else if (col < 85)
									spriteIndex = 1;
								else
									spriteIndex = 0;
							}
							// Offsets of 8 put the near-axis cases on sequences 54 to 57.
							animation.setSequence(8 + spriteIndex);
						}
						break;
					case 5:
						animation.setSequence(21);
						break;
					case 6:
						animation.setSequence(19);
						break;
					case 7:
					case 12:
						animation.setSequence(53);
						break;
					case 8:
						animation.setSequence(16);
						break;
					case 9:
						animation.setSequence(18);
						break;
					case 11:
						animation.setSequence(17);
						break;
					case 10:
						{
							int angleSlot = (this.angle + 360) % 360;
							int col = angleSlot % 90;
							int quad = angleSlot / 90;
							int spriteIndex = 3;
							if (quad == 0)
							{
								facing = 0;
								if (col < 10)
									spriteIndex = 0;
								else if (col < 25)
									spriteIndex = 1;
								else if (col < 40)
									spriteIndex = 2;
								else if (col < 55)
									spriteIndex = 3;
								else if (col < 70)
									spriteIndex = 4;
								else if (col < 85)
									spriteIndex = 5;
								else
								{
									facing = 0;
									spriteIndex = 6;
								}
							}
							else if (quad == 1)
							{
								facing = 2;
								if (col <= 10)
								{
									facing = 0;
									spriteIndex = 6;
								}
								else if (col < 25)
									spriteIndex = 5;
								else if (col < 40)
									spriteIndex = 4;
								else if (col < 55)
									spriteIndex = 3;
								else if (col < 70)
									spriteIndex = 2;
								else if (col < 85)
									spriteIndex = 1;
								else
									spriteIndex = 0;
							}
							else if (quad == 2)
							{
								facing = 3;
								if (col < 10)
									spriteIndex = 0;
								else if (col < 25)
									spriteIndex = 1;
								else if (col < 40)
									spriteIndex = 2;
								else if (col < 55)
									spriteIndex = 3;
								else if (col < 70)
									spriteIndex = 4;
								else if (col < 85)
									spriteIndex = 5;
								else
								{
									facing = 0;
									spriteIndex = 6;
								}
							}
							else if (quad == 3)
							{
								facing = 1;
								if (col <= 10)
								{
									facing = 0;
									spriteIndex = 6;
								}
								else if (col < 25)
									spriteIndex = 5;
								else if (col < 40)
									spriteIndex = 4;
								else if (col < 55)
									spriteIndex = 3;
								else if (col < 70)
									spriteIndex = 2;
								else if (col < 85)
									spriteIndex = 1;
								else
									spriteIndex = 0;
							}
							// Kind 10 uses a run of 7 sequences from 58 to 64.
							animation.setSequence(spriteIndex + 58);
						}
						break;
				}
		// Both checks set the timer to the value already given above.
		if (this.kind == 5 && this.owner == 1)
			timer = 100;
		if (this.kind == 5 && this.owner == 0)
			timer = 100;
		// One advance at creation so the first drawn frame has already ticked once.
		animation.advance();
		bounds.slots = animation.getBounds(x, y, facing);
	}

	/**
	 * Per-tick update. Owner 1 with kind 11 uses {@link #moveAndAim()}; everything else travels
	 * in a line via {@link #moveStraight()}.
	 */
	public void update()
	{
		if (owner == 1 && kind == 11)
			moveAndAim();
		else
			moveStraight();
	}

	/**
	 * Linear travel. The position is tracked in thousandths of a pixel so the per-tick
	 * displacements stay integer. Some kinds speed up every tick, and both the current and the
	 * next position are checked against the range.
	 */
	public void moveStraight()
	{
		// Positions stay in thousandths so the fractional velocity accumulates; integer x and y
		// are derived each tick.
		pixelX += dx;
		pixelY += dy;
		x = pixelX / 1000;
		y = pixelY / 1000;
		// Distance is measured from tileX/tileY, squared on both sides to avoid a square root.
		if (Math.abs(x - tileX) * Math.abs(x - tileX) + Math.abs(y - tileY) * Math.abs(y - tileY) >= range * range)
			inRange = false;
		animation.advance();
		// These kinds speed up by a third of the starting velocity each tick; owner 1 kind 13 also
		// gets the quarter below, so it gains 7/12 per tick.
		if (owner == 0 && kind == 2 || owner == 1 && kind == 4 || owner == 1 && kind == 13)
		{
			dx += speed * Trig.sinTable[(angle + 360) % 360 / 5] / 3;
			dy -= speed * Trig.cosTable[(angle + 360) % 360 / 5] / 3;
		}
		if (owner == 1 && kind == 13)
		{
			dx += speed * Trig.sinTable[(angle + 360) % 360 / 5] / 4;
			dy -= speed * Trig.cosTable[(angle + 360) % 360 / 5] / 4;
		}
		// Looks one tick ahead with the already accelerated velocity.
		nextX = (pixelX + dx) / 1000;
		nextY = (pixelY + dy) / 1000;
		// Once false, staysInRange is never set back to true here.
		if (Math.abs(nextX - tileX) * Math.abs(nextX - tileX) + Math.abs(nextY - tileY) * Math.abs(nextY - tileY) >= range * range)
			staysInRange = false;
		bounds.slots = animation.getBounds(x, y, facing);
	}

	/**
	 * Travels for a few ticks, stops briefly, then turns toward the player once and moves on at
	 * twice the normal speed.
	 */
	public void moveAndAim()
	{
		if (!launched)
		{
			phaseTimer++;
			// Ticks 1 to 7 keep the initial velocity, ticks 8 and 9 stop, and tick 10 turns toward
			// the player.
			if (phaseTimer > 7)
				if (phaseTimer < 10)
				{
					dx = 0;
					dy = 0;
				}
				else
				{
					phaseTimer = 0;
					// angleTo can return negative angles such as -90, so it is normalised before
					// the table lookup.
					angle = angleTo(Game.player);
					angle = (angle + 360) % 360;
					// Twice the normal velocity, and it does not accelerate afterwards.
					dx = speed * Trig.sinTable[(angle + 360) % 360 / 5] * 2;
					dy = -(speed * Trig.cosTable[(angle + 360) % 360 / 5] * 2);
					launched = true;
				}
		}
		pixelX += dx;
		pixelY += dy;
		x = pixelX / 1000;
		y = pixelY / 1000;
		if (Math.abs(x - tileX) * Math.abs(x - tileX) + Math.abs(y - tileY) * Math.abs(y - tileY) >= range * range)
			inRange = false;
		// The animation is not advanced in this mode, so the sprite frame stays fixed.
		bounds.slots = animation.getBounds(x, y, facing);
	}

	/**
	 * Computes the angle from this projectile toward the target, in degrees, by comparing
	 * against the sine table. The result snaps to a 5-degree increment.
	 */
	private int angleTo(Entity target)
	{
		int targetX = target.x;
		int targetY = target.y;
		int result = 180;
		if (targetY > y)
		{
			if (targetX < x)
			{
				result = 270;
				// The first table step whose squared sine exceeds the horizontal share of the
				// distance picks the angle, so results move in 5 degree steps.
				for (int step = 1; step < 20; step++)
					if (sineSquared(targetX, targetY, x, y) < Trig.sinTable[step] * Trig.sinTable[step])
						return 180 + (step - 1) * 5;
				return result;
			}
			if (targetX > x)
			{
				result = 90;
				for (int step = 1; step < 20; step++)
					if (sineSquared(targetX, targetY, x, y) < Trig.sinTable[step] * Trig.sinTable[step])
						return 180 - (step - 1) * 5;
				return result;
			}
			// Directly below gives 180 and directly above gives 0, without the loop.
			result = 180;
		}
		else
			if (targetY <= y)
			{
				if (targetX < x)
				{
					result = -90;
					for (int step = 1; step < 20; step++)
						if (sineSquared(targetX, targetY, x, y) < Trig.sinTable[step] * Trig.sinTable[step])
							return 0 - (step - 1) * 5;
					return result;
				}
				if (targetX > x)
				{
					result = 90;
					for (int step = 1; step < 20; step++)
						if (sineSquared(targetX, targetY, x, y) < Trig.sinTable[step] * Trig.sinTable[step])
							return (step - 1) * 5;
					return result;
				}
				result = 0;
			}
		return result;
	}

	/**
	 * Returns the squared horizontal distance scaled by 1000^2 and divided by the squared
	 * distance between the two points, comparable with a squared sine table entry.
	 */
	private long sineSquared(int x1, int y1, int x2, int y2)
	{
		// When both points coincide the divisor is 0 and an ArithmeticException is thrown; callers
		// reach this only when x differs, so it is nonzero there. The long factors keep 1000
		// squared from overflowing int.
		return Math.abs(x1 - x2) * 1000L * Math.abs(x1 - x2) * 1000L / (Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
	}

	/** Draw the current frame onto a Graphics, using the camera offset for screen mapping. */
	public void draw(Graphics graphics)
	{
		animation.draw(graphics, x - Game.cameraX + Game.offsetX, y - Game.cameraY + Game.offsetY, facing);
	}
}
