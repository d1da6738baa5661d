/*
 * Abstract base for actors that move and animate in the scene. Movement uses a tile path in
 * pathXs, pathYs and pathSteps: pushPathStep adds at index 0, stepPath glides subX/subY toward the
 * entry at pathLength-1 and drops it on arrival, and teleportTo resets the path. Three AnimState
 * objects decide which animation drives visibility and height, through getPrimaryTarget,
 * getAltTarget and hasValidTarget. enqueueAction fills timed Span slots in hitSplats and falls
 * back to Game.pendingSpan. addHitSplat keeps up to four ordered entries in spotAnimations, and
 * playSpotAnim keys models by slot in spotAnimCache. setMoveState raises bit 0x1 of updateFlags,
 * which applyUpdateFlags consumes and clears.
 */
package app.render;

import java.util.ArrayList;
import java.util.Iterator;

import app.ui.UrlOpener;
import app.util.Entity;
import collect.IdSet;
import osrs.Client;
import app.map.region.Category;
import app.map.region.Shape;
import app.map.region.SoundSegment;

public abstract class Actor extends SceneNode implements Positionable, Entity {
    /**
     * When addHitSplat receives health 0 with one of these nine ids, it sets deadFlag.
     */
    public static final IdSet deathSeqIds;
    static {
        Object[] seqs = {0, 2, 16, 17, 18, 19, 20, 21, 22};
        deathSeqIds = IdSet.of(seqs.length, seqs);
    }
    public final int index;
    public int sceneX;
    public int sceneY;
    public int hitCount;
    /**
     * Span slots that enqueueAction reuses once a slot's endCycle is not after the current cycle.
     */
    public final ArrayList hitSplats = new ArrayList<>(4);
    /**
     * PriorityList entries kept in ascending ModelDefinition.sortOrder by addHitSplat, which stops
     * at four unless it evicts.
     */
    public final NodeList spotAnimations = new NodeList();
    public final ByteQuad animationTracker = new ByteQuad();
    public int targetStep;
    public int tileRef;
    public int tileY;
    public int prevStep;
    public int faceDirection;
    public boolean moving;
    public int animFrame;
    public int animTimer;
    public int currentAnimId = -1;
    public int nextAnimId = -1;
    public int targetId = 0;
    /**
     * Footprint in tiles. Positions are centred by tileSize * 64 inside 128-unit tiles, so a
     * size-2 actor is offset by 128.
     */
    public int tileSize = 1;
    /**
     * getAltTarget skips primaryTarget when its id equals this, but only when a primary target was
     * found.
     */
    public int excludedId = -1;
    public int animIdA = -1;
    public int animIdB = -1;
    public int animIdC = -1;
    public int animIdD = -1;
    public int animIdE = -1;
    public int spotAnimCooldown = -1;
    public int animIdF = -1;
    public int animIdG = -1;
    public int animIdH = -1;
    public int animIdI = -1;
    public int animIdJ = -1;
    public int animIdK = -1;
    public int animIdL = -1;
    public int animIdM = -1;
    public String label = null;
    public boolean hasLabel = false;
    public boolean busy;
    public int runSpeed;
    public int animTicks;
    public int attackDelay;
    public int animSeq;
    public int[] tokens;
    /**
     * Written by setMoveState and read by isSpecialMove and applyUpdateFlags.
     */
    public final SoundSegment moveState;
    public final AnimState primaryTarget;
    public final AnimState secondaryTarget;
    public final AnimState fallbackTarget;
    /**
     * When this is nonzero, getPrimaryTarget ignores secondaryTarget and stepPath skips its
     * ambient gate.
     */
    public int lockState;
    /**
     * Models keyed by slot through playSpotAnim, with spotAnimCount kept equal to the number
     * inserted minus the number unlinked.
     */
    public final NodeHashTable spotAnimCache;
    public int spotAnimCount;
    public int heightOffset;
    public int hpNow;
    public int turnRate;
    public int pathLength;
    /**
     * Index 0 holds the most recently pushed step and pathLength-1 holds the current destination;
     * pushPathStep keeps pathLength at or below 9, so all ten slots stay in bounds.
     */
    public final int[] pathXs;
    public final int[] pathYs;
    public final OverlayKind[] pathSteps;
    public int pathDelay;
    /**
     * While positive, this is decremented for each step reached, and it selects which ambient flag
     * gates stepPath.
     */
    public int stepBudget;
    public int lastAnimId;
    public int tileX;
    /**
     * Bit 0x1 is set by setMoveState; applyUpdateFlags handles bits 0x1 and 0x2 and then zeroes
     * all bits.
     */
    public byte updateFlags;
    public boolean deadFlag;
    /**
     * Fractional scene position; sceneX and sceneY hold truncated copies written by teleportTo and
     * stepPath.
     */
    public float subX;
    public float subY;
    /**
     * Colour blended over the model while Client.cycle is in [recolorStartCycle,
     * recolorEndCycle) and tint.amount is positive.
     */
    public final ByteQuad tint = new ByteQuad();
    public int recolorStartCycle;
    public int recolorEndCycle;
    /**
     * The actor has no width up to and including this cycle.
     */
    public int hiddenUntilCycle;
    public int plane;
    /**
     * Overhead text style set with the text in label: colour and effect codes, the cycles left to
     * show it, and an optional colour per character pattern entry.
     */
    public int overheadTextColor;
    public int overheadTextEffect;
    public int overheadTextCycle;
    public int[] overheadTextColors;
    /**
     * A forced move glides from the start tile to the end tile between the two cycles, facing
     * forceMoveDirection.
     */
    public int forceMoveStartX;
    public int forceMoveStartY;
    public int forceMoveEndX;
    public int forceMoveEndY;
    public int forceMoveStartCycle;
    public int forceMoveEndCycle;
    public int forceMoveDirection;
    public int pathProgress;

    /**
     * Passes when the unlocked secondaryTarget is active and visible at its frame; otherwise when
     * primaryTarget (via getAltTarget) is. fallbackTarget is consulted only when both lookups
     * returned null, not when they returned an inactive or invisible state.
     */
    public final boolean hasValidTarget() {
        AnimState k = this.getPrimaryTarget();
        if (k == null || !k.isActive() || !k.definition.isVisible(k.frame)) {
            AnimState k1 = this.getAltTarget(k);
            if (k1 == null || !k1.isActive() || !k1.definition.isVisible(k1.frame)) {
                if (k == null && k1 == null) {
                    AnimState k2 = this.fallbackTarget;
                    if (k2.isActive() && k2.definition.isVisible(k2.frame)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * stepPath uses this to keep the base speed at 4 while the actor turns.
     */
    public final boolean isSpecialMove() {
        SoundSegment segment = this.moveState;
        Shape shape = segment.shape;
        return Shape.FIRST == shape && Category.NONE != segment.curve && segment.position != -1;
    }

    /**
     * Returns primaryTarget when it is active and has visible models, unless its id is excludedId
     * and k is non-null.
     */
    public final AnimState getAltTarget(AnimState k) {
        AnimState k1 = this.primaryTarget;
        if (k1.isActive()) {
            if (k1.definition.hasVisibleModels()) {
                if (k1.id != this.excludedId || k == null) {
                    return k1;
                }
            }
        }
        return null;
    }

    /**
     * Returns secondaryTarget only while lockState is 0 and the state is active with visible
     * models.
     */
    public final AnimState getPrimaryTarget() {
        if (this.lockState == 0) {
            AnimState k = this.secondaryTarget;
            if (k.isActive()) {
                if (k.definition.hasVisibleModels()) {
                    return k;
                }
            }
        }
        return null;
    }

    public Actor(final int index) {
        this.resetLabel();
        this.busy = false;
        this.runSpeed = 100;
        this.animTicks = 0;
        this.attackDelay = 0;
        this.tokens = null;
        this.moveState = new SoundSegment();
        this.primaryTarget = new AnimState();
        this.secondaryTarget = new AnimState();
        this.fallbackTarget = new AnimState();
        this.lockState = 0;
        this.spotAnimCache = new NodeHashTable(4);
        this.spotAnimCount = 0;
        this.heightOffset = 200;
        this.hpNow = 0;
        this.turnRate = 32;
        this.pathLength = 0;
        this.pathXs = new int[10];
        this.pathYs = new int[10];
        this.pathSteps = new OverlayKind[10];
        this.pathDelay = 0;
        this.stepBudget = 0;
        this.lastAnimId = -1;
        this.index = index;
        // Gives secondaryTarget a back-reference to this actor.
        this.secondaryTarget.owner = this;
    }

    public final void setMoveState(final SoundSegment segment) {
        // The flag is raised before the self-copy check, so passing moveState itself still marks
        // it for applyUpdateFlags.
        this.updateFlags |= 0x1;
        final SoundSegment segment2 = this.moveState;
        segment2.getClass();
        // Copying onto itself is skipped. Beyond channel, shape and reverse, only the fields used
        // by the shape's value are copied: 1 copies curve/position/duration, 2 copies endTime, 3
        // copies startTime/startFrame/volume/panning, and other values copy nothing more.
        if (segment2 != segment) {
            segment2.channel = segment.channel;
            Shape shape = segment2.shape = segment.shape;
            segment2.reverse = segment.reverse;
            int code = shape.value;
            if (code != 1) {
                if (code == 2) {
                    segment2.endTime = segment.endTime;
                    return;
                }
                if (code == 3) {
                    segment2.startTime = segment.startTime;
                    segment2.startFrame = segment.startFrame;
                    segment2.volume = segment.volume;
                    segment2.panning = segment.panning;
                    return;
                }
            } else {
                segment2.curve = segment.curve;
                segment2.position = segment.position;
                segment2.duration = segment.duration;
            }
        }
    }

    public final void resetLabel() {
        if (this.label != null) {
            Client.instance.urlOpener.getClass();
        }
    }

    /**
     * Clears the queued path and any pending step count or delay, then places the actor centred on
     * the tile. For example, x = 10 with tileSize 1 gives 10 * 128 + 64 = 1344 for both subX and
     * sceneX.
     */
    public final void teleportTo(int x, int y) {
        this.pathLength = 0;
        this.stepBudget = 0;
        this.pathDelay = 0;
        int[] pathXs = this.pathXs;
        pathXs[0] = x;
        this.pathYs[0] = y;
        int fineX = pathXs[0] * 128;
        int centre = this.tileSize * 64;
        this.subX = this.sceneX = fineX + centre;
        this.subY = this.sceneY = y * 128 + centre;
    }

    /**
     * Moves the actor toward pathXs/pathYs[pathLength-1] by delta times a speed chosen from path
     * length. Overshoot past a destination is turned back into leftover time, so one call can pass
     * several steps. The loop ends when the path is empty or no time is left.
     */
    public static void stepPath(Actor actor, float delta) {
        int tileX = actor.tileX;
        int cycle = Client.cycle;
        if (tileX < cycle && actor.tileY < cycle && actor.pathLength != 0) {
            ObjectDefinition4 entity = actor.secondaryTarget.definition;
            if (entity != null && actor.lockState == 0) {
                int stepBudget = actor.stepBudget;
                // This parses as (stepBudget > 0 && ambientX == 0) || (stepBudget <= 0 && ambientY
                // == 0). With the secondary definition loaded and lockState 0, the matching zero
                // flag freezes movement.
                if (stepBudget > 0 && entity.ambientX == 0 || stepBudget <= 0 && entity.ambientY == 0) {
                    return;
                }
            }
            while (true) {
                int pathLength = actor.pathLength;
                if (pathLength <= 0) {
                    return;
                }
                float remainder = 0.0F;
                // A negated test so that a zero, negative or NaN delta also stops the loop.
                if (!(delta > 0.0F)) {
                    break;
                }
                float subX = actor.subX;
                float subY = actor.subY;
                int centre = actor.tileSize * 64;
                int last = pathLength - 1;
                int targetX = actor.pathXs[last] * 128 + centre;
                int targetY = actor.pathYs[last] * 128 + centre;
                // Actors that are not Actor2 always take the variable-speed branch.
                boolean variableSpeed = actor instanceof Actor2 ? ((Actor2) actor).definition.variableSpeed : true;
                // speed per step depends on how far behind the actor is on its path
                int speed = 6;
                int stepSpeed = 8;
                int baseSpeed = 4;
                // With variable speed, pathLength ≤ 2 gives baseSpeed (4, or 2 while turning
                // without a special move), 3 gives 6, and more gives 8. Without it, 1 gives 4, 2
                // gives 6, and more gives 8. stepSpeed keeps 8 while pathDelay > 0 and more than
                // one step remains; for example, length 5 with pathDelay 0 gives 8.
                if (variableSpeed) {
                    if (actor.prevStep != actor.targetStep && !actor.isSpecialMove() && actor.turnRate != 0) {
                        baseSpeed = 2;
                    }
                    int length = actor.pathLength;
                    if (length <= 2) {
                        speed = baseSpeed;
                    }
                    if (length > 3) {
                        speed = 8;
                    }
                    if (actor.pathDelay <= 0 || length <= 1) {
                        stepSpeed = speed;
                    }
                } else {
                    if (pathLength <= 1) {
                        speed = 4;
                    }
                    if (pathLength > 2) {
                        speed = 8;
                    }
                    if (actor.pathDelay <= 0 || pathLength <= 1) {
                        stepSpeed = speed;
                    }
                }
                final OverlayKind keyAction = actor.pathSteps[actor.pathLength - 1];
                // RUN doubles the speed and CRAWL halves it. For example, 6 becomes 12 or 3.
                if (OverlayKind.RUN == keyAction) {
                    stepSpeed <<= 1;
                } else if (OverlayKind.CRAWL == keyAction) {
                    stepSpeed >>= 1;
                }
                final float speedF = stepSpeed;
                // Each axis advances by the full distance on its own, so a diagonal step covers
                // both axes at once.
                float distance = delta * speedF;
                float destX = targetX;
                if (subX < destX) {
                    float newX = actor.subX + distance;
                    actor.subX = newX;
                    if (newX > destX) {
                        // Overshoot divided by speed gives unused time. For example, at speed 8
                        // with delta 1 and 5 units left, newX overshoots by 3, so remainder is
                        // 0.375.
                        remainder = (newX - destX) / speedF;
                        actor.subX = destX;
                    }
                } else if (subX > destX) {
                    float newX = actor.subX - distance;
                    actor.subX = newX;
                    if (newX < destX) {
                        remainder = (destX - newX) / speedF;
                        actor.subX = destX;
                    }
                }
                float destY = targetY;
                if (subY < destY) {
                    float newY = actor.subY + distance;
                    actor.subY = newY;
                    if (newY > destY) {
                        // The next iteration gets the larger leftover of the two axes. When
                        // neither axis overshoots, delta becomes 0 and the loop stops.
                        delta = Math.max(remainder, (newY - destY) / speedF);
                        actor.subY = destY;
                    } else {
                        delta = remainder;
                    }
                } else if (subY > destY) {
                    float newY = actor.subY - distance;
                    actor.subY = newY;
                    if (newY < destY) {
                        delta = Math.max(remainder, (destY - newY) / speedF);
                        actor.subY = destY;
                    } else {
                        delta = remainder;
                    }
                } else {
                    delta = remainder;
                }
                int sceneX = actor.sceneX = (int) actor.subX;
                int sceneY = actor.sceneY = (int) actor.subY;
                // A step counts as reached only when both truncated coordinates sit on the target.
                // The next destination then becomes the entry before it.
                if (sceneX == targetX && sceneY == targetY) {
                    actor.pathLength--;
                    int stepBudget = actor.stepBudget;
                    if (stepBudget > 0) {
                        stepBudget--;
                        actor.stepBudget = stepBudget;
                    }
                }
            }
            return;
        }
    }

    /**
     * Returns the heading from the actor to (x, y) in 0..2047, or -1 when both points coincide.
     * Layer 0 is the top-level map; other layers are converted through their world entity (Player).
     */
    public static int angleTo(Actor actor, MapView from, MapView to, int x, int y) {
        boolean enabled = Client.enabled;
        Vector3 origin = Game.obtainVec3(actor.sceneX, 0.0F, actor.sceneY);
        int fromLayer = from.layers;
        int toLayer = to.layers;
        Vector3 target;
        // The target is converted into the actor's layer. From layer 0 it goes through the target
        // layer's toWorld, into layer 0 through the actor layer's toLocal, and between two
        // non-zero layers through world space first.
        if (fromLayer != toLayer) {
            if (fromLayer == 0) {
                target = ((Player) Game.map.worldEntities.get(toLayer)).toWorld(x, y);
            } else if (toLayer == 0) {
                target = ((Player) Game.map.worldEntities.get(fromLayer)).toLocal(x, y);
            } else {
                Player toEntity = (Player) Game.map.worldEntities.get(toLayer);
                Player fromEntity = (Player) Game.map.worldEntities.get(fromLayer);
                Vector3 world = toEntity.toWorld(x, y);
                target = fromEntity.toLocal((int) world.x, (int) world.z);
                // The intermediate world vector is recycled once the local vector has been taken
                // from it.
                world.recycle();
            }
        } else {
            target = Game.obtainVec3(x, 0.0F, y);
        }
        int dx = (int) (origin.x - target.x);
        int dz = (int) (origin.z - target.z);
        // 2048 angle units per full turn
        int angle = dx == 0 && dz == 0 ? -1 : (int) (Math.atan2(dx, dz) * 325.94932345220167) & 0x7ff;
        origin.recycle();
        target.recycle();
        return angle;
    }

    /**
     * For bit 0x1 with a FIRST-shape move state whose curve is PRIMARY or SECONDARY, this scans
     * Client.worldViews. It looks for the first view with non-zero layers whose shape cache
     * (PRIMARY) or sprite cache (SECONDARY) holds moveState.position, and looks in Game.map when
     * no view does.
     */
    public final void applyUpdateFlags() {
        if ((this.updateFlags & 0x1) != 0x0) {
            Client g1 = Client.instance;
            UrlOpener y0 = g1.urlOpener;
            g1.getClass();
            final SoundSegment moveState = this.moveState;
            Shape shape = moveState.shape;
            if (Shape.FIRST == shape) {
                Category category = moveState.curve;
                Category shapeCategory = Category.PRIMARY;
                if (Category.SECONDARY == category || shapeCategory == category) {
                    Iterator iter6 = Client.worldViews.iterator();
                    MapView mapView;
                    do {
                        ListIterator nt6 = (ListIterator) iter6;
                        if (!nt6.hasNext()) {
                            MapView map = Game.map;
                            final Entity entity = (Entity) (shapeCategory == moveState.curve ? map.shapeCache : map.spriteCache).get(moveState.position);
                            break;
                        }
                        mapView = (MapView) nt6.next();
                    } while (mapView.layers == 0 || (Actor) (shapeCategory == moveState.curve ? mapView.shapeCache : mapView.spriteCache).get(moveState.position) == null);
                }
            }
            y0.getClass();
        }
        if ((this.updateFlags & 0x2) != 0x0) {
            Client.instance.urlOpener.getClass();
        }
        this.updateFlags = 0;
    }

    /**
     * Puts a Span of typeId into one of up to capacity slots of hitSplats. It reuses an expired
     * slot, adds a slot, or replaces one by the definition's varbitId rule. queueFallback always
     * runs afterwards, and it creates a standalone Span whenever no slot was filled.
     */
    public final void enqueueAction(final int typeId, final int value, final int cycle, final int extra, final int capacity) {
        // Cleared first so that queueFallback can tell whether this call filled a slot.
        Game.pendingSpan = null;
        if (typeId >= 0 && capacity > 0) {
            final ArrayList hitSplats = this.hitSplats;
            int size = hitSplats.size();
            int attempt = 0;
            int full = size >= capacity ? 1 : 0;
            int next = 0;
            // Any expired span clears full, and next ends one past the last live span. For
            // example, with capacity 4, endCycles [10, 3, 12] and cycle 5, next becomes 3 and the
            // later search appends a new slot at 3.
            for (int i = 0; i < hitSplats.size(); ++i) {
                if (((Span) hitSplats.get(i)).endCycle > cycle) {
                    next = (i + 1) % capacity;
                } else {
                    full = 0;
                }
            }
            ObjectDefinition3 definition3 = ObjectDefinition3.load(typeId);
            if (definition3.morphIds != null) {
                definition3 = definition3.resolveVariant();
                if (definition3 == null) {
                    queueFallback(typeId, value, cycle, extra);
                    return;
                }
            }
            final int varbitId = definition3.varbitId;
            int chosen = -1;
            if (full == 0) {
                // With more than four slots, the search restarts from slot 0 instead of after the
                // last live span.
                if (capacity > 4) {
                    next = 0;
                }
                // Round-robin search for the first slot past the list end (appended) or an expired
                // slot, trying at most capacity positions.
                while (attempt < capacity) {
                    final int following = (next + 1) % capacity;
                    if (next >= hitSplats.size()) {
                        hitSplats.add(new Span());
                        chosen = hitSplats.size() - 1;
                        break;
                    }
                    if (((Span) hitSplats.get(next)).endCycle <= cycle) {
                        chosen = next;
                        break;
                    }
                    attempt++;
                    next = following;
                }
            } else {
                // All slots are live. varbitId -1 replaces nothing, 0 replaces the smallest
                // endCycle, 1 replaces the smallest value, and any other value leaves chosen at
                // -1.
                if (varbitId == -1) {
                    queueFallback(typeId, value, cycle, extra);
                    return;
                }
                int best = 0;
                for (; attempt < hitSplats.size(); attempt++) {
                    final Span span = (Span) hitSplats.get(attempt);
                    if (varbitId == 0) {
                        // The first span always seeds best because attempt is 0. Later spans win
                        // only with a strictly smaller key, so ties keep the earliest slot.
                        if (attempt != 0 && span.endCycle >= best) {
                            continue;
                        }
                        best = span.endCycle;
                    } else {
                        if (varbitId != 1 || attempt != 0 && span.value >= best) {
                            continue;
                        }
                        best = span.value;
                    }
                    chosen = attempt;
                }
                // Under rule 1, the new value must beat the smallest live value. For example, with
                // values [5, 7], a new 5 is not placed.
                if (varbitId == 1 && best >= value) {
                    queueFallback(typeId, value, cycle, extra);
                    return;
                }
            }
            if (chosen < 0) {
                queueFallback(typeId, value, cycle, extra);
                return;
            }
            final Span span = (Span) hitSplats.get(chosen);
            // Lifetime comes from the definition. For example, fogLevel 70, cycle 1000 and extra 0
            // expire at 1070.
            final int endCycle = definition3.fogLevel + cycle + extra;
            span.getClass();
            // Setting pendingSpan means the following queueFallback call does not create another
            // Span.
            Game.pendingSpan = span;
            span.typeId = typeId;
            span.value = value;
            span.endCycle = endCycle;
            queueFallback(typeId, value, cycle, extra);
            return;
        }
        queueFallback(typeId, value, cycle, extra);
    }

    /**
     * When enqueueAction filled no slot, this builds a detached Span with the same typeId, value
     * and end cycle and stores it in Game.pendingSpan. It returns early if the definition resolves
     * to no variant.
     */
    public static void queueFallback(final int typeId, final int value, final int cycle, final int extra) {
        if (Game.pendingSpan == null) {
            final Span span = new Span();
            ObjectDefinition3 definition3 = ObjectDefinition3.load(typeId);
            if (definition3.morphIds != null) {
                definition3 = definition3.resolveVariant();
                if (definition3 == null) {
                    return;
                }
            }
            final int endCycle = definition3.fogLevel + cycle + extra;
            Game.pendingSpan = span;
            span.typeId = typeId;
            span.value = value;
            span.endCycle = endCycle;
        }
        Client.instance.urlOpener.getClass();
    }

    /**
     * Shifts every entry up by one and writes the new step at index 0, the end walked last. Once
     * pathLength is 9, the oldest destination (index 8) moves to index 9, past pathLength, and
     * drops out of the path.
     */
    public final void pushPathStep(final int startX, final int startY, final OverlayKind forwards) {
        if (this.pathLength < 9) {
            ++this.pathLength;
        }
        for (int i = this.pathLength; i > 0; --i) {
            this.pathXs[i] = this.pathXs[i - 1];
            this.pathYs[i] = this.pathYs[i - 1];
            this.pathSteps[i] = this.pathSteps[i - 1];
        }
        this.pathXs[0] = startX;
        this.pathYs[0] = startY;
        this.pathSteps[0] = forwards;
    }

    public boolean canInteract() {
        return false;
    }

    @Override
    public final int getY() {
        return this.sceneY;
    }

    @Override
    public final int getPlane() {
        return this.getWorldPlane();
    }

    @Override
    public final float getFineY() {
        return this.subY;
    }

    @Override
    public final float getFineX() {
        return this.subX;
    }

    @Override
    public final int getSceneY() {
        return this.sceneY;
    }

    @Override
    public final int getSceneX() {
        return this.sceneX;
    }

    @Override
    public final int getX() {
        return this.sceneX;
    }

    public abstract float getWalkSpeed();

    public abstract boolean isRunning();

    public abstract int getWidth();

    public abstract ByteQuad getAnimationTracker();

    public abstract int getHeight();

    public int getSize() {
        return this.getWidth();
    }

    /**
     * A non-zero targetId uses that world view's height. If it is 0, or the view is not found,
     * Game.map's height is used.
     */
    @Override
    public int getWorldPlane() {
        final int targetId = this.targetId;
        if (targetId != 0) {
            final MapView mapView = Client.worldViews.get(targetId);
            if (mapView != null) {
                return mapView.height;
            }
        }
        return Game.map.height;
    }

    /**
     * Uses the alternate state chosen against the primary one, else secondaryTarget. Returns that
     * state's ambient value only while it is active, else 0.
     */
    @Override
    public final int getAnimationHeight() {
        AnimState k = this.getAltTarget(this.getPrimaryTarget());
        if (k == null) {
            k = this.secondaryTarget;
            if (k == null) {
                k = this.fallbackTarget;
            }
        }
        if (k.isActive()) {
            return k.definition.ambient;
        }
        return 0;
    }

    public final void addHitSplat(final int id, final int cycle, final int duration, final int offset, final int health, final int width) {
        int count = 0;
        // A death id with zero health sets deadFlag once and posts the chat line when this actor
        // is the local player.
        if (health == 0) {
            if (!this.deadFlag && Actor.deathSeqIds.contains(id)) {
                this.deadFlag = true;
                Client.instance.getClass();
                Npc localPlayer = Game.localPlayer;
                // The local player comes from Game.localPlayer, or from Client.getLocalPlayer()
                // when that is null.
                if (this == (localPlayer == null ? Client.getLocalPlayer() : localPlayer)) {
                    Client.chat.addMessage("You died!");
                }
                Client.instance.urlOpener.getClass();
            }
        } else if (health > 0) {
            if (this instanceof Actor2) {
                ObjectDefinition2 definition = ((Actor2) this).definition;
                if (definition != null && definition.alternateIds != null) {
                    definition = definition.resolveAlternate();
                }
                // Positive health clears deadFlag, except for an Actor2 whose resolved definition
                // id is 319 and which is already flagged dead.
                if ((definition == null ? -1 : definition.id) != 319 || !this.deadFlag) {
                    this.deadFlag = false;
                }
            } else {
                this.deadFlag = false;
            }
        }
        // The definition is taken from cacheSmall or built from fetch(33, id) and cached. When no
        // data is found, it keeps defaults with priority set to id.
        final LruCache cacheSmall = ModelDefinition.cacheSmall;
        final long key = id;
        ModelDefinition barDefinition = (ModelDefinition) cacheSmall.get(key);
        if (barDefinition == null) {
            final byte[] fetch = ModelDefinition.sourceFirst.fetch(33, id);
            barDefinition = new ModelDefinition();
            barDefinition.priority = id;
            if (fetch != null) {
                barDefinition.decodeOpcodes(new PacketBuffer(fetch));
            }
            cacheSmall.put(barDefinition, key);
        }
        int maxWeight = barDefinition.evictionWeight;
        final NodeList spotAnimations = this.spotAnimations;
        PriorityList entry = (PriorityList) spotAnimations.takeFirst();
        LinkNode evict = null;
        LinkNode insertBefore = null;
        // An entry with the same priority absorbs the new data and ends the call. insertBefore
        // ends as the last entry with sortOrder ≤ the new one. evict ends as the heaviest entry
        // whose evictionWeight exceeds the new one's.
        for (; entry != null; entry = (PriorityList) spotAnimations.takeNext()) {
            count++;
            final ModelDefinition existing = entry.sentinel;
            if (existing.priority == barDefinition.priority) {
                entry.insertEntry(cycle + offset, health, width, duration);
                return;
            }
            if (existing.sortOrder <= barDefinition.sortOrder) {
                insertBefore = entry;
            }
            final int weight = existing.evictionWeight;
            if (weight > maxWeight) {
                evict = entry;
                maxWeight = weight;
            }
        }
        // A new entry is added when fewer than four exist or when a heavier entry exists; at four
        // or more, that heavier entry is unlinked. For example, with weights 1, 5, 3, 2 and new
        // weight 4, the 5 is dropped; new weight 6 adds nothing.
        if (evict != null || count < 4) {
            final PriorityList added = new PriorityList();
            added.entries = new NodeList();
            added.sentinel = barDefinition;
            // link the new entry in front of insertBefore, or at the end of the list
            if (insertBefore == null) {
                if (added.next != null) {
                    added.unlink();
                }
                final LinkNode sentinel = spotAnimations.sentinel;
                added.next = sentinel;
                added.prev = sentinel.prev;
                sentinel.prev = added;
                added.prev.next = added;
            } else {
                if (added.next != null) {
                    added.unlink();
                }
                added.next = insertBefore;
                added.prev = insertBefore.prev;
                insertBefore.prev = added;
                added.prev.next = added;
            }
            added.insertEntry(cycle + offset, health, width, duration);
            if (count >= 4) {
                evict.unlink();
            }
        }
    }

    /**
     * Loads the definition the same way as addHitSplat and unlinks the first entry whose sentinel
     * is that same instance, compared by reference.
     */
    public final void removeSpotAnimation(final int id) {
        final LruCache cacheSmall = ModelDefinition.cacheSmall;
        final long key = id;
        ModelDefinition definition = (ModelDefinition) cacheSmall.get(key);
        if (definition == null) {
            final byte[] fetch = ModelDefinition.sourceFirst.fetch(33, id);
            definition = new ModelDefinition();
            definition.priority = id;
            if (fetch != null) {
                definition.decodeOpcodes(new PacketBuffer(fetch));
            }
            cacheSmall.put(definition, key);
        }
        final NodeList spotAnimations = this.spotAnimations;
        LinkNode node = spotAnimations.takeFirst();
        while (true) {
            final PriorityList entry = (PriorityList) node;
            if (entry == null) {
                return;
            }
            if (entry.sentinel == definition) {
                entry.unlink();
                return;
            }
            node = spotAnimations.takeNext();
        }
    }

    /**
     * Replaces whatever occupies slot, starting the new model at Client.cycle + delay; for
     * example, cycle 500 and delay 10 give 510. An animId of 65535 or -1 only clears the slot.
     */
    public final void playSpotAnim(final int slot, final int animId, final int height, final int delay) {
        final int startCycle = Client.cycle + delay;
        final long key = slot;
        final NodeHashTable spotAnimCache = this.spotAnimCache;
        final LinkNode existing = (ModelEntity) spotAnimCache.get(key);
        if (existing != null) {
            existing.unlink();
            --this.spotAnimCount;
        }
        if (animId != 65535 && animId != -1) {
            spotAnimCache.insert(new ModelEntity(animId, height, startCycle, this), key);
            ++this.spotAnimCount;
            Client.instance.urlOpener.getClass();
            return;
        }
        Client.instance.urlOpener.getClass();
    }

    /**
     * True when one of the spot animations in spotAnimCache has a ready model (see
     * ModelEntity.isModelReady), so the actor is drawn in the alpha pass.
     */
    public final boolean isTransparent() {
        for (Object node : this.spotAnimCache) {
            if (((ModelEntity) node).isEnabled()) {
                return true;
            }
        }
        return false;
    }

    public final int getTargetId() {
        return this.secondaryTarget.id;
    }

    public final MapView getTargetEntity() {
        // Unlike getWorldPlane, targetId 0 is looked up in Client.worldViews here; only negative ids use
        // Game.map.
        if (this.targetId > -1) {
            Client.instance.getClass();
            return Client.worldViews.get(this.targetId);
        }
        return Game.map;
    }

    /**
     * The default heightOffset of 200 plus the active animation's ambient value, which is 0 when
     * that animation is inactive.
     */
    public int getHeightOffset() {
        final int heightOffset = this.heightOffset;
        return this.getAnimationHeight() + heightOffset;
    }
}
