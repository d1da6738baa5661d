/*
 * Builds the right-click menu entries for interface widgets and for scene entities under the
 * cursor, draws each game frame including projectile flight, renders the world map panel from
 * per-section sprites cached by tile size, and evaluates the small arithmetic scripts attached to
 * widgets. Every method reads and writes shared static state on Client and Game, chiefly
 * Client.menu, Game.map and the Rasterizer2D target and clip. drawFrame looks at the last menu
 * entry, and when its type is 60, the opcode addSceneMenuEntries gives "Set heading", it previews
 * that heading. resetMenu leaves a single Cancel entry in slot 0 of the menu. The class is also an
 * Indexed constant set whose getId returns 0 for every instance.
 */
package app.map.region;

import color.ColorUtil;
import app.render.Actor;
import app.render.Actor2;
import app.render.Archive;
import app.render.BitMasks;
import app.render.PacketBuffer;
import app.render.EntityList;
import app.render.Game;
import app.render.GroundItem;
import app.render.IndexedSprite;
import app.render.Indexed;
import app.render.MapRegionLoader;
import app.render.IntCollection;
import app.render.IntrusiveList;
import app.render.ItemDefinition;
import app.render.LevelType;
import app.render.LinkNode;
import game.LocState;
import app.render.LocType2;
import app.render.LootSpawner;
import app.render.PooledSlot;
import app.render.IndexedSprite2;
import app.render.Tile;
import app.render.RegionParser;
import app.render.MapRenderer;
import app.render.MapSquare;
import app.render.MapView;
import app.render.Menu2;
import app.render.Minimap;
import app.render.Mode;
import app.render.Model;
import app.render.ModelData2;
import app.render.ModelOptions;
import app.render.Movement;
import app.render.Npc;
import app.render.ObjectDef;
import app.render.ObjectDefinition2;
import app.render.ObjectDefinition4;
import app.render.Player;
import app.render.PlayerLook;
import app.render.IntHashTable;
import app.render.Rasterizer;
import app.render.Rasterizer2D;
import app.render.SceneObject;
import app.render.CacheIndex;
import app.render.Sprite;
import app.render.TileOverlay;
import app.render.TrigTables;
import app.render.Vector3;
import app.render.Widget;
import app.render.MapRegion2;
import app.render.XpTable;
import app.holder.DataHolder;
import osrs.Client;

import java.util.AbstractCollection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public final class MenuActionHandler implements Indexed {

    /**
     * Ten shared instances with no fields of their own; drawFrame hands ACTION_3, ACTION_4 and
     * ACTION_5 to Client.drawWithHandler between its draw passes, and sections of the world map
     * get a fresh instance as their draw handler instead.
     */
    public static final MenuActionHandler ACTION_0 = new MenuActionHandler();
    public static final MenuActionHandler ACTION_1 = new MenuActionHandler();
    public static final MenuActionHandler ACTION_2 = new MenuActionHandler();
    public static final MenuActionHandler ACTION_3 = new MenuActionHandler();
    public static final MenuActionHandler ACTION_4 = new MenuActionHandler();
    public static final MenuActionHandler ACTION_5 = new MenuActionHandler();
    public static final MenuActionHandler ACTION_6 = new MenuActionHandler();
    public static final MenuActionHandler ACTION_7 = new MenuActionHandler();
    public static final MenuActionHandler ACTION_8 = new MenuActionHandler();
    public static final MenuActionHandler ACTION_9 = new MenuActionHandler();

    /**
     * Adds the menu entries for one widget. Button types 1 to 6 (the older format's xOffset, as
     * the decoder stores it) each add a fixed entry, and widgets with hidden set add their option
     * list or a target entry.
     */
    public static void addWidgetMenu(Widget widget) {
        boolean menuFlag = Client.menuFlag;
        // The six button types are tested as separate ifs rather than an else chain, but xOffset
        // holds one value, so at most one of these fixed entries is added per call; the hidden
        // branch further down is independent and can add entries too.
        if (widget.xOffset == 1) {
            Client.menu.addOption(widget.confirmText, "", 24, 0, 0, widget.cacheId, widget.selectedIndex, false, 0);
        }

        // Type 2 adds nothing while a target verb is selected, and nothing when
        // widgetCache.getText returns null; the target part is the widget's actionLabel behind a
        // colour tag.
        if (widget.xOffset == 2 && !Client.targetMode) {
            String actionLabel = Client.widgetCache.getText(widget);
            if (actionLabel != null) {
                Client.menu.addOption(actionLabel, Game.colorTag(65280) + widget.actionLabel, 25, 0, -1, widget.cacheId, widget.selectedIndex, false, 0);
            }
        }

        if (widget.xOffset == 3) {
            Client.addMenuOption(26, 0, 0, widget.cacheId, "Close", "");
        }

        if (widget.xOffset == 4) {
            String confirmText = widget.confirmText;
            Client.addMenuOption(28, 0, 0, widget.cacheId, confirmText, "");
        }

        if (widget.xOffset == 5) {
            String confirmText = widget.confirmText;
            Client.addMenuOption(29, 0, 0, widget.cacheId, confirmText, "");
        }

        // Type 6 adds its entry only while widgetCache.lastWidget is null, so it is suppressed
        // while another widget is recorded there.
        if (widget.xOffset == 6 && Client.widgetCache.lastWidget == null) {
            String confirmText = widget.confirmText;
            Client.addMenuOption(30, 0, -1, widget.cacheId, confirmText, "");
        }

        if (widget.hidden) {
            // In target mode the widget gets only one entry, "verb target -> tooltip", and only
            // when bit 21 of its config flags and the value 32 in Client.targetFlags are both set;
            // none of the option loop below runs then.
            if (Client.targetMode) {
                if ((Client.widgetCache.getConfigFlags(widget) >> 21 & 1) != 0 && (Client.targetFlags & 32) == 32) {
                    Client.menu.addOption(Client.targetVerb, Client.targetName + " -> " + widget.tooltipText, 58, 0, widget.parentId, widget.cacheId, widget.selectedIndex, false, 0);
                }
            } else {
                // Indices run from 31 down to 0, so option 31 is added first and option 0 last;
                // the bit tests below use the same index, covering all 32 bits of getSubType.
                for (int actionIdx = 31; actionIdx >= 0; --actionIdx) {
                    String title;
                    // When bevelSize equals the current index, the text entry (opcode 25) is added
                    // just before the option at that index, so its position in the menu follows
                    // bevelSize.
                    if (widget.bevelSize == actionIdx) {
                        title = Client.widgetCache.getText(widget);
                        if (title != null) {
                            Client.menu.addOption(title, widget.tooltipText, 25, 0, widget.parentId, widget.cacheId, widget.selectedIndex, false, 0);
                        }
                    }

                    title = null;
                    // An option index qualifies when its bit in getSubType is set, or for every
                    // index when slotsL1 is non-null; it still needs a name in optionNames at that
                    // index that is non-null and not blank after trimming.
                    boolean valid = (Client.widgetCache.getSubType(widget) >> actionIdx & 1) != 0;
                    if (valid || widget.slotsL1 != null) {
                        String[] actionNames = widget.optionNames;
                        if (actionNames != null && actionNames.length > actionIdx && actionNames[actionIdx] != null && !actionNames[actionIdx].trim().isEmpty()) {
                            title = widget.optionNames[actionIdx];
                        }
                    }

                    if (title != null) {
                        int action;
                        int opcode;
                        // Indices up to and including bevelSize use opcode 57 and pass
                        // pendingTexture; higher ones use 1007 with false. The parameter is
                        // actionIdx + 1, so option 0 is sent as 1 and 0 never names an option.
                        if (actionIdx <= widget.bevelSize) {
                            opcode = 57;
                            action = Client.menu.addOption(title, widget.tooltipText, 57, actionIdx + 1, widget.parentId, widget.cacheId, widget.selectedIndex, widget.pendingTexture, 0);
                        } else {
                            opcode = 1007;
                            action = Client.menu.addOption(title, widget.tooltipText, 1007, actionIdx + 1, widget.parentId, widget.cacheId, widget.selectedIndex, false, 0);
                        }

                        String[][] subActions = widget.optionGroups;
                        if (subActions != null && actionIdx < subActions.length && subActions[actionIdx] != null) {
                            // Sub options of this option are added from last to first under the
                            // entry whose id addOption returned. param0 packs sub index + 1 in the
                            // high 16 bits and option index + 1 in the low bits; option 2, sub 0
                            // gives 1 << 16 | 3 = 65539.
                            int subActionIdx = subActions[actionIdx].length - 1;

                            while (subActionIdx >= 0) {
                                int param0 = subActionIdx + 1 << 16 | actionIdx + 1;
                                String subAction = subActions[actionIdx][subActionIdx];
                                // Null or empty sub option names are skipped, but their index
                                // still counts, so the packed numbers of the others do not shift.
                                if (subAction != null && !subAction.isEmpty()) {
                                    Client.addSubMenuEntry(action, subActions[actionIdx][subActionIdx], "", opcode, param0, widget.parentId, widget.cacheId, widget.selectedIndex, 0);
                                }

                                --subActionIdx;
                            }
                        }
                    }
                }

                // Outside target mode a "Continue" entry of type 30 is added when bit 0 of the
                // config flags is set, after all option entries.
                if ((Client.widgetCache.getConfigFlags(widget) & 1) != 0) {
                    Client.addMenuOption(30, 0, widget.parentId, widget.cacheId, "Continue", "");
                }
            }
        }
    }

    /**
     * Draws one frame of the 3D scene: resets picking, runs the draw passes in a fixed order,
     * advances and places projectiles, renders the viewport and then finishes the frame on the
     * main grid and on each world entity grid.
     */
    public static void drawFrame(int fontTypes, int cameraOverlayX, int cameraOverlayY, int mapFiller) {
        // The viewport origin is stored before anything draws, and the picking result is reset to
        // index -1 and depth -1 so only hits from this frame's passes count; addSceneMenuEntries
        // later sorts views by pickedDepth.
        Client.viewportX = fontTypes;
        Client.viewportY = cameraOverlayX;
        ++Client.frameCount;
        Movement movement = Game.map.grid;
        movement.cycle = Client.cycle;
        movement.pickedIndex = -1;
        movement.pickedSubIndex = -1;
        movement.pickedDepth = -1.0F;
        // The overlay model is loaded only when its id differs from the one the grid already
        // holds. The grid id is written only after loadFromArchive returns data, so a model that
        // is not yet available is requested again on the next frame instead of being marked as
        // loaded.
        if (Client.overlayModelId != -1 && Game.map.grid.overlayModelId != Client.overlayModelId) {
            ModelData2 data = ModelData2.loadFromArchive(LocType2.modelArchive, Client.overlayModelId);
            if (data != null) {
                Movement movement1 = Game.map.grid;
                int flags = Client.overlayModelId;
                data.light(128, 43690, 0, -1, 0);
                movement1.overlayModelId = flags;
            }
        }

        // The destination marker is cleared when there is no local player or when the player's
        // tile equals it; any other case breaks out of the block and keeps it. sceneX >> 7 turns
        // scene units into tiles, so 6464 gives tile 50.
        label202:
        {
            Actor actor = Game.localPlayer;
            if (actor != null) {
                int tileX = actor.sceneX >> 7;
                int tileY = actor.sceneY >> 7;
                if (tileX != Client.destinationX || tileY != Client.destinationY) {
                    break label202;
                }
            }

            Client.destinationX = 0;
            Client.destinationY = 0;
        }

        MapView mapView1 = Game.map;
        // The confirmed heading marker is drawn while its timer is positive, at markerHeading *
        // 128 in angle units.
        if (Game.headingMarkerModel != null && Client.headingMarkerTimer > 0) {
            Client.drawHeadingMarker(mapView1, Client.markerHeading * 128, Game.headingMarkerModel);
        }

        MapView mapView2 = Game.map;
        Menu2 menu = Client.menu;
        int menuSize = menu.count;
        int[] identifiers = menu.params;
        int lastIndex = menuSize - 1;
        // A hover preview is drawn when the last menu entry has type 60, as "Set heading" does;
        // its params value times 128 gives the angle, so 8 becomes 1024. It is skipped when the
        // confirmed marker is already showing that same heading.
        if (Game.headingHoverModel != null && lastIndex >= 0 && menu.types[lastIndex] == 60 && (Client.headingMarkerTimer <= 0 || Client.markerHeading != identifiers[lastIndex])) {
            Client.drawHeadingMarker(mapView2, identifiers[lastIndex] * 128, Game.headingHoverModel);
        }

        MapView mapView3 = Game.map;
        // The highlighted player is drawn whenever the flag is set, but the focused player only
        // when its index is non-negative and the main map's spriteCache holds it.
        if (Client.highlightPlayer) {
            Game.drawPlayer(mapView3, Client.highlightedPlayerIndex, false);
        }

        MapView mapView4 = Game.map;
        int selected = Client.focusedPlayerIndex;
        if (selected >= 0 && mapView4.spriteCache.get(selected) != null) {
            Game.drawPlayer(mapView4, Client.focusedPlayerIndex, false);
        }

        MapView mapView5 = Game.map;
        // The world entity the player is currently in is looked up by activeWorldViewId; a null
        // result, including for an id not in worldEntities, just skips that draw.
        Player player = (Player) mapView5.worldEntities.get(Client.activeWorldViewId);
        if (player != null) {
            Client.drawWorldEntity(mapView5, player, false);
        }

        // Draw passes run in this order: EARLY, MIDDLE, handler 3, scene update, handlers 4 and 5,
        // projectiles, effects, LATE, then the viewport render. Projectiles are added to the grid
        // after updateScene and before renderViewport, so they enter the frame being rendered.
        Client.drawByMode(Game.map, Mode.EARLY);
        Client.drawByMode(Game.map, Mode.MIDDLE);
        Client.drawWithHandler(Game.map, ACTION_3);
        Client.updateScene(Game.map);
        Client.drawWithHandler(Game.map, ACTION_4);
        Client.drawWithHandler(Game.map, ACTION_5);

        // Projectiles are removed once the cycle passes endCycle. They are positioned and drawn
        // only from startCycle on, and until then they stay in the list untouched. In SceneObject,
        // id, startX, startY, minX and minY hold the source entity, tile, plane and height; minZ,
        // curX, curY, maxX and maxY the target's; sizeX and sizeY the start and end cycles, sizeZ
        // the slope, flags the start distance; dx, dy, dz the position, rotation the vertical
        // speed, frame and animIndex the yaw and pitch, fading whether it has started moving.
        for (SceneObject sceneObject = (SceneObject) Client.projectiles.removeFirst(); sceneObject != null; sceneObject = (SceneObject) Client.projectiles.removeLast()) {
            // The loop takes the first projectile with removeFirst and each later one with
            // removeLast, the same walking pattern used on locStates further down, and only unlink
            // takes an expired one out.
            if (Client.cycle > sceneObject.sizeY) {
                sceneObject.unlink();
            } else if (Client.cycle >= sceneObject.sizeX) {
                // poll is the number of ticks to advance this frame and velocity the start
                // distance from the source; both are read once per projectile.
                EntityList allMapViews = Client.worldViews;
                int poll = Client.elapsedTicks;
                int velocity = sceneObject.flags;
                if (Client.cycle >= sceneObject.sizeX) {
                    MapView scratch = Game.map;
                    int targetX = sceneObject.curX;
                    int targetY = sceneObject.curY;
                    int minX = scratch.offsetX;
                    int minY = scratch.offsetY;
                    int maxX = scratch.width + minX;
                    int maxY = scratch.height + minY;
                }

                if (Client.cycle >= sceneObject.sizeX) {
                    // The target position is recomputed every frame, so a moving target is
                    // followed: x and z give the horizontal target, and y minus maxY the target
                    // height.
                    Vector3 windAccel = SceneObject.projectToScreen(sceneObject.minZ, sceneObject.curX, sceneObject.curY, sceneObject.maxX, allMapViews);
                    int slot = (int) windAccel.x;
                    int intAccelX = (int) windAccel.z;
                    int intAccelY = (int) windAccel.y - sceneObject.maxY;
                    windAccel.recycle();
                    // First movement only: the start point is pushed from the source toward the
                    // target by the start distance. Source (0,0), target (300,400) and distance 50
                    // give a horizontal distance of 500 and a start of (30,40). When source and
                    // target are under 0.01 apart the source point is used, avoiding a division by
                    // zero.
                    if (!sceneObject.fading) {
                        Vector3 initAccel = SceneObject.projectToScreen(sceneObject.id, sceneObject.startX, sceneObject.startY, sceneObject.minX, allMapViews);
                        int initX = (int) initAccel.x;
                        int initY = (int) initAccel.z;
                        int initZ = (int) initAccel.y - sceneObject.minY;
                        initAccel.recycle();
                        double initVx = slot - initX;
                        double initVy = intAccelX - initY;
                        double horizontalSpeed = Math.sqrt(initVy * initVy + initVx * initVx);
                        double startX;
                        if (Math.abs(horizontalSpeed) < 0.01F) {
                            startX = initX;
                        } else {
                            startX = initX + velocity * initVx / horizontalSpeed;
                        }

                        sceneObject.dx = startX;
                        sceneObject.dy = Math.abs(horizontalSpeed) < 0.01F ? initY : velocity * initVy / horizontalSpeed + initY;
                        sceneObject.dz = initZ;
                    }

                    // Ticks left include the end cycle itself: with sizeY 100 and cycle 91 there
                    // are 10. The step per tick is the remaining horizontal gap divided by that,
                    // so (30,40) toward (300,400) moves (27,36) per tick and reaches the target on
                    // the last cycle.
                    double remainingTicks = sceneObject.sizeY + 1 - Client.cycle;
                    double changeX = (slot - sceneObject.dx) / remainingTicks;
                    double changeY = (intAccelX - sceneObject.dy) / remainingTicks;
                    double horizontalStep = Math.sqrt(changeY * changeY + changeX * changeX);
                    // The initial vertical speed is set once, when flight starts: minus the
                    // tangent of the slope angle times the horizontal step. Later frames keep the
                    // speed that the previous advance left in rotation.
                    if (!sceneObject.fading) {
                        sceneObject.rotation = Math.tan(sceneObject.sizeZ * 0.02454369) * -horizontalStep;
                    }

                    double momentumX = intAccelY;
                    double momentumZ = sceneObject.dz;
                    double momentumY = sceneObject.rotation;
                    // constant vertical acceleration that lands the projectile on the target height at the end cycle
                    double gravity = (momentumX - momentumZ - momentumY * remainingTicks) * 2.0 / (remainingTicks * remainingTicks);
                    // With start height 0, target height 0, speed -60 and 10 ticks left, gravity
                    // is (0 - 0 + 600) * 2 / 100 = 12. After one tick the height is -60 + 6 = -54
                    // and the speed -48. fading is set here so later frames skip the start-point
                    // setup.
                    sceneObject.fading = true;
                    double previousX = sceneObject.dx;
                    // Position advances by elapsed ticks, not by one step, so a frame that covers
                    // several ticks moves the projectile just as far as several one-tick frames
                    // would.
                    double elapsed = poll;
                    sceneObject.dx = elapsed * changeX + previousX;
                    sceneObject.dy = elapsed * changeY + sceneObject.dy;
                    sceneObject.dz = elapsed * momentumY + 0.5 * gravity * elapsed * elapsed + momentumZ;
                    sceneObject.rotation = elapsed * gravity + momentumY;
                    // 325.949 is 2048 divided by 2π, which turns atan2 radians into the 0 to 2047
                    // angle units that addSceneMenuEntries also uses. A step of (27,36) gives
                    // atan2 ≈ 0.6435, so 209, plus 1024, gives a yaw of 1233; the pitch uses
                    // vertical speed against horizontal step.
                    sceneObject.frame = (int) (Math.atan2(changeX, changeY) * 325.949) + 1024 & 2047;
                    sceneObject.animIndex = (int) (Math.atan2(sceneObject.rotation, horizontalStep) * 325.949) & 2047;
                    // The loot spawner is pointed at the main map and the projectile's tile
                    // position while its animation advances, then its owner is set back to null so
                    // the shared spawner does not keep this map.
                    LootSpawner spawner = Game.lootSpawner;
                    MapView target = Game.map;
                    int worldX = (int) sceneObject.dx;
                    int worldY = (int) sceneObject.dy;
                    spawner.owner = target;
                    spawner.dropX = worldX;
                    spawner.dropY = worldY;
                    spawner.enabled = false;
                    AnimationTicker.advance(sceneObject.cursor, poll, spawner);
                    Game.lootSpawner.owner = null;
                }

                // Every projectile whose start cycle has passed is placed each frame at its
                // current position, on the plane stored in minX, with its yaw; ones still waiting
                // for their start cycle are not added to the grid.
                Game.map.grid.addEntity(sceneObject.minX, (int) sceneObject.dx, (int) sceneObject.dy, (int) sceneObject.dz, 60, sceneObject, sceneObject.frame, -1L, false);
            }
        }

        Game.drawEffects(Game.map);
        Client.drawByMode(Game.map, Mode.LATE);
        Client.renderViewport(fontTypes, cameraOverlayX, cameraOverlayY, mapFiller);
        Game.map.grid.finishFrame();

        // Besides the main grid, each world entity whose id is in the main map's edgePool finishes
        // its own grid frame; ids with no entity are skipped.
        for (int index = 0; index < Game.map.edgePool.count; ++index) {
            Player player1 = (Player) Game.map.worldEntities.get(((int[]) Game.map.edgePool.data)[index]);
            if (player1 != null) {
                player1.region.grid.finishFrame();
            }
        }
    }

    /**
     * Draws the world map panel into the given viewport: cached 64 by 64 tile section sprites are
     * built as needed and then drawn or downscaled, followed by markers, fog and an optional
     * coordinate line. The caller's clip and brightness are restored before return.
     */
    public static void drawScene(int viewportX, int viewportY, int viewportWidth, int viewportHeight, int counter, double brightness) {
        Minimap minimap = Client.worldMap;
        int[] scissorBuffer = new int[4];
        // The caller's clip is saved here and loaded back at the end, including on the normal
        // path; the two early returns leave the clip set below in place.
        Rasterizer2D.saveClip(scissorBuffer);
        int clipMaxX = viewportX + viewportWidth;
        int clipMaxY = viewportY + viewportHeight;
        Rasterizer2D.setClip(viewportX, viewportY, clipMaxX, clipMaxY);
        // Until the minimap view state is ready a black panel with a red bar frame and
        // "Loading..." is shown and nothing else is drawn; the fill is loadPercent * 3 pixels wide
        // inside the 304 pixel frame.
        int loadPercent = minimap.viewState.ready ? 100 : 0;
        if (loadPercent < 100) {
            int progressBarX = viewportWidth / 2 + viewportX;
            int progressBarY = viewportHeight / 2 + viewportY;
            Rasterizer2D.fillRect(viewportX, viewportY, viewportWidth, viewportHeight, -16777216);
            Rasterizer2D.drawRect(progressBarX - 152, progressBarY - 38, 304, 34, -65536);
            Rasterizer2D.fillRect(progressBarX - 150, progressBarY - 36, loadPercent * 3, 30, -65536);
            minimap.mapSource.drawTextCentered(progressBarX, progressBarY - 18, -1, -1, "Loading...");
            return;
        }

        MapRegion2 loader = minimap.layout;
        // The layout is asked to load for the current level and members setting; if it is still
        // not loaded afterwards the frame ends here and the next frame tries again.
        if (!loader.loaded) {
            loader.loadRegion(minimap.archive, minimap.currentLevel, Client.membersWorld);
            if (!minimap.layout.loaded) {
                return;
            }
        }

        int neighbourTintRgb = minimap.layout.regionParser.plane;
        // Each background channel is raised to the power brightness on a 0..1 scale. A channel
        // of 128 with exponent 2 becomes 64.
        int scaledRed = (int) (Math.pow((neighbourTintRgb >> 16 & 255) / 256.0, brightness) * 256.0);
        int scaledGreen = (int) (Math.pow((neighbourTintRgb >> 8 & 255) / 256.0, brightness) * 256.0);
        int scaledBlue = (int) (Math.pow((neighbourTintRgb & 255) / 256.0, brightness) * 256.0);
        int darkRgb = ColorUtil.combine(scaledGreen << 8, scaledRed << 16, -16777216, scaledBlue);
        Rasterizer2D.fillRect(viewportX, viewportY, viewportWidth, viewportHeight, darkRgb);
        // While hover markers are set, hoverY counts frames and every maxZoom frames wraps to 0
        // and bumps hoverX. With maxZoom 10 and minZoom 3 the markers are dropped after 30 frames,
        // unless the minimap is locked.
        if (minimap.hoveredMarkers != null) {
            ++minimap.hoverY;
            if (minimap.hoverY % minimap.maxZoom == 0) {
                minimap.hoverY = 0;
                ++minimap.hoverX;
            }

            if (minimap.hoverX >= minimap.minZoom && !minimap.locked) {
                minimap.hoveredMarkers = null;
            }
        }

        // The visible area in map tiles is the viewport size divided by zoom, rounded up: 512
        // pixels at zoom 4 gives 128 tiles, so halfWidth is 64 and the view spans originX - 64 to
        // originX + 64.
        int cameraMapX = (int) Math.ceil(viewportWidth / minimap.zoom);
        int cameraMapY = (int) Math.ceil(viewportHeight / minimap.zoom);
        int[] palette = Rasterizer.colorPalette;
        double previousBrightness = Game.brightness;
        MapRegion2 mapRenderer = minimap.layout;
        int centerX = minimap.originX;
        int halfWidth = cameraMapX / 2;
        int minX = centerX - halfWidth;
        int centerY = minimap.originY;
        int halfHeight = cameraMapY / 2;
        int minY = centerY - halfHeight;
        // The current raster target, size, depth buffer and clip are saved because the section
        // rendering below binds the rasterizer to each new section sprite; they are put back
        // before the sections are drawn to screen.
        int[] savedPixels = Rasterizer2D.pixels;
        int savedWidth = Rasterizer2D.width;
        int savedHeight = Rasterizer2D.height;
        float[] savedDepth = Rasterizer2D.depthBuffer;
        int[] sectionClip = new int[4];
        Rasterizer2D.saveClip(sectionClip);
        PooledSlot bounds = mapRenderer.computeTileRange(minX, minY, halfWidth + centerX, halfHeight + centerY);
        float zoom = Client.worldMap.zoom;
        // Sections are rendered at a whole number of pixels per tile, the zoom rounded up, so zoom
        // 2.5 renders at 3 pixels per tile; the cache key and the masks both use this size.
        int tileSize = (int) Math.ceil(zoom);
        mapRenderer.loadCounter = tileSize;
        HashMap masksBySize = mapRenderer.pendingMap;
        // Shape masks are generated once per tile size and kept in pendingMap, so a later frame at
        // the same rounded zoom reuses them.
        if (!masksBySize.containsKey(tileSize)) {
            TileOverlay tileMasks = new TileOverlay();
            tileMasks.plane = tileSize;
            if (tileMasks.tileTextures == null) {
                // triangular and half-tile shape masks for the current tile size, one per shape and rotation
                tileMasks.tileTextures = new byte[8][4][];
                int area = tileSize * tileSize;
                int last = tileSize - 1;
                // Each mask is tileSize by tileSize bytes in row order, with -1 marking covered
                // pixels. For tileSize 2, shape 0 rotation 0 covers col <= row, giving {-1, 0, -1,
                // -1}: the lower-left triangle including the diagonal.
                byte[] mask = new byte[area];
                int pos = 0;
                for (int row = 0; row < tileSize; row++) {
                    for (int col = 0; col < tileSize; col++) {
                        if (col <= row) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[0][0] = mask;
                mask = new byte[area];
                pos = 0;
                // The same test with rows walked from last to first writes the mask flipped
                // vertically; walking columns from last to first, as later masks do, flips it
                // horizontally. The four rotations of a shape come from these flips.
                for (int row = last; row >= 0; row--) {
                    for (int col = 0; col < tileSize; col++) {
                        if (col <= row) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[0][1] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = 0; row < tileSize; row++) {
                    for (int col = 0; col < tileSize; col++) {
                        if (col >= row) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[0][2] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = 0; col < tileSize; col++) {
                        if (col >= row) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[0][3] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = 0; col < tileSize; col++) {
                        // Shapes 1 to 4 use half or double slopes: row >> 1 covers half as many
                        // columns per row and row << 1 twice as many. With tileSize 4, row 3 >> 1
                        // is 1, so two columns are covered in that row.
                        if (col <= row >> 1) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[1][0] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = 0; row < tileSize; row++) {
                    for (int col = 0; col < tileSize; col++) {
                        if (pos >= 0 && pos < area && col >= row << 1) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[1][1] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = 0; row < tileSize; row++) {
                    for (int col = last; col >= 0; col--) {
                        if (col <= row >> 1) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[1][2] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = last; col >= 0; col--) {
                        if (col >= row << 1) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[1][3] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = last; col >= 0; col--) {
                        if (col <= row >> 1) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[2][0] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = 0; col < tileSize; col++) {
                        if (col >= row << 1) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[2][1] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = 0; row < tileSize; row++) {
                    for (int col = 0; col < tileSize; col++) {
                        if (col <= row >> 1) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[2][2] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = 0; row < tileSize; row++) {
                    for (int col = last; col >= 0; col--) {
                        if (col >= row << 1) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[2][3] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = 0; col < tileSize; col++) {
                        if (col >= row >> 1) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[3][0] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = 0; row < tileSize; row++) {
                    for (int col = 0; col < tileSize; col++) {
                        if (col <= row << 1) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[3][1] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = 0; row < tileSize; row++) {
                    for (int col = last; col >= 0; col--) {
                        if (col >= row >> 1) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[3][2] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = last; col >= 0; col--) {
                        if (col <= row << 1) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[3][3] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = last; col >= 0; col--) {
                        if (col >= row >> 1) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[4][0] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = 0; col < tileSize; col++) {
                        if (col <= row << 1) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[4][1] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = 0; row < tileSize; row++) {
                    for (int col = 0; col < tileSize; col++) {
                        if (col >= row >> 1) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[4][2] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = 0; row < tileSize; row++) {
                    for (int col = last; col >= 0; col--) {
                        if (col <= row << 1) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[4][3] = mask;
                byte[] spare = new byte[area];
                mask = new byte[area];
                pos = 0;
                for (int row = 0; row < tileSize; row++) {
                    for (int col = 0; col < tileSize; col++) {
                        // Shape 5 splits the tile into halves: columns up to tileSize / 2, rows up
                        // to tileSize / 2, columns from tileSize / 2 and rows from tileSize / 2.
                        // With an odd size such as 3 the first and third overlap on the middle
                        // column.
                        if (col <= tileSize / 2) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[5][0] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = 0; row < tileSize; row++) {
                    for (int col = 0; col < tileSize; col++) {
                        if (row <= tileSize / 2) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[5][1] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = 0; row < tileSize; row++) {
                    for (int col = 0; col < tileSize; col++) {
                        if (col >= tileSize / 2) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[5][2] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = 0; row < tileSize; row++) {
                    for (int col = 0; col < tileSize; col++) {
                        if (row >= tileSize / 2) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[5][3] = mask;
                spare = new byte[area];
                mask = new byte[area];
                pos = 0;
                for (int row = 0; row < tileSize; row++) {
                    for (int col = 0; col < tileSize; col++) {
                        // Shapes 6 and 7 shift the diagonal by tileSize / 2 rows; for tileSize 4,
                        // shape 6 covers nothing in rows 0 and 1, column 0 in row 2 and columns 0
                        // and 1 in row 3.
                        if (col <= row - tileSize / 2) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[6][0] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = 0; col < tileSize; col++) {
                        if (col <= row - tileSize / 2) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[6][1] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = last; col >= 0; col--) {
                        if (col <= row - tileSize / 2) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[6][2] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = 0; row < tileSize; row++) {
                    for (int col = last; col >= 0; col--) {
                        if (col <= row - tileSize / 2) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[6][3] = mask;
                spare = new byte[area];
                mask = new byte[area];
                pos = 0;
                for (int row = 0; row < tileSize; row++) {
                    for (int col = 0; col < tileSize; col++) {
                        if (col >= row - tileSize / 2) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[7][0] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = 0; col < tileSize; col++) {
                        if (col >= row - tileSize / 2) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[7][1] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = last; col >= 0; col--) {
                        if (col >= row - tileSize / 2) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[7][2] = mask;
                mask = new byte[area];
                pos = 0;
                for (int row = 0; row < tileSize; row++) {
                    for (int col = last; col >= 0; col--) {
                        if (col >= row - tileSize / 2) {
                            mask[pos] = -1;
                        }
                        pos++;
                    }
                }
                tileMasks.tileTextures[7][3] = mask;
            }
            masksBySize.put(tileSize, tileMasks);
        }

        // render every visible section that has no cached sprite for this tile size yet
        int boundsWidth = bounds.height;
        // bounds holds the first section column in x with the column count in height, and the
        // first section row in width with the row count in y; both loops here and the drawing
        // loops below read them that way.
        int sectionX = bounds.x;
        int maxSectionX = boundsWidth + sectionX - 1;
        int maxSectionY = bounds.width + bounds.y - 1;
        for (; sectionX <= maxSectionX; sectionX++) {
            for (int sectionY = bounds.width; sectionY <= maxSectionY; sectionY++) {
                MapRenderer section = mapRenderer.tiles[sectionX][sectionY];
                RegionParser definition = mapRenderer.regionParser;
                TileOverlay tileMasks = (TileOverlay) masksBySize.get(tileSize);
                IndexedSprite2[] sprites = mapRenderer.sprites;
                Archive mapArchive = mapRenderer.archive;
                Archive imageArchive = mapRenderer.indexArchive;
                HashMap iconCache = section.entities;
                CacheIndex cache = MapRenderer.DEFAULT_SIZE;
                int regionY = section.chunkY;
                int regionX = section.chunkX;
                LinkedList<MapSquare> chunks = section.pendingNodes;
                section.tileSize = tileSize;
                // A section with neither a parent map nor pending chunks has nothing to render and
                // is skipped.
                if (section.parentMap != null || !chunks.isEmpty()) {
                    int shiftedX = regionX << 8;
                    // The cache key packs tile size << 16, section x << 8 and section y. Size 3, x
                    // 50, y 50 gives 196608 + 12800 + 50 = 209458. Keys stay apart only while
                    // section x and y are below 256.
                    if (cache.get(tileSize << 16 | shiftedX | regionY) == null) {
                        int[] currentPalette = Rasterizer.colorPalette;
                        // Sections are rendered at brightness 0.725 whatever the current setting,
                        // so cached sprites look the same at every brightness; the value saved
                        // before the loop is restored at the end.
                        if (Game.brightness != 0.725) {
                            Rasterizer.setBrightness(0.725);
                        }

                        boolean loaded;
                        int groupId;
                        AbstractCollection<MapSquare> collection;
                        // Below major version 238 map data comes from the archive loaders; from
                        // 238 on the section's data is read as one file of the group section x <<
                        // 8 | section y, with the region parser's id as file id.
                        if (SortUtil.majorVersion < 238) {
                            iconCache.clear();
                            MapRegionLoader square = section.parentMap;
                            if (square != null) {
                                // With a parent map the whole 64 by 64 area is collected at once;
                                // otherwise every 8 by 8 chunk must be complete before any is
                                // collected, and loaded stays false while one is pending, so no
                                // sprite is built for the section.
                                square.load(mapArchive);
                                if (section.parentMap.isComplete()) {
                                    section.collectEntities(0, 0, 64, 64, section.parentMap);
                                    loaded = true;
                                } else {
                                    loaded = false;
                                }
                            } else {
                                loaded = true;
                                for (MapSquare chunk : chunks) {
                                    chunk.load(mapArchive);
                                    loaded &= chunk.isComplete();
                                }
                                if (loaded) {
                                    for (MapSquare chunk : chunks) {
                                        section.collectEntities(chunk.originY2 * 8, chunk.tileCount2 * 8, 8, 8, chunk);
                                    }
                                }
                            }

                            MapRegionLoader current = section.parentMap;
                            if (current != null) {
                                groupId = current.fileIndex;
                            } else {
                                // Without a parent map the image group is taken from the first
                                // chunk, so a section of this kind needs at least one pending
                                // chunk; the check above allows chunks to be empty only when a
                                // parent map exists.
                                groupId = chunks.getFirst().fileIndex;
                            }
                            collection = chunks;
                        } else {
                            int fileId = definition.id;
                            iconCache.clear();
                            groupId = shiftedX | regionY;
                            byte[] data = mapArchive.getFile(groupId, fileId);
                            PacketBuffer buffer;
                            if (data != null) {
                                buffer = new PacketBuffer(data);
                            } else {
                                buffer = null;
                            }

                            MapRegionLoader square = section.parentMap;
                            if (square != null) {
                                if (buffer != null) {
                                    // The decoded map keeps at most 4 levels, with a single
                                    // underlay level; each array is allocated fresh for this
                                    // section and released again once its sprite is cached.
                                    square.tileCount = Math.min(square.tileCount, 4);
                                    square.tileUnderlays = new short[1][64][64];
                                    int levels = square.tileCount;
                                    collection = chunks;
                                    square.tileOverlays = new short[levels][64][64];
                                    square.tileSettings = new byte[square.tileCount][64][64];
                                    square.overlayTypes = new byte[square.tileCount][64][64];
                                    square.locations = new Tile[square.tileCount][64][64][];
                                    // Tiles are read x-major, all 64 y tiles of column 0 first,
                                    // and the order must match the file's layout because readTile
                                    // consumes the buffer in sequence.
                                    for (int tileX = 0; tileX < 64; tileX++) {
                                        for (int tileY = 0; tileY < 64; tileY++) {
                                            square.readTile(tileX, tileY, buffer);
                                        }
                                    }
                                    square.loaded = true;
                                    square.ready = true;
                                } else {
                                    collection = chunks;
                                }

                                if (section.parentMap.isComplete()) {
                                    section.collectEntities(0, 0, 64, 64, section.parentMap);
                                    loaded = true;
                                } else {
                                    loaded = false;
                                }
                            } else {
                                collection = chunks;
                                loaded = true;
                                // Each chunk decodes from the same buffer in list order, so the
                                // chunk order must match the file; when there is no file data the
                                // chunks are only checked for completeness.
                                for (MapSquare chunk : collection) {
                                    if (buffer != null) {
                                        chunk.decodeSimple(buffer);
                                        chunk.loaded = true;
                                        chunk.ready = true;
                                    }
                                    loaded &= chunk.isComplete();
                                }
                                if (loaded) {
                                    for (MapSquare chunk : collection) {
                                        section.collectEntities(chunk.originY2 * 8, chunk.tileCount2 * 8, 8, 8, chunk);
                                    }
                                }
                            }
                        }

                        // The non-short-circuit & calls tryLoad even when map data is still
                        // loading, so the image group is requested in the same frame and may be
                        // ready on a later one.
                        if (imageArchive.tryLoad(groupId) & loaded) {
                            byte[] imageData;
                            if (SortUtil.majorVersion < 238) {
                                imageData = imageArchive.getGroup(groupId);
                            } else {
                                imageData = imageArchive.getFile(groupId, definition.id);
                            }

                            IntHashTable rasterTarget;
                            // A section without image data gets an empty table, so it still
                            // renders its tiles, only without image-backed entries.
                            if (imageData == null) {
                                rasterTarget = new IntHashTable(0);
                            } else {
                                IndexedSprite decoded = Game.decodeSprite(imageData);
                                rasterTarget = new IntHashTable(decoded.pixels2, 0);
                            }

                            // The section sprite is 64 tiles times the tile size square, 192
                            // pixels at tile size 3, and the rasterizer is bound to its pixels
                            // with no depth buffer.
                            int pixelSize = section.tileSize * 64;
                            IndexedSprite sectionSprite = new IndexedSprite(pixelSize, pixelSize);
                            Rasterizer2D.bind(pixelSize, pixelSize, null, sectionSprite.pixels2);
                            // All base tiles are drawn before any overlay, in two separate passes,
                            // so overlays sit on top of neighbouring tiles and are not covered by
                            // tiles drawn later.
                            if (section.parentMap != null) {
                                MenuActionHandler handler = new MenuActionHandler();
                                for (int tileX = 0; tileX < 64; tileX++) {
                                    for (int tileY = 0; tileY < 64; tileY++) {
                                        section.drawTopTile(tileX, tileY, section.parentMap, tileMasks, rasterTarget, handler);
                                        section.drawLayerTiles(tileX, tileY, section.parentMap, tileMasks, handler);
                                    }
                                }
                                for (int tileX = 0; tileX < 64; tileX++) {
                                    for (int tileY = 0; tileY < 64; tileY++) {
                                        section.drawOverlay(tileX, tileY, section.parentMap, sprites);
                                    }
                                }
                            } else {
                                MenuActionHandler handler = new MenuActionHandler();
                                for (MapSquare chunk : collection) {
                                    // Chunks map to tiles by originY2 * 8 for x and tileCount2 * 8
                                    // for y; chunk (2, 5) draws tiles x 16 to 23 and y 40 to 47.
                                    for (int tileX = chunk.originY2 * 8; tileX < chunk.originY2 * 8 + 8; tileX++) {
                                        for (int tileY = chunk.tileCount2 * 8; tileY < chunk.tileCount2 * 8 + 8; tileY++) {
                                            section.drawTopTile(tileX, tileY, chunk, tileMasks, rasterTarget, handler);
                                            section.drawLayerTiles(tileX, tileY, chunk, tileMasks, handler);
                                        }
                                    }
                                }
                                for (MapSquare chunk : collection) {
                                    for (int tileX = chunk.originY2 * 8; tileX < chunk.originY2 * 8 + 8; tileX++) {
                                        for (int tileY = chunk.tileCount2 * 8; tileY < chunk.tileCount2 * 8 + 8; tileY++) {
                                            section.drawOverlay(tileX, tileY, chunk, sprites);
                                        }
                                    }
                                }
                            }

                            // The sprite is cached with a cost of four bytes per pixel, 147456 for
                            // a 192 pixel square.
                            cache.put(sectionSprite, section.tileSize << 16 | shiftedX | regionY, sectionSprite.pixels2.length * 4);
                            // After caching, the decoded tile arrays are dropped and loaded and
                            // ready cleared, so the data must be read again if this section has to
                            // be rendered anew, for example at another tile size.
                            MapRegionLoader done = section.parentMap;
                            if (done != null) {
                                done.tileUnderlays = null;
                                done.tileOverlays = null;
                                done.tileSettings = null;
                                done.overlayTypes = null;
                                done.locations = null;
                                done.loaded = false;
                                done.ready = false;
                            } else {
                                for (MapSquare chunk : collection) {
                                    chunk.tileUnderlays = null;
                                    chunk.tileOverlays = null;
                                    chunk.tileSettings = null;
                                    chunk.overlayTypes = null;
                                    chunk.locations = null;
                                    chunk.loaded = false;
                                    chunk.ready = false;
                                }
                            }
                        }
                    }
                }
            }
        }

        // The screen target and section clip saved earlier are bound again before drawing to
        // screen; skipping this would draw the sections into the last section sprite.
        Rasterizer2D.bind(savedWidth, savedHeight, savedDepth, savedPixels);
        Rasterizer2D.loadClip(sectionClip);
        // sectionPixels is the on-screen size of a section at the exact zoom, 160 at zoom 2.5,
        // while the cached sprite was built at the rounded tile size, 192.
        int sectionPixels = (int) (64.0F * zoom);
        int originX = mapRenderer.originX + minX;
        int originY = mapRenderer.originY + minY;
        for (int drawSectionX = bounds.x; drawSectionX < bounds.height + bounds.x; drawSectionX++) {
            for (int drawSectionY = bounds.width; drawSectionY < bounds.width + bounds.y; drawSectionY++) {
                MapRenderer section = mapRenderer.tiles[drawSectionX][drawSectionY];
                int regionX = section.chunkX;
                // Map y grows upward and screen y downward, so drawY measures from the clip bottom
                // and includes the section height. With origin 3150, sectionPixels 128, viewportX
                // 10 and clipMaxY 500, section 50 draws at x (3200 - 3150) * 2 + 10 = 110 and y
                // 500 - 114 * 2 = 272.
                int drawX = (regionX * 64 - originX) * sectionPixels / 64 + viewportX;
                int regionY = section.chunkY;
                int drawY = clipMaxY - (regionY * 64 - originY + 64) * sectionPixels / 64;
                int sectionTileSize = section.tileSize;
                // The lookup key is the same packing as at build time; only the order of the OR
                // terms differs.
                IndexedSprite sprite = (IndexedSprite) MapRenderer.DEFAULT_SIZE.get(regionX << 8 | sectionTileSize << 16 | regionY);
                if (sprite != null) {
                    // When the rounded tile size gives exactly the on-screen size, zoom 2.0 giving
                    // 128 and 128, the sprite is drawn directly; otherwise each screen pixel
                    // averages the source pixels it covers.
                    if (section.tileSize * 64 != sectionPixels) {
                        int spriteWidth = sprite.originalWidth;
                        int spriteHeight = sprite.originalHeight;
                        // A sprite smaller than the target size cannot be downscaled by this
                        // filter, so the method throws instead of upscaling.
                        if (sectionPixels > spriteWidth || sectionPixels > spriteHeight) {
                            throw new IllegalArgumentException();
                        }

                        // box-filtered downscale of the cached section sprite
                        int offsetX = sprite.offsetX;
                        // The sprite's non-empty box is scaled to screen space, with the right and
                        // bottom edges rounded up, and then clamped to the clip; an empty result
                        // draws nothing.
                        int left = offsetX * sectionPixels / spriteWidth + drawX;
                        int right = ((sprite.width2 + offsetX) * sectionPixels + spriteWidth - 1) / spriteWidth + drawX;
                        int offsetY = sprite.offsetY;
                        int top = offsetY * sectionPixels / spriteHeight + drawY;
                        int bottom = ((offsetY + sprite.height2) * sectionPixels + spriteHeight - 1) / spriteHeight + drawY;
                        if (left < Rasterizer2D.clipMinX) {
                            left = Rasterizer2D.clipMinX;
                        }
                        if (right > Rasterizer2D.clipMaxX) {
                            right = Rasterizer2D.clipMaxX;
                        }
                        if (top < Rasterizer2D.clipMinY) {
                            top = Rasterizer2D.clipMinY;
                        }
                        if (bottom > Rasterizer2D.clipMaxY) {
                            bottom = Rasterizer2D.clipMaxY;
                        }

                        if (left < right && top < bottom) {
                            int stride = Rasterizer2D.width;
                            int pixel = stride * top + left;
                            int skip = stride - (right - left);
                            if (pixel < Rasterizer2D.pixels.length) {
                                for (; top < bottom; top++) {
                                    for (int px = left; px < right; px++) {
                                        // Source spans are measured in sixteenths of a pixel.
                                        // Sprite width 192, target 160, screen column 10: subX
                                        // 160, start 192 * 160 / 160 = 192, end 176 * 192 / 160 =
                                        // 211, so the span is 19 sixteenths over source columns 12
                                        // and 13.
                                        int subX = px - drawX << 4;
                                        int subY = top - drawY << 4;
                                        int fullWidth = sprite.originalWidth;
                                        int shiftX = sprite.offsetX << 4;
                                        int startX = fullWidth * subX / sectionPixels - shiftX;
                                        int endX = (subX + 16) * fullWidth / sectionPixels - shiftX;
                                        int fullHeight = sprite.originalHeight;
                                        int shiftY = sprite.offsetY << 4;
                                        int startY = fullHeight * subY / sectionPixels - shiftY;
                                        int endY = (subY + 16) * fullHeight / sectionPixels - shiftY;
                                        // coverage is half the span area, and a pixel is written
                                        // only when the non-transparent source weight reaches it,
                                        // so pixels more than half transparent are left as they
                                        // were.
                                        int coverage = (endY - startY) * (endX - startX) >> 1;
                                        if (coverage != 0) {
                                            if (startX < 0) {
                                                startX = 0;
                                            }
                                            int limitX = sprite.width2 << 4;
                                            if (endX >= limitX) {
                                                endX = limitX;
                                            }
                                            if (startY < 0) {
                                                startY = 0;
                                            }
                                            int limitY = sprite.height2 << 4;
                                            if (endY >= limitY) {
                                                endY = limitY;
                                            }
                                            // Edge columns and rows are weighted by the sixteenths
                                            // they overlap. For span 192 to 211, column 12 weighs
                                            // 16 - 0 = 16 and column 13 weighs (210 & 15) + 1 = 3,
                                            // adding up to 19; inner columns weigh 16.
                                            int lastX = endX - 1;
                                            endY--;
                                            int firstWeightX = 16 - (startX & 0xf);
                                            int lastWeightX = (lastX & 0xf) + 1;
                                            int firstWeightY = 16 - (startY & 0xf);
                                            int lastWeightY = (endY & 0xf) + 1;
                                            int firstColumn = startX >> 4;
                                            int lastColumn = lastX >> 4;
                                            int firstRow = startY >> 4;
                                            int lastRow = endY >> 4;
                                            int totalWeight = 0;
                                            int blue = 0;
                                            int red = 0;
                                            int green = 0;
                                            for (int row = firstRow; row <= lastRow; row++) {
                                                int weightY;
                                                if (firstRow == row) {
                                                    weightY = firstWeightY;
                                                } else {
                                                    weightY = 16;
                                                }
                                                if (lastRow == row) {
                                                    weightY = lastWeightY;
                                                }
                                                for (int column = firstColumn; column <= lastColumn; column++) {
                                                    int rgb = sprite.pixels2[sprite.width2 * row + column];
                                                    // A source value of 0 is transparent and adds no
                                                    // weight, which is why a black average below is
                                                    // written as 1 so the RGB part is never 0.
                                                    if (rgb != 0) {
                                                        int weight;
                                                        if (firstColumn == column) {
                                                            weight = firstWeightX * weightY;
                                                        } else if (lastColumn == column) {
                                                            weight = lastWeightX * weightY;
                                                        } else {
                                                            weight = weightY << 4;
                                                        }
                                                        totalWeight += weight;
                                                        red = (rgb >> 16 & 0xff) * weight + red;
                                                        green = (rgb >> 8 & 0xff) * weight + green;
                                                        blue = (rgb & 0xff) * weight + blue;
                                                    }
                                                }
                                            }
                                            // Each channel is the weighted sum divided by the
                                            // total weight of opaque samples, and the result is
                                            // written with full alpha.
                                            if (totalWeight >= coverage) {
                                                int color = blue / totalWeight + (red / totalWeight << 16) + (green / totalWeight << 8);
                                                if (color == 0) {
                                                    color = 1;
                                                }
                                                Rasterizer2D.pixels[pixel] = color | 0xff000000;
                                            }
                                            pixel++;
                                        }
                                    }
                                    pixel += skip;
                                }
                            }
                        }
                    } else {
                        sprite.draw(drawX, drawY);
                    }
                }
            }
        }

        if (!minimap.markersHidden) {
            boolean regenerate;
            // Markers are drawn each frame, but regenerate is passed as true only once counter has
            // moved more than 100 past the last regeneration, which also resets that mark.
            if (counter - minimap.lastMarkerUpdate > 100) {
                minimap.lastMarkerUpdate = counter;
                regenerate = true;
            } else {
                regenerate = false;
            }

            MapRegion2 markerRenderer = minimap.layout;
            int markerCenterX = minimap.originX;
            int markerCenterY = minimap.originY;
            // Markers use the same tile bounds as the sections, centred on the minimap origin, and
            // are placed against the viewport left edge and the clip bottom.
            markerRenderer.renderTiles(markerCenterX - halfWidth, markerCenterY - halfHeight, halfWidth + markerCenterX, halfHeight + markerCenterY, viewportX, clipMaxX, clipMaxY, minimap.iconFlags, minimap.hoveredMarkers, minimap.hoverY, minimap.maxZoom, regenerate);
        }

        minimap.drawFog(viewportX, viewportY, viewportWidth, viewportHeight, cameraMapX, cameraMapY);
        // The hovered region text appears only for rights of 2 or more with the coordinate display
        // on, drawn at a fixed offset from the clip corner.
        if (Client.rights >= 2 && minimap.showCoordinates && minimap.hoveredRegion != null) {
            Sprite font = minimap.mapSource;
            String coordText = "Coord: " + minimap.hoveredRegion;
            font.drawText(Rasterizer2D.clipMinX + 10, Rasterizer2D.clipMinY + 20, 16776960, -1, coordText);
        }

        // The visible size in tiles and the viewport corner are stored on the minimap for use
        // outside this method.
        minimap.offsetX = cameraMapX;
        minimap.offsetY = cameraMapY;
        minimap.anchorX = viewportX;
        minimap.anchorY = viewportY;
        Rasterizer2D.loadClip(scissorBuffer);
        // Brightness is restored only when it differs from the value saved before section
        // rendering, so a frame that built no sections does not reset the palette.
        if (previousBrightness != Game.brightness) {
            Rasterizer.setBrightness(previousBrightness);
        }
    }

    /**
     * Builds the widget's model with the local player's appearance; when modelId is non-negative
     * and names an entry in the main map's shape cache, that entry's resolved definition and
     * sequence override are passed as well, otherwise both stay null.
     */
    public static Model getNpcModel(Widget widget, ObjectDefinition4 renderer, int poseOverrideId, boolean hidden) {
        ObjectDefinition2 overrideLocType = null;
        ModelOptions overrideSlotOptions = null;
        if (widget.modelId >= 0) {
            Actor2 target = (Actor2) Game.map.shapeCache.get(widget.modelId);
            if (target != null) {
                overrideLocType = target.definition;
                if (overrideLocType != null) {
                    // Alternate ids are resolved before use, so the model reflects the current
                    // variant of the definition rather than its base.
                    if (overrideLocType.alternateIds != null) {
                        overrideLocType = overrideLocType.resolveAlternate();
                    }

                    overrideSlotOptions = target.sequenceOverride;
                }
            }
        }

        Npc local = Game.localPlayer;
        PlayerLook activeLook = null;
        if (local != null) {
            activeLook = local.appearance;
        }

        return widget.loadModel(Client.widgetCache, renderer, poseOverrideId, hidden, activeLook, overrideLocType, overrideSlotOptions);
    }

    /**
     * Same build as getNpcModel with no definition or override, only the local player's
     * appearance, which is null when there is no local player.
     */
    public static Model getLocalModel(Widget widget, ObjectDefinition4 renderer, int poseOverrideId, boolean hidden) {
        PlayerLook localLook = null;
        Npc local = Game.localPlayer;
        if (local != null) {
            localLook = local.appearance;
        }

        return widget.loadModel(Client.widgetCache, renderer, poseOverrideId, hidden, localLook, null, null);
    }

    /**
     * Uses the definition looked up directly by modelId, resolved through its alternates, plus the
     * local player's appearance; modelId is not range-checked before the lookup here.
     */
    public static Model getTransformedModel(Widget widget, ObjectDefinition4 renderer, int poseOverrideId, boolean hidden) {
        ObjectDefinition2 builtLoc = ObjectDefinition2.getDefinition(widget.modelId);
        if (builtLoc.alternateIds != null) {
            builtLoc = builtLoc.resolveAlternate();
        }

        PlayerLook localLook = null;
        Npc local = Game.localPlayer;
        if (local != null) {
            localLook = local.appearance;
        }

        return widget.loadModel(Client.widgetCache, renderer, poseOverrideId, hidden, localLook, builtLoc, null);
    }

    /**
     * Returns null for modelId -1; any other id builds the definition's model with no appearance
     * and no sequence.
     */
    public static Model getDefinitionModel(Widget widget, ObjectDefinition4 renderer, int poseOverrideId) {
        return widget.modelId != -1 ? ObjectDefinition2.getDefinition(widget.modelId).buildModel(renderer, poseOverrideId, null, -1, null) : null;
    }

    public static ClientHost getClientHost() {
        return Client.host;
    }

    /**
     * Any exception from the opener is logged as a warning with the url and the exception, and the
     * method returns normally.
     */
    public static void openUrl(String url) {
        try {
            Client.urlOpener.openUrl(url);
        } catch (Exception ex) {
            Client.logger.warn("unable to open url {}", url, ex);
        }

    }

    /**
     * Runs a widget's script as an accumulator program: each opcode loads a value, 15 to 17 choose
     * the next operator, and 0 returns the result. Operator 0 adds, 1 subtracts, 2 divides and 3
     * multiplies. Returns -2 when the script index is past the end or there are no scripts, and -1
     * when evaluation throws.
     */
    public static int evaluateScript(Widget widget, int scriptId) {
        int[] vars = Client.levels;
        int[][] script = widget.scripts;
        // For example {1, 5, 15, 20, 3, 0}: opcode 1 adds currentLevels[5], opcode 15 selects
        // subtract, opcode 20 loads the literal 3 and subtracts it, and 0 returns currentLevels[5]
        // - 3.
        if (script != null && scriptId < script.length) {
            try {
                int[] program = script[scriptId];
                int pc = 0;
                int result = 0;
                int operator = 0;

                // There is no step limit: a program ends only at opcode 0 or when an index runs
                // past the end of the array and the catch returns -1.
                while (true) {
                    int next = pc + 1;
                    int opcode = program[pc];
                    if (opcode == 0) {
                        return result;
                    }

                    int value;
                    // Opcodes that take operands advance next past them; opcodes with none leave
                    // next at pc + 1, so operand counts must match the program layout exactly.
                    if (opcode == 1) {
                        value = Client.currentLevels[program[next]];
                        next = pc + 2;
                    } else {
                        value = 0;
                    }

                    if (opcode == 2) {
                        value = vars[program[next]];
                        ++next;
                    }

                    if (opcode == 3) {
                        value = Client.experience[program[next]];
                        ++next;
                    }

                    // Opcode 4 reads a widget id as two words, high << 16 plus low, and an item
                    // id; it sums the quantities of every slot holding that item. Slots store item
                    // id + 1, so item 995 matches the value 996. Members items count only on
                    // member worlds.
                    if (opcode == 4) {
                        int widgetHigh = program[next] << 16;
                        int itemSlot = next + 2;
                        int widgetId = widgetHigh + program[next + 1];
                        Widget varBitWidget = Client.widgetCache.getWidget(widgetId);
                        next += 3;
                        int varBitId = program[itemSlot];
                        if (varBitId != -1 && (!ItemDefinition.getDefinition(varBitId).members || Client.membersWorld)) {
                            for (int el = 0; el < varBitWidget.itemIds.length; ++el) {
                                if (varBitId + 1 == varBitWidget.itemIds[el]) {
                                    value += varBitWidget.itemQuantities[el];
                                }
                            }
                        }
                    }

                    if (opcode == 5) {
                        value = BitMasks.bitsB[program[next]];
                        ++next;
                    }

                    // Opcode 6 takes the variable as a level and reads the table entry for level -
                    // 1, so a level of 0 throws and the script returns -1.
                    if (opcode == 6) {
                        value = XpTable.levelXp[vars[program[next]] - 1];
                        ++next;
                    }

                    if (opcode == 7) {
                        value = BitMasks.bitsB[program[next]] * 100 / 46875;
                        ++next;
                    }

                    if (opcode == 8) {
                        Npc local = Game.localPlayer;
                        if (local == null) {
                            value = 0;
                        } else {
                            value = local.combatLevel;
                        }
                    }

                    // Opcode 9 sums the variables of the first 25 skills that countedSkills marks.
                    if (opcode == 9) {
                        for (int skill = 0; skill < 25; ++skill) {
                            if (XpTable.countedSkills[skill]) {
                                value += vars[skill];
                            }
                        }
                    }

                    // Opcode 10 is a presence test: the value becomes 999999999 when any slot
                    // holds the item, and stays 0 otherwise.
                    if (opcode == 10) {
                        int widgetHigh = program[next] << 16;
                        int itemSlot = next + 2;
                        int widgetId = widgetHigh + program[next + 1];
                        Widget inventory = Client.widgetCache.getWidget(widgetId);
                        next += 3;
                        int itemId = program[itemSlot];
                        if (itemId != -1 && (!ItemDefinition.getDefinition(itemId).members || Client.membersWorld)) {
                            for (int slot = 0; slot < inventory.itemIds.length; ++slot) {
                                if (itemId + 1 == inventory.itemIds[slot]) {
                                    value = 999999999;
                                    break;
                                }
                            }
                        }
                    }

                    if (opcode == 11) {
                        value = Client.energy;
                    }

                    if (opcode == 12) {
                        value = Client.weight;
                    }

                    // Opcode 13 reads a value and a bit index and yields 1 when that bit is set;
                    // value 6 with bit 1 gives 1.
                    if (opcode == 13) {
                        int bitIndex = next + 1;
                        int varpValue = BitMasks.bitsB[program[next]];
                        next += 2;
                        if ((varpValue & 1 << program[bitIndex]) != 0) {
                            value = 1;
                        } else {
                            value = 0;
                        }
                    }

                    if (opcode == 14) {
                        value = BitMasks.extractBits(program[next]);
                        ++next;
                    }

                    // Operator opcodes leave their value unused: the selected operator applies to
                    // the next loading opcode, then resets to add.
                    int nextOperator;
                    if (opcode == 15) {
                        nextOperator = 1;
                    } else {
                        nextOperator = 0;
                    }

                    if (opcode == 16) {
                        nextOperator = 2;
                    }

                    if (opcode == 17) {
                        nextOperator = 3;
                    }

                    // Opcodes 18 and 19 give the local player's world tile, scene position >> 7
                    // plus the map offset; with no local player they throw and the script returns
                    // -1.
                    if (opcode == 18) {
                        value = (Game.localPlayer.sceneX >> 7) + Game.map.offsetX;
                    }

                    if (opcode == 19) {
                        value = (Game.localPlayer.sceneY >> 7) + Game.map.offsetY;
                    }

                    if (opcode == 20) {
                        value = program[next];
                        ++next;
                    }

                    if (nextOperator == 0) {
                        if (operator == 0) {
                            result += value;
                        }

                        if (operator == 1) {
                            result -= value;
                        }

                        // Division by a zero value is skipped, leaving the result unchanged
                        // instead of throwing.
                        if (operator == 2 && value != 0) {
                            result /= value;
                        }

                        if (operator == 3) {
                            result *= value;
                        }

                        operator = 0;
                    } else {
                        operator = nextOperator;
                    }

                    pc = next;
                }
            } catch (Exception ex) {
                return -1;
            }
        } else {
            return -2;
        }
    }

    /**
     * Adds menu entries for the cursor position and then for every tagged entity under it. Outside
     * target mode, each level type gets its best picked view and offers "Walk here" or "Set
     * heading". Entities decode their tile, kind and world view from the tag, and the focused
     * player's own entries are added last.
     */
    public static void addSceneMenuEntries(int cameraOverlayX, int cameraOverlayY, int mapFiller, int scaledDefaultHeight) {
        if (!Client.targetMode) {
            int cameraRelativeX = cameraOverlayX - mapFiller;
            int cameraRelativeY = cameraOverlayY - scaledDefaultHeight;
            EntityList allMapViews = Client.worldViews;
            int mapCount = allMapViews.count;
            int[] heuristicMapIds = new int[mapCount];
            float[] heuristicScores = new float[mapCount];
            Iterator it = allMapViews.iterator();
            int heuristicIndex = 0;

            // Each view's id and picked depth are copied into parallel arrays so they can be
            // sorted together by depth.
            while (it.hasNext()) {
                MapView sourceMapView = (MapView) it.next();
                heuristicMapIds[heuristicIndex] = sourceMapView.layers;
                heuristicScores[heuristicIndex] = sourceMapView.grid.pickedDepth;
                ++heuristicIndex;
            }

            int maxHeuristicIndex = mapCount - 1;
            SortUtil.sort(0, maxHeuristicIndex, heuristicScores, heuristicMapIds);
            HashMap<LevelType, Integer> levelViews = new HashMap<>();

            // Walking from the last sorted index down, the first view met for each level type is
            // kept; only views with a positive picked depth, or the view with id 0, are
            // considered, so a type with no hit and no id 0 view gets no entry.
            for (int sortedIndex = maxHeuristicIndex; sortedIndex >= 0; --sortedIndex) {
                if (heuristicScores[sortedIndex] > 0.0F || heuristicMapIds[sortedIndex] == 0) {
                    LevelType candidateType = Client.worldViews.getType(heuristicMapIds[sortedIndex]);
                    if (!levelViews.containsKey(candidateType)) {
                        levelViews.put(candidateType, heuristicMapIds[sortedIndex]);
                    }
                }
            }

            for (int viewIndex = 0; viewIndex < mapCount; ++viewIndex) {
                int projectedMapId = heuristicMapIds[viewIndex];
                LevelType levelType = Client.worldViews.getType(projectedMapId);
                Integer numberOther = levelViews.get(levelType);
                if (numberOther != null && numberOther.equals(projectedMapId)) {
                    if (LevelType.MEDIUM == levelType) {
                        // "Walk here" carries the cursor relative to the viewport corner and the
                        // chosen view id.
                        Client.menu.addOption("Walk here", "", 23, 0, cameraRelativeX, cameraRelativeY, 0, false, projectedMapId);
                    } else if (LevelType.HIGH == levelType) {
                        int halfWidth = Client.viewportWidth / 2;
                        int halfHeight = Client.viewportHeight / 2;
                        int zoom = Client.viewportZoom;
                        Movement movement = Game.map.grid;
                        int baseAltitude = Client.focusY;
                        int cursorX = Game.pickX;
                        int cursorY = Game.pickY;
                        int cursorZ = Game.pickZ;
                        Game.pickingReady = false;
                        // The picking ray is set up from the grid camera and the half viewport
                        // size, and the cursor point is captured before setupPicking so the
                        // intersection uses the values from before this call.
                        Game.setupPicking(movement.cameraX, movement.cameraY, movement.cameraZ, movement.cameraPitch, halfWidth, halfHeight, zoom);
                        Vector3 normal = Game.obtainVec3(0.0F, 1.0F, 0.0F);
                        Vector3 direction = Game.pickDirection;
                        float denominator = normal.dot(direction);
                        // intersect the picking ray with the horizontal plane at the focus height
                        Vector3 hit;
                        // A ray within 1e-5 of parallel to the horizontal plane never meets it, so
                        // no heading entry is offered.
                        if (Math.abs(denominator) < 1.0E-5F) {
                            normal.recycle();
                            hit = null;
                        } else {
                            Vector3 cursor = Game.obtainVec3(cursorX, cursorY, cursorZ);
                            Vector3 offset = Game.obtainVec3(cursor.x, cursor.y - baseAltitude, cursor.z);
                            // distance is how far along the ray the plane at the focus height
                            // lies. Cursor y -400 with base 0 and direction (0.6, 0.8, 0):
                            // denominator 0.8, distance 400 / 0.8 = 500, hit (300, 0, 0). A
                            // negative distance means the plane is behind the cursor and gives no
                            // hit.
                            float distance = -normal.dot(offset) / denominator;
                            normal.recycle();
                            if (!(distance < 0.0F)) {
                                Vector3[] pool = Vector3.pool;
                                Vector3 step;
                                // Vector3 values come from the shared pool under its lock, or are
                                // newly made when the pool is empty. Every one taken in this
                                // branch is released before it ends.
                                synchronized (pool) {
                                    int size = Vector3.poolSize;
                                    if (size == 0) {
                                        step = new Vector3(direction);
                                    } else {
                                        size--;
                                        Vector3.poolSize = size;
                                        pool[size].set(direction);
                                        step = pool[Vector3.poolSize];
                                    }
                                }

                                // The direction copy is scaled by distance and added to a copy of
                                // the cursor; the shared direction and cursor vectors are left
                                // unchanged.
                                step.x *= distance;
                                step.y *= distance;
                                step.z *= distance;
                                synchronized (pool) {
                                    int size = Vector3.poolSize;
                                    if (size == 0) {
                                        hit = new Vector3(cursor);
                                    } else {
                                        size--;
                                        Vector3.poolSize = size;
                                        pool[size].set(cursor);
                                        hit = pool[Vector3.poolSize];
                                    }
                                }

                                hit.x += step.x;
                                hit.y += step.y;
                                hit.z += step.z;
                                step.recycle();
                                offset.recycle();
                                cursor.recycle();
                            } else {
                                offset.recycle();
                                cursor.recycle();
                                hit = null;
                            }
                        }

                        if (hit != null) {
                            Vector3 focus = Game.obtainVec3(Client.focusX, Client.focusY, Client.focusZ);
                            Vector3[] pool = Vector3.pool;
                            Vector3 relative;
                            synchronized (pool) {
                                int size = Vector3.poolSize;
                                if (size == 0) {
                                    relative = new Vector3(hit);
                                } else {
                                    size--;
                                    Vector3.poolSize = size;
                                    pool[size].set(hit);
                                    relative = pool[Vector3.poolSize];
                                }
                            }

                            relative.subtract(focus);
                            Vector3 forward = Vector3.FORWARD;
                            Vector3 cross = Vector3.cross(forward, relative);
                            // The angle from the focus to the hit is measured against FORWARD with
                            // the sign from the cross product along UP, then turned from radians
                            // into 0 to 2047 units.
                            int angle = (int) ((float) Math.atan2(cross.dot(Vector3.UP), forward.dot(relative)) / 6.283185307179586 * 2048.0) & 2047;
                            int[] trigTable = TrigTables.SIN;
                            // The heading is rounded to the nearest of 16 steps of 128: angle 1000
                            // gives (1064 & 2047) / 128 = 8, and 2010 wraps to 26 / 128 = 0.
                            // drawFrame multiplies the stored value back by 128.
                            Client.menu.addOption("Set heading", "", 60, (angle + 64 & 2047) / 128, 0, 0, 0, false, projectedMapId);
                            focus.recycle();
                            relative.recycle();
                            cross.recycle();
                            hit.recycle();
                        }
                    }
                }
            }
        }

        // The focused player's tag is held back here and its options added after all other
        // entities, so they come last in the menu.
        long delayedTag = -1L;
        int delayedWorldViewId = 0;

        // The loop runs up to and including entityCount; unused slots hold -1 and are skipped.
        for (int entityIndex = 0; entityIndex < Game.entityCount + 1; ++entityIndex) {
            long tag = Game.entityTags[entityIndex];
            if (tag != -1L) {
                // Tags pack tile x in bits 0 to 6, tile y in 7 to 13, the kind in 16 to 18 and the
                // world view in 52 to 63. Tile (50, 30) of kind 2 on view 0 is 50 | 3840 | 131072
                // = 134962.
                int tileX = (int) (tag & 127L);
                int tileY = (int) (tag >>> 7 & 127L);
                int kind = (int) (tag >>> 16 & 7L);
                int entityId = Game.tagId(tag);
                int worldViewId = (int) (tag >>> 52 & 4095L);
                // The all-ones view value 4095 becomes -1, which is neither the main map nor a
                // world entity id here, so the lookup below fails and the tag is skipped.
                if (worldViewId == 4095) {
                    worldViewId = -1;
                }

                Player owner;
                MapView view;
                // View 0 is the main map; any other id must be a world entity of the main map that
                // exists and is not hidden, and that entity's region is searched instead.
                if (worldViewId == 0) {
                    view = Game.map;
                    owner = null;
                } else {
                    owner = (Player) Game.map.worldEntities.get(worldViewId);
                    if (owner == null) {
                        continue;
                    }

                    if (owner.isHidden()) {
                        continue;
                    }

                    view = owner.region;
                }

                if (view != null) {
                    // The plane to search depends on where the player is: their own view uses its
                    // cursorX, the main map uses the entity's category, and another world entity
                    // only resolves when its region's cursorX equals its category; otherwise the
                    // plane is -1 and the tag adds nothing.
                    int playerMapId = Client.activeWorldViewId;
                    int targetMapId;
                    if (playerMapId == worldViewId) {
                        targetMapId = view.cursorX;
                    } else if (playerMapId == 0) {
                        targetMapId = owner.objectDef.category;
                    } else {
                        Player selectedPlayer = (Player) Game.map.worldEntities.get(playerMapId);
                        if (selectedPlayer != null && selectedPlayer.region.cursorX == selectedPlayer.objectDef.category) {
                            targetMapId = worldViewId == 0 ? selectedPlayer.getSize() : owner.objectDef.category;
                        } else {
                            targetMapId = -1;
                        }
                    }

                    if (targetMapId != -1) {
                        // Locs are offered only when the grid finds one with this tag on the
                        // resolved plane at the tile; multi-locs resolve to their current variant,
                        // and a null variant skips the tag.
                        if (kind == 2 && view.grid.findLoc(targetMapId, tileX, tileY, tag) >= 0) {
                            LocType2 locType = LocType2.load(entityId);
                            if (locType.multiLocIds != null) {
                                locType = locType.getMultiLoc();
                            }

                            if (locType == null) {
                                continue;
                            }

                            // The loc state list is walked for an entry matching plane, tile and
                            // id; state stays null when none matches, and then every option is
                            // allowed with no overrides.
                            LinkNode node = view.locStates.removeFirst();
                            LocState state;
                            while (true) {
                                state = (LocState) node;
                                if (state == null) {
                                    state = null;
                                    break;
                                }

                                if (state.plane == targetMapId && state.x == tileX && state.y == tileY && state.id == entityId) {
                                    break;
                                }

                                node = view.locStates.removeLast();
                            }

                            if (!Game.hideLocOptions) {
                                boolean menuFlag = Client.menuFlag;
                            }

                            // In target mode a loc gets one "verb target -> name" entry, and only
                            // when targetFlags has the value 4 set and loc options are not hidden.
                            if (Client.targetMode) {
                                if (!Game.hideLocOptions && (Client.targetFlags & 4) == 4) {
                                    Client.menu.addOption(Client.targetVerb, Client.targetName + " -> " + Game.colorTag(65535) + locType.name, 2, entityId, tileX, tileY, -1, false, worldViewId);
                                }
                            } else {
                                if (locType.animCache.hasEntries()) {
                                    // Options 4 down to 0 are each kept only when the state allows
                                    // them through its opFlags bit; a state text that is not null
                                    // replaces the option name.
                                    for (int option = 4; option >= 0; --option) {
                                        if (!Game.hideLocOptions && (state == null || option < 0 || option > 4 || (state.opFlags & 1 << option) != 0)) {
                                            String playerEntryName = locType.animCache.findMatch(BitMasks.bitsB, option);
                                            if (state != null) {
                                                String[] overrides = state.options;
                                                if (overrides != null && option >= 0 && option < overrides.length) {
                                                    String override = overrides[option];
                                                    if (override != null) {
                                                        if (option < 0 || option >= overrides.length) {
                                                            override = null;
                                                        }

                                                        playerEntryName = override;
                                                    }
                                                }
                                            }

                                            // With indexed options on, the name is passed through
                                            // formatLine with its index before the null check, so
                                            // formatLine decides whether an option with no name
                                            // still appears.
                                            if (Client.indexedOptions) {
                                                playerEntryName = DataHolder.formatLine(option, playerEntryName);
                                            }

                                            if (playerEntryName != null) {
                                                // Loc options 0 to 4 map to opcodes 3, 4, 5, 6 and
                                                // 1001; the returned entry id lets addOptionSubMenu
                                                // hang that option's sub entries under it.
                                                int opcode = option == 0 ? 3 : 0;
                                                if (option == 1) {
                                                    opcode = 4;
                                                }

                                                if (option == 2) {
                                                    opcode = 5;
                                                }

                                                if (option == 3) {
                                                    opcode = 6;
                                                }

                                                if (option == 4) {
                                                    opcode = 1001;
                                                }

                                                int selectedId = Client.menu.addOption(playerEntryName, Game.colorTag(65535) + locType.name, opcode, entityId, tileX, tileY, -1, false, worldViewId);
                                                Client.addOptionSubMenu(selectedId, locType.animCache, option, Game.colorTag(65535) + locType.name, opcode, entityId, tileX, tileY, worldViewId);
                                            }
                                        }
                                    }
                                }

                                // Examine is always added for a loc outside target mode, with
                                // opcode 1002 and the type's own id, even when option entries are
                                // hidden.
                                Client.menu.addOption("Examine", Game.colorTag(65535) + locType.name, 1002, locType.id, tileX, tileY, -1, false, worldViewId);
                            }
                        }

                        if (kind == 1) {
                            Actor2 npc = (Actor2) view.shapeCache.get(entityId);
                            if (npc == null) {
                                continue;
                            }

                            // A one-tile NPC standing exactly at a tile centre, scene position &
                            // 127 equal to 64, first offers the options of every other one-tile
                            // NPC and every player at the same exact spot, then its own options.
                            if (npc.definition.sizeScale == 1 && (npc.sceneX & 127) == 64 && (npc.sceneY & 127) == 64) {
                                for (int i = 0; i < view.cornerPool.count; ++i) {
                                    Actor2 other = (Actor2) view.shapeCache.get(((int[]) view.cornerPool.data)[i]);
                                    if (other != null && npc != other && other.definition.sizeScale == 1 && npc.sceneX == other.sceneX && npc.sceneY == other.sceneY) {
                                        Game.addNpcOptions(other, other.index, tileX, tileY, worldViewId);
                                    }
                                }

                                IntCollection players = Client.playerIndexList;
                                int playerCount = players.count;
                                int[] playerIds = players.values;

                                for (int i = 0; i < playerCount; ++i) {
                                    Npc player = (Npc) view.spriteCache.get(playerIds[i]);
                                    if (player != null && npc.sceneX == player.sceneX && npc.sceneY == player.sceneY) {
                                        Game.addPlayerOptions(player, playerIds[i], tileX, tileY, worldViewId);
                                    }
                                }
                            }

                            Game.addNpcOptions(npc, entityId, tileX, tileY, worldViewId);
                        }

                        // Players do the same stacking check, without the size test on themselves,
                        // and the one-tile test still applies to NPCs sharing the spot.
                        if (kind == 0) {
                            Npc player = (Npc) view.spriteCache.get(entityId);
                            if (player == null) {
                                continue;
                            }

                            if ((player.sceneX & 127) == 64 && (player.sceneY & 127) == 64) {
                                for (int i = 0; i < view.cornerPool.count; ++i) {
                                    Actor2 npc = (Actor2) view.shapeCache.get(((int[]) view.cornerPool.data)[i]);
                                    if (npc != null && npc.definition.sizeScale == 1 && player.sceneX == npc.sceneX && player.sceneY == npc.sceneY) {
                                        Game.addNpcOptions(npc, ((int[]) view.cornerPool.data)[i], tileX, tileY, worldViewId);
                                    }
                                }

                                IntCollection players = Client.playerIndexList;
                                int playerCount = players.count;
                                int[] playerIds = players.values;

                                for (int i = 0; i < playerCount; ++i) {
                                    Npc other = (Npc) view.spriteCache.get(playerIds[i]);
                                    if (other != null && player != other && player.sceneX == other.sceneX && player.sceneY == other.sceneY) {
                                        Game.addPlayerOptions(other, playerIds[i], tileX, tileY, worldViewId);
                                    }
                                }
                            }

                            // The focused player's options are deferred: only the tag and view are
                            // stored, and the block after this loop adds them.
                            if (Client.focusedPlayerIndex != entityId) {
                                Game.addPlayerOptions(player, entityId, tileX, tileY, worldViewId);
                            } else {
                                delayedWorldViewId = worldViewId;
                                delayedTag = tag;
                            }
                        }

                        // Ground items are read from the pile at the resolved plane and tile; the
                        // list keeps its own cursor, moved one node ahead before each item is
                        // handled, and reaching the sentinel ends the walk.
                        if (kind == 3) {
                            IntrusiveList pile = view.cellLevels[targetMapId][tileX][tileY];
                            if (pile != null) {
                                LinkNode head = pile.sentinel;
                                LinkNode first = head.next;
                                if (head == first) {
                                    pile.cursor = null;
                                    first = null;
                                } else {
                                    pile.cursor = first.next;
                                }

                                LinkNode following;
                                for (GroundItem item = (GroundItem) first; item != null; item = (GroundItem) following) {
                                    ItemDefinition itemDefinition = ItemDefinition.getDefinition(item.itemId);
                                    if (!Game.hideItemOptions) {
                                        boolean menuFlag = Client.menuFlag;
                                    }

                                    // Items get a target entry only when targetFlags has the value
                                    // 1 set; otherwise options 0 to 4 map to opcodes 18 to 22,
                                    // followed by Examine as 1004 with the item id.
                                    if (Client.targetMode) {
                                        if (!Game.hideItemOptions && (Client.targetFlags & 1) == 1) {
                                            Client.menu.addOption(Client.targetVerb, Client.targetName + " -> " + Game.colorTag(16748608) + itemDefinition.name, 17, item.itemId, tileX, tileY, -1, false, worldViewId);
                                        }
                                    } else {
                                        for (int option = 4; option >= 0; --option) {
                                            if (!Game.hideItemOptions && (option < 0 || option > 4 || (item.opFlags & 1 << option) != 0)) {
                                                String optionName = itemDefinition.groundOptions.findMatch(BitMasks.bitsB, option);
                                                if (Client.indexedOptions) {
                                                    optionName = DataHolder.formatLine(option, optionName);
                                                }

                                                if (optionName != null) {
                                                    int opcode = option == 0 ? 18 : 0;
                                                    if (option == 1) {
                                                        opcode = 19;
                                                    }

                                                    if (option == 2) {
                                                        opcode = 20;
                                                    }

                                                    if (option == 3) {
                                                        opcode = 21;
                                                    }

                                                    if (option == 4) {
                                                        opcode = 22;
                                                    }

                                                    int hintId = Client.menu.addOption(optionName, Game.colorTag(16748608) + itemDefinition.name, opcode, item.itemId, tileX, tileY, -1, false, worldViewId);
                                                    Client.addOptionSubMenu(hintId, itemDefinition.groundOptions, option, Game.colorTag(16748608) + itemDefinition.name, opcode, item.itemId, tileX, tileY, worldViewId);
                                                }
                                            }
                                        }

                                        Client.menu.addOption("Examine", Game.colorTag(16748608) + itemDefinition.name, 1004, item.itemId, tileX, tileY, -1, false, worldViewId);
                                    }

                                    following = pile.cursor;
                                    if (pile.sentinel == following) {
                                        pile.cursor = null;
                                        following = null;
                                    } else {
                                        pile.cursor = following.next;
                                    }
                                }
                            }
                        }

                        // World entities list options 0 to 4 from their definition's actions, each
                        // allowed by its stance bit, with opcodes 63 to 67 and Examine as 1013; in
                        // target mode they add nothing.
                        if (kind == 4) {
                            Player entity = (Player) view.worldEntities.get(entityId);
                            if (entity != null) {
                                ObjectDef playerDef = entity.objectDef;
                                if (!Client.targetMode) {
                                    String[] entityOptions = playerDef.actions;
                                    if (entityOptions != null) {
                                        for (int option = 4; option >= 0; --option) {
                                            if (option < 0 || option > 4 || (entity.stance & 1 << option) != 0) {
                                                String optionName = entityOptions[option];
                                                if (optionName != null) {
                                                    int opcode = option == 0 ? 63 : 0;
                                                    if (option == 1) {
                                                        opcode = 64;
                                                    }

                                                    if (option == 2) {
                                                        opcode = 65;
                                                    }

                                                    if (option == 3) {
                                                        opcode = 66;
                                                    }

                                                    if (option == 4) {
                                                        opcode = 67;
                                                    }

                                                    Client.menu.addOption(optionName, Game.colorTag(15574765) + playerDef.name, opcode, entityId, tileX, tileY, -1, false, worldViewId);
                                                }
                                            }
                                        }
                                    }

                                    Client.menu.addOption("Examine", Game.colorTag(15574765) + playerDef.name, 1013, playerDef.id, tileX, tileY, -1, false, worldViewId);
                                }
                            }
                        }
                    }
                }
            }
        }

        // The deferred player is searched in every world view; the first view with non-zero layers
        // that holds it wins, otherwise the last view holding it is used.
        Npc focused = null;
        if (delayedTag != -1L) {
            int focusTileX = (int) (delayedTag & 127L);
            int focusTileY = (int) (delayedTag >>> 7 & 127L);
            int focusedIndex = Client.focusedPlayerIndex;
            Iterator viewIterator = Client.worldViews.iterator();

            while (viewIterator.hasNext()) {
                MapView candidateView = (MapView) viewIterator.next();
                Npc candidate = (Npc) candidateView.spriteCache.get(focusedIndex);
                if (candidate == null) {
                    continue;
                }

                if (candidateView.layers != 0) {
                    focused = candidate;
                    break;
                }

                focused = candidate;
            }

            // The deferred entry reuses the tile decoded from the held tag and the view id stored
            // with it.
            if (focused != null) {
                Game.addPlayerOptions(focused, Client.focusedPlayerIndex, focusTileX, focusTileY, delayedWorldViewId);
            }

        }
    }

    /**
     * Returns a new one-element array on each call.
     */
    public static MenuActionHandler[] values() {
        return new MenuActionHandler[]{ACTION_0};
    }

    /**
     * Closes the open menu and rebuilds it with one entry: "Cancel" with type 1006, no subtext,
     * not enabled and no children, then count is set to 1 before updateCount runs.
     */
    public static void resetMenu() {
        Game.closeMenu();
        Menu2 menu = Client.menu;
        menu.params[0] = 0;
        menu.texts[0] = "Cancel";
        menu.subtexts[0] = "";
        menu.types[0] = 1006;
        menu.enabled[0] = false;
        menu.children[0] = null;
        menu.count = 1;
        menu.updateCount();
    }

    @Override
    public int getId() {
        // Every instance reports id 0.
        return 0;
    }

}
