/*
 * Player holds the controllable character's state, and each update() call moves it, advances its
 * body animation, fires projectiles and adds effects to Game's shared lists. draw() then renders
 * its shadow, a second effect animation and the body relative to the camera. Its mode is held in
 * screen: 0 combines stage, pose, weaponKind and shooting; 1 uses pose alone and fires by itself;
 * 2 plays a scripted sequence chosen by subState. computeAnimCode folds these fields into one
 * sequence number, and a scripted sequence runs until the sprite reports its end, when a switch in
 * update() picks what follows. Methods such as startAttack, startHit, launch, startFall and
 * resetStage mostly set fields that the next update() acts on.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * x, y, health, width, frame and state are inherited from Entity; this class writes them without
 * declaring them.
 */
public class Player extends Entity {
    /**
     * Animation codes that computeAnimCode yields on screen 2 for sub-states 10 and 11; draw()
     * mirrors the body only for these two codes.
     */
    public static final int STATE_HIT = 117;
    public static final int STATE_LAUNCH = 118;
    /**
     * Static and shared by every player: both the constructor and resetStage copy it into health,
     * so changing it affects only later resets.
     */
    public static int startHealth = 200;
    /**
     * Set from maxCount by resetStage, including the restart that follows sub-state 8 when
     * bonusTimer is positive.
     */
    public static int savedCount;
    public static int[][] weightTable = {{1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}};
    public static int[] speedTable = {1, 1, 1};
    public static int maxCount;
    public static int totalStars;
    public static int bestScore;
    /**
     * When positive as the sub-state 8 sequence finishes, it is zeroed and the player restarts
     * through resetStage instead of setting gameOver.
     */
    public static int bonusTimer;
    public static int[] scoreSteps = {100, 150, 200};
    public String animName;
    /**
     * Sequence played on the separate effect player by startFall, never on the body sprite.
     */
    private static final int STATE_SQUASH = 122;
    public static final int DIR_RIGHT = 1;
    public static final int DIR_LEFT = 0;
    /**
     * Sequence played on the effect player by launch; that effect does not move because launch
     * sets effectSpeed to 0.
     */
    private static final int FX_ROCKET_UP = 121;
    public Random random = new Random();
    /**
     * Set once the sub-state 8 sequence reaches its end, and cleared again by resetStage.
     */
    public boolean finished = false;
    /**
     * While true, draw() counts flashTimer and skips the body on odd counts to make it blink; it
     * is set after the sub-state 2 sequence and by resetStage.
     */
    public boolean flashing = false;
    /**
     * Flipped after every volley in spawnShots, so consecutive volleys alternate between the two
     * side offsets of the current pose.
     */
    public boolean altSide = false;
    /**
     * Set when the sub-state 11 sequence ends; later in the same update the effect is replaced by
     * an explosion actor.
     */
    public boolean exploded = false;
    /**
     * Set by startFall; while true, the effect rises until it is above y on screen 0, and that
     * starts the hit sequence.
     */
    public boolean falling = false;
    public int prevPose;
    /**
     * Selects how computeAnimCode, update() and spawnShots treat the player, with values 0, 1 and
     * 2; any other value gives animation code 0 and fires nothing.
     */
    public int screen;
    public int mode = 0;
    /**
     * Added to x and y on each update; several states undo the step right away through
     * restorePosition.
     */
    public int velX;
    public int velY;
    /**
     * Body animation: refreshAnim sets its sequence from animCode, and spawnShots reads its
     * frameIndex to decide when to fire.
     */
    public AnimationPlayer sprite;
    /**
     * Adds stage*18 to the screen-0 code; stages 2 and 3 raise the muzzle points by 18 px and hide
     * the shadow, and stage 4 uses its own firing tables with five poses.
     */
    public int stage;
    /**
     * Aim index; each screen and stage has its own order, which poseNext and posePrev walk
     * through. It also selects the muzzle offsets, shot angles and shadow offset.
     */
    public int pose;
    public int weaponKind;
    /**
     * Either 0 or 1; toggled by toggleShooting and read only on screen 0, where it adds 1 to the
     * animation code and enables firing.
     */
    public int shooting;
    /**
     * Meaningful only while screen is 2: it picks code 107+subState, and the end-of-sequence
     * switch in update() decides what follows.
     */
    public int subState;
    public int facing = 0;
    /**
     * Recomputed by draw() and cleared at every sequence end; the hit box bounds use whichever
     * value was set last.
     */
    public int mirrored = 0;
    /**
     * Second animation drawn at effectX/effectY. Each update moves it vertically by effectSpeed.
     * It is null when no effect is active.
     */
    public AnimationPlayer effect;
    public int effectX;
    public int effectY;
    public int effectSpeed;
    /**
     * Its slots are refilled from the sprite bounds on every unpaused update outside sub-state 8.
     */
    public PlayerStats hitBox;
    /**
     * Ellipse offset and size relative to x,y; draw() uses it for the shadow, and updateShadowBox
     * sets it.
     */
    public PlayerStats shadowBox;
    /**
     * Screen restored when the sub-state 2 sequence ends, unless health has dropped to 0 or below.
     */
    public int fallbackState = 0;
    /**
     * Set only when the sub-state 8 sequence finishes while bonusTimer is 0 or below.
     */
    public boolean gameOver = false;
    public int[][] spreadTable = {{5, 15, 25}, {-5, -15, -25}, {5, 10, 15}, {-5, -10, -20}, {25, 30, 35}, {-25, -30, -35}};

    /**
     * Starts on screen 0 with every animation input at 0 and health at startHealth; width is 1, so
     * addMemory receives 101.
     */
    public Player() {
        width = 1;
        frame = 16;
        state = 16;
        animName = "play";
        sprite = new AnimationPlayer(animName);
        SpriteCache.addMemory(width * 100 + 1);
        screen = 0;
        stage = 0;
        pose = 0;
        weaponKind = 0;
        this.shooting = 0;
        this.health = startHealth;
        hitBox = new PlayerStats();
        this.shadowBox = new PlayerStats();
    }

    /**
     * Last code passed to the sprite. update() compares it with a fresh computeAnimCode to see
     * whether the state has changed, and prevAnimCode keeps the code before it.
     */
    public int animCode = 0;
    public int prevAnimCode = 0;

    /**
     * update() calls this by itself whenever the computed code differs, so a changed state field
     * takes effect on the next update without an explicit call.
     */
    public void refreshAnim() {
        this.prevAnimCode = this.animCode;
        this.animCode = computeAnimCode();
        sprite.setSequence(this.animCode);
        updateShadowBox();
    }

    /**
     * The default is a 16x10 ellipse centred on x,y (dx -8, dy -5). On screen 1 only dx moves with
     * the pose; for example, pose 2 puts the left edge at x-16. Other screens keep the default.
     */
    private void updateShadowBox() {
        this.shadowBox.dx = -8;
        this.shadowBox.dy = -5;
        this.shadowBox.width = 16;
        this.shadowBox.height = 10;
        if (this.screen == 1) {
            switch (this.pose) {
                case 1:
                    this.shadowBox.dx = 0;
                    break;
                case 2:
                    this.shadowBox.dx = -16;
                    break;
                case 3:
                    this.shadowBox.dx = -4;
                    break;
                case 4:
                    this.shadowBox.dx = -12;
                    break;
                case 5:
                    this.shadowBox.dx = -6;
                    break;
                case 6:
                    this.shadowBox.dx = -10;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * On screen 0 each stage spans 18 codes, each pose 6 and each weapon 2, and shooting adds 1;
     * for example, stage 1, pose 2, weaponKind 1 and shooting 1 give 18+12+2+1 = 33. Because
     * weaponKind*2+shooting stays below 6, pose slots do not overlap.
     */
    private int computeAnimCode() {
        int code = 0;
        if (this.screen == 0) {
            code = this.stage * 18 + this.pose * 6 + this.weaponKind * 2 + this.shooting;
        } else if (this.screen == 1) {
            // Screen 1 maps poses 0 to 4 onto 102 to 106, and poses 5 and 6 onto 123 and 124.
            if (this.pose <= 4) {
                code = 102 + this.pose;
            } else {
                code = 123 + this.pose - 5;
            }
        } else if (this.screen == 2) {
            // subState 10 gives 117 (STATE_HIT) and subState 11 gives 118 (STATE_LAUNCH).
            // subState 8 gives 115.
            code = 107 + this.subState;
        }
        return code;
    }

    /**
     * Position before the latest velocity step; restorePosition returns to it, and stepTowardLast
     * moves toward it.
     */
    public int lastX;
    public int lastY;

    /**
     * Cancels this tick's velocity step so that states which must hold still end the update where
     * they began.
     */
    public void restorePosition() {
        this.x = this.lastX;
        this.y = this.lastY;
    }

    /**
     * Moves a fixed 20 px on each axis in the direction of lastX/lastY, without clamping to the
     * gap; for example, x=100 with lastX=105 ends at 120. An axis that already matches does not
     * move.
     */
    public void stepTowardLast() {
        int dx = 0;
        int dy = 0;
        if (this.lastX > this.x) {
            dx = 1;
        } else if (this.lastX < this.x) {
            dx = -1;
        }
        if (this.lastY > this.y) {
            dy = 1;
        } else if (this.lastY < this.y) {
            dy = -1;
        }
        this.x += dx * 20;
        this.y += dy * 20;
    }

    /**
     * Does nothing while the game is paused. Otherwise it switches the sprite sequence if the
     * state changed and handles sub-state 8 on its own. For other states it moves, undoes the move
     * where needed, advances the sprite and hit box, applies the end-of-sequence switch, fires
     * shots and finally steps the effect.
     */
    public void update() {
        Actor explosion = null;
        if (Game.isGamePaused())
            return;
        // Comparing against a freshly computed code catches any field change made since the last
        // tick, including changes made by the start methods below.
        if (this.animCode != computeAnimCode()) {
            refreshAnim();
            // Leaving sequence 118 moves x back by 21 toward the facing side. This undoes the
            // 21-pixel shift that launch() applies in the other direction.
            if (this.prevAnimCode == STATE_LAUNCH) {
                if (this.facing == DIR_LEFT) {
                    this.x -= 21;
                } else {
                    this.x += 21;
                }
            }
        }
        // Sub-state 8 (code 115) keeps position and stops on its last frame. It returns before
        // movement, shots or the effect step, so nothing else happens in this state.
        if (this.screen == 2 && this.subState == 8) {
            restorePosition();
            sprite.advance();
            if (sprite.isSequenceEnd()) {
                sprite.gotoLastFrame();
                this.finished = true;
            }
            if (this.finished) {
                // finished stays true, so every later tick here repeats this check; only
                // resetStage clears it and leaves screen 2.
                if (bonusTimer > 0) {
                    bonusTimer = 0;
                    this.savedCount = this.maxCount;
                    resetStage();
                } else {
                    this.gameOver = true;
                }
            }
            return;
        }
        // Saved before moving so that restorePosition can cancel exactly this step.
        this.lastX = this.x;
        this.lastY = this.y;
        this.x += this.velX;
        this.y += this.velY;
        // Sub-states 0, 2 and 4 cancel the step, so the player stands still during those sequences
        // whatever its velocity.
        if (this.screen == 2 && this.subState == 0) {
            restorePosition();
        }
        if (this.screen == 2 && this.subState == 4) {
            restorePosition();
        }
        if (this.screen == 2 && this.subState == 2) {
            restorePosition();
        }
        // On screen 1 a step is kept only when velX is 0 and velY is 0 or positive; any upward or
        // sideways step is undone.
        if (this.screen == 1 && (this.velY < 0 || this.velX != 0)) {
            restorePosition();
        }
        sprite.advance();
        // Bounds come from the current frame at the post-move position, using the mirror flag from
        // the last draw.
        hitBox.slots = sprite.getBounds(this.x, this.y, this.mirrored);
        // Sub-state 1 cancels the step only after the bounds are taken, so its hit box reflects
        // the moved position.
        if (this.screen == 2 && this.subState == 1) {
            restorePosition();
        }
        // Scripted sequences end here and choose what follows. Sub-states without a case, such as
        // 3 and 9, stay unchanged, and ending a sequence on any screen also clears mirrored.
        if (sprite.isSequenceEnd()) {
            if (this.screen == 2) {
                switch (this.subState) {
                    case 0:
                        // Ending sub-state 0 enters screen 1 aiming at pose 0.
                        this.screen = 1;
                        this.pose = 0;
                        break;
                    case 1:
                        this.screen = 0;
                        break;
                    case 2:
                        // After the sub-state 2 sequence the player returns to fallbackState and
                        // blinks; with health at 0 or below it goes to sub-state 8 instead.
                        this.screen = this.fallbackState;
                        this.flashing = true;
                        if (this.health <= 0) {
                            this.screen = 2;
                            this.subState = 8;
                        }
                        break;
                    case 4:
                        this.screen = 0;
                        // Ending sub-state 4 starts the row sweep in spawnShots, counting
                        // shotTimer up from 0.
                        this.shotFired = true;
                        this.shotTimer = 0;
                        break;
                    case 5:
                        this.screen = 0;
                        break;
                    case 6:
                    case 7:
                        // Sub-states 6 and 7 both continue into sub-state 5.
                        this.subState = 5;
                        break;
                    case 8:
                        sprite.gotoLastFrame();
                        break;
                    case 10:
                        this.screen = 0;
                        // Ending the hit sequence puts the player on stage 3, moving up at
                        // launchSpeed; after startHit this is velY -7.
                        this.stage = 3;
                        this.velY = -this.launchSpeed;
                        break;
                    case 11:
                        this.screen = 0;
                        this.stage = 0;
                        // exploded is handled later in this same update, so the waiting effect
                        // turns into an explosion on the tick the launch sequence ends.
                        this.exploded = true;
                        break;
                    case 12:
                        this.screen = 0;
                        this.stage = 0;
                        break;
                }
            }
            this.mirrored = 0;
        }
        // Shots are decided after the transition switch, so they use the screen value it may just
        // have changed and the frame the sprite just advanced to.
        spawnShots();
        if (this.effect != null) {
            this.effect.advance();
            // The effect moves only vertically: after launch its speed is 0, and after startFall
            // it rises 5 px per tick.
            this.effectY += this.effectSpeed;
            if (this.falling) {
                // The falling effect counts as arrived once its y is above the player's y on
                // screen 0; it is then dropped and the hit sequence starts facing DIR_LEFT.
                if (this.screen == 0 && this.effectY < this.y) {
                    SpriteCache.preloadSprite("play");
                    this.effect = null;
                    this.falling = false;
                    startHit(0);
                }
            } else if (this.exploded) {
                SpriteCache.preloadSprite("play");
                this.effect = null;
                this.exploded = false;
                // The explosion actor takes over the effect's last position and is added to
                // Game.effects, so the player stops tracking it.
                explosion = new Actor(13, "play");
                explosion.setFrame(125, 0);
                explosion.setPosition(this.effectX, this.effectY);
                Game.effects.addElement(explosion);
            }
        }
    }

    /**
     * Only kind 0 spawns anything: a projectile of type 5 at (x-10, y-27) with angle 0.
     */
    private void spawnDust(int kind) {
        if (kind == 0) {
            Projectile dust = new Projectile(this.x - 10, this.y - 27, 5, 0, 0);
            Game.projectiles.addElement(dust);
        }
    }

    /**
     * Kind passed to spawnDust when the sub-state 5 sequence is on frame 1.
     */
    public int pendingShot = 0;
    /**
     * Creates projectiles from the current screen, stage, weapon, pose and sprite frame. Each
     * shot's position is x,y plus a muzzle offset plus a 2 px side jitter. It also sets the
     * screen-shake offsets on screen 1 and runs the row sweep started when an attack ends.
     */
    private void spawnShots() {
        int angleA = 0;
        int angleB = 0;
        int offsetA = 0;
        int offsetYA = 0;
        int offsetB = 0;
        int offsetYB = 0;
        int projKind = 0;
        int sideX = 0;
        int sideY = 0;
        if (this.screen == 0 && this.shooting == 1) {
            // Stages 0 to 3 share these tables; stages 2 and 3 only raise the muzzle points.
            if (this.stage < 4) {
                if (this.weaponKind == 0) {
                    // Weapon 0 fires a pair of shots from two muzzle points. In poses 1 and 2 the
                    // pair spreads because the angles differ (20 and 30).
                    if (sprite.frameIndex % 4 == 0) {
                        // Below stage 4 only poses 0-2 have offsets. Any other pose leaves offsets
                        // and angles at 0, so shots spawn at x,y.
                        switch (this.pose) {
                            case 0:
                                angleA = 0;
                                offsetA = -10;
                                offsetYA = -42;
                                angleB = 0;
                                offsetB = 10;
                                offsetYB = -42;
                                projKind = 0;
                                break;
                            case 1:
                                angleA = 20;
                                offsetA = 2;
                                offsetYA = -43;
                                angleB = 30;
                                offsetB = 20;
                                offsetYB = -39;
                                projKind = 0;
                                break;
                            case 2:
                                angleA = -20;
                                offsetA = -2;
                                offsetYA = -43;
                                angleB = -30;
                                offsetB = -20;
                                offsetYB = -39;
                                projKind = 0;
                                break;
                        }
                        // Stages 2 and 3 lift the muzzle points 18 px higher; for example, pose 0
                        // of weapon 0 then fires from y-60.
                        if (this.stage == 2 || this.stage == 3) {
                            offsetYA -= 18;
                            offsetYB -= 18;
                        }
                        // Side jitter: pose 0 alternates between 2 px left and 2 px right. Poses 1
                        // and 3 alternate between 2 px right and 2 px up, and poses 2 and 4
                        // between 2 px left and 2 px up. Poses 5 and 6 get none.
                        if (this.pose == 0) {
                            if (altSide) {
                                sideX = 2;
                                sideY = 0;
                            } else {
                                sideX = -2;
                                sideY = 0;
                            }
                        } else if (this.pose == 1 || this.pose == 3) {
                            if (altSide) {
                                sideX = 0;
                                sideY = -2;
                            } else {
                                sideX = 2;
                                sideY = 0;
                            }
                        } else if (this.pose == 2 || this.pose == 4) {
                            if (altSide) {
                                sideX = 0;
                                sideY = -2;
                            } else {
                                sideX = -2;
                                sideY = 0;
                            }
                        }
                        // Flipped once per volley, so both shots of a pair share one jitter. With
                        // x=100, y=200, stage 0, pose 1 and altSide false, shot A lands at (104,
                        // 157) with angle 20 and shot B at (122, 161) with angle 30.
                        altSide = !altSide;
                        Projectile shotA = new Projectile(this.x + offsetA + sideX, this.y + offsetYA + sideY, projKind, angleA,
                                0);
                        Game.projectiles.addElement(shotA);
                        Projectile shotB = new Projectile(this.x + offsetB + sideX, this.y + offsetYB + sideY, projKind, angleB,
                                0);
                        Game.projectiles.addElement(shotB);
                    }
                } else if (this.weaponKind == 1) {
                    // Weapon 1 fires one shot on every even frame, twice as often as weapon 0
                    // fires its pairs.
                    if (sprite.frameIndex % 2 == 0) {
                        switch (this.pose) {
                            case 0:
                                angleA = 0;
                                offsetA = 8;
                                offsetYA = -48;
                                projKind = 1;
                                break;
                            case 1:
                                angleA = 30;
                                offsetA = 20;
                                offsetYA = -46;
                                projKind = 1;
                                break;
                            case 2:
                                angleA = -30;
                                offsetA = -19;
                                offsetYA = -46;
                                projKind = 1;
                                break;
                        }
                        if (this.stage == 2 || this.stage == 3) {
                            offsetYA -= 18;
                            offsetYB -= 18;
                        }
                        if (this.pose == 0) {
                            if (altSide) {
                                sideX = 2;
                                sideY = 0;
                            } else {
                                sideX = -2;
                                sideY = 0;
                            }
                        } else if (this.pose == 1 || this.pose == 3) {
                            if (altSide) {
                                sideX = 0;
                                sideY = -2;
                            } else {
                                sideX = 2;
                                sideY = 0;
                            }
                        } else if (this.pose == 2 || this.pose == 4) {
                            if (altSide) {
                                sideX = 0;
                                sideY = -2;
                            } else {
                                sideX = -2;
                                sideY = 0;
                            }
                        }
                        altSide = !altSide;
                        Projectile shotA = new Projectile(this.x + offsetA + sideX, this.y + offsetYA + sideY, projKind, angleA,
                                0);
                        Game.projectiles.addElement(shotA);
                    }
                } else if (this.weaponKind == 2) {
                    // Weapon 2 fires only when the sprite is on frame 2.
                    if (sprite.frameIndex == 2) {
                        switch (this.pose) {
                            case 0:
                                angleA = 0;
                                offsetA = -6;
                                offsetYA = -56;
                                projKind = 2;
                                break;
                            case 1:
                                angleA = 30;
                                offsetA = 13;
                                offsetYA = -55;
                                projKind = 2;
                                break;
                            case 2:
                                angleA = -30;
                                offsetA = -19;
                                offsetYA = -51;
                                projKind = 2;
                                break;
                        }
                        if (this.stage == 2 || this.stage == 3) {
                            offsetYA -= 18;
                            offsetYB -= 18;
                        }
                        if (this.pose == 0) {
                            if (altSide) {
                                sideX = 2;
                                sideY = 0;
                            } else {
                                sideX = -2;
                                sideY = 0;
                            }
                        } else if (this.pose == 1 || this.pose == 3) {
                            if (altSide) {
                                sideX = 0;
                                sideY = -2;
                            } else {
                                sideX = 2;
                                sideY = 0;
                            }
                        } else if (this.pose == 2 || this.pose == 4) {
                            if (altSide) {
                                sideX = 0;
                                sideY = -2;
                            } else {
                                sideX = -2;
                                sideY = 0;
                            }
                        }
                        altSide = !altSide;
                        Projectile shotA = new Projectile(this.x + offsetA + sideX, this.y + offsetYA + sideY, projKind, angleA,
                                0);
                        Game.projectiles.addElement(shotA);
                    }
                }
            } else if (this.stage == 4) {
                if (this.weaponKind == 0) {
                    if (sprite.frameIndex % 2 == 0) {
                        switch (this.pose) {
                            case 0:
                                angleA = 0;
                                offsetA = -8;
                                offsetYA = -54;
                                angleB = 0;
                                offsetB = 8;
                                offsetYB = -54;
                                projKind = 0;
                                break;
                            case 1:
                                angleA = 20;
                                offsetA = 11;
                                offsetYA = -50;
                                angleB = 30;
                                offsetB = 23;
                                offsetYB = -50;
                                projKind = 0;
                                break;
                            case 2:
                                angleA = -20;
                                offsetA = -11;
                                offsetYA = -50;
                                angleB = -30;
                                offsetB = -23;
                                offsetYB = -50;
                                projKind = 0;
                                break;
                            case 3:
                                angleA = 20;
                                offsetA = 4;
                                offsetYA = -50;
                                angleB = 20;
                                offsetB = 17;
                                offsetYB = -50;
                                projKind = 0;
                                break;
                            case 4:
                                angleA = -20;
                                offsetA = -4;
                                offsetYA = -50;
                                angleB = -20;
                                offsetB = -17;
                                offsetYB = -50;
                                projKind = 0;
                                break;
                        }
                        if (this.pose == 0) {
                            if (altSide) {
                                sideX = 2;
                                sideY = 0;
                            } else {
                                sideX = -2;
                                sideY = 0;
                            }
                        } else if (this.pose == 1 || this.pose == 3) {
                            if (altSide) {
                                sideX = 0;
                                sideY = -2;
                            } else {
                                sideX = 2;
                                sideY = 0;
                            }
                        } else if (this.pose == 2 || this.pose == 4) {
                            if (altSide) {
                                sideX = 0;
                                sideY = -2;
                            } else {
                                sideX = -2;
                                sideY = 0;
                            }
                        }
                        altSide = !altSide;
                        Projectile shotA = new Projectile(this.x + offsetA + sideX, this.y + offsetYA + sideY, projKind, angleA,
                                0);
                        Game.projectiles.addElement(shotA);
                        Projectile shotB = new Projectile(this.x + offsetB + sideX, this.y + offsetYB + sideY, projKind, angleB,
                                0);
                        Game.projectiles.addElement(shotB);
                    }
                } else if (this.weaponKind == 1) {
                    if (sprite.frameIndex % 2 == 0) {
                        switch (this.pose) {
                            case 0:
                                angleA = 0;
                                offsetA = 5;
                                offsetYA = -62;
                                projKind = 1;
                                break;
                            case 1:
                                angleA = 30;
                                offsetA = 24;
                                offsetYA = -55;
                                projKind = 1;
                                break;
                            case 2:
                                angleA = -30;
                                offsetA = -25;
                                offsetYA = -55;
                                projKind = 1;
                                break;
                            case 3:
                                angleA = 20;
                                offsetA = 19;
                                offsetYA = -58;
                                projKind = 1;
                                break;
                            case 4:
                                angleA = -20;
                                offsetA = -20;
                                offsetYA = -58;
                                projKind = 1;
                                break;
                        }
                        if (this.pose == 0) {
                            if (altSide) {
                                sideX = 2;
                                sideY = 0;
                            } else {
                                sideX = -2;
                                sideY = 0;
                            }
                        } else if (this.pose == 1 || this.pose == 3) {
                            if (altSide) {
                                sideX = 0;
                                sideY = -2;
                            } else {
                                sideX = 2;
                                sideY = 0;
                            }
                        } else if (this.pose == 2 || this.pose == 4) {
                            if (altSide) {
                                sideX = 0;
                                sideY = -2;
                            } else {
                                sideX = -2;
                                sideY = 0;
                            }
                        }
                        altSide = !altSide;
                        Projectile shotA = new Projectile(this.x + offsetA + sideX, this.y + offsetYA + sideY, projKind, angleA,
                                0);
                        Game.projectiles.addElement(shotA);
                    }
                } else if (this.weaponKind == 2) {
                    if (sprite.frameIndex == 2 || sprite.frameIndex == 5) {
                        switch (this.pose) {
                            case 0:
                                angleA = 0;
                                offsetA = -6;
                                offsetYA = -53;
                                projKind = 2;
                                break;
                            case 1:
                                angleA = 30;
                                offsetA = 13;
                                offsetYA = -52;
                                projKind = 2;
                                break;
                            case 2:
                                angleA = -30;
                                offsetA = -21;
                                offsetYA = -52;
                                projKind = 2;
                                break;
                            case 3:
                                angleA = 20;
                                offsetA = 5;
                                offsetYA = -53;
                                projKind = 2;
                                break;
                            case 4:
                                angleA = -20;
                                offsetA = -18;
                                offsetYA = -53;
                                projKind = 2;
                                break;
                        }
                        if (this.pose == 0) {
                            if (altSide) {
                                sideX = 2;
                                sideY = 0;
                            } else {
                                sideX = -2;
                                sideY = 0;
                            }
                        } else if (this.pose == 1 || this.pose == 3) {
                            if (altSide) {
                                sideX = 0;
                                sideY = -2;
                            } else {
                                sideX = 2;
                                sideY = 0;
                            }
                        } else if (this.pose == 2 || this.pose == 4) {
                            if (altSide) {
                                sideX = 0;
                                sideY = -2;
                            } else {
                                sideX = -2;
                                sideY = 0;
                            }
                        }
                        altSide = !altSide;
                        Projectile shotA = new Projectile(this.x + offsetA + sideX, this.y + offsetYA + sideY, projKind, angleA,
                                0);
                        Game.projectiles.addElement(shotA);
                    }
                }
            }
        } else if (this.screen == 1) {
            if (sprite.frameIndex % 2 == 1) {
                switch (this.pose) {
                    case 0:
                        angleA = 0;
                        offsetA = 0;
                        offsetYA = -60;
                        projKind = 3;
                        break;
                    case 1:
                        angleA = 50;
                        offsetA = 24;
                        offsetYA = -54;
                        projKind = 3;
                        break;
                    case 2:
                        angleA = -50;
                        offsetA = -24;
                        offsetYA = -54;
                        projKind = 3;
                        break;
                    case 3:
                        angleA = 30;
                        offsetA = 19;
                        offsetYA = -62;
                        projKind = 3;
                        break;
                    case 4:
                        angleA = -30;
                        offsetA = -19;
                        offsetYA = -62;
                        projKind = 3;
                        break;
                    case 5:
                        angleA = 10;
                        offsetA = 12;
                        offsetYA = -62;
                        projKind = 3;
                        break;
                    case 6:
                        angleA = -10;
                        offsetA = -12;
                        offsetYA = -62;
                        projKind = 3;
                        break;
                }
                if (this.pose == 0) {
                    if (altSide) {
                        sideX = 2;
                        sideY = 0;
                    } else {
                        sideX = -2;
                        sideY = 0;
                    }
                } else if (this.pose == 1 || this.pose == 3) {
                    if (altSide) {
                        sideX = 0;
                        sideY = -2;
                    } else {
                        sideX = 2;
                        sideY = 0;
                    }
                } else if (this.pose == 2 || this.pose == 4) {
                    if (altSide) {
                        sideX = 0;
                        sideY = -2;
                    } else {
                        sideX = -2;
                        sideY = 0;
                    }
                }
                altSide = !altSide;
                Projectile shotA = new Projectile(this.x + offsetA + sideX, this.y + offsetYA + sideY, projKind, angleA, 0);
                Game.projectiles.addElement(shotA);
                // These offsets are added by draw() to every screen position. On a firing frame y
                // moves down by 1 and x moves against the sign of the shot angle; for example,
                // pose 1 (angle 50) gives offsetX -1.
                switch (this.pose) {
                    case 0:
                        Game.offsetX = 0;
                        Game.offsetY = 1;
                        break;
                    case 1:
                        Game.offsetX = -1;
                        Game.offsetY = 1;
                        break;
                    case 2:
                        Game.offsetX = 1;
                        Game.offsetY = 1;
                        break;
                    case 3:
                        Game.offsetX = -1;
                        Game.offsetY = 1;
                        break;
                    case 4:
                        Game.offsetX = 1;
                        Game.offsetY = 1;
                        break;
                    case 5:
                        Game.offsetX = -1;
                        Game.offsetY = 1;
                        break;
                    case 6:
                        Game.offsetX = 1;
                        Game.offsetY = 1;
                        break;
                }
            } else {
                // On non-firing frames pose 0 shifts y by -1, poses 1, 3 and 5 shift x by +1, and
                // poses 2, 4 and 6 return to 0, so the view shakes while screen 1 fires.
                switch (this.pose) {
                    case 0:
                        Game.offsetX = 0;
                        Game.offsetY = -1;
                        break;
                    case 1:
                        Game.offsetX = 1;
                        Game.offsetY = 0;
                        break;
                    case 2:
                        Game.offsetX = 0;
                        Game.offsetY = 0;
                        break;
                    case 3:
                        Game.offsetX = 1;
                        Game.offsetY = 0;
                        break;
                    case 4:
                        Game.offsetX = 0;
                        Game.offsetY = 0;
                        break;
                    case 5:
                        Game.offsetX = 1;
                        Game.offsetY = 0;
                        break;
                    case 6:
                        Game.offsetX = 0;
                        Game.offsetY = 0;
                        break;
                }
            }
        } else if (this.screen == 2) {
            // Dust appears on every tick that finds the sub-state 5 sequence on frame 1.
            if (this.subState == 5) {
                if (sprite.frameIndex == 1) {
                    spawnDust(this.pendingShot);
                }
            }
        }
        // The sweep spawns rows of effect actors that climb the view, placing one actor for each
        // column step of 48 px.
        if (shotFired) {
            this.shotTimer++;
            // Any int % 1 is 0, so a row spawns on every tick of the sweep.
            if (this.shotTimer % 1 == 0) {
                int rowY = 0;
                // rowY rises 16 px for each column left of the view centre and comes back down
                // past it, giving a peak near the centre. With cameraX 0 and viewWidth 240, rows 0
                // to 2 get -16, -32 and -48, and row 3 (144 is not below 120) gets -32.
                for (int row = 0; row <= TileMap.columnCount / 3; row++) {
                    Actor explosion = new Actor(9, "dan1");
                    if (row * 16 * 3 < Game.cameraX + Game.viewWidth / 2) {
                        rowY -= 16;
                    } else {
                        rowY += 16;
                    }
                    // The base y is the view bottom plus 48, rounded down to a multiple of 16, and
                    // it rises 32 px every two ticks. With cameraY 0 and viewHeight 320 it is 368
                    // at shotTimer 1 and 336 at shotTimer 2.
                    explosion.setPosition(32 + row * 16 * 3, ((Game.cameraY + Game.viewHeight + 48) / 16) * 16
                            - this.shotTimer / 2 * 32 + rowY);
                    explosion.setFrame(27, 0);
                    Game.effects.addElement(explosion);
                }
            }
            // The stop check runs after the row is spawned, so shotTimer values 1 to 21 each
            // produce a row, 21 rows in all.
            if (this.shotTimer > 20) {
                shotFired = false;
            }
        }
    }

    /**
     * Draws the shadow, then the effect, then the body, each offset by the camera and by the shake
     * values from Game.offsetX/offsetY.
     */
    public void draw(Graphics g) {
        // A blink lasts 11 calls: counts 1, 3, 5, 7 and 9 skip the whole draw. At count 11 the
        // counter resets, flashing ends and that call draws.
        if (this.flashing) {
            this.flashTimer++;
            if (this.flashTimer > 10) {
                this.flashTimer = 0;
                this.flashing = false;
            } else if (this.flashTimer % 2 == 1) {
                return;
            }
        }
        // The shadow appears only on screen 0 outside stages 2 and 3, and the clip is first reset
        // to a fixed 240x320 area.
        if (this.screen == 0 && this.stage != 2 && this.stage != 3) {
            g.setClip(0, 0, 240, 320);
            g.setColor(0x000000);
            g.fillArc(this.x + this.shadowBox.dx - Game.cameraX + Game.offsetX,
                    this.y + this.shadowBox.dy - Game.cameraY + Game.offsetY, this.shadowBox.width, this.shadowBox.height,
                    0, 360);
        }
        // The effect uses the mirror flag as it stood before this call, because mirrored is
        // recomputed only further down.
        if (this.effect != null) {
            this.effect.draw(g, this.effectX - Game.cameraX + Game.offsetX, this.effectY - Game.cameraY + Game.offsetY,
                    this.mirrored);
        }
        // The sprite is drawn mirrored only for the hit and launch sequences when facing right.
        // Every other case draws unmirrored.
        if (!(this.animCode == STATE_HIT || this.animCode == STATE_LAUNCH) || this.facing != DIR_RIGHT) {
            this.mirrored = 0;
        } else {
            this.mirrored = 1;
        }
        sprite.draw(g, this.x - Game.cameraX + Game.offsetX, this.y - Game.cameraY + Game.offsetY, this.mirrored);
    }

    /**
     * Flips shooting between 0 and 1 on screen 0; on any other screen the call leaves it
     * unchanged.
     */
    public void toggleShooting() {
        if (this.screen != 0)
            return;
        if (this.shooting == 1) { // 判断射击状态
            this.shooting = 0;
        } else {
            this.shooting = 1;
        }
    }

    /**
     * Set when the sub-state 4 sequence ends; spawnShots clears it once shotTimer passes 20.
     */
    public boolean shotFired = false;
    public int shotTimer = 0;
    /**
     * Counts draw() calls during a blink and returns to 0 when the blink ends.
     */
    public int flashTimer = 0;

    /**
     * Every branch sets pose to 0, so the result does not depend on screen or stage.
     */
    public void resetPose() {
        if (this.screen == 0) {
            if (this.stage != 4) {
                this.pose = 0;
            } else {
                this.pose = 0;
            }
        } else if (this.screen == 1) {
            this.pose = 0;
        } else {
            this.pose = 0;
        }
    }

    /**
     * Steps pose one place toward negative angles and stays put at the end of the order. Screen 0
     * below stage 4 goes 1, 0, 2; stage 4 goes 1, 3, 0, 4, 2; screen 1 goes 1, 3, 5, 0, 6, 4, 2.
     * Screen 2 never changes pose, but prevPose is still overwritten.
     */
    public void poseNext() {
        this.prevPose = this.pose;
        if (this.screen == 0) {
            if (this.stage != 4) {
                switch (this.pose) {
                    case 0:
                        this.pose = 2;
                        break;
                    case 1:
                        this.pose = 0;
                        break;
                }
            } else {
                switch (this.pose) {
                    case 0:
                        this.pose = 4;
                        break;
                    case 1:
                        this.pose = 3;
                        break;
                    case 3:
                        this.pose = 0;
                        break;
                    case 4:
                        this.pose = 2;
                        break;
                }
            }
        } else if (this.screen == 1) {
            switch (this.pose) {
                case 0:
                    this.pose = 6;
                    break;
                case 1:
                    this.pose = 3;
                    break;
                case 3:
                    this.pose = 5;
                    break;
                case 4:
                    this.pose = 2;
                    break;
                case 5:
                    this.pose = 0;
                    break;
                case 6:
                    this.pose = 4;
                    break;
            }
        }
    }

    /**
     * Reverses poseNext, stepping toward positive angles; for example, on screen 1 pose 0 becomes
     * 5, and pose 1 stays because it ends the order. A pose outside the current table, such as 3
     * on stage 0, is left unchanged.
     */
    public void posePrev() {
        this.prevPose = this.pose;
        if (this.screen == 0) {
            if (this.stage != 4) {
                switch (this.pose) {
                    case 0:
                        this.pose = 1;
                        break;
                    case 2:
                        this.pose = 0;
                        break;
                }
            } else {
                switch (this.pose) {
                    case 0:
                        this.pose = 3;
                        break;
                    case 2:
                        this.pose = 4;
                        break;
                    case 3:
                        this.pose = 1;
                        break;
                    case 4:
                        this.pose = 0;
                        break;
                }
            }
        } else if (this.screen == 1) {
            switch (this.pose) {
                case 0:
                    this.pose = 5;
                    break;
                case 2:
                    this.pose = 4;
                    break;
                case 3:
                    this.pose = 1;
                    break;
                case 4:
                    this.pose = 6;
                    break;
                case 5:
                    this.pose = 3;
                    break;
                case 6:
                    this.pose = 0;
                    break;
            }
        }
    }

    /**
     * Read only when the sub-state 10 sequence ends, where velY becomes its negative.
     */
    public int launchSpeed = 5;

    /**
     * Starts subState 11 (anim code 118). The effect starts at the old position with speed 0. The
     * body is then shifted 21 px away from the given direction, and update() undoes this shift
     * when leaving code 118.
     */
    public void launch(int direction) {
        this.screen = 2;
        this.subState = 11;
        // The effect stays at the position before the shift, and it becomes the explosion on the
        // tick the launch sequence ends.
        this.effectX = this.x;
        this.effectY = this.y;
        if (direction == DIR_RIGHT) {
            this.x -= 21;
        } else {
            this.x += 21;
        }
        this.launchSpeed = 5;
        // facing decides both the mirroring in draw() and which way update() shifts x back when
        // leaving code 118.
        this.facing = direction;
        this.effect = new AnimationPlayer("play");
        this.effect.setSequence(FX_ROCKET_UP);
        effectSpeed = 0;
    }

    /**
     * Starts an effect at the bottom edge of the view, 21 px left of x, rising 5 px per update.
     * The body's own state is untouched until update() sees the effect pass above y on screen 0
     * and calls startHit.
     */
    public void startFall(int index) {
        this.effect = new AnimationPlayer("play");
        this.effect.setSequence(STATE_SQUASH);
        this.effectX = this.x - 21;
        this.effectY = Game.cameraY + Game.viewHeight;
        this.falling = true;
        this.effectSpeed = -5;
    }

    /**
     * Ignored on screen 1 and while an attack is already running, so a repeated call neither
     * restarts the attack nor counts it twice. Otherwise it counts the shot, enters sub-state 4
     * with velocity zeroed and refreshes the HUD.
     */
    public void startAttack() {
        if (this.screen == 1)
            return;
        if (this.screen == 2 && this.subState == 4)
            return;
        ItemStats.shotCount++;
        this.screen = 2;
        this.subState = 4;
        this.velX = 0;
        this.velY = 0;
        Game.refreshHud();
    }

    /**
     * Enters sub-state 10 (code 117) with launchSpeed 7, so that the end of the sequence sends the
     * player up at 7 px per tick on stage 3.
     */
    public void startHit(int facing) {
        this.screen = 2;
        this.subState = 10;
        this.launchSpeed = 7;
        this.facing = facing;
    }

    /**
     * Returns to screen 0 with health at startHealth and a blink; stage, pose and subState keep
     * their values.
     */
    public void resetStage() {
        this.screen = 0;
        this.finished = false;
        this.health = startHealth;
        this.flashing = true;
        this.savedCount = this.maxCount;
    }
}
