/*
 * Drives one enemy unit per instance. The constructor picks health and speed from a stat table
 * chosen by type range. Each update runs one tick of a small script interpreter that walks, waits
 * and attacks, then turns the resulting state into an animation sequence. A unit's script is the
 * row of {opcode, argument} steps at typeOffset, and scriptIdx with scriptTimer, or subState with
 * subTimer for the looping opcodes, keep its place between ticks. Attacks read boxes from the
 * current animation frame, add projectiles to Game.bullets, and put short effect actors in this
 * unit's own actors list, which update prunes and draw renders.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Unit extends Entity
{

	public static Image[] images = new Image[50];
	public static int[] frameSizes = new int[50];
	/**
	 * Rows are indexed by the unit type itself for types up to 100. The constructor multiplies the
	 * first entry by Settings.difficulty and uses the second as the per-tick step, so type 3 moves
	 * 4 px per tick.
	 */
	public static int[][] normalBehavior = {{ 1, 4 },{ 1, 4 },{ 1, 4 },{ 2, 4 },{ 1, 4 },{ 1, 4 },{ 1, 4 },{ 1, 4 },{ 1, 4 },{ 2, 4 },{ 1, 4 },
			{ 1, 4 },{ 2, 8 },{ 2, 8 }};
	/**
	 * Only the first column is read, as health at index type minus 100 for types 101 to 300. These
	 * units keep speed 0, so setDirection gives them no velocity.
	 */
	public static int[][] bossBehavior = {{ 4, 2 },{ 1, 2 },{ 5, 2 },{ 5, 2 },{ 4, 2 },{ 2, 2 },{ 3, 2 }};
	/**
	 * Indexed by type minus 300. Update also compares current health with the first column, so a
	 * tank smokes only after it has taken damage.
	 */
	public static int[][] tankBehavior = {{ 40, 2 },{ 15, 2 },{ 50, 2 },{ 30, 2 },{ 40, 2 },{ 40, 2 }};
	public static int[][] cornerBehavior = {{ 40, 2 },{ 50, 2 },{ 50, 2 },{ 30, 2 },{ 40, 2 },{ 40, 2 }};
	public static int[][] attackBoxes = {new int[0], new int[0], { -32, -48, 64, 96 },{ -64, -24, 48, 96 },{ -24, -64, 48, 96 }};
	// Behaviour scripts: each step is {opcode, argument}
	public static int[][][] scripts = {{{ 0, -1 }},{{ 100, 10 },{ 600, 0 }},
			{{ 0, 10 },{ 3, 4 },{ 0, 10 },{ 3, 4 },{ 0, 5 },{ 8, 3 },{ 2, 100 }},
			{{ 0, 10 },{ 3, 4 },{ 0, 10 },{ 3, 4 },{ 0, 5 },{ 8, 4 },{ 2, 100 }},{{ 400, 12 },{ 0, 10 },{ 3, 4 },{ 6, 1 }},
			{{ 4000, -1 }},{{ 200, -1 }},{{ 3, 18 },{ 6, 0 }},{{ 9, 18 },{ 6, 0 }},
			{{ 2, 24 },{ 3, 4 },{ 8, 3 },{ 2, 20 },{ 1, 50 },{ 6, 4 }},{{ 2, 24 },{ 3, 4 },{ 8, 4 },{ 2, 20 },{ 1, 50 },{ 6, 4 }},
			{{ 7, 10 }},{{ 33, 7 },{ 0, 8 },{ 6, 0 }},{{ 33, 2 },{ 33, 2 },{ 33, 2 },{ 0, 8 },{ 6, 0 }},
			{{ 33, 7 },{ 2, 4 },{ 6, 0 }},{{ 2, 8 },{ 8, 2 },{ 2, 8 },{ 1, 16 },{ 6, 2 }},{{ 10, 0 }},{{ 111, 0 }},{{ 118, 0 }}};
	/**
	 * 0 while alive and 1 while dying. During death, update sets explosionFinished once the death
	 * sequence ends, or after 26 ticks for tanks.
	 */
	public int deathState;
	public int type;
	/**
	 * Row of scripts this unit runs; turnAndWander switches it to row 16.
	 */
	public int typeOffset;
	public int mark = 0;
	public int speed;
	public int velX;
	public int velY;
	public int aimX;
	public int aimY;
	/**
	 * Last code passed to setDirection, including 0 for a stop. The movement opcodes copy it into
	 * dir before stepping.
	 */
	public int direction;
	public int auxState = 0;
	public boolean onScreen = false;
	public boolean explosionFinished = false;
	public boolean dead = false;
	public int explosionFrame = 0;
	public AnimationPlayer explode;
	public AnimationPlayer ani;
	/**
	 * Execute sets 0 for idle, 1 for firing, 2 for moving and 3 for the spawnDebris attack, and
	 * sequenceForState adds it to a base sequence. No code in this class sets 4; while it holds,
	 * execute does nothing, and when its sequence ends update returns to 0, or sets deathState to
	 * 1 if health is 0 or less.
	 */
	public int actionState = 0;
	/**
	 * Facing used to pick sequences and muzzle flashes: 1 up, 2 down, 3 left, 4 right. facePlayer
	 * can change it without touching velocity.
	 */
	public int dir = 2;
	/**
	 * 1 when the sequence is drawn flipped. sequenceForState and tankSequence set it as a side
	 * effect of choosing a sequence, and it is passed to loadBoxes, getBounds and every draw call.
	 */
	public int mirrored;
	public int baseTransform;
	/**
	 * Turret band for tanks, 0 to 2, set by updateDirectionBand; each step of pose shifts the tank
	 * sequence by 3.
	 */
	public int pose = 0;
	public boolean rightFlag = false;
	public int deathStyle = 0;
	/**
	 * Counts setFrame calls while a tank is dying. Below 10 the first death sequence plays and the
	 * wreck fires; above 25 update marks the explosion finished.
	 */
	public int elapsedTime = 0;
	public int prevFrame = 0;
	public int frame = 0;
	public AnimationPlayer playEffect;
	public String name = "ma";
	public AnimationPlayer smoke;
	/**
	 * Ticks the current smoke animation has run; the smoke is dropped after its sixth tick.
	 */
	public int smokeTimer = 0;
	public String smokeSpriteName;
	public PlayerStats bounds;
	public String spriteName;
	public Spawner spawner = null;
	/**
	 * Shared by all units for death styles and for random script timings.
	 */
	public static Random random = new Random();
	public int level = 1;
	public int targetId = -1;
	public int markX = 0;
	public int markY = 0;
	/**
	 * Step within scripts[typeOffset]. Most opcodes move to the next step once scriptTimer drops
	 * below 0, so an argument N lasts N + 1 ticks.
	 */
	public int scriptIdx = 0;
	public int scriptTimer = 0;
	/**
	 * Phase and countdown for opcodes 10, 111 and 4000, which loop among their own phases and
	 * never advance scriptIdx. subTimer starts at 0, so the first waiting phase ends on the first
	 * tick.
	 */
	public int subState = 0;
	public int subTimer = 0;
	/**
	 * Read by opcode 111. Its sign picks left or right, and 0 keeps moving down. Five times its
	 * size sets the sideways leg, so the default 5 gives a countdown of 25.
	 */
	public int waitTimer = 5;
	/**
	 * While set, opcodes 400 and 4000 stop moving and count seekTimer down from 4, firing from the
	 * tick it reaches 3.
	 */
	public boolean seek = false;
	public int seekTimer = 0;
	/**
	 * Set through setBurst and read only by opcode 4000.
	 */
	public int burstLength;
	public int burstOffset;
	public Vector extraActors = new Vector();
	public int queueIndex = 0;
	/**
	 * Position before the latest scripted step. Execute and savePosition store it, and
	 * restorePosition puts it back to undo a move.
	 */
	public int startX;
	public int startY;
	/**
	 * Short effect actors owned by this unit. Update advances them and removes the ones whose
	 * sequence ended, and draw renders them.
	 */
	public Vector actors = new Vector();
	/**
	 * Scratch list refilled each update so finished actors are removed after the scan over actors,
	 * not while it is being indexed.
	 */
	public Vector finishedActors = new Vector();
	public boolean offscreen = false;
	public boolean waiting = false;
	public boolean dying = false;
	public boolean attackPending = false;
	public boolean spawned = false;


	/**
	 * Type ranges pick the stat table: above 400 uses cornerBehavior, above 300 tankBehavior,
	 * above 100 bossBehavior, and anything lower indexes normalBehavior directly. Each table row
	 * is {life, speed}.
	 */
	public Unit(int type, int typeOffset, String spriteName)
	{
		this.spriteName = spriteName;
		ani = new AnimationPlayer(this.spriteName);
		width = 2;
		deathState = 0;
		this.type = type;
		this.typeOffset = typeOffset;
		scriptIdx = 0;
		// With opcode 0, an argument of -1 never counts down, so script 0 idles until the script
		// is changed.
		scriptTimer = scripts[this.typeOffset][scriptIdx][1];
		// Registers the key width * 100 + type, which with width 2 is 200 + type. Effect actors
		// are released in update and releaseSprites under the same formula, using their own width
		// and type.
		SpriteCache.addMemory(width * 100 + this.type);
		super.frame = 16;
		state = 16;
		if(this.type > 400)
		{
			speed = cornerBehavior[this.type - 400][1];
			health = cornerBehavior[this.type - 400][0];
		} else
		if(this.type > 300)
		{
			speed = tankBehavior[this.type - 300][1];
			health = tankBehavior[this.type - 300][0];
			pose = 0;
			smokeSpriteName = "tank";
			timer = -1;
		} else
		if(this.type > 100)
		{
			health = bossBehavior[this.type - 100][0];
		} else
		{
			speed = normalBehavior[this.type][1];
			// At difficulty 2, for example, type 3 gets 2 * 2 = 4 health.
			health = normalBehavior[this.type][0] * Settings.difficulty;
		}
		// Script row 11 overrides the table for types 1 and 3, giving both a fixed 5 health
		// whatever the difficulty.
		if(this.type == 1 && this.typeOffset == 11)
		{
			health = 5;
		}
		if(this.type == 3 && this.typeOffset == 11)
		{
			health = 5;
		}
		// These four types get an extra animation from the play sprite. Update advances it, draw
		// paints it before the body, and releaseSprites releases it.
		if(this.type == 2 || this.type == 5 || this.type == 8 || this.type == 11)
		{
			playEffect = new AnimationPlayer("play");
			playEffect.setSequence(122);
		}
		bounds = new PlayerStats();
		// This picks deathStyle from 0 to 5. sequenceForState treats style 5 specially and maps 2
		// to 1 for vertical deaths.
		deathStyle = Math.abs(random.nextInt()) % 6;
		// Picks the starting sequence from the initial state; setFrame returns without change for
		// types 101 to 300.
		setFrame();
	}

	public void setDeathStyle(int style)
	{
		deathStyle = style;
	}

	/**
	 * Direction codes: 0 stops, 1 moves up (negative y), 2 moves down, 3 moves left and 4 moves
	 * right. The per-tick step is speed pixels. dir keeps the last non-zero direction so
	 * facing survives a stop.
	 */
	public void setDirection(int direction)
	{
		// While Game.isBusy() is true the call changes nothing, so velocity, direction and dir
		// keep their old values.
		if(Game.isBusy())
			return;
		switch(direction)
		{
		case 0:
			velX = 0;
			velY = 0;
			aimX = 0;
			aimY = 0;
			break;

		case 1:
			velX = 0;
			velY = -speed;
			aimX = 0;
			aimY = -speed;
			break;

		case 2:
			velX = 0;
			velY = speed;
			aimX = 0;
			aimY = speed;
			break;

		case 3:
			velX = -speed;
			velY = 0;
			aimX = -speed;
			aimY = 0;
			break;

		case 4:
			velX = speed;
			velY = 0;
			aimX = speed;
			aimY = 0;
			break;

		// Other codes leave velocity as it was but are still stored in direction, and any code of
		// 1 or more also becomes dir.
		default:
			break;
		}
		this.direction = direction;
		if(direction >= 1)
			dir = direction;
	}

	public void update()
	{
		// A paused game freezes the whole unit, including its effect actors and its animations.
		if(Game.isGamePaused())
			return;
		finishedActors.removeAllElements();
		for(int i = 0; i < actors.size(); i++)
		{
			Actor actor = (Actor)actors.elementAt(i);
			// Actors whose sequence has already ended are not updated again before they are
			// removed.
			if(actor.animation.isSequenceEnd())
			{
				finishedActors.addElement(actor);
			} else
			{
				actor.update();
			}
		}

		for(int i = 0; i < finishedActors.size(); i++)
		{
			Actor actor = (Actor)finishedActors.elementAt(i);
			// The inner search confirms the actor is still listed before its cache entry is
			// released and it is removed.
			for(int j = 0; j < actors.size(); j++)
			{
				if(actors.elementAt(j) == actor)
				{
					SpriteCache.subtractMemory(actor.width * 100 + actor.type);
					SpriteCache.preloadSprite(actor.name);
					actors.removeElement(actor);
					break;
				}
			}
		}
		if(!dead)
		{
			// The script starts running only once the unit is more than 20 px below the camera
			// top. After that, onScreen stays true.
			if(y - Game.cameraY > 20)
			{
				onScreen = true;
			}
		} else
		{
			// The explosion animation is created on the first tick with dead set and dropped once
			// explosionFrame passes 6. Then dead clears and the unit moves 20 px down.
			if(explode == null)
			{
				explode = new AnimationPlayer("dan1");
				explode.setSequence(72);
			}
			explode.advance();
			explosionFrame++;
			if(explosionFrame > 6)
			{
				dead = false;
				setPosition(x, y + 20);
				SpriteCache.preloadSprite("dan1");
				explode = null;
			}
		}
		// Script errors, such as a step index past the end of a row, are caught so the rest of
		// update still runs; typeOffset and scriptIdx are printed to locate the failing step.
		try
		{
			execute();
		}
		catch(Exception exception)
		{
			System.out.println(typeOffset);
			System.out.println(scriptIdx);
			exception.printStackTrace();
		}
		if(type > 300)
		{
			// The turret pose is refreshed before setFrame so this tick's sequence already uses
			// it.
			updateDirectionBand();
			// Smoke starts for types below 400 when health is positive, a multiple of 5 and below
			// the starting value, and no smoke is playing. Type 301 starts at 15, so smoke shows
			// at 10 and 5 and restarts after each run while health stays there.
			if(type < 400 && health > 0 && health % 5 == 0 && health != tankBehavior[type - 300][0] && smoke == null)
			{
				smoke = new AnimationPlayer(smokeSpriteName);
				// tankSequence(4) also sets mirrored from dir as a side effect.
				smoke.setSequence(tankSequence(4));
				smokeTimer = 0;
			}
		}
		// The sequence is chosen after the script so this tick's actionState and dir show
		// immediately.
		setFrame();
		ani.advance();
		checkTransform();
		if(deathState == 1)
		{
			if(type > 300)
			{
				if(elapsedTime > 25)
					explosionFinished = true;
			} else
			{
				if(ani.isSequenceEnd())
					explosionFinished = true;
				// For the bing and ydabing sprites, a dan1 effect is added to Game.effects 28 px
				// above the unit when the death sequence is at frame 1, tick 0.
				if(spriteName.equals("bing"))
				{
					if(ani.sequence == 41 && ani.frameIndex == 1 && ani.tick == 0)
					{
						Actor actor = new Actor(16, "dan1");
						actor.setPosition(x, y - 28);
						actor.setFrame(69, 0);
						Game.effects.addElement(actor);
					}
				} else
				if(spriteName.equals("ydabing") && ani.sequence == 53 && ani.frameIndex == 1 && ani.tick == 0)
				{
					Actor actor = new Actor(16, "dan1");
					actor.setPosition(x, y - 28);
					actor.setFrame(69, 0);
					Game.effects.addElement(actor);
				}
			}
		}
		// The actionState 4 sequence plays out first; health then decides between recovering and
		// dying.
		if(deathState == 0 && actionState == 4 && ani.isSequenceEnd())
		{
			if(health > 0)
			{
				actionState = 0;
			} else
			{
				deathState = 1;
			}
		}
		if(actionState == 1)
		{
			// Each sprite reads its boxes from its own pair of sequences. spawnEffects runs only
			// when loadBoxes returns true, turning the first list into bullets and the second into
			// muzzle flashes.
			if(spriteName.equals("bing"))
			{
				if(ani.loadBoxes(83, 84, mirrored))
					spawnEffects(ani.attackBoxes, ani.hurtBoxes, type);
			} else
			if(spriteName.equals("ydabing"))
			{
				if(ani.loadBoxes(129, 130, mirrored))
					spawnEffects(ani.attackBoxes, ani.hurtBoxes, type);
			} else
			if(spriteName.equals("tank") && ani.loadBoxes(74, 75, mirrored))
			{
				spawnEffects(ani.attackBoxes, ani.hurtBoxes, type);
			}
		} else
		if(actionState == 3)
		{
			if(spriteName.equals("bing"))
			{
				if(ani.loadBoxes(83, 84, mirrored))
					spawnDebris(ani.attackBoxes, ani.hurtBoxes, type);
			} else
			if(spriteName.equals("ydabing") && ani.loadBoxes(119, 120, mirrored))
			{
				spawnDebris(ani.attackBoxes, ani.hurtBoxes, type);
			}
		}
		if(playEffect != null)
			playEffect.advance();
		if(smoke != null)
		{
			smoke.advance();
			smokeTimer++;
			if(smokeTimer > 5)
			{
				SpriteCache.preloadSprite("tank");
				smoke = null;
			}
		}
		bounds.slots = ani.getBounds(x, y, mirrored);
	}

	private void checkTransform()
	{
		// Boss type 103 switches to sequence 23, unmirrored, once sequence 24 ends; setFrame()
		// never changes a boss sequence.
		if(type == 103 && ani.sequence == 24 && ani.isSequenceEnd())
			setFrame(23, 0);
	}

	private void execute()
	{
		// The script runs only while alive, after the unit has first come more than 20 px below
		// the camera top, and outside actionState 4.
		if(deathState == 0 && onScreen && actionState != 4)
			switch(scripts[typeOffset][scriptIdx][0])
			{
			// Opcode 0 idles and records the position; an argument N lasts N + 1 ticks.
			case 0:
				actionState = 0;
				startX = x;
				startY = y;
				if(scriptTimer != -1)
				{
					scriptTimer--;
					if(scriptTimer < 0)
					{
						scriptIdx++;
						scriptTimer = scripts[typeOffset][scriptIdx][1];
					}
				}
				break;

			// Opcodes 1, 3 and 100 count down and start firing at 3; actionState stays 1 for the
			// ticks at 3, 2, 1 and 0. With {3, 4} the first tick already reaches 3, so four of the
			// five ticks are spent firing.
			case 1:
				startX = x;
				startY = y;
				scriptTimer--;
				if(scriptTimer == 3)
				{
					facePlayer();
					actionState = 1;
				}
				if(scriptTimer < 0)
				{
					actionState = 0;
					scriptIdx++;
					scriptTimer = scripts[typeOffset][scriptIdx][1];
				}
				break;

			// Opcode 2 moves by the velocity from the last setDirection each tick; startX and
			// startY keep the position from before the move.
			case 2:
				dir = direction;
				actionState = 2;
				startX = x;
				startY = y;
				x += velX;
				y += velY;
				scriptTimer--;
				if(scriptTimer < 0)
				{
					actionState = 0;
					scriptIdx++;
					scriptTimer = scripts[typeOffset][scriptIdx][1];
				}
				break;

			case 3:
				startX = x;
				startY = y;
				scriptTimer--;
				if(scriptTimer == 3)
				{
					facePlayer();
					actionState = 1;
				}
				if(scriptTimer < 0)
				{
					actionState = 0;
					scriptIdx++;
					scriptTimer = scripts[typeOffset][scriptIdx][1];
				}
				break;

			// Opcode 6 jumps to the step named by its argument and loads that step's argument as
			// the countdown. Script 4 ends with {6, 1}, looping back to its {0, 10} wait.
			case 6:
				scriptIdx = scripts[typeOffset][scriptIdx][1];
				scriptTimer = scripts[typeOffset][scriptIdx][1];
				actionState = 0;
				break;

			// Opcode 7 keeps 100 px above the player, closing 3 px per tick on x first and then on
			// y with a 4 px dead zone, and fires only when aligned. Its countdown always reloads
			// from step 0. With {7, 10}, firing starts at 9, stops at 6, and repeats every 11
			// aligned ticks.
			case 7:
				// While firing, movement is skipped and the countdown keeps running.
				if(actionState == 1)
				{
					scriptTimer--;
					if(scriptTimer == scripts[typeOffset][0][1] - 4)
						actionState = 0;
					if(scriptTimer < 0)
					{
						actionState = 0;
						scriptTimer = scripts[typeOffset][0][1];
					}
					break;
				}
				startX = x;
				startY = y;
				facePlayer();
				if(x < Game.player.x - 4)
				{
					actionState = 2;
					x += 3;
					break;
				}
				if(x > Game.player.x + 4)
				{
					actionState = 2;
					x -= 3;
					break;
				}
				if(y < (Game.player.y - 100) - 4)
				{
					actionState = 2;
					y += 3;
					break;
				}
				if(y > (Game.player.y - 100) + 4)
				{
					actionState = 2;
					y -= 3;
					break;
				}
				scriptTimer--;
				if(scriptTimer == scripts[typeOffset][0][1] - 1)
				{
					facePlayer();
					actionState = 1;
				}
				if(scriptTimer < 0)
				{
					actionState = 0;
					scriptTimer = scripts[typeOffset][0][1];
				}
				break;

			// Opcode 8 turns to the direction in its argument and moves to the next step within
			// the same tick; setDirection ignores the call while the game is busy.
			case 8:
				setDirection(scripts[typeOffset][scriptIdx][1]);
				actionState = 0;
				scriptIdx++;
				scriptTimer = scripts[typeOffset][scriptIdx][1];
				break;

			// Same timing as opcode 3, but actionState 3 makes update fire through spawnDebris.
			case 9:
				startX = x;
				startY = y;
				scriptTimer--;
				if(scriptTimer == 3)
				{
					facePlayer();
					actionState = 3;
				}
				if(scriptTimer < 0)
				{
					actionState = 0;
					scriptIdx++;
					scriptTimer = scripts[typeOffset][scriptIdx][1];
				}
				break;

			// Opcode 10 loops without end: it waits, walks for 6 to 15 ticks in a random direction
			// among up, down and left, fires for 5 ticks, and then waits 6 to 15 ticks before
			// walking again.
			case 10:
				switch(subState)
				{
				case 0:
					actionState = 0;
					subTimer--;
					if(subTimer < 0)
					{
						subState = 1;
						// nextInt() % 10 lies in -9..9, so its absolute value gives 0..9 and the
						// timer 5..14.
						subTimer = 5 + Math.abs(random.nextInt() % 10);
						setDirection(Math.abs(random.nextInt() % 3) + 1);
					}
					break;

				case 1:
					dir = direction;
					actionState = 2;
					startX = x;
					startY = y;
					x += velX;
					y += velY;
					subTimer--;
					if(subTimer < 0)
					{
						subState = 2;
						subTimer = 4;
					}
					break;

				case 2:
					startX = x;
					startY = y;
					subTimer--;
					facePlayer();
					actionState = 1;
					if(subTimer < 0)
					{
						actionState = 0;
						subState = 0;
						subTimer = 5 + Math.abs(random.nextInt() % 10);
					}
					break;

				default:
					break;
				}
				break;

			// Opcode 11 clears actionState every tick and sets it only when the countdown is 2, so
			// it fires on a single tick.
			case 11:
				actionState = 0;
				startX = x;
				startY = y;
				scriptTimer--;
				if(scriptTimer == 2)
				{
					facePlayer();
					actionState = 1;
				}
				if(scriptTimer < 0)
				{
					actionState = 0;
					scriptIdx++;
					scriptTimer = scripts[typeOffset][scriptIdx][1];
				}
				break;

			// Opcode 33 is the tank shot. It fires from the tick the countdown equals the length
			// of the slot 1 sequence minus 1 until the step ends; with {33, 7} and a length of 4
			// it fires at 3, 2, 1 and 0. tankSequence also updates mirrored here.
			case 33:
			{
				startX = x;
				startY = y;
				scriptTimer--;
				int sequenceLength = ani.frames.getSequenceLength(tankSequence(1));
				if(scriptTimer == sequenceLength - 1)
					actionState = 1;
				if(scriptTimer < 0)
				{
					actionState = 0;
					scriptIdx++;
					scriptTimer = scripts[typeOffset][scriptIdx][1];
				}
				break;
			}

			case 100:
				startX = x;
				startY = y;
				scriptTimer--;
				if(scriptTimer == 3)
				{
					facePlayer();
					actionState = 1;
				}
				if(scriptTimer < 0)
				{
					actionState = 0;
					scriptIdx++;
					scriptTimer = scripts[typeOffset][scriptIdx][1];
				}
				break;

			// Opcode 111 walks down for 13 ticks and then sideways as set by waitTimer. After that
			// it loops volleys and pauses: the first volley fires after 4 ticks, and later ones
			// fire at once after each 6 to 15 tick pause.
			case 111:
				switch(subState)
				{
				case 0:
					actionState = 0;
					subTimer--;
					if(subTimer < 0)
					{
						subState = 1;
						subTimer = 12;
						setDirection(2);
					}
					break;

				case 1:
					dir = direction;
					actionState = 2;
					startX = x;
					startY = y;
					x += velX;
					y += velY;
					subTimer--;
					if(subTimer < 0)
					{
						if(waitTimer < 0)
							setDirection(3);
						else
						if(waitTimer > 0)
							setDirection(4);
						subTimer = 5 * Math.abs(waitTimer);
						subState = 2;
					}
					break;

				case 2:
					dir = direction;
					actionState = 2;
					startX = x;
					startY = y;
					x += velX;
					y += velY;
					subTimer--;
					if(subTimer < 0)
					{
						subTimer = 8;
						subState = 3;
					}
					break;

				case 3:
					subTimer--;
					if(subTimer == 3)
					{
						facePlayer();
						actionState = 1;
					}
					if(subTimer < 0)
					{
						actionState = 0;
						subState = 4;
						subTimer = 5 + Math.abs(random.nextInt() % 10);
					}
					break;

				case 4:
					actionState = 0;
					subTimer--;
					if(subTimer < 0)
					{
						subState = 3;
						subTimer = 4;
					}
					break;

				default:
					break;
				}
				break;

			// Opcodes 118 and 200 move at the current velocity with no countdown, so the step
			// never ends.
			case 118:
				dir = direction;
				actionState = 2;
				startX = x;
				startY = y;
				x += velX;
				y += velY;
				break;

			case 200:
				dir = direction;
				actionState = 2;
				startX = x;
				startY = y;
				x += velX;
				y += velY;
				break;

			// Opcode 400 walks while counting down. On each countdown value divisible by 4, a coin
			// flip stops it for a 5-tick shot that fires from seekTimer 3. The countdown is frozen
			// while seeking, so pauses lengthen the walk.
			case 400:
				if(seek)
				{
					seekTimer--;
					if(seekTimer == 3)
					{
						facePlayer();
						actionState = 1;
					}
					if(seekTimer < 0)
						seek = false;
					break;
				}
				dir = direction;
				actionState = 2;
				startX = x;
				startY = y;
				x += velX;
				y += velY;
				scriptTimer--;
				if(scriptTimer % 4 == 0 && Math.abs(random.nextInt() % 2) == 0)
				{
					seek = true;
					seekTimer = 4;
					actionState = 0;
				}
				if(scriptTimer < 0)
				{
					actionState = 0;
					scriptIdx++;
					scriptTimer = scripts[typeOffset][scriptIdx][1];
				}
				break;

			// Opcode 600 jumps to the step named by its argument but takes the countdown from that
			// step's first element plus 0 to 9. In script 1 this returns to {100, 10} with a
			// countdown of 100 to 109, so after the first short volley, shots come about every 100
			// ticks.
			case 600:
				scriptIdx = scripts[typeOffset][scriptIdx][1];
				scriptTimer = scripts[typeOffset][scriptIdx][0] + Math.abs(random.nextInt() % 10);
				actionState = 0;
				break;

			// Opcode 4000 walks down for burstLength * 5 + 1 ticks, then sideways by the sign of
			// burstOffset for 5 * |burstOffset| + 1 ticks, then loops volleys. On the walking
			// legs, a countdown divisible by 4 gives a 1 in 3 chance of a 4-tick shooting stop
			// going down and 1 in 2 going sideways.
			case 4000:
				switch(subState)
				{
				case 0:
					actionState = 0;
					subTimer--;
					if(subTimer < 0)
					{
						subState = 1;
						subTimer = burstLength * 5;
						setDirection(2);
					}
					break;

				case 1:
					if(seek)
					{
						seekTimer--;
						if(seekTimer == 3)
						{
							facePlayer();
							actionState = 1;
						}
						if(seekTimer <= 0)
							seek = false;
						break;
					}
					dir = direction;
					actionState = 2;
					startX = x;
					startY = y;
					x += velX;
					y += velY;
					subTimer--;
					if(subTimer % 4 == 0 && Math.abs(random.nextInt() % 3) == 0)
					{
						seek = true;
						seekTimer = 4;
						actionState = 0;
					}
					if(subTimer < 0)
					{
						// With burstOffset 0 the direction stays down and the sideways phase ends
						// on its next tick.
						if(burstOffset < 0)
							setDirection(3);
						else
						if(burstOffset > 0)
							setDirection(4);
						subTimer = 5 * Math.abs(burstOffset);
						subState = 2;
					}
					break;

				case 2:
					if(seek)
					{
						seekTimer--;
						if(seekTimer == 3)
						{
							facePlayer();
							actionState = 1;
						}
						if(seekTimer <= 0)
							seek = false;
						break;
					}
					dir = direction;
					actionState = 2;
					startX = x;
					startY = y;
					x += velX;
					y += velY;
					subTimer--;
					if(subTimer % 4 == 0 && Math.abs(random.nextInt() % 2) == 0)
					{
						seek = true;
						seekTimer = 4;
						actionState = 0;
					}
					if(subTimer < 0)
					{
						subTimer = 8;
						subState = 3;
					}
					break;

				case 3:
					// Unlike opcode 111, this volley fires on every tick of its 9-tick run, and
					// the pause after it lasts 16 to 25 ticks.
					subTimer--;
					facePlayer();
					actionState = 1;
					if(subTimer < 0)
					{
						actionState = 0;
						subState = 4;
						subTimer = 15 + Math.abs(random.nextInt() % 10);
					}
					break;

				case 4:
					actionState = 0;
					subTimer--;
					if(subTimer < 0)
					{
						subState = 3;
						subTimer = 4;
					}
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
	}

	/**
	 * This picks the tank turret pose from the angle to the player. Bands above 90 and above 210
	 * swap between poses 1 and 2 when the sprite is mirrored (mirrored 1). Type 304 always uses
	 * pose 0.
	 */
	private void updateDirectionBand()
	{
		// angle() ranges from -90 to 270, so 360 is added before the modulo; -45 becomes 315,
		// which selects pose 1 when unmirrored.
		int bearing = (angle() + 360) % 360;
		if(type == 304)
		{
			pose = 0;
			return;
		}
		if(mirrored == 0)
		{
			if(bearing > 210)
			{
				pose = 1;
			} else
			if(bearing > 160)
			{
				pose = 0;
			} else
			if(bearing > 90)
			{
				pose = 2;
			} else
			{
				pose = 0;
			}
		} else
		if(bearing > 210)
		{
			pose = 2;
		} else
		if(bearing > 160)
		{
			pose = 0;
		} else
		if(bearing > 90)
		{
			pose = 1;
		} else
		{
			pose = 0;
		}
	}

	public void restorePosition()
	{
		x = startX;
		y = startY;
	}

	/**
	 * Bullets start at each muzzle offset and aim at the player through angleToPlayer. The third
	 * Projectile argument depends on the unit type, and types other than 0, 3, 4, 6, 9, 301, 302
	 * and 304 fire nothing. Each offset in the second list adds a dan1 flash to this unit's
	 * actors, with its sequence chosen from dir for types 0, 3, 4, 6 and 9, and sequence 0 for the
	 * rest.
	 */
	private void spawnEffects(Vector muzzles, Vector flashes, int unitType)
	{
		for(int j = 0; j < muzzles.size(); j++)
		{
			Offset offset = (Offset)muzzles.elementAt(j);
			int bearing = angleToPlayer(offset);
			switch(unitType)
			{
			case 0:
			{
				Projectile bullet = new Projectile(x + offset.dx, y + offset.dy, 2, bearing, 1);
				Game.bullets.addElement(bullet);
				break;
			}

			case 3:
			case 4:
			{
				Projectile bullet = new Projectile(x + offset.dx, y + offset.dy, 4, bearing, 1);
				Game.bullets.addElement(bullet);
				break;
			}

			case 6:
			case 9:
			{
				Projectile bullet = new Projectile(x + offset.dx, y + offset.dy, 2, bearing, 1);
				Game.bullets.addElement(bullet);
				break;
			}

			case 301:
			case 302:
			{
				Projectile bullet = new Projectile(x + offset.dx, y + offset.dy, 0, bearing, 1);
				Game.bullets.addElement(bullet);
				break;
			}

			case 304:
			{
				Projectile bullet = new Projectile(x + offset.dx, y + offset.dy, 2, bearing, 1);
				Game.bullets.addElement(bullet);
				break;
			}

			default:
				break;
			}
		}

		for(int j = 0; j < flashes.size(); j++)
		{
			Offset offset = (Offset)flashes.elementAt(j);
			Actor flash = new Actor(4, "dan1");
			flash.setPosition(x + offset.dx, y + offset.dy);
			int sequence = 0;
			int rotation = 0;
			switch(unitType)
			{
			case 0:
			case 6:
			case 9:
				switch(dir)
				{
				case 1:
					sequence = 40;
					rotation = 0;
					break;

				case 2:
					sequence = 41;
					rotation = 0;
					break;

				case 3:
					sequence = 43;
					rotation = 0;
					break;

				case 4:
					sequence = 42;
					rotation = 0;
					break;

				default:
					break;
				}
				break;

			case 3:
			case 4:
				switch(dir)
				{
				case 1:
					sequence = 44;
					rotation = 0;
					break;

				case 2:
					sequence = 45;
					rotation = 0;
					break;

				case 3:
					sequence = 47;
					rotation = 0;
					break;

				case 4:
					sequence = 46;
					rotation = 0;
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
			flash.setFrame(sequence, rotation);
			actors.addElement(flash);
		}
	}

	/**
	 * Only type 0 fires here, and it aims from the unit's own position through angle() instead of
	 * from the muzzle.
	 */
	private void spawnDebris(Vector muzzles, Vector flashes, int unitType)
	{
		for(int j = 0; j < muzzles.size(); j++)
		{
			Offset offset = (Offset)muzzles.elementAt(j);
			switch(unitType)
			{
			case 0:
			{
				int bearing = angle();
				Projectile bullet = new Projectile(x + offset.dx, y + offset.dy, 5, bearing, 1);
				Game.bullets.addElement(bullet);
				break;
			}

			default:
				break;
			}
		}
	}

	/**
	 * Maps the bearing to dir in quarters centred on the axes: 316 to 359 and 0 to 45 face up, 46
	 * to 135 right, 136 to 225 down and 226 to 315 left. Tanks are skipped.
	 */
	private void facePlayer()
	{
		if(type > 300)
			return;
		int bearing = (angle() + 360) % 360;
		if(bearing > 315)
			dir = 1;
		else
		if(bearing > 225)
			dir = 3;
		else
		if(bearing > 135)
			dir = 2;
		else
		if(bearing > 45)
			dir = 4;
		else
			dir = 1;
	}

	/**
	 * The next setFrame() call replaces this sequence, except for types 101 to 300, which
	 * setFrame() leaves alone.
	 */
	public void setFrame(int sequence, int mirrored)
	{
		ani.setSequence(sequence);
		this.mirrored = mirrored;
	}

	/**
	 * Types above 400 keep ani.transform, tanks and normal types reset it to 0, and types 101 to
	 * 300 are left untouched. prevFrame keeps the previous choice.
	 */
	public void setFrame()
	{
		if(type > 400)
		{
			prevFrame = frame;
			frame = sequenceForState();
			ani.setSequence(frame);
			return;
		}
		if(type > 300)
		{
			prevFrame = frame;
			frame = sequenceForState();
			baseTransform = 0;
			ani.transform = baseTransform;
			ani.setSequence(frame);
			return;
		}
		if(type > 100)
			return;
		prevFrame = frame;
		frame = sequenceForState();
		baseTransform = 0;
		ani.transform = baseTransform;
		ani.setSequence(frame);
	}

	/**
	 * This returns the tank sequence for the slot, using the same layout as sequenceForState. For
	 * example, type 302 facing down with pose 1 and slot 1 gives 25 + 3 + 1 = 29. Facing right
	 * reuses the left sequence with mirrored 1.
	 */
	private int tankSequence(int slot)
	{
		int sequence = 0;
		switch(type)
		{
		case 301:
			// Slot 4 has a single sequence per facing and is what update uses for smoke. Facing up
			// (dir 1) matches no branch and returns 0 without touching mirrored.
			if(slot == 4)
			{
				if(dir == 2)
				{
					sequence = 9;
					mirrored = 0;
				} else
				if(dir == 3)
				{
					sequence = 21;
					mirrored = 0;
				} else
				if(dir == 4)
				{
					sequence = 21;
					mirrored = 1;
				}
			} else
			if(dir == 2)
			{
				sequence = pose * 3 + slot;
				mirrored = 0;
			} else
			if(dir == 3)
			{
				sequence = 12 + pose * 3 + slot;
				mirrored = 0;
			} else
			if(dir == 4)
			{
				sequence = 12 + pose * 3 + slot;
				mirrored = 1;
			}
			break;

		case 302:
			if(slot == 4)
			{
				if(dir == 2)
				{
					sequence = 34;
					mirrored = 0;
				} else
				if(dir == 3)
				{
					sequence = 46;
					mirrored = 0;
				} else
				if(dir == 4)
				{
					sequence = 46;
					mirrored = 1;
				}
			} else
			if(dir == 2)
			{
				sequence = 25 + pose * 3 + slot;
				mirrored = 0;
			} else
			if(dir == 3)
			{
				sequence = 37 + pose * 3 + slot;
				mirrored = 0;
			} else
			if(dir == 4)
			{
				sequence = 37 + pose * 3 + slot;
				mirrored = 1;
			}
			break;

		case 303:
			if(slot == 4)
			{
				if(dir == 2)
				{
					sequence = 59;
					mirrored = 0;
				} else
				if(dir == 3)
				{
					sequence = 71 + pose;
					mirrored = 0;
				} else
				if(dir == 4)
				{
					sequence = 71 + pose;
					mirrored = 1;
				}
			} else
			if(dir == 2)
			{
				sequence = 50 + pose * 3 + slot;
				mirrored = 0;
			} else
			if(dir == 3)
			{
				sequence = 62 + pose * 3 + slot;
				mirrored = 0;
			} else
			if(dir == 4)
			{
				sequence = 62 + pose * 3 + slot;
				mirrored = 1;
			}
			break;

		case 304:
			if(slot == 4)
			{
				if(dir == 2)
				{
					sequence = 81;
					mirrored = 0;
				} else
				if(dir == 3)
				{
					sequence = 87;
					mirrored = 0;
				} else
				if(dir == 4)
				{
					sequence = 87;
					mirrored = 1;
				}
			} else
			if(dir == 2)
			{
				sequence = 78 + pose * 3 + slot;
				mirrored = 0;
			} else
			if(dir == 3)
			{
				sequence = 84 + pose * 3 + slot;
				mirrored = 0;
			} else
			if(dir == 4)
			{
				sequence = 84 + pose * 3 + slot;
				mirrored = 1;
			}
			break;

		case 401:
			sequence = 1;
			break;

		default:
			break;
		}
		return sequence;
	}

	/**
	 * This maps state to a sequence index and sets mirrored, which is 1 when the left-facing
	 * art is drawn mirrored for dir 4. For example, type 0 with actionState 2 and dir 2 gives 2 +
	 * 4 = 6.
	 */
	private int sequenceForState()
	{
		int sequence = 0;
		if(deathState == 0)
		{
			switch(type)
			{
			// Type 0 has four sequences per facing: up 0 to 3, down 4 to 7 and left 8 to 11, with
			// right drawing the left block mirrored.
			case 0:
				if(actionState == 4)
				{
					sequence = 31;
					mirrored = 0;
				} else
				if(dir <= 3)
				{
					sequence = actionState + (dir - 1) * 4;
					mirrored = 0;
				} else
				{
					sequence = actionState + 8;
					mirrored = 1;
				}
				break;

			case 1:
				sequence = actionState + 12;
				break;

			case 2:
				// Types 2, 5, 8 and 11 have one sequence per facing and none for down, where dir 2
				// leaves sequence 0. Types 2 and 5 have their own right-facing sequence; 8 and 11
				// mirror the left one.
				if(dir == 1)
				{
					sequence = 14;
					mirrored = 0;
				} else
				if(dir == 3)
				{
					sequence = 15;
					mirrored = 0;
				} else
				if(dir == 4)
				{
					sequence = 16;
					mirrored = 0;
				}
				break;

			// Type 3 uses three sequences per facing starting at 17, so dir 3 with actionState 1
			// gives 1 + 6 + 17 = 24.
			case 3:
				if(actionState == 4)
				{
					sequence = 31;
					mirrored = 0;
				} else
				if(dir <= 3)
				{
					sequence = actionState + (dir - 1) * 3 + 17;
					mirrored = 0;
				} else
				{
					sequence = actionState + 6 + 17;
					mirrored = 1;
				}
				break;

			case 4:
				sequence = actionState + 26;
				break;

			case 5:
				if(dir == 1)
				{
					sequence = 28;
					mirrored = 0;
				} else
				if(dir == 3)
				{
					sequence = 29;
					mirrored = 0;
				} else
				if(dir == 4)
				{
					sequence = 30;
					mirrored = 0;
				}
				break;

			case 6:
				if(actionState == 4)
				{
					sequence = 12;
					mirrored = 0;
				} else
				if(dir <= 3)
				{
					sequence = actionState + (dir - 1) * 3 + 3;
					mirrored = 0;
				} else
				{
					sequence = actionState + 6 + 3;
					mirrored = 1;
				}
				break;

			case 7:
				sequence = actionState + 23;
				break;

			case 8:
				if(dir == 1)
				{
					sequence = 19;
					mirrored = 0;
				} else
				if(dir == 3)
				{
					sequence = 20;
					mirrored = 0;
				} else
				if(dir == 4)
				{
					sequence = 20;
					mirrored = 1;
				}
				break;

			case 9:
				if(actionState == 4)
				{
					sequence = 37;
					mirrored = 0;
				} else
				if(dir <= 3)
				{
					sequence = 28 + actionState + (dir - 1) * 3;
					mirrored = 0;
				} else
				{
					sequence = 28 + actionState + 6;
					mirrored = 1;
				}
				break;

			case 10:
				sequence = actionState + 48;
				break;

			case 11:
				if(dir == 1)
				{
					sequence = 44;
					mirrored = 0;
				} else
				if(dir == 3)
				{
					sequence = 45;
					mirrored = 0;
				} else
				if(dir == 4)
				{
					sequence = 45;
					mirrored = 1;
				}
				break;

			// Types 12 and 13 have only idle and moving sequences; other action states give 0.
			case 12:
				if(actionState == 0)
				{
					sequence = 45;
					mirrored = 0;
				} else
				if(actionState == 2)
				{
					sequence = 44;
					mirrored = 0;
				}
				break;

			case 13:
				if(actionState == 0)
				{
					sequence = 54;
					mirrored = 0;
				} else
				if(actionState == 2)
				{
					sequence = 55;
					mirrored = 0;
				}
				break;

			// The tank layout matches tankSequence with actionState as the slot, and actionState 4
			// uses the slot 4 sequence.
			case 301:
				if(actionState == 4)
				{
					if(dir == 2)
					{
						sequence = 9;
						mirrored = 0;
					} else
					if(dir == 3)
					{
						sequence = 21;
						mirrored = 0;
					} else
					if(dir == 4)
					{
						sequence = 21;
						mirrored = 1;
					}
				} else
				if(dir == 2)
				{
					sequence = pose * 3 + actionState;
					mirrored = 0;
				} else
				if(dir == 3)
				{
					sequence = 12 + pose * 3 + actionState;
					mirrored = 0;
				} else
				if(dir == 4)
				{
					sequence = 12 + pose * 3 + actionState;
					mirrored = 1;
				}
				break;

			case 302:
				if(actionState == 4)
				{
					if(dir == 2)
					{
						sequence = 34;
						mirrored = 0;
					} else
					if(dir == 3)
					{
						sequence = 46;
						mirrored = 0;
					} else
					if(dir == 4)
					{
						sequence = 46;
						mirrored = 1;
					}
				} else
				if(dir == 2)
				{
					sequence = 25 + pose * 3 + actionState;
					mirrored = 0;
				} else
				if(dir == 3)
				{
					sequence = 37 + pose * 3 + actionState;
					mirrored = 0;
				} else
				if(dir == 4)
				{
					sequence = 37 + pose * 3 + actionState;
					mirrored = 1;
				}
				break;

			case 303:
				if(actionState == 4)
				{
					if(dir == 2)
					{
						sequence = 59;
						mirrored = 0;
					} else
					if(dir == 3)
					{
						sequence = 71 + pose;
						mirrored = 0;
					} else
					if(dir == 4)
					{
						sequence = 71 + pose;
						mirrored = 1;
					}
				} else
				if(dir == 2)
				{
					sequence = 50 + pose * 3 + actionState;
					mirrored = 0;
				} else
				if(dir == 3)
				{
					sequence = 62 + pose * 3 + actionState;
					mirrored = 0;
				} else
				if(dir == 4)
				{
					sequence = 62 + pose * 3 + actionState;
					mirrored = 1;
				}
				break;

			case 304:
				if(actionState == 4)
				{
					if(dir == 2)
					{
						sequence = 81;
						mirrored = 0;
					} else
					if(dir == 3)
					{
						sequence = 87;
						mirrored = 0;
					} else
					if(dir == 4)
					{
						sequence = 87;
						mirrored = 1;
					}
				} else
				if(dir == 2)
				{
					sequence = 78 + pose * 3 + actionState;
					mirrored = 0;
				} else
				if(dir == 3)
				{
					sequence = 84 + pose * 3 + actionState;
					mirrored = 0;
				} else
				if(dir == 4)
				{
					sequence = 84 + pose * 3 + actionState;
					mirrored = 1;
				}
				break;

			case 401:
				sequence = 1;
				break;

			default:
				break;
			}
		} else
		if(deathState == 1)
		{
			// Types 0 and 3 share death sequence 32, type 6 uses 13 and type 9 uses 38, all
			// unmirrored.
			if(type == 0 || type == 3)
			{
				int j = 32;
				mirrored = 0;
				return j;
			}
			if(type == 6)
			{
				int j = 13;
				mirrored = 0;
				return j;
			}
			if(type == 9)
			{
				int j = 38;
				mirrored = 0;
				return j;
			}
			if(deathStyle == 5 && type <= 300)
			{
				if(type != 0 && type != 3)
				{
					if(type == 6)
					{
						sequence = 13;
						mirrored = 0;
					} else
					if(type == 9)
					{
						sequence = 38;
						mirrored = 0;
					}
				} else
				{
					sequence = 34;
					mirrored = 0;
				}
			} else
			{
				switch(type)
				{
				case 0:
					if(deathStyle == 7)
					{
						sequence = 41;
						mirrored = 1;
						break;
					}
					switch(dir)
					{
					case 1:
					case 2:
						if(deathStyle == 2)
							deathStyle = 1;
						sequence = deathStyle + 32;
						break;

					case 3:
						// A left-facing unit with a wall within two tiles to its right falls back
						// to sequence 32.
						if(wallToRight())
						{
							sequence = 32;
							break;
						}
						sequence = 42;
						mirrored = 0;
						break;

					case 4:
						if(wallToLeft())
						{
							sequence = 32;
							break;
						}
						sequence = 42;
						mirrored = 1;
						break;

					default:
						break;
					}
					break;

				case 3:
					sequence = 36;
					break;

				case 4:
					sequence = 39;
					break;

				case 6:
					if(deathStyle == 7)
					{
						sequence = 53;
						mirrored = 1;
						break;
					}
					switch(dir)
					{
					case 1:
					case 2:
						if(deathStyle == 2)
							deathStyle = 1;
						sequence = deathStyle + 13;
						break;

					case 3:
						if(wallToRight())
						{
							sequence = 13;
							mirrored = 0;
							break;
						}
						sequence = 15;
						mirrored = 0;
						break;

					case 4:
						if(wallToLeft())
						{
							sequence = 13;
							mirrored = 0;
							break;
						}
						sequence = 15;
						mirrored = 1;
						break;

					default:
						break;
					}
					break;

				case 9:
					if(deathStyle == 7)
					{
						sequence = 53;
						mirrored = 1;
						break;
					}
					switch(dir)
					{
					case 1:
					case 2:
						if(deathStyle == 2)
							deathStyle = 1;
						sequence = deathStyle + 38;
						break;

					case 3:
						if(wallToRight())
						{
							sequence = 38;
							mirrored = 0;
							break;
						}
						sequence = 40;
						mirrored = 0;
						break;

					case 4:
						if(wallToLeft())
						{
							sequence = 38;
							mirrored = 0;
							break;
						}
						sequence = 40;
						mirrored = 1;
						break;

					default:
						break;
					}
					break;

				case 301:
				case 302:
				case 303:
				case 304:
					// elapsedTime grows by one per call, and update calls setFrame once per tick.
					// All four tank types show sequence 10 or 22 and fire from the wreck for ticks
					// 1 to 9, and then sequence 11 or 23.
					elapsedTime++;
					if(elapsedTime < 10)
					{
						if(dir == 2)
						{
							sequence = 10;
							mirrored = 0;
						} else
						if(dir == 3)
						{
							sequence = 22;
							mirrored = 0;
						} else
						if(dir == 4)
						{
							sequence = 22;
							mirrored = 1;
						}
						fireAtPlayer();
						break;
					}
					if(dir == 2)
					{
						sequence = 11;
						mirrored = 0;
					} else
					if(dir == 3)
					{
						sequence = 23;
						mirrored = 0;
					} else
					if(dir == 4)
					{
						sequence = 23;
						mirrored = 1;
					}
					break;

				default:
					break;
				}
			}
		}
		return sequence;
	}

	private boolean wallToRight()
	{
		// Integer division gives the tile holding the unit; with 16 px tiles, x = 47 is column 2,
		// and the wall test covers columns 3 and 4.
		int column = x / TileMap.tileWidth;
		int row = y / TileMap.tileHeight;
		if(!Game.map.isWall(column + 1, row) && !Game.map.isWall(column + 2, row))
			return false;
		return true;
	}

	private boolean wallToLeft()
	{
		int column = x / TileMap.tileWidth;
		int row = y / TileMap.tileHeight;
		if(!Game.map.isWall(column - 1, row) && !Game.map.isWall(column - 2, row))
			return false;
		return true;
	}

	/**
	 * Called from sequenceForState during a dying tank's first nine ticks. Flashes spawn only when
	 * the sequence pair 74 and 75 yields boxes.
	 */
	private void fireAtPlayer()
	{
		if(ani.loadBoxes(74, 75, mirrored))
			spawnShots(ani.attackBoxes, ani.hurtBoxes, type);
	}

	/**
	 * Adds one dan1 actor per offset in the second list, all using sequence 27 unmirrored, to this
	 * unit's actors.
	 */
	private void spawnShots(Vector muzzles, Vector flashes, int unitType)
	{
		for(int j = 0; j < flashes.size(); j++)
		{
			Offset offset = (Offset)flashes.elementAt(j);
			Actor flash = new Actor(9, "dan1");
			flash.setPosition(x + offset.dx, y + offset.dy);
			flash.setFrame(27, 0);
			actors.addElement(flash);
		}
	}

	// Direction from this unit to the player in 5-degree steps
	private int angle()
	{
		int playerX = Game.player.x;
		int playerY = Game.player.y;
		// Bearings run clockwise with 0 straight up, 90 right, 180 down and 270 or -90 left. A
		// player directly above, or at the same spot, gives 0; directly below gives 180. Each
		// quadrant scans for the first step whose squared table entry exceeds the sideways share
		// from sineSquared.
		int bearing = 180;
		if(playerY > y)
		{
			if(playerX < x)
			{
				bearing = 270;
				// If no step up to 19 qualifies, the axis value for that side is returned.
				for(int step = 1; step < 20; step++)
					if(sineSquared(playerX, playerY, x, y) < Trig.sinTable[step] * Trig.sinTable[step])
						return 180 + (step - 1) * 5;
				return bearing;
			}
			if(playerX > x)
			{
				bearing = 90;
				for(int step = 1; step < 20; step++)
					if(sineSquared(playerX, playerY, x, y) < Trig.sinTable[step] * Trig.sinTable[step])
						return 180 - (step - 1) * 5;
				return bearing;
			}
			bearing = 180;
		} else
		if(playerY <= y)
		{
			if(playerX < x)
			{
				bearing = -90;
				for(int step = 1; step < 20; step++)
					if(sineSquared(playerX, playerY, x, y) < Trig.sinTable[step] * Trig.sinTable[step])
						return 0 - (step - 1) * 5;
				return bearing;
			}
			if(playerX > x)
			{
				bearing = 90;
				for(int step = 1; step < 20; step++)
					if(sineSquared(playerX, playerY, x, y) < Trig.sinTable[step] * Trig.sinTable[step])
						return (step - 1) * 5;
				return bearing;
			}
			bearing = 0;
		}
		return bearing;
	}

	// Direction from a muzzle offset to the player's upper body in 5-degree steps
	private int angleToPlayer(Offset muzzle)
	{
		// Returns 0, straight up, while the game is busy.
		if(Game.isBusy())
			return 0;
		int fromX = muzzle.dx + x;
		int fromY = muzzle.dy + y;
		int playerX = Game.player.x;
		// Aims 24 px above the player's position.
		int playerY = Game.player.y - 16 - 8;
		int bearing = 180;
		if(playerY > fromY)
		{
			if(playerX < fromX)
			{
				bearing = 270;
				for(int step = 1; step < 20; step++)
					if(sineSquared(playerX, playerY, fromX, fromY) < Trig.sinTable[step] * Trig.sinTable[step])
						return 180 + (step - 1) * 5;
				return bearing;
			}
			if(playerX > fromX)
			{
				bearing = 90;
				for(int step = 1; step < 20; step++)
					if(sineSquared(playerX, playerY, fromX, fromY) < Trig.sinTable[step] * Trig.sinTable[step])
						return 180 - (step - 1) * 5;
				return bearing;
			}
			bearing = 180;
		} else
		if(playerY <= fromY)
		{
			if(playerX < fromX)
			{
				bearing = -90;
				for(int step = 1; step < 20; step++)
					if(sineSquared(playerX, playerY, fromX, fromY) < Trig.sinTable[step] * Trig.sinTable[step])
						return 0 - (step - 1) * 5;
				return bearing;
			}
			if(playerX > fromX)
			{
				bearing = 90;
				for(int step = 1; step < 20; step++)
					if(sineSquared(playerX, playerY, fromX, fromY) < Trig.sinTable[step] * Trig.sinTable[step])
						return (step - 1) * 5;
				return bearing;
			}
			bearing = 0;
		}
		return bearing;
	}

	// Squared cosine of the angle between the two points, scaled by 1,000,000
	private long sineSquared(int x1, int y1, int x2, int y2)
	{
		// Computes dx² * 1,000,000 / (dx² + dy²); every caller is inside a branch where the x
		// values differ, so the divisor is never zero. For dx 3 and dy 4 this gives 9,000,000 / 25
		// = 360,000.
		return Math.abs(x1 - x2) * 1000L * Math.abs(x1 - x2) * 1000L
				/ (Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
	}

	public void draw(Graphics g)
	{
		// Layers are drawn as play effect, body, effect actors, smoke, then explosion, each
		// covering the ones before. World positions become screen positions by subtracting the
		// camera and adding Game.offsetX and Game.offsetY.
		if(playEffect != null)
			playEffect.draw(g, (x - Game.cameraX) + Game.offsetX, (y - Game.cameraY) + Game.offsetY, mirrored);
		ani.draw(g, (x - Game.cameraX) + Game.offsetX, (y - Game.cameraY) + Game.offsetY, mirrored);
		for(int i = 0; i < actors.size(); i++)
			((Actor)actors.elementAt(i)).draw(g);

		if(smoke != null)
		{
			smoke.draw(g, (x - Game.cameraX) + Game.offsetX, (y - Game.cameraY) + Game.offsetY, mirrored);
		}

		if(explode != null)
			explode.draw(g, (x - Game.cameraX) + Game.offsetX, (y - Game.cameraY) + Game.offsetY, mirrored);

	}

	/**
	 * Switches to script row 16, which holds the wander opcode 10, starts it in its walking phase
	 * and reverses the current direction. Direction 0 stays stopped. subTimer carries over, so the
	 * first walk lasts whatever remained of it.
	 */
	public void turnAndWander()
	{
		typeOffset = 16;
		scriptIdx = 0;
		subState = 1;
		actionState = 2;
		if(direction == 1)
			setDirection(2);
		else
		if(direction == 2)
			setDirection(1);
		else
		if(direction == 3)
			setDirection(4);
		else
		if(direction == 4)
			setDirection(3);
	}

	/**
	 * Fills the same fields that execute stores before each scripted step, for restorePosition to
	 * return to.
	 */
	public void savePosition()
	{
		startX = x;
		startY = y;
	}

	/**
	 * Releases cache entries for effect actors still in the list and for the play effect; the
	 * actors themselves stay listed.
	 */
	public void releaseSprites()
	{
		for(int i = 0; i < actors.size(); i++)
		{
			Actor s = (Actor)actors.elementAt(i);
			SpriteCache.subtractMemory(s.width * 100 + s.type);
			SpriteCache.preloadSprite(s.name);
		}

		if(playEffect != null)
			SpriteCache.preloadSprite("play");
	}

	/**
	 * For example, setBurst(3, -2) makes opcode 4000 walk down for 16 ticks and then left for 11,
	 * not counting shooting stops.
	 */
	public void setBurst(int length, int offset)
	{
		burstLength = length;
		burstOffset = offset;
	}

}
