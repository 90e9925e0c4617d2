/*
 * Drives one enemy tank or boss each tick. update prunes finished effect actors and runs one
 * behaviour routine chosen by type, isBoss and difficulty. For types 2 to 9 it then updates pose,
 * and for every type it picks a sprite sequence, spawns shots and advances the animator, in that
 * order, because firing reads the animation code and frame that the earlier steps just set. Bosses
 * step through rows of SCRIPTS using actionId, scriptPos and scriptWait, while ordinary tanks run
 * timer-driven state machines keyed by actionId and actionTimer. Movement comes from velX and
 * velY, set by setDirection, or from stepX and stepY, set by setMove for trips back to tileX and
 * tileY. Shots go into Game.enemyProjectiles and Game.minions, while short-lived effect Actors are
 * kept in actors, which update prunes and draw paints.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class EnemyTank extends Entity {

	/**
	 * Rows are indexed by type. Column 0 times QuestData.stage is a boss's starting health, and
	 * startEffect compares health with it; column 1 becomes speed. A type 1 boss on stage 3 thus
	 * starts with 80 × 3 = 240 health and speed 4.
	 */
	public static int TYPE_STATS[][] = {
		{ 50, 8 },
		{ 80, 4 },
		{ 30, 4 },
		{ 30, 4 },
		{ 30, 4 },
		{ 30, 4 },
		{ 30, 4 },
		{ 30, 4 },
		{ 30, 4 },
		{ 30, 4 }
	};

	/**
	 * Only the constructor reads this table, and only rows 0 and 1 for types 0 and 1, taking the
	 * columns as dx, dy, width and height of hitBox.
	 */
	public static int HITBOX_BOUNDS[][] = {
	    { -16, -16, 32, 16 },
	    { -42, -48, 84, 112 },
	    { 50, 2 },
	    { 30, 2 },
	    { 40, 2 },
	    { 40, 2 }
	};

	/**
	 * Body box as offsets from x and y plus a size. Types 0 and 1 keep the constructor's values;
	 * for types 2 to 9 updateFrame rewrites it on every frame from COLLISION_BOXES.
	 */
	public PlayerStats hitBox;

	/**
	 * Each row is { dx, dy, width, height } relative to the tank's position. updateFrame uses row
	 * 0 for variant 2 and row variant − 2 otherwise, so variant 3 takes row 1 and variant 4 row 2.
	 * hitsWall and hitsPlayer test row 0 against tiles and the player, and hitsWall also tests row
	 * 2 for odd types and row 3 for type 1 against the player.
	 */
	public static int COLLISION_BOXES[][] = {
		{ -32, -48, 64, 96 },
		{ -64, -24, 96, 48 },
		{ -32, -24, 96, 48 },
		{ -48, -48, 96, 112 }
	};

	/**
	 * Selects the behaviour routine, sprite sheet and sequence block. Types 0 and 1 each have a
	 * script runner of their own, while 2 to 9 come in pairs: the even member starts heading
	 * toward larger y, and the odd member uses variant 3 or 4 and moves along x.
	 */
	public int type;
	/**
	 * Always replaced in the constructor from type; it names the animation sheet and is passed
	 * back to SpriteCache.preloadSprite whenever memory is released.
	 */
	public String name;

	/**
	 * Body animation. fireWeapons asks it for the current frame's boxes through loadBoxes, and
	 * update advances it once per tick, after firing.
	 */
	public AnimationPlayer animator;
	/**
	 * Nonzero switches the sequence routines to their special branches for animations 6, 11 and
	 * 12. While it is 1 with animation 11, every behaviour routine does nothing but wait for
	 * attackCount to pass its limit.
	 */
	public int state2;
	/**
	 * A behaviour code, not a sequence number. The run methods set it, the three sequence routines
	 * translate it, and fireWeapons keys off it. 0 is rest, and the movement routines choose 88
	 * instead of 2 for the reverse heading, such as moveDir 1 for vertical tanks.
	 */
	public int animation = 0;
	/**
	 * Even types keep 2. Odd types get 3 when they are bosses and 4 otherwise. The variant selects
	 * the sequence block, sets facing to 1 for variant 4, and picks the COLLISION_BOXES row.
	 */
	public int variant = 2;
	/**
	 * 0 or 1, written by the sequence routines and passed to loadBoxes and draw; updateFacing
	 * swaps the meaning of poses 1 and 2 when it is 1.
	 */
	public int facing;
	/**
	 * updateFrame resets this to 0 on every frame; only type 0 copies it into animator.transform.
	 */
	public int spriteOffset;

	/**
	 * Taken from TYPE_STATS column 1. setDirection and setMove use it as the per-tick step, and
	 * return timers divide distances by speed × 3.
	 */
	public int speed;
	/**
	 * Per-tick velocity from setDirection; the routines scale it, for instance ×5 for charges, ×3
	 * for returns and ×8 for dashes.
	 */
	public int velX;
	public int velY;
	/**
	 * Copies of the velocity, written by setDirection alongside velX and velY.
	 */
	public int aimX;
	public int aimY;
	/**
	 * Last value passed to setDirection: 0 stops, 1 moves to smaller y, 2 to larger y, 3 to
	 * smaller x and 4 to larger x. Charge steps use it to pick the wrap edge, and bossrenSequence
	 * adds it into sequence numbers.
	 */
	public int moveDir;

	/**
	 * 0, 1 or 2 from updateFacing, and always 0 for types 8 and 9. Sequences are laid out in
	 * blocks of three per pose, so the sequence routines multiply it by 3.
	 */
	public int pose = 0;

	public boolean paused = false;
	public int timer2 = 0;

	/**
	 * Counted up by the sequence routines on each frame of the animation 11 branch. Once it passes
	 * 40 (20 for type 0), the behaviour routine sets done. tankSequence also uses it to time the
	 * stages of that branch.
	 */
	public int attackCount = 0;
	/**
	 * Previous sequence, saved by updateFrame before it chooses a new one.
	 */
	public int prevFrame = 0;
	public int sequence = 0;
	/**
	 * Overlay animation started by startEffect and drawn over the body. update drops it after six
	 * ticks, and cancelEffect can drop it earlier.
	 */
	public AnimationPlayer effect;
	public int effectTimer = 0;
	/**
	 * While true, startEffect does not start the overlay.
	 */
	public boolean blocked = false;
	public Random random = new Random();

	/**
	 * Position saved by the rest and firing steps of the scripts.
	 */
	public int prevX;
	public int prevY;
	/**
	 * Effect actors spawned by firing and by death frames; update advances and prunes them, and
	 * draw paints them after the body.
	 */
	public Vector actors = new Vector();
	/**
	 * Scratch list, refilled on each update with the actors to remove.
	 */
	public Vector expired = new Vector();

	/**
	 * For boss scripts, the SCRIPTS row in use. For the non-scripted AIs, the current state code,
	 * such as 0 rest, 3 fire, 33 burst and 9 return.
	 */
	public int actionId;
	/**
	 * Countdown for the non-scripted states, each of which ends once it drops below 0; script
	 * steps for trips home reuse it. It starts at 5, so a fresh non-boss tank rests for six ticks
	 * before its first random choice.
	 */
	public int actionTimer = 5;
	/**
	 * Starting value of actionTimer for a charge. Movement waits while actionTimer is at least
	 * chargeLength − 5, which gives a five-tick wind-up: with chargeLength 12, the tank first
	 * moves on the tick the timer reaches 6.
	 */
	public int chargeLength = 0;

	/**
	 * Once set, updateFrame and fireWeapons return at once, which freezes the sequence and stops
	 * all fire.
	 */
	public boolean done = false;
	public boolean isBoss = false;
	/**
	 * For non-boss even types, 1 picks runStateAi and 30 × stage health; any other value picks
	 * runStandardAi and 15 × stage health.
	 */
	public int difficulty = 0;

	/**
	 * BulletPattern made on the first tick of a summon step and fired on each tick of it. Nothing
	 * in this class sets it back to null, so later summon steps reuse that first pattern.
	 */
	public BulletPattern summoned;
	/**
	 * Cleared while the effect overlay plays and set again when update drops it; startEffect needs
	 * it to be true.
	 */
	public boolean canFire = true;

	// Scripted action sequences; each step is { command, duration }
	public static int SCRIPTS[][][] = {
		{
			{ 0, -1 }
		},
		{
			{ 0, 10 },
			{ 1, 16 },
			{ 2, 12 },
			{ 1, 16 },
			{ 1, 16 },
			{ 1, 16 },
			{ 2, 12 },
			{ 3, 8 },
			{ 9, -1 },
			{ 6, 0 }
		},
		{
			{ 0, 10 },
			{ 2, 12 },
			{ 6, 0 }
		},
		{
			{ 0, 10 },
			{ 4, 12 },
			{ 6, 0 }
		},
		{
			{ 0, 10 },
			{ 3, 8 },
			{ 9, -1 },
			{ 6, 0 }
		},
		{
			{ 0, 10 },
			{ 2, 6 },
			{ 3, 8 },
			{ 9, -1 },
			{ 1, 12 },
			{ 2, 6 },
			{ 1, 12 },
			{ 1, 12 },
			{ 6, 0 }
		},
		{
			{ 0, 10 },
			{ 2, 6 },
			{ 6, 0 }
		},
		{
			{ 0, 10 },
			{ 4, 12 },
			{ 6, 0 }
		},
		{
			{ 0, 10 },
			{ 3, 8 },
			{ 9, -1 },
			{ 6, 0 }
		},
		{
			{ 0, 10 },
			{ 2, 6 },
			{ 1, 20 },
			{ 1, 20 },
			{ 2, 6 },
			{ 3, 8 },
			{ 9, -1 },
			{ 1, 20 },
			{ 6, 0 }
		},
		{
			{ 0, 10 },
			{ 2, 6 },
			{ 6, 0 }
		},
		{
			{ 0, 10 },
			{ 4, 12 },
			{ 6, 0 }
		},
		{
			{ 0, 10 },
			{ 3, 8 },
			{ 9, -1 },
			{ 6, 0 }
		},
		{
			{ 0, 10 },
			{ 2, 6 },
			{ 2, 6 },
			{ 3, 8 },
			{ 9, -1 },
			{ 2, 6 },
			{ 2, 6 },
			{ 2, 6 },
			{ 3, 8 },
			{ 9, -1 },
			{ 6, 0 }
		},
		{
			{ 0, 10 },
			{ 2, 6 },
			{ 6, 0 }
		},
		{
			{ 0, 10 },
			{ 4, 12 },
			{ 6, 0 }
		},
		{
			{ 0, 10 },
			{ 3, 8 },
			{ 9, -1 },
			{ 6, 0 }
		},
		{
			{ 0, 10 },
			{ 1, 6 },
			{ 0, 15 },
			{ 7, 5 },
			{ 0, 15 },
			{ 8, 3 },
			{ 2, 9 },
			{ 0, 15 },
			{ 7, 5 },
			{ 0, 15 },
			{ 8, 4 },
			{ 3, 9 },
			{ 0, 15 },
			{ 7, 5 },
			{ 0, 15 },
			{ 8, 4 },
			{ 3, 9 },
			{ 0, 15 },
			{ 7, 5 },
			{ 0, 15 },
			{ 8, 3 },
			{ 2, 9 },
			{ 0, 15 },
			{ 7, 5 },
			{ 6, 0 }
		},
		{
			{ 0, 10 },
			{ 4, -1 },
			{ 44, 9 },
			{ 5, 7 },
			{ 444, -1 },
			{ 4444, 9 },
			{ 0, 15 },
			{ 1, 6 },
			{ 7, 10 },
			{ 6, 0 }
		},
		{
			{ 0, 10 },
			{ 44444, -1 },
			{ 44, 9 },
			{ 8, 3 },
			{ 2, 15 },
			{ 8, 4 },
			{ 3, 30 },
			{ 8, 3 },
			{ 2, 15 },
			{ 444, -1 },
			{ 4444, 9 },
			{ 6, 0 }
		},
		{
			{ 0, 10 },
			{ 2, 11 },
			{ 1, 11 },
			{ 1, 11 },
			{ 8, 2 },
			{ 3, 8 },
			{ 2, 11 },
			{ 2, 11 },
			{ 2, 11 },
			{ 1, 11 },
			{ 4, 8 },
			{ 9, -1 },
			{ 5, 16 },
			{ 7, 14 },
			{ 6, 0 }
		},
		{ 
			{ 0, 10 },
			{ 10, -1 },
			{ 99, -1 },
			{ 11, 11 },
			{ 6, 3 }
		}
	};

	/**
	 * Index of the current step in SCRIPTS[actionId], where each step is { command, duration }. A
	 * rest step with duration −1 never counts down, so row 0 holds the tank still. The scripted
	 * bosses use rows 1 to 16, type 0 uses rows 17 to 19 and type 1 uses rows 20 and 21. Each
	 * runner gives the commands its own meaning.
	 */
	public int scriptPos;
	/**
	 * Ticks left in the current step, reloaded from the duration column whenever scriptPos moves.
	 * A step that counts down once per tick ends on the tick the count drops below 0, so duration
	 * 10 lasts 11 ticks.
	 */
	public int scriptWait;
	/**
	 * Last direction given to setMove; the return steps show animation 88 when it is the reverse
	 * of the heading.
	 */
	public int lastMove;
	/**
	 * Per-tick step from setMove. It is kept apart from velX and velY so that a trip home at
	 * triple speed leaves the charge direction untouched.
	 */
	public int stepX;
	public int stepY;
	/**
	 * Current angle of the burst streams in spawnBurst, in degrees with 180 pointing to larger y.
	 * setAction and the end of a burst step reset it by type.
	 */
	public int aimAngle = 210;
	/**
	 * Flipped at the end of every firing step in runScriptedBoss. fireSpread for types 8 and 9
	 * fires five shots while it is true and four while it is false.
	 */
	public boolean spreadMode = false;
	public int spareAngle = 0;
	public int lowAngle = 160;
	/**
	 * Angle of type 0's stream shots. fireVolley steps it after each box, and runBossrenScript
	 * resets it to 220 or 180.
	 */
	public int shotAngle = 200;
	/**
	 * Held copies of type 0's recent stream shots, which fireVolley adds on later calls.
	 */
	public Projectile currentShot = null;
	public Projectile previousShot = null;
	public int[] cyclePattern = { 1, 0, 2, 1, 0, 2 };
	public int shotIndex = 0;
	/**
	 * Per-tick velocity for type 0's homing moves: one ninth of the distance to the target, worked
	 * out by commands 4, 444 and 44444.
	 */
	public int homingVelX;
	public int homingVelY;

	/**
	 * Sets the sheet, health, speed, hitBox, variant, heading and starting script from the type. A
	 * boss gets TYPE_STATS column 0 × stage as health; other tanks get 30 × stage at difficulty 1
	 * and 15 × stage otherwise, so a plain tank on stage 2 starts with 60 or 30. speed is set
	 * before any setDirection call, because setDirection copies it into velX and velY.
	 */
	public EnemyTank(int typeIndex, String spriteName, boolean boss, int difficultyLevel) {
		this.width = 5;
		this.isBoss = boss;
		this.difficulty = difficultyLevel;
		this.name = spriteName;
		// The spriteName argument is always overwritten: types 0 and 1 have sheets of their own,
		// and every other type shares one.
		if (typeIndex == 0) {
			this.name = "bossren";
		} else if (typeIndex == 1) {
			this.name = "bosstank";
		} else {
			this.name = "tank";
		}
		this.animator = new AnimationPlayer(this.name);
		// The memory key is width × 100 + type, so type 6 gives 506. update and cancelEffect
		// subtract the same key when the overlay goes away.
		SpriteCache.addMemory(this.width * 100 + typeIndex);
		
		this.type = typeIndex;
		if (this.isBoss) {
			this.health = TYPE_STATS[this.type][0] * QuestData.stage;
		} else if (this.difficulty == 1) {
			this.health = 30 * QuestData.stage;
		} else {
			this.health = 15 * QuestData.stage;
		}
		this.speed = TYPE_STATS[this.type][1];
		this.pose = 0;
		this.actionId = 0;
		
		this.hitBox = new PlayerStats();
		// Only types 0 and 1 have HITBOX_BOUNDS rows; the other types get their box from
		// updateFrame.
		if(this.type <= 1) {
			this.hitBox.dx = HITBOX_BOUNDS[this.type][0];
			this.hitBox.dy = HITBOX_BOUNDS[this.type][1];
			this.hitBox.width = HITBOX_BOUNDS[this.type][2];
			this.hitBox.height = HITBOX_BOUNDS[this.type][3];
		}
		
		// Odd types use variant 3 with a leftward heading if they are bosses, and variant 4 with
		// no heading set otherwise. Even types head toward larger y.
		if (this.type > 1) {
			if (this.type % 2 == 1) {
				if(this.isBoss)
				{
					this.variant = 3;
					this.setDirection(3);
				}
				else
				{
					this.variant = 4;
				}
			} else {
				this.setDirection(2);
			}
			// Bosses start the first SCRIPTS row of their pair: types 2–3 row 1, 4–5 row 5, 6–7
			// row 9 and 8–9 row 13. Non-bosses keep actionId 0 from above, which is the rest state
			// of the timer AIs.
			if(this.isBoss)
			{
				if(this.type == 2 || this.type == 3)
				{
					this.setAction(1);
				}
				else if(this.type == 4 || this.type == 5)
				{
					this.setAction(5);
				}
				else if(this.type == 6 || this.type == 7)
				{
					this.setAction(9);
				}
				else if(this.type == 8 || this.type == 9)
				{
					this.setAction(13);
				}
			}
		} else if(this.type == 0) {
			this.setAction(17);
			this.setDirection(0);
		}
		else if(this.type == 1) {
			this.setAction(20);
			this.setDirection(2);
		}
	}

	/**
	 * One tick of the tank. Actors are pruned before firing, so any actor spawned during this tick
	 * is first updated on the next tick.
	 */
	public void update() {
		// Actors are collected first and removed after the scan, because removing from actors
		// while indexing it would skip the next element.
		this.expired.removeAllElements();
		for (int i = 0; i < this.actors.size(); i++) {
			Actor actor = (Actor) this.actors.elementAt(i);
			// Type 4 actors are removed once their frameIndex reads 0 at the start of a tick, and
			// types 9 and 12 once their sequence has ended. Actors of any other type would stay in
			// the list without updates.
			if (actor.type == 4) {
				if(actor.animation.frameIndex == 0)
				{
					this.expired.addElement(actor);
				}
				else
				{
					actor.update();
				}
			} else if (actor.type == 12 || actor.type == 9) {
				if(actor.animation.isSequenceEnd())
				{
					this.expired.addElement(actor);
				}
				else
				{
					actor.update();
				}
			}
		}
		for (int i = 0; i < this.expired.size(); i++) {
			Actor actor = (Actor) this.expired.elementAt(i);
			// Only removes an actor still in actors, so its memory is released once even if
			// it was listed twice.
			for (int j = 0; j < this.actors.size(); j++) {
				if (this.actors.elementAt(j) == actor) {
					// Releases the removed actor's memory key, width × 100 + type, and reloads its
					// sheet through preloadSprite.
					SpriteCache.subtractMemory(actor.width * 100 + actor.type);
					SpriteCache.preloadSprite(actor.name);
					this.actors.removeElement(actor);
					break;
				}
			}
		}
		// Types 0 and 1 always run their own scripts. For types 2 to 9, bosses run SCRIPTS; other
		// even types run runStateAi at difficulty 1 and runStandardAi otherwise, and other odd
		// types run runPatrolAi.
		switch (this.type) {
			case 0:
				this.runBossrenScript();
				break;
			case 1:
				this.runBosstankScript();
				break;
			case 2:
			case 4:
			case 6:
			case 8:
				if(this.isBoss)
				{
					this.runScriptedBoss();
					break;
				}
				if (this.difficulty == 1) {
					this.runStateAi();
				} else {
					this.runStandardAi();
				}
				break;
			case 3:
			case 5:
			case 7:
			case 9:
				if(this.isBoss)
				{
					this.runScriptedBoss();
					break;
				}
				this.runPatrolAi();
				break;
		}
		// Pose must be set before updateFrame, which builds sequence numbers from it.
		if (this.type > 1) {
			this.updateFacing();
		}
		this.updateFrame();
		// Firing follows updateFrame, so the boxes come from the sequence just chosen. The
		// animator advances last, so the next tick sees the next frame.
		this.fireWeapons();
		this.animator.advance();
		// The overlay advances six times: effectTimer counts 1 to 6, and the sixth tick frees it,
		// releases the body's memory key and re-enables startEffect.
		if (this.effect != null) {
			this.effect.advance();
			this.effectTimer++;
			if (this.effectTimer > 5) {
				SpriteCache.subtractMemory(this.width * 100 + this.type);
				SpriteCache.preloadSprite(this.name);
				this.effect = null;
				this.canFire = true;
			}
		}
	}

	/**
	 * Starts the overlay with the command 6 sequence. It needs canFire, health above 0, health
	 * different from TYPE_STATS column 0, no running overlay and blocked false. sequenceForAction
	 * also rewrites facing as it picks the sequence.
	 */
	public void startEffect() {
		if (this.canFire && this.health > 0 && this.health != TYPE_STATS[this.type][0] && this.effect == null && !this.blocked) {
			this.effect = new AnimationPlayer(this.name);
			this.effect.setSequence(this.sequenceForAction(6));
			this.effectTimer = 0;
			this.canFire = false;
		}
	}

	/**
	 * Switches to SCRIPTS row actionValue at its first step and loads that step's duration.
	 * aimAngle is reset to the burst start of types 2 to 7, while types 0, 1, 8 and 9 keep their
	 * angle.
	 */
	public void setAction(int actionValue) {
		this.actionId = actionValue;
		this.scriptPos = 0;
		this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
		if(this.type == 2 || this.type == 3)
		{
			this.aimAngle = 210;
		}
		else if(this.type == 4 || this.type == 5)
		{
			this.aimAngle = 230;
		}
		else if(this.type == 6 || this.type == 7)
		{
			this.aimAngle = 220;
		}
	}

	/**
	 * Script runner for boss tanks of types 2 to 9. Command 0 rests, 1 bursts, 2 fires, 3 charges,
	 * 4 summons a bullet pattern, 6 picks the next row from the player's y, and 9 drives home to
	 * tileX and tileY. A command value with no case leaves every field untouched.
	 */
	private void runScriptedBoss() {
		// Death branch: while state2 is 1 with animation 11, tankSequence counts attackCount up
		// each frame, and this routine only waits for the count to pass 40.
		if (this.state2 == 1 && this.animation == 11) {
			if(this.attackCount > 40)
			{
				this.done = true;
			}
			return;
		}
		switch (SCRIPTS[this.actionId][this.scriptPos][0]) {
			// Rest: a duration of −1 is never counted down, so such a step holds until setAction
			// changes the row.
			case 0:
				this.animation = 0;
				this.prevX = this.x;
				this.prevY = this.y;
				if (this.scriptWait != -1) {
					this.scriptWait--;
					if (this.scriptWait < 0) {
						this.scriptPos++;
						this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
					}
				}
				break;
			// Burst step: animation 15 makes fireWeapons stream shots. When the step ends,
			// aimAngle is reset so that the next burst starts from the same angle.
			case 1:
				this.prevX = this.x;
				this.prevY = this.y;
				this.animation = 15;
				this.scriptWait--;
				if (this.scriptWait < 0) {
					this.animation = 0;
					this.scriptPos++;
					this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
					if(this.type == 2 || this.type == 3)
					{
						this.aimAngle = 210;
					}
					else if(this.type == 4 || this.type == 5)
					{
						this.aimAngle = 230;
					}
					else if(this.type == 6 || this.type == 7)
					{
						this.aimAngle = 220;
					}
				}
				break;
			// Firing step: animation 1 makes fireSpread fire on frames that have boxes. spreadMode
			// flips as the step ends, so types 8 and 9 alternate five-shot and four-shot fans.
			case 2:
				this.prevX = this.x;
				this.prevY = this.y;
				this.scriptWait--;
				this.animation = 1;
				if (this.scriptWait < 0) {
					this.animation = 0;
					this.scriptPos++;
					this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
					this.spreadMode = !this.spreadMode;
				}
				break;
			// Charge: the tank stands for duration ticks and from the next tick moves at five
			// times velocity until it leaves the view or hitsWall reports a hit. It then sets up a
			// return whose length is distance / (speed × 3), rounded down.
			case 3:
				this.animation = 2;
				this.scriptWait--;
				if (this.scriptWait < 0) {
					this.x += this.velX * 5;
					this.y += this.velY * 5;
				}
				if (this.moveDir == 2) {
					// Past the bottom edge, the tank reappears 64 px above the view and drives
					// down to tileY. If tileY is 164 px below the new y and speed is 4,
					// actionTimer = 164 / 12 = 13, so the return runs 14 ticks of 12 px, and
					// command 9 then snaps the tank to tileY.
					if (this.y > Game.cameraY + Game.viewHeight + 32) {
						this.y = Game.cameraY - 64;
						this.actionTimer = Math.abs(this.tileY - this.y) / (this.speed * 3);
						this.scriptPos++;
						this.setMove(2);
					}
					else if(this.hitsWall())
					{
						this.setMove(1);
						this.actionTimer = Math.abs(this.tileY - this.y) / (this.speed * 3);
						this.scriptPos++;
					}
				} else if (this.moveDir == 3) {
					// Horizontal charges work the same way: past the left edge the tank wraps to
					// 64 px beyond the right edge and drives back left, and a hit sends it right
					// again.
					if (this.x < Game.cameraX - 64) {
						this.x = Game.cameraX + Game.viewWidth + 64;
						this.actionTimer = Math.abs(this.tileX - this.x) / (this.speed * 3);
						this.scriptPos++;
						this.setMove(3);
					}
					else if(this.hitsWall())
					{
						this.setMove(4);
						this.actionTimer = Math.abs(this.tileX - this.x) / (this.speed * 3);
						this.scriptPos++;
					}
				}
				break;
			// Summon: the pattern is created from the heading, 20 px toward smaller y for moveDir
			// 2 and 10 px for moveDir 3, then fired on every tick of the step.
			case 4:
				if(this.summoned == null)
				{
					if(this.moveDir == 2)
					{
						this.summoned = new BulletPattern(6, 0, this.x, this.y - 20);
					}
					else if(this.moveDir == 3)
					{
						this.summoned = new BulletPattern(7, 0, this.x, this.y - 10);
					}
				}
				this.summoned.fire();
				this.scriptWait--;
				if (this.scriptWait < 0) {
					this.animation = 0;
					this.scriptPos++;
					this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
				}
				break;
			// Picks the next row from how far below the tank, at larger y, the player is. For type
			// 3 with the player 50 px below, 50 > 32 gives row 2. Types 8 and 9 choose row 13
			// while health is above half of the boss maximum and row 14 below that. On stage 2 the
			// maximum is 60, so the switch comes at 30.
			case 6:
				if(this.type == 2)
				{
					if(Game.player.y > this.y + 100)
					{
						this.setAction(1);
					}
					else if(Game.player.y > this.y)
					{
						this.setAction(2);
					}
					else
					{
						this.setAction(3);
					}
				}
				else if(this.type == 3)
				{
					if(Game.player.y > this.y + 100)
					{
						this.setAction(1);
					}
					else if(Game.player.y > this.y + 32)
					{
						this.setAction(2);
					}
					else if(Game.player.y > this.y - 32)
					{
						this.setAction(4);
					}
					else
					{
						this.setAction(3);
					}
				}
				else if(this.type == 4)
				{
					if(Game.player.y > this.y + 100)
					{
						this.setAction(5);
					}
					else if(Game.player.y > this.y)
					{
						this.setAction(6);
					}
					else
					{
						this.setAction(7);
					}
				}
				else if(this.type == 5)
				{
					if(Game.player.y > this.y + 100)
					{
						this.setAction(5);
					}
					else if(Game.player.y > this.y + 32)
					{
						this.setAction(6);
					}
					else if(Game.player.y > this.y - 32)
					{
						this.setAction(8);
					}
					else
					{
						this.setAction(7);
					}
				}
				else if(this.type == 6)
				{
					if(Game.player.y > this.y + 100)
					{
						this.setAction(9);
					}
					else if(Game.player.y > this.y + 50)
					{
						this.setAction(10);
					}
					else
					{
						this.setAction(11);
					}
				}
				else if(this.type == 7)
				{
					if(Game.player.y > this.y + 100)
					{
						this.setAction(9);
					}
					else if(Game.player.y > this.y + 32)
					{
						this.setAction(10);
					}
					else if(Game.player.y > this.y - 32)
					{
						this.setAction(12);
					}
					else
					{
						this.setAction(11);
					}
				}
				else if(this.type == 8)
				{
					if(Game.player.y > this.y + 60)
					{
						if(this.health > TYPE_STATS[this.type][0] * QuestData.stage / 2)
						{
							this.setAction(13);
						}
						else
						{
							this.setAction(14);
						}
					}
					else
					{
						this.setAction(15);
					}
				}
				else if(this.type == 9)
				{
					if(Game.player.y > this.y + 60)
					{
						if(this.health > TYPE_STATS[this.type][0] * QuestData.stage / 2)
						{
							this.setAction(13);
						}
						else
						{
							this.setAction(14);
						}
					}
					else if(Game.player.y > this.y - 32)
					{
						this.setAction(16);
					}
					else
					{
						this.setAction(15);
					}
				}
				break;
			// Return trip using stepX and stepY at triple speed, showing animation 88 when
			// lastMove is the reverse of the heading. When actionTimer runs out, the position
			// snaps to tileX and tileY, so any travel left over from the rounded-down timer does
			// not move the tank off its spot.
			case 9:
				if(this.moveDir == 2)
				{
					if(this.lastMove == 1)
					{
						this.animation = 88;
					}
					else
					{
						this.animation = 2;
					}
				}
				else if(this.moveDir == 3)
				{
					if(this.lastMove == 4)
					{
						this.animation = 88;
					}
					else
					{
						this.animation = 2;
					}
				}
				this.actionTimer--;
				this.x += this.stepX * 3;
				this.y += this.stepY * 3;
				if(this.actionTimer < 0)
				{
					this.x = this.tileX;
					this.y = this.tileY;
					this.animation = 0;
					this.scriptPos++;
					this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
				}				
				break;
		}
	}
	
	/**
	 * Works like setDirection but writes only stepX, stepY and lastMove, so a trip home changes
	 * neither moveDir nor the velocity used by the next charge.
	 */
	private void setMove(int dir)
	{
		switch(dir)
		{
			case 0:
				this.stepX = 0;
				this.stepY = 0;
				break;
			case 1:
				this.stepX = 0;
				this.stepY = -this.speed;
				break;
			case 2:
				this.stepX = 0;
				this.stepY = this.speed;
				break;
			case 3:
				this.stepX = -this.speed;
				this.stepY = 0;
				break;
			case 4:
				this.stepX = this.speed;
				this.stepY = 0;
				break;
		}
		this.lastMove = dir;
	}

	/**
	 * Timer-driven AI for non-boss even types at difficulty 1. From rest it randomly drives toward
	 * larger y for 16 ticks, fires for 12 ticks, or bursts. It then rests again for a random 0 to
	 * 4 ticks after driving, or 0 to 9 after firing or bursting. States 1, 7, 9, 10 and 77 behave
	 * as in runStandardAi.
	 */
	private void runStateAi() {
		if (this.state2 == 1 && this.animation == 11) {
			if(this.attackCount > 40)
			{
				this.done = true;
			}
			return;
		}
		switch (this.actionId) {
			case 0:
				this.animation = 0;
				this.actionTimer--;
				if (this.actionTimer < 0) {
					// nextInt can be negative, and so can its remainder; Math.abs folds the
					// remainder to 0, 1 or 2.
					switch (Math.abs(this.random.nextInt() % 3)) {
						case 0:
							this.actionTimer = 15;
							this.actionId = 2;
							this.setDirection(2);
							break;
						case 1:
							this.actionTimer = 11;
							this.actionId = 3;
							break;
						case 2:
							// The burst length is the frame count of the type's burst sequence
							// minus 2. With 14 frames the timer starts at 12, and the state runs
							// 13 ticks until it drops to −1.
							this.actionTimer = this.sequenceLength(this.sequenceForAction(15)) - 2;
							this.actionId = 33;
							this.aimAngle = 220;
							break;
					}
				}
				break;
			case 1:
				// Vertical drive that also stops once y leaves the band from 20 px below the view
				// top to 64 px above the view bottom.
				if(this.moveDir == 1)
				{
					this.animation = 88;
				}
				else
				{
					this.animation = 2;
				}
				this.x += this.velX;
				this.y += this.velY;
				this.actionTimer--;
				if (this.actionTimer < 0 || this.y < Game.cameraY + 20 || this.y > Game.cameraY + Game.viewHeight - 64) {
					this.actionTimer = Math.abs(this.random.nextInt() % 5);
					this.actionId = 0;
				}
				break;
			case 2:
				// Unlike runStandardAi, the drive stops at once when the enlarged body box touches
				// the player.
				if(this.hitsPlayer())
				{
					this.actionTimer = Math.abs(this.random.nextInt() % 5);
					this.actionId = 0;
				}
				else
				{
					this.animation = 2;
					this.x += this.velX;
					this.y += this.velY;
					this.actionTimer--;
					if (this.actionTimer < 0) {
						this.actionTimer = Math.abs(this.random.nextInt() % 5);
						this.actionId = 0;
					}
				}
				break;
			case 3:
				this.animation = 1;
				this.actionTimer--;
				if (this.actionTimer < 0) {
					this.actionTimer = Math.abs(this.random.nextInt() % 10);
					this.actionId = 0;
				}
				break;
			// Charge toward larger y: a five-tick wind-up, then five times velocity until the
			// timer runs out, then a trip back up to tileY in state 9.
			case 7:
				this.animation = 2;
				this.actionTimer--;
				if (this.actionTimer < this.chargeLength - 5) {
					this.x += this.velX * 5;
					this.y += this.velY * 5;
				}
				if (this.actionTimer < 0) {
					this.setDirection(1);
					// The return runs timer + 1 ticks of speed × 3 and does not snap, so it can
					// carry the tank past tileY. With 100 px to go at speed 4, the timer is 8 and
					// nine ticks of 12 px cover 108 px.
					this.actionTimer = Math.abs(this.tileY - this.y) / (this.speed * 3);
					this.actionId = 9;
				}
				break;
			case 9:
				if(this.moveDir == 1)
				{
					this.animation = 88;
				}
				else
				{
					this.animation = 2;
				}
				this.actionTimer--;
				this.x += this.velX * 3;
				this.y += this.velY * 3;
				if (this.actionTimer < 0) {
					this.actionTimer = Math.abs(this.random.nextInt() % 10);
					this.actionId = 0;
				}
				break;
			// Dash at eight times velocity, followed by a three-tick rest.
			case 10:
				this.animation = 2;
				this.actionTimer--;
				this.x += this.velX * 8;
				this.y += this.velY * 8;
				if (this.actionTimer < 0) {
					this.actionTimer = 2;
					this.actionId = 0;
				}
				break;
			case 33:
				this.animation = 15;
				this.actionTimer--;
				if (this.actionTimer < 0) {
					this.actionTimer = Math.abs(this.random.nextInt() % 10);
					this.actionId = 0;
				}
				break;
			// Sweep at five times velocity. Past the bottom edge the tank reappears above the view
			// and returns down to tileY; a wall or the player sends it back up.
			case 77:
				this.animation = 2;
				this.actionTimer--;
				this.x += this.velX * 5;
				this.y += this.velY * 5;
				if(this.y > Game.cameraY + Game.viewHeight + 64)
				{
					this.y = Game.cameraY - 64;
					this.actionTimer = Math.abs(this.tileY - this.y) / (this.speed * 3);
					this.actionId = 9;
					this.setDirection(2);
				}
				if(this.hitsWall())
				{
					this.setDirection(1);
					this.actionTimer = Math.abs(this.tileY - this.y) / (this.speed * 3);
					this.actionId = 9;
				}
				break;
		}
	}
	
	/**
	 * True when the player's box, centred on the player's position, overlaps body row 0 grown by 2
	 * px on every side, for example 68 × 100 instead of 64 × 96.
	 */
	private boolean hitsPlayer()
	{
		int boxX = this.x + EnemyTank.COLLISION_BOXES[0][0] - 2;
		int boxY = this.y + EnemyTank.COLLISION_BOXES[0][1] - 2;
		int boxW = EnemyTank.COLLISION_BOXES[0][2] + 4;
		int boxH = EnemyTank.COLLISION_BOXES[0][3] + 4;
		boolean hit = false;
		if (Game.overlaps(Game.player.x - Game.player.width / 2, Game.player.y - Game.player.height / 2, Game.player.width, Game.player.height, boxX, boxY, boxW, boxH)) {
			hit = true;
		}
		return hit;
	}

	/**
	 * Sets pose from the angle to the player, first folded into 0–359 because angleToPlayer can
	 * return negative values (−20 becomes 340). With facing 0, angles over 210 give pose 1,
	 * 161–210 pose 0, 91–160 pose 2 and the rest pose 0. Facing 1 swaps poses 1 and 2.
	 */
	private void updateFacing() {
		int angle = this.angleToPlayer();
		angle = (angle + 360) % 360;
		if(this.type == 8 || this.type == 9)
		{
			this.pose = 0;
		}
		else if (this.facing == 0) {
			if (angle > 210) {
				this.pose = 1;
			} else if (angle > 160) {
				this.pose = 0;
			} else if (angle > 90) {
				this.pose = 2;
			} else {
				this.pose = 0;
			}
		} else {
			if (angle > 210) {
				this.pose = 2;
			} else if (angle > 160) {
				this.pose = 0;
			} else if (angle > 90) {
				this.pose = 1;
			} else {
				this.pose = 0;
			}
		}
	}

	/**
	 * Spawns shots for the current animation code and frame. Types 0 and 1, and the firing
	 * animation 1 of types 2–9, fire only when the animator reports boxes for this frame. The
	 * burst animation 15 calls its spawner on every tick, and the spawner checks the frame itself.
	 */
	private void fireWeapons() {
		if (this.done) {
			return;
		}
		switch (this.type) {
			case 0:
				// Type 0 fires during animations 1, 3, 5 and 89. The hit boxes are loaded as well
				// and become the impact effects in fireVolley.
				if ((this.animation == 1 || this.animation == 3 || this.animation == 5 || this.animation == 89) && this.animator.loadBoxes(62, 63, this.facing)) {
					this.animator.loadHitBoxes(64, this.facing);
					this.fireVolley(this.animator.attackBoxes, this.animator.hurtBoxes, this.animator.hitBoxes);
				}
				break;
			case 1:
				// Type 1 fires box-based shots in six animation codes. Animation 10 spawns side
				// units at frame 4 whether or not the frame has boxes.
				if ((this.animation == 7 || this.animation == 8 || this.animation == 12 || this.animation == 13 || this.animation == 3 || this.animation == 11) && this.animator.loadBoxes(46, 47, this.facing)) {
					this.fireByPose(this.animator.attackBoxes, this.animator.hurtBoxes);
				}
				if (this.animation == 10) {
					this.fireSideSparks();
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				if (this.animation == 1 && this.animator.loadBoxes(74, 75, this.facing)) {
					this.fireSpread(this.animator.attackBoxes, this.animator.hurtBoxes);
				}
				if(this.animation == 15)
				{
					if(this.type < 8)
					{
						this.spawnBurst();
					}
					else
					{
						this.spawnPuff();
					}
				}
				break;
		}
	}
	
	/**
	 * Burst for types 8 and 9: one shot of kind 12, aimed at the player from 15 px above the tank,
	 * on every even frame index.
	 */
	private void spawnPuff()
	{
		if(this.animator.frameIndex % 2 == 0)
			{
				int ang = this.angleToPlayer();
				Projectile proj = new Projectile(this.x, this.y - 15, 12, ang, 1);
				Game.enemyProjectiles.addElement(proj);
			}
	}

	/**
	 * Burst for types 2 to 7. Each call adds shots at aimAngle and then steps aimAngle, so
	 * successive frames fan out. A pair is advanced 4 and 3 updates, so its two shots start one
	 * step apart along the same line.
	 */
	private void spawnBurst()
	{
		// Type 2 traced with aimAngle 210, as setAction sets it, and one call per frame: frames
		// 0–5 fire at 210, 190, 170, 150, 130 and 110. Frame 5 then leaves 90 + 30 = 120, frame 6
		// fires nothing, and frames 7–12 fire at 120 up to 220 in steps of 20.
		if(this.type == 2)
		{
			if(this.animator.frameIndex < 6)
			{
				Projectile proj = new Projectile(this.x, this.y - 30, 0, this.aimAngle, 1);
				proj.update();
				proj.update();
				proj.update();
				proj.update();
				Game.enemyProjectiles.addElement(proj);
				Projectile proj2 = new Projectile(this.x, this.y - 30, 0, this.aimAngle, 1);
				proj2.update();
				proj2.update();
				proj2.update();
				Game.enemyProjectiles.addElement(proj2);
				this.aimAngle -= 20;
				if(this.animator.frameIndex == 5)
				{
					this.aimAngle += 30;
				}
			}
			else if(this.animator.frameIndex >= 7 && this.animator.frameIndex <= 12)
			{
				Projectile proj = new Projectile(this.x, this.y - 30, 0, this.aimAngle, 1);
				proj.update();
				proj.update();
				proj.update();
				proj.update();
				Game.enemyProjectiles.addElement(proj);
				Projectile proj2 = new Projectile(this.x, this.y - 30, 0, this.aimAngle, 1);
				proj2.update();
				proj2.update();
				proj2.update();
				Game.enemyProjectiles.addElement(proj2);
				this.aimAngle += 20;
			}
		}
		else if(this.type == 3)
		{
			// Variant 4 mirrors variant 3: the angle rises first and then falls.
			if(this.variant == 4)
			{
				if(this.animator.frameIndex < 6)
				{
					Projectile proj = new Projectile(this.x, this.y - 30, 0, this.aimAngle, 1);
					proj.update();
					proj.update();
					proj.update();
					proj.update();
					Game.enemyProjectiles.addElement(proj);
					Projectile proj2 = new Projectile(this.x, this.y - 30, 0, this.aimAngle, 1);
					proj2.update();
					proj2.update();
					proj2.update();
					Game.enemyProjectiles.addElement(proj2);
					this.aimAngle += 20;
					if(this.animator.frameIndex == 5)
					{
						this.aimAngle -= 30;
					}
				}
				else if(this.animator.frameIndex >= 7 && this.animator.frameIndex <= 12)
				{
					Projectile proj = new Projectile(this.x, this.y - 30, 0, this.aimAngle, 1);
					proj.update();
					proj.update();
					proj.update();
					proj.update();
					Game.enemyProjectiles.addElement(proj);
					Projectile proj2 = new Projectile(this.x, this.y - 30, 0, this.aimAngle, 1);
					proj2.update();
					proj2.update();
					proj2.update();
					Game.enemyProjectiles.addElement(proj2);
					this.aimAngle -= 20;
				}
			}
			else
			{
				if(this.animator.frameIndex < 6)
				{
					Projectile proj = new Projectile(this.x, this.y - 30, 0, this.aimAngle, 1);
					proj.update();
					proj.update();
					proj.update();
					proj.update();
					Game.enemyProjectiles.addElement(proj);
					Projectile proj2 = new Projectile(this.x, this.y - 30, 0, this.aimAngle, 1);
					proj2.update();
					proj2.update();
					proj2.update();
					Game.enemyProjectiles.addElement(proj2);
					this.aimAngle -= 20;
					if(this.animator.frameIndex == 5)
					{
						this.aimAngle += 30;
					}
				}
				else if(this.animator.frameIndex >= 7 && this.animator.frameIndex <= 12)
				{
					Projectile proj = new Projectile(this.x, this.y - 30, 0, this.aimAngle, 1);
					proj.update();
					proj.update();
					proj.update();
					proj.update();
					Game.enemyProjectiles.addElement(proj);
					Projectile proj2 = new Projectile(this.x, this.y - 30, 0, this.aimAngle, 1);
					proj2.update();
					proj2.update();
					proj2.update();
					Game.enemyProjectiles.addElement(proj2);
					this.aimAngle += 20;
				}
			}
		}
		else if(this.type == 4)
		{
			// Type 4: two shots of kind 10, 5 px either side of centre, for frames 0–7, with the
			// angle stepping down 15 per frame. From a boss's 230, the shots go out at 230 down to
			// 125.
			if(this.animator.frameIndex < 8)
			{
				Projectile proj = new Projectile(this.x - 5, this.y - 30, 10, this.aimAngle, 1);
				proj.update();
				proj.update();
				proj.update();
				Game.enemyProjectiles.addElement(proj);
				Projectile proj2 = new Projectile(this.x + 5, this.y - 30, 10, this.aimAngle, 1);
				proj2.update();
				proj2.update();
				proj2.update();
				Game.enemyProjectiles.addElement(proj2);
				this.aimAngle -= 15;
			}
		}
		else if(this.type == 5)
		{
			// Type 5: variant 3 behaves like type 4. Variant 4 steps the angle the other way and
			// advances its shots only twice.
			if(this.variant == 3)
			{
				if(this.animator.frameIndex < 8)
				{
					Projectile proj = new Projectile(this.x - 5, this.y - 30, 10, this.aimAngle, 1);
					proj.update();
					proj.update();
					proj.update();
					Game.enemyProjectiles.addElement(proj);
					Projectile proj2 = new Projectile(this.x + 5, this.y - 30, 10, this.aimAngle, 1);
					proj2.update();
					proj2.update();
					proj2.update();
					Game.enemyProjectiles.addElement(proj2);
					this.aimAngle -= 15;
				}
			}
			else
			{
				if(this.animator.frameIndex < 8)
				{
					Projectile proj = new Projectile(this.x - 5, this.y - 30, 10, this.aimAngle, 1);
					proj.update();
					proj.update();
					Game.enemyProjectiles.addElement(proj);
					Projectile proj2 = new Projectile(this.x + 5, this.y - 30, 10, this.aimAngle, 1);
					proj2.update();
					proj2.update();
					Game.enemyProjectiles.addElement(proj2);
					this.aimAngle += 15;
				}
			}
		}
		else if(this.type == 6)
		{
			// Type 6: on odd frames below 18 the angle drops by 10, and a shot is made only when
			// the angle is not a multiple of 20. From 220 the shots go out at 210, 190, 170 and
			// 150. The spawn point lies 15 px from (x, y − 20) along the angle, read from the Trig
			// tables at index angle / 5 and divided by 1000.
			if(this.animator.frameIndex < 18)
			{
				if(this.animator.frameIndex % 2 == 1)
				{
					if(this.aimAngle % 20 != 0)
					{
						Projectile proj = new Projectile(this.x + 15 * Trig.sinTable[this.aimAngle / 5] / 1000, this.y - 20 + 15 * Trig.cosTable[this.aimAngle / 5] / 1000, 13, this.aimAngle, 1);
						proj.update();
						proj.update();
						Game.enemyProjectiles.addElement(proj);
					}
					this.aimAngle -= 10;
				}
			}
		}
		else if(this.type == 7)
		{
			// Type 7 variant 3 sweeps like type 6; variant 4 raises the angle instead.
			if(this.variant == 3)
			{
				if(this.animator.frameIndex < 18)
				{
					if(this.animator.frameIndex % 2 == 1)
					{
						if(this.aimAngle % 20 != 0)
						{
							Projectile proj = new Projectile(this.x + 15 * Trig.sinTable[this.aimAngle / 5] / 1000, this.y - 20 + 15 * Trig.cosTable[this.aimAngle / 5] / 1000, 13, this.aimAngle, 1);
							proj.update();
							proj.update();
							Game.enemyProjectiles.addElement(proj);
						}
						this.aimAngle -= 10;
					}
				}
			}
			else
			{
				if(this.animator.frameIndex < 18)
				{
					if(this.animator.frameIndex % 2 == 1)
					{
						if(this.aimAngle % 20 != 0)
						{
							Projectile proj = new Projectile(this.x + 15 * Trig.sinTable[this.aimAngle / 5] / 1000, this.y - 20 + 15 * Trig.cosTable[this.aimAngle / 5] / 1000, 13, this.aimAngle, 1);
							proj.update();
							proj.update();
							Game.enemyProjectiles.addElement(proj);
						}
						this.aimAngle += 10;
					}
				}
			}
		}
	}
	
	/**
	 * One shot per attack box, with the angle chosen by type.
	 */
	private void fireSpread(Vector attack, Vector hurt) {
		for (int i = 0; i < attack.size(); i++) {
			Offset offset = (Offset) attack.elementAt(i);
			int angle = this.aimAngle(offset);
			switch (this.type) {
				case 2:
				case 3:
				case 4:
				case 5:
					// Types 2–5 keep the player-aimed angle unless, once folded into 0–359, it is
					// below 90 or above 270; such an angle becomes 180, toward larger y.
					if((angle + 360) % 360 < 90 || (angle + 360) % 360 > 270)
					{
						angle = 180;
					}
					Projectile proj = new Projectile(this.x + offset.dx, this.y + offset.dy, 0, angle, 1);
					Game.enemyProjectiles.addElement(proj);
					break;
				case 6:
				case 7:
					// Types 6 and 7 ignore the aimed angle and use pose. With facing 0, pose 0
					// gives 180, pose 1 gives 230 and pose 2 gives 140. With facing 1, pose 0
					// gives 180, pose 2 gives 220 and pose 1 gives 140.
					if(this.facing == 0)
					{
						if(this.pose == 0)
						{
							angle = 180;
						}
						else if(this.pose == 1)
						{
							angle = 230;
						}
						else if(this.pose == 2)
						{
							angle = 140;
						}
					}
					else
					{
						if(this.pose == 0)
						{
							angle = 180;
						}
						else if(this.pose == 2)
						{
							angle = 220;
						}
						else if(this.pose == 1)
						{
							angle = 140;
						}
					}
					Projectile proj2 = new Projectile(this.x + offset.dx, this.y + offset.dy, 13, angle, 1);
					Game.enemyProjectiles.addElement(proj2);
					break;
				case 8:
				case 9:
					// Types 8 and 9: with spreadMode set, five shots go out 30 degrees apart, from
					// 120 to 240. Otherwise an = −2, −1, 1 and 2 gives 180 + 15·an + 15·(an / 2)
					// with integer division: 135, 165, 195 and 225.
					if(this.spreadMode)
					{
						for(int an = -2; an <= 2; an++)
						{
							Projectile proj3 = new Projectile(this.x + offset.dx, this.y + offset.dy, 0, 180 + an * 30, 1);
							Game.enemyProjectiles.addElement(proj3);
						}
					}
					else
					{
						for(int an = -2; an <= 2; an++)
						{
							if(an != 0)
							{
								Projectile proj4 = new Projectile(this.x + offset.dx, this.y + offset.dy, 0, 180 + an * 15 + an / 2 * 15, 1);
								Game.enemyProjectiles.addElement(proj4);
							}
						}
					}
					break;
			}
		}
	}

	/**
	 * At frame 4 of type 1's animation 10, spawns one Unit 60 px to each side. The left unit is
	 * sent toward smaller x and the right toward larger x, and both are flagged as spawned.
	 */
	private void fireSideSparks()
	{
		if(this.animator.frameIndex == 4)
		{
			Unit left = new Unit(0, 15, "bing");
			left.setPosition(this.x - 60, this.y + 1);
			left.setDirection(3);
			left.spawned = true;
			Game.minions.addElement(left);
			Unit right = new Unit(0, 15, "bing");
			right.setPosition(this.x + 60, this.y + 1);
			right.setDirection(4);
			right.spawned = true;
			Game.minions.addElement(right);
		}
	}

	/**
	 * Type 1 weapons. Off-centre boxes mirror a per-frame table angle a: boxes left of centre (dx
	 * < 0) fire at 180 + a and the others at 180 − a. On frames the table leaves out, a stays the
	 * player-aimed angle and still goes through the mirror.
	 */
	private void fireByPose(Vector attack, Vector hurt) {
		for (int i = 0; i < attack.size(); i++) {
			Offset offset = (Offset) attack.elementAt(i);
			int angle = this.aimAngle(offset);
			if(this.animation == 9)
			{
				Projectile proj = new Projectile(this.x + offset.dx, this.y + offset.dy, 8, 180, 1);
				Game.enemyProjectiles.addElement(proj);
			}
			else if(this.animation == 8)
			{
				Projectile proj = new Projectile(this.x + offset.dx, this.y + offset.dy, 9, angle, 1);
				Game.enemyProjectiles.addElement(proj);
			}
			else if(this.animation == 7)
			{
				// Animation 7 mirrors every box. At frame 4, a box with dx −20 gets a = 90, so its
				// shot leaves at 270.
				switch(this.animator.frameIndex)
				{
					case 0:
						angle = 0;
						break;
					case 2:
						angle = 40;
						break;
					case 4:
						angle = 90;
						break;
					case 6:
						angle = 110;
						break;
					case 8:
						angle = 50;
						break;
					case 10:
						angle = 20;
						break;
				}
				int fireAngle;
				if(offset.dx < 0)
				{
					fireAngle = 180 + angle;
				}
				else
				{
					fireAngle = 180 - angle;
				}
				Projectile proj = new Projectile(this.x + offset.dx, this.y + offset.dy, 10, fireAngle, 1);
				Game.enemyProjectiles.addElement(proj);
			}
			else if(this.animation == 13)
			{
				// Animation 13: upper off-centre boxes (dy < 0) use the first table and lower
				// off-centre boxes the second. Boxes within 5 px of centre keep the player-aimed
				// angle. Every shot made here is kind 10.
				int bulletType = 8;
				if(offset.dy < 0)
				{
					if(offset.dx > 5 || offset.dx < -5)
					{
						switch(this.animator.frameIndex)
						{
							case 0:
								angle = 40;
								break;
							case 1:
								angle = 60;
								break;
							case 2:
								angle = 90;
								break;
							case 3:
								angle = 110;
								break;
							case 4:
								angle = 130;
								break;
							case 5:
								angle = 135;
								break;
							case 6:
								angle = 140;
								break;
							case 7:
								angle = 125;
								break;
							case 8:
								angle = 110;
								break;
							case 9:
								angle = 70;
								break;
							case 10:
								angle = 50;
								break;
							case 11:
								angle = 30;
								break;
						}
						if(offset.dx < 0)
						{
							angle = 180 + angle;
						}
						else
						{
							angle = 180 - angle;
						}
						bulletType = 9;
					}
				}
				else if(offset.dx > 5 || offset.dx < -5)
				{
					switch(this.animator.frameIndex)
					{
						case 0:
							angle = 10;
							break;
						case 1:
							angle = 20;
							break;
						case 2:
							angle = 40;
							break;
						case 3:
							angle = 60;
							break;
						case 4:
							angle = 90;
							break;
						case 5:
							angle = 100;
							break;
						case 6:
							angle = 110;
							break;
						case 7:
							angle = 70;
							break;
						case 8:
							angle = 50;
							break;
						case 9:
							angle = 30;
							break;
						case 10:
							angle = 20;
							break;
						case 11:
							angle = 0;
							break;
					}
					if(offset.dx < 0)
					{
						angle = 180 + angle;
					}
					else
					{
						angle = 180 - angle;
					}
					bulletType = 10;
				}
				Projectile proj = new Projectile(this.x + offset.dx, this.y + offset.dy, 10, angle, 1);
				Game.enemyProjectiles.addElement(proj);
			}
			else if(this.animation == 3)
			{
				// Animation 3 uses the same layout with even frames only and applies the kind: 9
				// for upper off-centre boxes, 10 for lower off-centre boxes and 8, aimed at the
				// player, for centre boxes.
				int bulletType = 8;
				if(offset.dy < 0)
				{
					if(offset.dx > 5 || offset.dx < -5)
					{
						switch(this.animator.frameIndex)
						{
							case 0:
								angle = 40;
								break;
							case 2:
								angle = 90;
								break;
							case 4:
								angle = 130;
								break;
							case 6:
								angle = 140;
								break;
							case 8:
								angle = 110;
								break;
							case 10:
								angle = 50;
								break;
						}
						if(offset.dx < 0)
						{
							angle = 180 + angle;
						}
						else
						{
							angle = 180 - angle;
						}
						bulletType = 9;
					}
				}
				else if(offset.dx > 5 || offset.dx < -5)
				{
					switch(this.animator.frameIndex)
					{
						case 0:
							angle = 0;
							break;
						case 2:
							angle = 40;
							break;
						case 4:
							angle = 90;
							break;
						case 6:
							angle = 110;
							break;
						case 8:
							angle = 50;
							break;
						case 10:
							angle = 20;
							break;
					}
					if(offset.dx < 0)
					{
						angle = 180 + angle;
					}
					else
					{
						angle = 180 - angle;
					}
					bulletType = 10;
				}
				Projectile proj = new Projectile(this.x + offset.dx, this.y + offset.dy, bulletType, angle, 1);
				Game.enemyProjectiles.addElement(proj);
			}
			else if(this.animation == 12)
			{
				// Animation 12: upper boxes fire kind 9 at the player, lower centre boxes fire
				// kind 8 straight toward larger y, and lower off-centre boxes use the odd-frame
				// table with kind 10.
				int bulletType;
				if(offset.dy < 0)
				{
					bulletType = 9;
				}
				else if(offset.dx <= 5 && offset.dx >= -5)
				{
					angle = 180;
					bulletType = 8;
				}
				else
				{
					switch(this.animator.frameIndex)
					{
						case 1:
							angle = 0;
							break;
						case 3:
							angle = 40;
							break;
						case 5:
							angle = 90;
							break;
						case 9:
							angle = 50;
							break;
						case 11:
							angle = 20;
							break;
					}
					if(offset.dx < 0)
					{
						angle = 180 + angle;
					}
					else
					{
						angle = 180 - angle;
					}
					bulletType = 10;
				}
				Projectile proj = new Projectile(this.x + offset.dx, this.y + offset.dy, bulletType, angle, 1);
				Game.enemyProjectiles.addElement(proj);
			}
			else if(this.animation == 11)
			{
				// Effect actors go in actors, so update removes them when their sequence
				// ends.
				Actor actor = new Actor(9, "dan1");
				actor.setPosition(this.x + offset.dx, this.y + offset.dy);
				actor.setFrame(27, 0);
				this.actors.addElement(actor);
			}
		}
	}

	/**
	 * Type 0 weapons: shot boxes fire bullets, dust boxes add muzzle effects and parts boxes add
	 * impact effects, all tracked in actors.
	 */
	private void fireVolley(Vector shot, Vector dust, Vector parts) {
		for (int i = 0; i < shot.size(); i++) {
			Offset offset = (Offset) shot.elementAt(i);
			int angle = this.aimAngle(offset);
			// Animation 5 fires kind 7 at the player from each box. Animations 89, 1 and 3 instead
			// fire kind 6 along shotAngle.
			if(this.animation != 5)
			{
				// Stream: each box adds a fresh shot, then adds currentShot, made at the previous
				// call's position and angle, and previousShot, a copy from the call before that.
				// Each position and angle is thus fired on three successive calls. shotAngle then
				// drops by 15, as in 220, 205, 190.
				if(this.animation == 89)
				{
					int dir = this.shotAngle / 90;
					int offX = 0;
					int offY = 0;
					if(dir == 3)
					{
						offX = -3;
						offY = -3;
					}
					else if(dir == 4)
					{
						offX = -3;
						offY = 3;
					}
					if(this.previousShot != null)
					{
						Game.enemyProjectiles.addElement(this.previousShot);
					}
					if(this.currentShot != null)
					{
						Game.enemyProjectiles.addElement(this.currentShot);
						this.previousShot = null;
						this.previousShot = new Projectile(this.currentShot.x, this.currentShot.y, 6, this.currentShot.angle, 1);
					}
					this.currentShot = null;
					this.currentShot = new Projectile(this.x + offset.dx, this.y + offset.dy, 6, this.shotAngle, 1);
					
					Projectile proj = new Projectile(this.x + offset.dx, this.y + offset.dy, 6, this.shotAngle, 1);
					Game.enemyProjectiles.addElement(proj);
					this.shotAngle -= 15;
				}
				else if(this.animation == 1 || this.animation == 3 || this.animation == 5 )
				{	
					int dir = this.shotAngle / 90;
					int offX = 0;
					int offY = 0;
					if(dir == 3)
					{
						offX = -3;
						offY = -3;
					}
					else if(dir == 4)
					{
						offX = -3;
						offY = 3;
					}
					if(this.previousShot != null && this.currentShot != null)
					{
						this.previousShot = null;
						this.previousShot = new Projectile(this.currentShot.x, this.currentShot.y, 6, this.currentShot.angle, 1);
					}
					this.currentShot = null;
					this.currentShot = new Projectile(this.x + offset.dx, this.y + offset.dy, 6, this.shotAngle, 1);
					
					Projectile proj = new Projectile(this.x + offset.dx, this.y + offset.dy, 6, this.shotAngle, 1);
					Game.enemyProjectiles.addElement(proj);
					if(this.pose == 1)
					{
						this.shotAngle += 5;
					}
					else if(this.pose == 2)
					{
						this.shotAngle -= 5;
					}
				}
			}
			else
			{
				Projectile proj = new Projectile(this.x + offset.dx, this.y + offset.dy, 7, angle, 1);
				Game.enemyProjectiles.addElement(proj);
			}
		}
		// One muzzle effect per dust box as a type 4 actor, which update removes when its frame
		// index is back to 0. Its frame comes from the animation frame during the stream and from
		// pose otherwise.
		for (int i = 0; i < dust.size(); i++) {
			Offset offset = (Offset) dust.elementAt(i);
			Actor actor = new Actor(4, "dan1");
			actor.setPosition(this.x + offset.dx, this.y + offset.dy);
			int frame = 0;
			int frameNum = 0;
			if(this.animation == 89) {
				if(this.animator.frameIndex <= 1) {
					frame = 51;
				}
				else if(this.animator.frameIndex <= 3) {
					frame = 41;
				}
				else if(this.animator.frameIndex <= 5) {
					frame = 52;
				}
			}
			else {
				if(this.pose == 0) {
					frame = 41;
				}
				else if(this.pose == 1) {
					frame = 51;
				}
				else if(this.pose == 2) {
					frame = 52;
				}
			}
			actor.setFrame(frame, frameNum);
			this.actors.addElement(actor);
		}
		// One impact effect per parts box as a type 12 actor, which update removes when its
		// sequence ends.
		for (int i = 0; i < parts.size(); i++) {
			Offset offset = (Offset) parts.elementAt(i);
			Actor actor = new Actor(12, "bossren");
			actor.setPosition(this.x + offset.dx, this.y + offset.dy);
			actor.setFrame(27, 0);
			this.actors.addElement(actor);
		}
	}

	/**
	 * Approximate angle from a box position to a point 24 px above the player. sineSquared gives the
	 * squared sine of the angle, scaled by a million, and is compared with the squared table
	 * entries to find it in 5 degree steps. 180 points straight down and 0 straight up.
	 */
	private int aimAngle(Offset offset) {
		int targetX = offset.dx + this.x;
		int targetY = offset.dy + this.y;
		int playerX = Game.player.x;
		int playerY = Game.player.y - 16 - 8;
		int angle = 180;
		// The search works by quarter. The first table index j whose squared value exceeds
		// sineSquared gives (j − 1) × 5 degrees from vertical, added to or subtracted from 180
		// when the player is below, or from 0 when above. If j reaches 19 with no match, the
		// horizontal 270, 90 or −90 is returned. A player exactly above or below gives 0 or 180.
		if (playerY > targetY) {
			if (playerX < targetX) {
				angle = 270;
				for (int j = 1; j < 20; j++) {
					if (this.sineSquared(playerX, playerY, targetX, targetY) < Trig.sinTable[j] * Trig.sinTable[j]) {
						return 180 + (j - 1) * 5;
					}
				}
			} else if (playerX > targetX) {
				angle = 90;
				for (int j = 1; j < 20; j++) {
					if (this.sineSquared(playerX, playerY, targetX, targetY) < Trig.sinTable[j] * Trig.sinTable[j]) {
						return 180 - (j - 1) * 5;
					}
				}
			} else {
				angle = 180;
			}
		} else if (playerY <= targetY) {
			if (playerX < targetX) {
				angle = -90;
				for (int j = 1; j < 20; j++) {
					if (this.sineSquared(playerX, playerY, targetX, targetY) < Trig.sinTable[j] * Trig.sinTable[j]) {
						return 0 - (j - 1) * 5;
					}
				}
			} else if (playerX > targetX) {
				angle = 90;
				for (int j = 1; j < 20; j++) {
					if (this.sineSquared(playerX, playerY, targetX, targetY) < Trig.sinTable[j] * Trig.sinTable[j]) {
						return (j - 1) * 5;
					}
				}
			} else {
				angle = 0;
			}
		}
		return angle;
	}

	/**
	 * Script runner for type 0. Besides the death branch, it has a hurt branch: while state2 is 1
	 * with animation 6, it waits for sequence 24 to end and then clears state2.
	 */
	private void runBossrenScript() {
		if (this.state2 == 1 && this.animation == 11) {
			if(this.attackCount > 20)
			{
				this.done = true;
			}
			return;
		}
		if (this.state2 == 1 && this.animation == 6) {
			if(this.animator.sequence == 24 && this.animator.isSequenceEnd())
			{
				this.state2 = 0;
			}
			return;
		}
		switch (SCRIPTS[this.actionId][this.scriptPos][0]) {
			case 0:
				this.animation = 0;
				this.prevX = this.x;
				this.prevY = this.y;
				// Rest counts down stage / 2 + 1 per tick. On stage 4 that is 3 per tick, so
				// duration 10 ends after 4 ticks (7, 4, 1, −2). Leaving rest sets shotAngle to 220
				// before a stream step and 180 before any other step, and drops the held shots so
				// a new stream does not add the previous one's.
				if (this.scriptWait != -1) {
					for(int i = 0; i < QuestData.stage / 2 + 1; i++)
					{
						this.scriptWait--;
					}
					if (this.scriptWait < 0) {
						this.scriptPos++;
						this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
						if(SCRIPTS[this.actionId][this.scriptPos][0] == 1)
						{
							this.shotAngle = 220;
						}
						else
						{
							this.shotAngle = 180;
						}
						this.currentShot = null;
						this.previousShot = null;
					}
				}
				break;
			// Stream step: animation 89 drives fireVolley's sweeping stream.
			case 1:
				this.animation = 89;
				this.scriptWait--;
				if (this.scriptWait < 0) {
					this.scriptPos++;
					this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
				}
				break;
			// Walks with the current velocity under animation 3, which fires the pose-stepped
			// shots.
			case 2:
			case 3:
				this.x += this.velX;
				this.y += this.velY;
				this.animation = 3;
				this.scriptWait--;
				if (this.scriptWait < 0) {
					this.scriptPos++;
					this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
				}
				break;
			// Aims a homing move at 5 px above the player and moves to the next step at once. With
			// the player 90 px right and 50 px below, homingVelX = 10 and homingVelY = 45 / 9 = 5;
			// a following command 44 of duration 9 runs 10 ticks and covers 100 by 50 px.
			case 4:
				this.homingVelY = (Game.player.y - 5 - this.y) / 9;
				this.homingVelX = (Game.player.x - this.x) / 9;
				this.scriptPos++;
				this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
				this.animation = 0;
				break;
			// Holds state2 at 1 with animation 12 for the step's length, so bossrenSequence shows
			// sequence 23; state2 is cleared as the step ends.
			case 5:
				this.state2 = 1;
				this.animation = 12;
				this.scriptWait--;
				if (this.scriptWait < 0) {
					this.scriptPos++;
					this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
					this.state2 = 0;
				}
				break;
			// Chooses the row from the player's y relative to the home tile: more than 80 px below
			// gives row 17, more than 20 px below row 18, anything else row 19.
			case 6:
				if(Game.player.y > this.tileY + 80)
				{
					this.setAction(17);
				}
				else if(Game.player.y > this.tileY + 20)
				{
					this.setAction(18);
				}
				else
				{
					this.setAction(19);
				}
				break;
			// Aimed fire under animation 5. Row 17 switches to row 18 once the player is less than
			// 80 px below tileY, and row 18 switches to row 19 once the player is above tileY;
			// both restart at step 0.
			case 7:
				this.animation = 5;
				this.scriptWait--;
				if (this.scriptWait < 0) {
					this.scriptPos++;
					this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
				}
				if(this.actionId == 17 && Game.player.y < this.tileY + 80)
				{
					this.setAction(18);
				}
				if(this.actionId == 18 && Game.player.y < this.tileY)
				{
					this.setAction(19);
				}
				break;
			// Here the duration column holds a direction for setDirection. The step ends at once,
			// and the next step's duration is loaded.
			case 8:
				this.setDirection(SCRIPTS[this.actionId][this.scriptPos][1]);
				this.scriptPos++;
				this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
				this.animation = 0;
				this.shotAngle = 180;
				break;
			case 44:
				this.x += this.homingVelX;
				this.y += this.homingVelY;
				this.animation = 4;
				this.scriptWait--;
				if (this.scriptWait < 0) {
					this.scriptPos++;
					this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
				}
				break;
			// Homing back to tileX and tileY. The following command 4444 moves and then snaps the
			// tank exactly onto the tile, removing any rounding left by the division.
			case 444:
				this.homingVelY = (this.tileY - this.y) / 9;
				this.homingVelX = (this.tileX - this.x) / 9;
				this.scriptPos++;
				this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
				this.animation = 0;
				break;
			case 4444:
				this.x += this.homingVelX;
				this.y += this.homingVelY;
				this.animation = 4;
				this.scriptWait--;
				if (this.scriptWait < 0) {
					this.x = this.tileX;
					this.y = this.tileY;
					this.scriptPos++;
					this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
				}
				break;
			case 44444:
				this.homingVelY = (Game.cameraY + 45 - this.y) / 9;
				this.homingVelX = (Game.player.x - this.x) / 9;
				this.scriptPos++;
				this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
				this.animation = 0;
				break;
		}
	}

	/**
	 * Timer AI for non-boss even types below difficulty 1. From rest, a random choice picks a
	 * burst or firing; boss-flagged tanks charge instead of bursting on choice 0. With the player
	 * within 48 px horizontally, the charge runs (player.y − y − 58) / (speed × 5) + 5 ticks
	 * toward larger y: 200 px below at speed 4 gives 142 / 20 + 5 = 12. Otherwise the tank sweeps
	 * in state 77 until it wraps or hits something.
	 */
	private void runStandardAi() {
		if (this.state2 == 1 && this.animation == 11) {
			if(this.attackCount > 40)
			{
				this.done = true;
			}
			return;
		}
		if (this.type % 2 == 0) {
			switch (this.actionId) {
				case 0:
					this.animation = 0;
					this.actionTimer--;
					if (this.actionTimer < 0) {
						switch (Math.abs(this.random.nextInt() % 3)) {
							case 0:
								if(this.isBoss)
								{
									if(Game.player.x < this.x + 48 && Game.player.x > this.x - 48)
									{
										this.setDirection(2);
										this.actionTimer = (Game.player.y - this.y - 48 - 10) / (this.speed * 5) + 5;
										this.chargeLength = this.actionTimer;
										this.actionId = 7;
									}
									else
									{
										this.setDirection(2);
										this.actionTimer = 40;
										this.actionId = 77;
									}
								}
								else
								{
									this.actionTimer = this.sequenceLength(this.sequenceForAction(15)) - 2;
									this.actionId = 33;
									this.aimAngle = 220;
								}
								break;
							case 1:
								// Types 6 and 7 fire for 6 ticks; the others fire for 12.
								if(this.type == 6 || this.type == 7)
								{
									this.actionTimer = 5;
								}
								else
								{
									this.actionTimer = 11;
								}
								this.actionId = 3;
								break;
							case 2:
								this.actionTimer = this.sequenceLength(this.sequenceForAction(15)) - 2;
								this.actionId = 33;
								this.aimAngle = 220;
								break;
						}
					}
					break;
				case 1:
					if(this.moveDir == 1)
					{
						this.animation = 88;
					}
					else
					{
						this.animation = 2;
					}
					this.x += this.velX;
					this.y += this.velY;
					this.actionTimer--;
					if (this.actionTimer < 0 || this.y < Game.cameraY + 20 || this.y > Game.cameraY + Game.viewHeight - 64) {
						this.actionTimer = Math.abs(this.random.nextInt() % 5);
						this.actionId = 0;
					}
					break;
				case 2:
					this.animation = 2;
					this.x += this.velX;
					this.y += this.velY;
					this.actionTimer--;
					if (this.actionTimer < 0) {
						this.actionTimer = Math.abs(this.random.nextInt() % 5);
						this.actionId = 0;
					}
					break;
				case 3:
					this.animation = 1;
					this.actionTimer--;
					if (this.actionTimer < 0) {
						this.actionTimer = Math.abs(this.random.nextInt() % 10);
						this.actionId = 0;
					}
					break;
				case 7:
					this.animation = 2;
					this.actionTimer--;
					if (this.actionTimer < this.chargeLength - 5) {
						this.x += this.velX * 5;
						this.y += this.velY * 5;
					}
					if (this.actionTimer < 0) {
						this.setDirection(1);
						this.actionTimer = Math.abs(this.tileY - this.y) / (this.speed * 3);
						this.actionId = 9;
					}
					break;
				case 9:
					if(this.moveDir == 1)
					{
						this.animation = 88;
					}
					else
					{
						this.animation = 2;
					}
					this.actionTimer--;
					this.x += this.velX * 3;
					this.y += this.velY * 3;
					if (this.actionTimer < 0) {
						this.actionTimer = Math.abs(this.random.nextInt() % 10);
						this.actionId = 0;
					}
					break;
				case 10:
					this.animation = 2;
					this.actionTimer--;
					this.x += this.velX * 8;
					this.y += this.velY * 8;
					if (this.actionTimer < 0) {
						this.actionTimer = 2;
						this.actionId = 0;
					}
					break;
				case 33:
					this.animation = 15;
					this.actionTimer--;
					if (this.actionTimer < 0) {
						this.actionTimer = Math.abs(this.random.nextInt() % 10);
						this.actionId = 0;
					}
					break;
				case 77:
					this.animation = 2;
					this.actionTimer--;
					this.x += this.velX * 5;
					this.y += this.velY * 5;
					if(this.y > Game.cameraY + Game.viewHeight + 64)
					{
						this.y = Game.cameraY - 64;
						this.actionTimer = Math.abs(this.tileY - this.y) / (this.speed * 3);
						this.actionId = 9;
						this.setDirection(2);
					}
					if(this.hitsWall())
					{
						this.setDirection(1);
						this.actionTimer = Math.abs(this.tileY - this.y) / (this.speed * 3);
						this.actionId = 9;
					}
					break;
			}
		}
	}

	/**
	 * Tile test over the cells covered by body row 0. It starts at the cell of the box's top-left
	 * corner and spans width / tileWidth + 1 columns and height / tileHeight + 1 rows. Any cell
	 * inside the map, outside row and column 0, with a negative gridTypes entry is a hit. With x
	 * 100 and 16 px tiles, the first column is (100 − 32) / 16 = 4, and 64 / 16 + 1 = 5 columns
	 * follow, 4 to 8.
	 */
	private boolean hitsWall() {
		int posX = (this.x + EnemyTank.COLLISION_BOXES[0][0]) / TileMap.tileWidth;
		int posY = (this.y + EnemyTank.COLLISION_BOXES[0][1]) / TileMap.tileHeight;
		int areaW = EnemyTank.COLLISION_BOXES[0][2] / TileMap.tileWidth + 1;
		int areaH = EnemyTank.COLLISION_BOXES[0][3] / TileMap.tileHeight + 1;
		boolean hit = false;
		for (int i = posX; i < posX + areaW; i++) {
			for (int j = posY; j < posY + areaH; j++) {
				if (i > 0 && j > 0 && i <= TileMap.columnCount - 1 && j <= TileMap.rowCount - 1 && TileMap.gridTypes[i][j] < 0) {
					hit = true;
				}
			}
		}
		// A hit is also reported when the tank's box overlaps a 12 px band that starts 6 px above
		// the player's top edge. The box is row 0 for even types, row 2 for odd types and row 3
		// for type 1; type 0 tests tiles only.
		if(this.type > 1)
		{
			if(this.type % 2 == 0)
			{
				if(Game.overlaps(this.x + EnemyTank.COLLISION_BOXES[0][0], this.y + EnemyTank.COLLISION_BOXES[0][1], EnemyTank.COLLISION_BOXES[0][2], EnemyTank.COLLISION_BOXES[0][3], Game.player.x - Game.player.width / 2, Game.player.y - Game.player.height / 2 - 6, Game.player.width, 12))
				{
					hit = true;
				}
			}
			else
			{
				if(Game.overlaps(this.x + EnemyTank.COLLISION_BOXES[2][0], this.y + EnemyTank.COLLISION_BOXES[2][1], EnemyTank.COLLISION_BOXES[2][2], EnemyTank.COLLISION_BOXES[2][3], Game.player.x - Game.player.width / 2, Game.player.y - Game.player.height / 2 - 6, Game.player.width, 12))
				{
					hit = true;
				}
			}
		}
		else if(this.type == 1)
		{
			if(Game.overlaps(this.x + EnemyTank.COLLISION_BOXES[3][0], this.y + EnemyTank.COLLISION_BOXES[3][1], EnemyTank.COLLISION_BOXES[3][2], EnemyTank.COLLISION_BOXES[3][3], Game.player.x - Game.player.width / 2, Game.player.y - Game.player.height / 2 - 6, Game.player.width, 12))
			{
				hit = true;
			}
		}
		return hit;
	}

	/**
	 * Timer AI for non-boss odd types. Rest leads to a burst, to firing for 12 ticks or, for
	 * boss-flagged tanks, to a horizontal charge or sweep. Rests are longer here: 20–49 ticks
	 * after firing and 10–39 after a burst.
	 */
	private void runPatrolAi() {
		if (this.state2 == 1 && this.animation == 11) {
			if(this.attackCount > 40)
			{
				this.done = true;
			}
			return;
		}
		if (this.type % 2 == 1) {
			switch (this.actionId) {
				case 0:
					this.animation = 0;
					this.actionTimer--;
					if (this.actionTimer < 0) {
						switch (Math.abs(this.random.nextInt() % 3)) {
							case 0:
								if(this.isBoss)
								{
									if(Game.player.y < this.y + 48 && Game.player.y > this.y - 48)
									{
										if(this.variant == 3)
										{
											if(Game.player.x < this.x)
											{
												this.actionTimer = (Game.player.x - this.x - 48 - 20) / (this.speed * 5) + 5;
												this.setDirection(3);
												this.chargeLength = this.actionTimer;
												this.actionId = 7;
											}
											else
											{
												this.setDirection(3);
												this.actionTimer = 40;
												this.actionId = 77;
											}
										}
										else if(this.variant == 4)
										{
											if(Game.player.x > this.x)
											{
												this.actionTimer = (Game.player.x - this.x - 48 - 20) / (this.speed * 5) + 5;
												this.setDirection(4);
												this.chargeLength = this.actionTimer;
												this.actionId = 7;
											}
											else
											{
												this.setDirection(4);
												this.actionTimer = 40;
												this.actionId = 77;
											}
										}
									}
									else
									{
										if(this.variant == 3)
										{
											this.setDirection(3);
										}
										else if(this.variant == 4)
										{
											this.setDirection(4);
										}
										
										this.actionTimer = 40;
										this.actionId = 77;
									}
								}
								else
								{
									this.actionTimer = this.sequenceLength(this.sequenceForAction(15)) - 2;
									this.actionId = 33;
									if(this.variant == 3)
									{
										this.aimAngle = 220;
									}
									else
									{
										this.aimAngle = 140;
									}
								}
								break;
							case 1:
								this.actionTimer = 11;
								this.actionId = 3;
								break;
							case 2:
								this.actionTimer = this.sequenceLength(this.sequenceForAction(15)) - 2;
								this.actionId = 33;
								if(this.variant == 3)
								{
									this.aimAngle = 220;
								}
								else
								{
									this.aimAngle = 140;
								}
								break;
						}
					}
					break;
				// Drive at double speed along the variant's heading, 16 ticks when entered from
				// state 2.
				case 1:
					this.animation = 2;
					this.x += this.velX * 2;
					this.y += this.velY * 2;
					this.actionTimer--;
					if (this.actionTimer < 0) {
						this.actionTimer = Math.abs(this.random.nextInt() % 5);
						this.actionId = 0;
					}
					break;
				// At the end of a drive, if the player is more than 32 px below, the tank may turn
				// toward the opposite side in state 22; otherwise it drives along its heading in
				// state 1.
				case 2:
					this.animation = 2;
					this.x += this.velX;
					this.y += this.velY;
					this.actionTimer--;
					if (this.actionTimer < 0) {
						this.actionTimer = Math.abs(this.random.nextInt() % 5);
						this.actionId = 0;
						if (Game.player.y > this.y + 32) {
							// Only off-screen tanks may switch lanes, and then only half of the time
							if (!(this.x >= Game.cameraX && this.x <= Game.cameraX + Game.viewWidth || Math.abs(this.random.nextInt() % 2) != 1)) {
								this.actionTimer = 15;
								this.actionId = 22;
								if(this.variant == 3)
								{
									this.setDirection(4);
								}
								else
								{
									this.setDirection(3);
								}
							}
						} else {
							this.actionTimer = 15;
							this.actionId = 1;
							if(this.variant == 3)
							{
								this.setDirection(3);
							}
							else
							{
								this.setDirection(4);
							}
						}
					}
					break;
				case 3:
					this.animation = 1;
					this.actionTimer--;
					if (this.actionTimer < 0) {
						this.actionTimer = 20 + Math.abs(this.random.nextInt() % 30);
						this.actionId = 0;
					}
					break;
				// Horizontal charge with a five-tick wind-up, then a return toward tileX with the
				// heading reversed.
				case 7:
					this.animation = 2;
					this.actionTimer--;
					if (this.actionTimer < this.chargeLength - 5) {
						this.x += this.velX * 5;
						this.y += this.velY * 5;
					}
					if (this.actionTimer < 0) {
						if(this.variant == 3)
						{
							this.setDirection(4);
						}
						else
						{
							this.setDirection(3);
						}
						this.actionTimer = Math.abs(this.tileX - this.x) / (this.speed * 3);
						this.actionId = 9;
					}
					break;
				case 9:
					if(this.variant == 3)
					{
						if(this.moveDir == 4)
						{
							this.animation = 88;
						}
						else
						{
							this.animation = 2;
						}
					}
					else
					{
						if(this.moveDir == 3)
						{
							this.animation = 88;
						}
						else
						{
							this.animation = 2;
						}
					}
					this.actionTimer--;
					this.x += this.velX * 3;
					this.y += this.velY * 3;
					if (this.actionTimer < 0) {
						this.actionTimer = Math.abs(this.random.nextInt() % 10);
						this.actionId = 0;
					}
					break;
				case 10:
					this.animation = 2;
					this.actionTimer--;
					this.x += this.velX * 8;
					this.y += this.velY * 8;
					if (this.actionTimer < 0) {
						this.actionTimer = 2;
						this.actionId = 0;
					}
					break;
				// Triple-speed crossing for 16 ticks that ends in a burst aimed by variant.
				case 22:
					this.animation = 88;
					this.x += this.velX * 3;
					this.y += this.velY * 3;
					this.actionTimer--;
					if (this.actionTimer < 0) {
						this.actionTimer = this.sequenceLength(this.sequenceForAction(15)) - 2;
						this.actionId = 33;
						if(this.variant == 3)
						{
							this.aimAngle = 220;
						}
						else
						{
							this.aimAngle = 140;
						}
					}
					break;
				case 33:
					this.animation = 15;
					this.actionTimer--;
					if (this.actionTimer < 0) {
						this.actionTimer = 10 + Math.abs(this.random.nextInt() % 30);
						this.actionId = 0;
					}
					break;
				// Sweep at five times velocity. Variant 4 wraps from past the right edge to 64 px
				// before the left edge and variant 3 the other way round, then the tank returns to
				// tileX in state 9. A wall or the player reverses it at once.
				case 77:
					this.animation = 2;
					this.actionTimer--;
					this.x += this.velX * 5;
					this.y += this.velY * 5;
					if(this.variant == 4)
					{
						if(this.x > Game.cameraX + Game.viewWidth + 64)
						{
							this.x = Game.cameraX - 64;
							this.actionTimer = Math.abs(this.tileX - this.x) / (this.speed * 3);
							this.actionId = 9;
							this.setDirection(4);
						}
					}
					else
					{
						if(this.x < Game.cameraX - 64)
						{
							this.x = Game.cameraX + Game.viewWidth + 64;
							this.actionTimer = Math.abs(this.tileX - this.x) / (this.speed * 3);
							this.actionId = 9;
							this.setDirection(3);
						}
					}
					if(this.hitsWall())
					{
						if(this.variant == 3)
						{
							this.setDirection(4);
						}
						else
						{
							this.setDirection(3);
						}
						this.actionTimer = Math.abs(this.tileX - this.x) / (this.speed * 3);
						this.actionId = 9;
					}
					break;
			}
		}
	}
	
	/**
	 * Returns the frame count of the given sequence, used as an action length.
	 */
	private int sequenceLength(int sequence)
	{
		return this.animator.frames.getSequenceLength(sequence);
	}

	/**
	 * Script runner for type 1, rows 20 and 21. Command 6 here is a jump to the step index held in
	 * its second column, so row 20 loops back to step 0 and row 21 to its step 3, repeating the
	 * animation 13 fire. Commands 1, 6 and 11 switch rows when the player crosses the tank's y.
	 */
	private void runBosstankScript() {
		if (this.state2 == 1 && this.animation == 11) {
			if(this.attackCount > 40)
			{
				this.done = true;
			}
			return;
		}
		switch (SCRIPTS[this.actionId][this.scriptPos][0]) {
			case 0:
				this.animation = 0;
				this.prevX = this.x;
				this.prevY = this.y;
				if (this.scriptWait != -1) {
					this.scriptWait--;
					if (this.scriptWait < 0) {
						this.scriptPos++;
						this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
					}
				}
				break;
			case 1:
				this.animation = 7;
				this.scriptWait--;
				if (this.scriptWait < 0) {
					this.scriptPos++;
					this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
				}
				if(this.actionId == 20 && Game.player.y < this.y)
				{
					this.setAction(21);
				}
				break;
			case 2:
				this.animation = 8;
				this.scriptWait--;
				if (this.scriptWait < 0) {
					this.scriptPos++;
					this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
				}
				break;
			case 3:
				this.animation = 2;
				this.x += this.velX;
				this.y += this.velY;
				this.scriptWait--;
				if (this.scriptWait < 0) {
					this.scriptPos++;
					this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
				}
				break;
			// Charges toward larger y until 64 px above the view bottom or a hit, then returns up
			// at triple speed for distance / (speed × 3) ticks through command 9.
			case 4:
				this.animation = 2;
				this.scriptWait--;
				if (this.scriptWait < 0) {
					this.x += this.velX * 5;
					this.y += this.velY * 5;
				}
				if (this.y > Game.cameraY + Game.viewHeight - 64)
				{
					this.actionTimer = Math.abs(this.tileY - this.y) / (this.speed * 3);
					this.scriptPos++;
					this.setMove(1);
				}
				else if(this.hitsWall())
				{
					this.setMove(1);
					this.actionTimer = Math.abs(this.tileY - this.y) / (this.speed * 3);
					this.scriptPos++;
				}
				break;
			// Pattern fire under animation 9, with the BulletPattern made 50 px below the tank on
			// first use.
			case 5:
				this.animation = 9;
				if(this.summoned == null)
				{
					this.summoned = new BulletPattern(8, 0, this.x, this.y + 50);
				}
				this.summoned.fire();
				this.scriptWait--;
				if (this.scriptWait < 0) {
					this.scriptPos++;
					this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
				}
				break;
			case 6:
				this.scriptPos = SCRIPTS[this.actionId][this.scriptPos][1];
				this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
				this.animation = 0;
				if(this.actionId == 20 && Game.player.y < this.y)
				{
					this.setAction(21);
				}
				break;
			case 7:
				this.animation = 10;
				this.scriptWait--;
				if (this.scriptWait < 0) {
					this.scriptPos++;
					this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
				}
				break;
			case 8:
				this.setDirection(SCRIPTS[this.actionId][this.scriptPos][1]);
				this.scriptPos++;
				this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
				this.animation = 0;
				this.shotAngle = 180;
				break;
			case 9:
				if(this.lastMove == 1)
				{
					this.animation = 88;
				}
				else
				{
					this.animation = 2;
				}
				this.actionTimer--;
				this.x += this.stepX * 3;
				this.y += this.stepY * 3;
				if(this.actionTimer < 0)
				{
					this.x = this.tileX;
					this.y = this.tileY;
					this.animation = 0;
					this.scriptPos++;
					this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
				}				
				break;
			// Sets up a rise toward 64 px below the view top; command 99 then drives it for
			// actionTimer + 1 ticks without snapping.
			case 10:
				this.actionTimer = Math.abs(Game.cameraY + 64 - this.y) / (this.speed * 3);
				this.scriptPos++;
				this.setMove(1);
				break;
			// Animation 13 fire; row 21 hands back to row 20 once the player is below the tank.
			case 11:
				this.animation = 13;
				this.scriptWait--;
				if (this.scriptWait < 0) {
					this.scriptPos++;
					this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
				}
				if(this.actionId == 21 && Game.player.y > this.y)
				{
					this.setAction(20);
				}
				break;
			case 99:
				if(this.lastMove == 1)
				{
					this.animation = 88;
				}
				else
				{
					this.animation = 2;
				}
				this.actionTimer--;
				this.x += this.stepX * 3;
				this.y += this.stepY * 3;
				if(this.actionTimer < 0)
				{
					this.animation = 0;
					this.scriptPos++;
					this.scriptWait = SCRIPTS[this.actionId][this.scriptPos][1];
				}				
				break;
		}
	}

	/**
	 * Sets velocity and its aim copy to speed along one axis and records moveDir; a value outside
	 * 0–4 keeps the old velocity but is still stored.
	 */
	public void setDirection(int direction) {
		switch (direction) {
			case 0:
				this.velX = 0;
				this.velY = 0;
				this.aimX = 0;
				this.aimY = 0;
				break;
			case 1:
				this.velX = 0;
				this.velY = -this.speed;
				this.aimX = 0;
				this.aimY = -this.speed;
				break;
			case 2:
				this.velX = 0;
				this.velY = this.speed;
				this.aimX = 0;
				this.aimY = this.speed;
				break;
			case 3:
				this.velX = -this.speed;
				this.velY = 0;
				this.aimX = -this.speed;
				this.aimY = 0;
				break;
			case 4:
				this.velX = this.speed;
				this.velY = 0;
				this.aimX = this.speed;
				this.aimY = 0;
				break;
		}
		this.moveDir = direction;
	}

	/**
	 * Same quarter search as aimAngle, but from the tank's own position to the player with no
	 * offset; used by updateFacing and spawnPuff.
	 */
	private int angleToPlayer() {
		int targetX = Game.player.x;
		int targetY = Game.player.y;
		int angle = 180;
		if (targetY > this.y) {
			if (targetX < this.x) {
				angle = 270;
				for (int j = 1; j < 20; j++) {
					if (this.sineSquared(targetX, targetY, this.x, this.y) < Trig.sinTable[j] * Trig.sinTable[j]) {
						return 180 + (j - 1) * 5;
					}
				}
			} else if (targetX > this.x) {
				angle = 90;
				for (int j = 1; j < 20; j++) {
					if (this.sineSquared(targetX, targetY, this.x, this.y) < Trig.sinTable[j] * Trig.sinTable[j]) {
						return 180 - (j - 1) * 5;
					}
				}
			} else {
				angle = 180;
			}
		} else if (targetY <= this.y) {
			if (targetX < this.x) {
				angle = -90;
				for (int j = 1; j < 20; j++) {
					if (this.sineSquared(targetX, targetY, this.x, this.y) < Trig.sinTable[j] * Trig.sinTable[j]) {
						return 0 - (j - 1) * 5;
					}
				}
			} else if (targetX > this.x) {
				angle = 90;
				for (int j = 1; j < 20; j++) {
					if (this.sineSquared(targetX, targetY, this.x, this.y) < Trig.sinTable[j] * Trig.sinTable[j]) {
						return (j - 1) * 5;
					}
				}
			} else {
				angle = 0;
			}
		}
		return angle;
	}

	/**
	 * Squared horizontal distance over squared full distance, times 1000000: dx 30 and dy 40 give
	 * 900 000 000 / 2500 = 360 000. The numerator is a long, so the scaling cannot overflow.
	 * Callers only call it when the x values differ, so the divisor is at least 1.
	 */
	private long sineSquared(int x1, int y1, int x2, int y2) {
		return Math.abs(x1 - x2) * 1000L * Math.abs(x1 - x2) * 1000L / (Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
	}

	/**
	 * Records the previous sequence and hands the new one to the animator. For types 2 to 9 it
	 * also refreshes hitBox from COLLISION_BOXES by variant, so a change of variant reaches the
	 * box on the next frame.
	 */
	public void updateFrame() {
		if (this.done) {
			return;
		}
		switch (this.type) {
			case 0:
				this.prevFrame = this.sequence;
				this.sequence = this.bossrenSequence();
				this.spriteOffset = 0;
				this.animator.transform = this.spriteOffset;
				this.animator.setSequence(this.sequence);
				break;
			case 1:
				this.prevFrame = this.sequence;
				this.sequence = this.bosstankSequence();
				this.animator.setSequence(this.sequence);
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				this.prevFrame = this.sequence;
				this.sequence = this.tankSequence();
				this.animator.setSequence(this.sequence);
				if(this.type > 1)
				{
					if(this.variant < 3)
					{
						this.hitBox.dx = EnemyTank.COLLISION_BOXES[0][0];
						this.hitBox.dy = EnemyTank.COLLISION_BOXES[0][1];
						this.hitBox.width = EnemyTank.COLLISION_BOXES[0][2];
						this.hitBox.height = EnemyTank.COLLISION_BOXES[0][3];
					}
					else
					{
						this.hitBox.dx = EnemyTank.COLLISION_BOXES[this.variant - 2][0];
						this.hitBox.dy = EnemyTank.COLLISION_BOXES[this.variant - 2][1];
						this.hitBox.width = EnemyTank.COLLISION_BOXES[this.variant - 2][2];
						this.hitBox.height = EnemyTank.COLLISION_BOXES[this.variant - 2][3];
					}
				}
				this.spriteOffset = 0;
				break;
		}
	}

	/**
	 * Sequence number for types 2 to 9. While state2 is nonzero and animation is not 6, only
	 * animation 11 yields a sequence; any other code gives 0.
	 */
	private int tankSequence() {
		int sequence = 0;
		if (this.state2 != 0 && this.animation != 6) {
			if (this.animation == 11) {
				switch (this.type) {
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						// Animation 11 runs in stages by attackCount. Counts 1–9 show the first
						// sequence and spawn debris, counts 10–15 the second sequence with debris,
						// and from 16 on a final sequence holds until done stops updates. Facing
						// is set once, at count 16.
						this.attackCount++;
						if(this.attackCount < 10)
						{
							if(this.variant == 2)
							{
								sequence = 10;
								this.facing = 0;
							}
							else if(this.variant == 3)
							{
								sequence = 22;
								this.facing = 0;
							}
							else if(this.variant == 4)
							{
								sequence = 22;
								this.facing = 1;
							}
							this.fireTargeted();
						}
						else if(this.attackCount < 16)
						{
							if(this.variant == 2)
							{
								sequence = 11;
								this.facing = 0;
							}
							else if(this.variant == 3)
							{
								sequence = 23;
								this.facing = 0;
							}
							else if(this.variant == 4)
							{
								sequence = 23;
								this.facing = 1;
							}
							this.fireTargeted();
						}
						else
						{
							if(this.type % 2 == 0)
							{
								sequence = 24;
							}
							else
							{
								sequence = 90;
							}
							if(this.attackCount == 16)
							{
								if(this.type % 2 == 0)
								{
									this.facing = 0;
								}
								else
								{
									if(this.variant == 4)
									{
										this.facing = 0;
									}
									else
									{
										this.facing = 1;
									}
								}
							}
						}
						break;
				}
			}
		} else {
			// Normal sequences per type pair. Animation 6 maps to one fixed sequence per variant,
			// offset by pose for types 6 and 7; 15 maps to the burst and 88 to the reverse-drive
			// sequence. Codes 0 to 2 index block base + pose × 3 + animation: type 4, variant 2,
			// pose 1, animation 2 gives 25 + 3 + 2 = 30. Variants 3 and 4 share numbers and differ
			// only in facing.
			switch (this.type) {
				case 2:
				case 3:
					if(this.animation == 6)
					{
						if(this.variant == 2)
						{
							sequence = 9;
							this.facing = 0;
						}
						else if(this.variant == 3)
						{
							sequence = 21;
							this.facing = 0;
						}
						else if(this.variant == 4)
						{
							sequence = 21;
							this.facing = 1;
						}
					}
					else if(this.animation == 15)
					{
						if(this.type == 2)
						{
							sequence = 109;
						}
						else
						{
							sequence = 112;
						}
					}
					else if(this.animation == 88)
					{
						if(this.type == 2)
						{
							this.facing = 0;
							sequence = 91 + this.pose;
						}
						else if(this.variant == 3)
						{
							this.facing = 0;
							sequence = 94 + this.pose;
						}
						else if(this.variant == 4)
						{
							this.facing = 1;
							sequence = 94 + this.pose;
						}
					}
					else
					{
						if(this.variant == 2)
						{
							sequence = this.pose * 3 + this.animation;
							this.facing = 0;
						}
						else if(this.variant == 3)
						{
							sequence = 12 + this.pose * 3 + this.animation;
							this.facing = 0;
						}
						else if(this.variant == 4)
						{
							sequence = 12 + this.pose * 3 + this.animation;
							this.facing = 1;
						}
					}
					break;
				case 4:
				case 5:
					if(this.animation == 6)
					{
						if(this.variant == 2)
						{
							sequence = 34;
							this.facing = 0;
						}
						else if(this.variant == 3)
						{
							sequence = 46;
							this.facing = 0;
						}
						else if(this.variant == 4)
						{
							sequence = 46;
							this.facing = 1;
						}
					}
					else if(this.animation == 15)
					{
						if(this.type == 4)
						{
							sequence = 110;
						}
						else
						{
							sequence = 113;
						}
					}
					else if(this.animation == 88)
					{
						if(this.type == 4)
						{
							this.facing = 0;
							sequence = 97 + this.pose;
						}
						else if(this.variant == 3)
						{
							this.facing = 0;
							sequence = 100 + this.pose;
						}
						else if(this.variant == 4)
						{
							this.facing = 1;
							sequence = 100 + this.pose;
						}
					}
					else
					{
						if(this.variant == 2)
						{
							sequence = 25 + this.pose * 3 + this.animation;
							this.facing = 0;
						}
						else if(this.variant == 3)
						{
							sequence = 37 + this.pose * 3 + this.animation;
							this.facing = 0;
						}
						else if(this.variant == 4)
						{
							sequence = 37 + this.pose * 3 + this.animation;
							this.facing = 1;
						}
					}
					break;
				case 6:
				case 7:
					if(this.animation == 6)
					{
						if(this.variant == 2)
						{
							sequence = 59;
							this.facing = 0;
						}
						else if(this.variant == 3)
						{
							sequence = 71 + this.pose;
							this.facing = 0;
						}
						else if(this.variant == 4)
						{
							sequence = 71 + this.pose;
							this.facing = 1;
						}
					}
					else if(this.animation == 15)
					{
						if(this.type == 6)
						{
							sequence = 111;
						}
						else
						{
							sequence = 114;
						}
					}
					else if(this.animation == 88)
					{
						if(this.type == 6)
						{
							this.facing = 0;
							sequence = 103 + this.pose;
						}
						else if(this.variant == 3)
						{
							this.facing = 0;
							sequence = 106 + this.pose;
						}
						else if(this.variant == 4)
						{
							this.facing = 1;
							sequence = 106 + this.pose;
						}
					}
					else
					{
						if(this.variant == 2)
						{
							sequence = 50 + this.pose * 3 + this.animation;
							this.facing = 0;
						}
						else if(this.variant == 3)
						{
							sequence = 62 + this.pose * 3 + this.animation;
							this.facing = 0;
						}
						else if(this.variant == 4)
						{
							sequence = 62 + this.pose * 3 + this.animation;
							this.facing = 1;
						}
					}
					break;
				case 8:
				case 9:
					if(this.animation == 6)
					{
						if(this.variant == 2)
						{
							sequence = 81;
							this.facing = 0;
						}
						else if(this.variant == 3)
						{
							sequence = 87;
							this.facing = 0;
						}
						else if(this.variant == 4)
						{
							sequence = 87;
							this.facing = 1;
						}
					}
					else if(this.animation == 15)
					{
						if(this.type == 8)
						{
							sequence = 79;
						}
						else
						{
							sequence = 85;
						}
					}
					else if(this.animation == 88)
					{
						if(this.type == 8)
						{
							this.facing = 0;
							sequence = 80;
						}
						else if(this.variant == 3)
						{
							this.facing = 0;
							sequence = 86;
						}
						else if(this.variant == 4)
						{
							this.facing = 1;
							sequence = 86;
						}
					}
					else
					{
						if(this.variant == 2)
						{
							sequence = 78 + this.pose * 3 + this.animation;
							this.facing = 0;
						}
						else if(this.variant == 3)
						{
							sequence = 84 + this.pose * 3 + this.animation;
							this.facing = 0;
						}
						else if(this.variant == 4)
						{
							sequence = 84 + this.pose * 3 + this.animation;
							this.facing = 1;
						}
					}
					break;
			}
		}
		return sequence;
	}

	/**
	 * Like tankSequence but for a given command with no state checks, used to size actions and
	 * start the overlay effect. For type 0 every command maps to 0.
	 */
	private int sequenceForAction(int action) {
		int sequence = 0;
		switch (this.type) {
			// For type 1 only command 6 has a sequence of its own; every other command gives 0.
			case 1:
				if (action == 6) {
					sequence = 6;
				}
				break;
			case 2:
			case 3:
				if(action == 6)
				{
					if(this.variant == 2)
					{
						sequence = 9;
						this.facing = 0;
					}
					else if(this.variant == 3)
					{
						sequence = 21;
						this.facing = 0;
					}
					else if(this.variant == 4)
					{
						sequence = 21;
						this.facing = 1;
					}
				}
				else
				{
					if(action == 15)
					{
						sequence = 109;
					}
					else
					{
						if(this.variant == 2)
						{
							sequence = this.pose * 3 + action;
							this.facing = 0;
						}
						else if(this.variant == 3)
						{
							sequence = 12 + this.pose * 3 + action;
							this.facing = 0;
						}
						else if(this.variant == 4)
						{
							sequence = 12 + this.pose * 3 + action;
							this.facing = 1;
						}
					}
				}
				break;
			case 4:
			case 5:
				if(action == 6)
				{
					if(this.variant == 2)
					{
						sequence = 34;
						this.facing = 0;
					}
					else if(this.variant == 3)
					{
						sequence = 46;
						this.facing = 0;
					}
					else if(this.variant == 4)
					{
						sequence = 46;
						this.facing = 1;
					}
				}
				else
				{
					if(action == 15)
					{
						sequence = 110;
					}
					else
					{
						if(this.variant == 2)
						{
							sequence = 25 + this.pose * 3 + action;
							this.facing = 0;
						}
						else if(this.variant == 3)
						{
							sequence = 37 + this.pose * 3 + action;
							this.facing = 0;
						}
						else if(this.variant == 4)
						{
							sequence = 37 + this.pose * 3 + action;
							this.facing = 1;
						}
					}
				}
				break;
			case 6:
			case 7:
				if(action == 6)
				{
					if(this.variant == 2)
					{
						sequence = 59;
						this.facing = 0;
					}
					else if(this.variant == 3)
					{
						sequence = 71 + this.pose;
						this.facing = 0;
					}
					else if(this.variant == 4)
					{
						sequence = 71 + this.pose;
						this.facing = 1;
					}
				}
				else
				{
					if(action == 15)
					{
						sequence = 111;
					}
					else
					{
						if(this.variant == 2)
						{
							sequence = 50 + this.pose * 3 + action;
							this.facing = 0;
						}
						else if(this.variant == 3)
						{
							sequence = 62 + this.pose * 3 + action;
							this.facing = 0;
						}
						else if(this.variant == 4)
						{
							sequence = 62 + this.pose * 3 + action;
							this.facing = 1;
						}
					}
				}
				break;
			case 8:
			case 9:
				// Types 8 and 9 have no burst case, so command 15 gives base + pose × 3 + 15.
				if(action == 6)
				{
					if(this.variant == 2)
					{
						sequence = 81;
						this.facing = 0;
					}
					else if(this.variant == 3)
					{
						sequence = 87;
						this.facing = 0;
					}
					else if(this.variant == 4)
					{
						sequence = 87;
						this.facing = 1;
					}
				}
				else
				{
					if(this.variant == 2)
					{
						sequence = 78 + this.pose * 3 + action;
						this.facing = 0;
					}
					else if(this.variant == 3)
					{
						sequence = 84 + this.pose * 3 + action;
						this.facing = 0;
					}
					else if(this.variant == 4)
					{
						sequence = 84 + this.pose * 3 + action;
						this.facing = 1;
					}
				}
				break;
		}
		return sequence;
	}

	/**
	 * Type 1 mapping from animation code to sequence; animations 3, 9 and 12 share sequence 10.
	 * With state2 nonzero, only animation 11 counts attackCount up and shows sequence 7.
	 */
	private int bosstankSequence() {
		int anim = 0;
		if (this.state2 == 0) {
			switch (this.animation) {
				case 0:
					anim = 1;
					break;
				case 2:
					anim = 4;
					break;
				case 3:
					anim = 10;
					break;
				case 7:
					anim = 1;
					break;
				case 8:
					anim = 2;
					break;
				case 9:
					anim = 10;
					break;
				case 10:
					anim = 5;
					break;
				case 12:
					anim = 10;
					break;
				case 13:
					anim = 12;
					break;
				case 88:
					anim = 11;
					break;
			}
		} else if (this.animation == 11) {
			this.attackCount++;
			anim = 7;
		}
		return anim;
	}

	/**
	 * Type 0 mapping. Walking uses 15 + moveDir − 1, so moveDir 3 gives 17; animation 3 uses 6 +
	 * pose × 3 + moveDir − 2, so pose 1 with moveDir 4 gives 11. With state2 nonzero, animations
	 * 12, 6 and 11 map to 23, 24 and 25, and the last also counts attackCount up.
	 */
	private int bossrenSequence() {
		int sequence = 0;
		if (this.state2 == 0) {
			switch (this.animation) {
				case 0:
					sequence = 0;
					break;
				case 1:
					sequence = 3 + this.pose;
					break;
				case 2:
					sequence = 15 + this.moveDir - 1;
					break;
				case 3:
					sequence = 6 + this.pose * 3 + this.moveDir - 2;
					break;
				case 4:
					sequence = 19;
					break;
				case 5:
					sequence = 22;
					break;
				case 89:
					sequence = 28;
					break;
			}
		} else if (this.animation == 12) {
			sequence = 23;
		} else if (this.animation == 6) {
			sequence = 24;
		} else if (this.animation == 11) {
			sequence = 25;
			this.attackCount++;
		}
		return sequence;
	}

	/**
	 * Called on each tick of the first two death stages; debris actors are spawned only when the
	 * animator has boxes for the current frame.
	 */
	private void fireTargeted() {
		if (this.animator.loadBoxes(74, 75, this.facing)) {
			this.spawnDebris(this.animator.attackBoxes, this.animator.hurtBoxes);
		}
	}

	/**
	 * Only the parts boxes produce actors: one type 9 actor each, which update removes once its
	 * sequence ends. The method also sets Game.stageStarted.
	 */
	private void spawnDebris(Vector dust, Vector parts) {
		for (int i = 0; i < parts.size(); i++) {
			Offset offset = (Offset) parts.elementAt(i);
			Actor actor = new Actor(9, "dan1");
			actor.setPosition(this.x + offset.dx, this.y + offset.dy);
			actor.setFrame(27, 0);
			this.actors.addElement(actor);
		}
		if (!Game.stageStarted) {
			Game.stageStarted = true;
		}
	}

	/**
	 * Maps world to screen as x − cameraX + offsetX, and likewise for y. The body is drawn first,
	 * then the effect actors, then the overlay on top.
	 */
	public void draw(Graphics g) {
		this.animator.draw(g, this.x - Game.cameraX + Game.offsetX, this.y - Game.cameraY + Game.offsetY, this.facing);
		for (int i = 0; i < this.actors.size(); i++) {
			((Actor) this.actors.elementAt(i)).draw(g);
		}
		if (this.effect != null) {
			this.effect.draw(g, this.x - Game.cameraX + Game.offsetX, this.y - Game.cameraY + Game.offsetY, this.facing);
		}
	}

	/**
	 * Drops the overlay early and releases the body's memory key, as update does, but leaves
	 * canFire unchanged.
	 */
	public void cancelEffect() {
		if (this.effect != null) {
			SpriteCache.subtractMemory(this.width * 100 + this.type);
			SpriteCache.preloadSprite(this.name);
			this.effect = null;
		}
	}
}
