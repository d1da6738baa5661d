/*
 * Runs one frame of widget input and also serves as several small adapters, all sharing the
 * untyped field K, whose content the constructor picks. For widgets, E copies the mouse into K and
 * walks the root group through the recursive B. B clips each widget to its parent's box, builds
 * menu entries, fires key triggers, drives old-style scrollbars through F, records drag and hover
 * positions and queues listener scripts. A then moves, drops or cancels the dragged widget from
 * the positions B recorded, and G runs the queued deques, skipping events whose dynamic child is
 * gone. C, D, H and t open, move and close interface groups, with J, K and L running their load,
 * resize and update listeners. The remaining methods write ASN.1 tag and length bytes to a
 * ByteArrayOutputStream, answer Android layout, menu, swipe and inset callbacks, and turn log
 * calls and exception chains into Sentry events.
 */
package io.sentry

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.ActionMenuView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.behavior.SwipeDismissBehavior
import app.render.IntTable as ClientPacketType
import game.ClientState
import app.render.LinkNode as KeyedNode
import app.render.Model2 as MapElement
import app.render.Widget2 as MapIcon
import game.MouseEvent
import engine.MouseHandler
import app.render.GameStateListener
import game.MouseSnapshot
import app.render.LinkNode as Node
import app.render.NodeList as NodeDeque
import app.render.PooledStream as OutgoingPacket
import app.render.ParsedScript as ScriptEvent
import app.render.Dispatcher
import game.SubInterface
import game.WebAction
import game.WebContent
import game.WebParameter
import app.render.Game
import app.render.Widget
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.ArrayDeque
import java.util.HashMap
import java.util.HashSet
import java.util.Vector
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import osrs.Client
import ps.ferox.mobile.android.GameView
import ui.WidgetEvent
import ui.WidgetLayout
import app.map.region.WidgetCache as WidgetManager

/**
 * Each method casts K to the one type it needs, such as MouseSnapshot, Layout,
 * ByteArrayOutputStream, Vector, Scopes or SentryStackTraceFactory. An instance therefore only
 * works for the methods that match what it was built with; any other call fails with a
 * ClassCastException, or with a null error when K was never set.
 */
open class T1 :
    io.sentry.android.replay.util.h_2,
    io.sentry.logger.a_2,
    i.y_2,
    i.k_2,
    j.Z_2,
    J.v_2,
    I.r_2,
    u0.a_2 {
    /**
     * The single piece of state every method reads; a constructor sets it and each use casts it to
     * the type that method expects.
     */
    @JvmField
    var K: Any? = null

    /**
     * Wraps an object the caller built, for example the ByteArrayOutputStream that M, N, P and R
     * append to, the Layout the line queries read, or the MouseSnapshot that E fills and B reads.
     */
    constructor(value: Any?) {
        K = value
    }

    /**
     * Chooses what K holds from kind: 3 gives a Handler on the main looper, 16 an empty Vector for
     * r and w, and 5, 7 and every other value build the library objects shown.
     */
    constructor(kind: Int) {
        when (kind) {
            // A Handler built on Looper.getMainLooper runs whatever is posted through it on the
            // main thread, whichever thread created this object.
            3 -> {
                val mainLooper = Looper.getMainLooper()
                K = Handler(mainLooper)
            }
            5 -> K = io.sentry.util.d_2(L0.A_2(18))
            7 -> K = io.sentry.transport.q_2()
            16 -> K = Vector<Any?>()
            else -> K = io.sentry.android.core.F_2(L0_2.K)
        }
    }

    /**
     * K stays null here, so every method that casts K fails until a value is assigned to the field
     * directly.
     */
    constructor()

    /**
     * Advances the active drag (drag.source) by one tick, then continues a container scroll drag.
     * It reads widgetFound, parentFound, widgetX, widgetY, minX and minY, which E clears and B
     * fills while walking, so it only sees correct positions when called after that walk in the
     * same frame. If the walk did not reach the dragged widget or its anchor, the drag is dropped
     * from its second tick on.
     */
    open fun A(manager: WidgetManager) {
        val drag = manager.dragState
        val dragged = drag.source
        if (dragged != null) {
            // ticks counts the calls since the drag began; the dead time check below and the
            // cancel branch at the end compare against it.
            val ticks = drag.ticks + 1
            drag.ticks = ticks
            val startX = drag.startX
            val startY = drag.startY
            // Both flags are only true when this frame's walk in B reached the dragged widget and
            // its anchor, so positions left from an interface that has since closed are not
            // reused.
            if (drag.widgetFound && drag.parentFound) {
                val parent = drag.anchor
                val parentX = drag.minX
                val parentY = drag.minY
                val widgetX = drag.widgetX
                val widgetY = drag.widgetY
                val mouseX = MouseHandler.mouseX
                val mouseY = MouseHandler.mouseY
                // startX and startY are the press offset inside the dragged widget, so subtracting
                // them gives where the widget's top-left corner must go to keep the press point
                // under the mouse.
                var x = mouseX - startX
                var y = mouseY - startY
                // Clamps into the anchor's box. Example: minX 10, anchor width 100, widget width
                // 30 and mouseX - startX = 95 give maxX 110; 30 + 95 exceeds it, so x becomes 80,
                // while a value of 4 would be raised to 10. The upper clamp is applied last, so a
                // widget wider than its anchor ends up left of minX.
                if (x < parentX) {
                    x = parentX
                }
                val width = dragged.width
                val maxX = parent.width + parentX
                if (width + x > maxX) {
                    x = maxX - width
                }
                if (y < parentY) {
                    y = parentY
                }
                // The same clamp vertically: y stays within minY..minY + anchor height - widget
                // height.
                val height = dragged.height
                val maxY = parent.height + parentY
                if (height + y > maxY) {
                    y = maxY - height
                }
                // The deltas measure how far the drag would move the widget from where B found it
                // drawn this frame.
                val deltaX = x - widgetX
                val deltaY = y - widgetY
                val deadZone = dragged.dragDeadZone
                // No movement counts until more than dragDeadTime ticks have passed; after that,
                // moved is set as soon as either delta lies outside -deadZone..deadZone. Example:
                // deadZone 5 with deltaX 3 and deltaY -7 sets moved, while deltas of exactly 5 or
                // -5 do not. A itself never clears moved.
                if (ticks > dragged.dragDeadTime) {
                    if (deltaX <= deadZone) {
                        val negativeZone = -deadZone
                        if (deltaX < negativeZone || deltaY > deadZone || deltaY < negativeZone) {
                            drag.moved = true
                        }
                    } else {
                        drag.moved = true
                    }
                }
                // The position relative to the anchor's content, its scroll added back, is what
                // onDrag and onDragComplete receive as primaryId and secondaryId.
                val scriptX = x - parentX + parent.scrollX
                val scriptY = y - parentY + parent.scrollY
                // onDrag runs on every tick once the drag has moved, whether or not the position
                // changed since the last tick.
                if (dragged.onDrag != null && drag.moved) {
                    val builder = ScriptEvent.builderWithScript(dragged)
                    builder.args = dragged.onDrag
                    builder.primaryId = scriptX
                    builder.secondaryId = scriptY
                    Dispatcher.dispatch(ScriptEvent(builder), 500000, 475000)
                }
                // currentButton 0 or 2 ends the drag in this call; with any other value the drag
                // carries on next tick.
                val button = MouseHandler.currentButton
                if (button == 0 || button == 2) {
                    // A drag that moved is a drop: onDragComplete gets the hovered drop target as
                    // defRef, and a packet is queued on Client.packetWriter only when B found such
                    // a target this frame and the widget cache returns an ancestor for the dragged
                    // widget.
                    if (drag.moved) {
                        if (dragged.onDragComplete != null) {
                            val builder = ScriptEvent.builderWithScript(dragged)
                            builder.args = dragged.onDragComplete
                            builder.primaryId = scriptX
                            builder.secondaryId = scriptY
                            builder.defRef = drag.hover
                            Dispatcher.dispatch(ScriptEvent(builder), 500000, 475000)
                        }
                        val dropTarget = drag.hover
                        if (dropTarget != null && Client.widgetCache.getAncestor(dragged) != null) {
                            // Field order and byte orders follow the packet layout: dragged id
                            // big-endian, its child index, target id little-endian, the dragged
                            // selected index, the target selected index little-endian, then the
                            // target child index with the low byte plus 128.
                            val packetType = ClientPacketType.ENTRY_51_16
                            val connection = Client.packetWriter
                            val packet = OutgoingPacket.allocateFor(packetType, connection.filter)
                            packet.buffer.putInt(dragged.cacheId)
                            packet.buffer.putShort(dragged.childIndex)
                            packet.buffer.putIntLE(dropTarget.cacheId)
                            packet.buffer.putShort(dragged.selectedIndex)
                            packet.buffer.putShortLE(dropTarget.selectedIndex)
                            packet.buffer.putShortAdd(dropTarget.childIndex)
                            connection.addChunk(packet)
                        }
                    } else {
                        // A drag that never moved is treated as a click at the original press
                        // point, startX and startY inside the widget plus where B last drew it.
                        val releaseX = startX + widgetX
                        val releaseY = startY + widgetY
                        // With button 2, or with no targetSelection, the click goes to
                        // handleDragDrop. With a selection that isTargetable rejects, it goes to
                        // releaseDrag only if the menu has entries, and otherwise nothing is done
                        // for it.
                        if (MouseHandler.currentButton != 2) {
                            val selection = ClientState.targetSelection
                            if (selection != null) {
                                val targetId = selection.id
                                val enabled = selection.enabled
                                if (!Client.isTargetable(targetId, enabled)) {
                                    if (Client.menu.count > 0) {
                                        ClientState.releaseDrag(releaseX, releaseY)
                                    }
                                } else {
                                    Client.handleDragDrop(releaseX, releaseY)
                                }
                            } else {
                                Client.handleDragDrop(releaseX, releaseY)
                            }
                        } else {
                            Client.handleDragDrop(releaseX, releaseY)
                        }
                    }
                    // Clearing source ends the drag, so later calls skip this whole block until
                    // another drag begins.
                    drag.source = null
                    drag.anchor = null
                }
            } else if (ticks > 1) {
                if (!drag.moved && Client.menu.count > 0) {
                    ClientState.releaseDrag(startX + drag.widgetX, startY + drag.widgetY)
                }
                drag.source = null
                drag.anchor = null
            }
        }
        // Scroll dragging of a container that B marked when it was pressed while its content was
        // taller than its box. It pauses while a widget drag is active and ends once
        // scrollDragging is false, which B sets whenever it sees currentButton other than 1.
        if (Client.scrollingWidget != null) {
            if (drag.source != null) {
                return
            }
            if (!Client.scrollDragging) {
                Client.scrollingWidget = null
                return
            }
            // Only acts while flagA, this frame's click button, is 1 and button 1 is down. The
            // content moves by twice the pointer movement, in the opposite sense: scrollX 150 and
            // a 30 pixel move to the right give 90, then the result is clamped.
            if (GameStateListener.flagA == 1 && MouseHandler.currentButton == 1) {
                val scrolling = Client.scrollingWidget
                val previousX = MouseHandler.previousX
                val previousY = MouseHandler.previousY
                val mouseX = MouseHandler.mouseX
                val mouseY = MouseHandler.mouseY
                scrolling.scrollX -= (mouseX - previousX) * 2
                val newScrollX = scrolling.scrollX
                // maxScrollX is negative when the content is narrower than the box; the zero clamp
                // that follows then wins, leaving scrollX at 0.
                val maxScrollX = scrolling.scrollWidth - scrolling.width
                if (newScrollX > maxScrollX) {
                    scrolling.scrollX = maxScrollX
                }
                if (scrolling.scrollX < 0) {
                    scrolling.scrollX = 0
                }
                // Vertical scrolling mirrors the horizontal case, clamped to 0..scrollHeight -
                // height with the zero clamp applied last.
                scrolling.scrollY -= (mouseY - previousY) * 2
                val newScrollY = scrolling.scrollY
                val maxScrollY = scrolling.scrollHeight - scrolling.height
                if (newScrollY > maxScrollY) {
                    scrolling.scrollY = maxScrollY
                }
                if (scrolling.scrollY < 0) {
                    scrolling.scrollY = 0
                }
            }
        }
    }

    /**
     * Walks widgets[start..end] in array order, keeping only those whose parentId and
     * parentChildIndex match the given parent, and clips each to clipLeft..clipRight by
     * clipTop..clipBottom. offsetX and offsetY are the screen position of the parent's content,
     * already shifted by its scroll. For each visited widget it updates text fields and web views,
     * adds menu entries, fires key triggers, records drag and hover state for A and E, runs the
     * old scrollbar through F and queues listener scripts on queues, then recurses into containers
     * and opened sub-interfaces.
     */
    open fun B(
        widgets: Array<Widget?>,
        start: Int,
        end: Int,
        parentId: Int,
        parentIndex: Int,
        clipLeft: Int,
        clipTop: Int,
        clipRight: Int,
        clipBottom: Int,
        offsetX: Int,
        offsetY: Int,
        manager: WidgetManager,
        cycle: Int,
        queues: X1.N_2,
    ) {
        // The mouse state E copied into K before the walk; every nested call reads this same
        // snapshot.
        val mouse = K as MouseSnapshot
        for (index in start..end) {
            val widget = widgets[index]
            // Widget keeps the hidden flag in clickable and the newer-format mark in hidden, as its
            // decoder names them; isIf3 below reads hidden.
            if (widget != null && widget.parentId == parentId && widget.parentChildIndex == parentIndex &&
                !widget.clickable && widget.type == 0 && widget.childIndex == -1
            ) {
                val subInterface = manager.spare.find(widget.cacheId.toLong()) as SubInterface?
                if (subInterface != null) {
                    val group = subInterface.group
                    val children = Client.widgetCache.widgets[group]
                    for (child in children) {
                        val childParentId = child.parentId
                    }
                }
            }
        }
        // menuOpen is captured once for the whole call, so the consumeClick checks use the state
        // at its start, while other checks read Client.menuOpen live and see a menu opened during
        // the walk.
        val menuOpen = Client.menuOpen
        val keyboard = Client.keyboard
        for (index in start..end) {
            val widget = widgets[index]
            if (widget != null && widget.parentId == parentId && widget.parentChildIndex == parentIndex) {
                val hover = manager.hoverState
                val drag = manager.dragState
                // Newer-format widgets are visited only when something can react to them
                // (container, web or text type, a listener, the minimap, non-zero config or
                // subtype flags, or being the drag anchor) and they are not hidden. Old-format
                // widgets are skipped only when they are hidden containers for which hover.f
                // returns false.
                if ((!widget.isIf3 || widget.type == 0 || widget.type == 11 || widget.hasListener ||
                        widget.contentType == 1338 || widget.type == 12 || manager.getConfigFlags(widget) != 0 ||
                        manager.getSubType(widget) != 0 || widget === drag.anchor) &&
                    (if (widget.isIf3) !widget.clickable else widget.type != 0 || hover.f(widget) || !widget.clickable)
                ) {
                    val widgetType = widget.type
                    // Type 11 widgets show a remote page: when applySyncState returns true and the
                    // page is ready, the children are laid out again, the page action is set to
                    // type 3 with the content name, and onWebLoad is queued on the K deque that G
                    // drains.
                    if (widgetType == 11) {
                        if (widget.applySyncState(manager, Game.spriteCache)) {
                            if (widget.isWebReady()) {
                                WidgetLayout.revalidate(widget.children, widget, true, manager, queues)
                                val webView = widget.webView
                                val action = webView.c as WebAction
                                val name = (webView.d_3 as WebContent).name
                                action.type = 3
                                action.value = name
                            }
                            if (widget.onWebLoad != null) {
                                val builder = ScriptEvent.builderWithScript(widget)
                                builder.args = widget.onWebLoad
                                val event = ScriptEvent(builder)
                                (queues.K as NodeDeque).add(event)
                            }
                        }
                    } else if (widgetType == 12) {
                        // Type 12 widgets own a text editor. The font is attached the first time
                        // its sprite loads; while loadSprite returns null the field stays not
                        // ready and each later visit tries again.
                        val textField = widget.getEditor()
                        if (textField != null) {
                            val fontLoaded = textField.ready
                            if (!fontLoaded && widget.spriteCacheId != -1) {
                                // The scroll and selection read before the font is set are written
                                // back after flushText. Loading the font therefore leaves
                                // them as the user had them.
                                val scrollX = textField.scrollX
                                val scrollY = textField.scrollY
                                val selectionStart = textField.selectEnd
                                val selectionEnd = textField.caret
                                val font = widget.loadSprite(manager)
                                if (font != null) {
                                    textField.layout.setFont(font)
                                    textField.placeholder.setFont(font)
                                    textField.ready = true
                                    textField.clampScroll(textField.scrollX, textField.scrollY)
                                    textField.setSelection(textField.selectEnd, textField.caret)
                                    if (textField.trimLines()) {
                                        textField.fireCaretMove()
                                    }
                                    widget.flushText(textField)
                                    textField.clampScroll(scrollX, scrollY)
                                    textField.setSelection(selectionStart, selectionEnd)
                                }
                            } else if (fontLoaded) {
                                // Once the font is in place, flushText runs on every visit of a
                                // ready field.
                                widget.flushText(textField)
                            }
                            // blinkTick cycles from 0 to 59.
                            textField.blinkTick = (textField.blinkTick + 1) % 60
                            // clickCooldown is set to 25 by a click that G handles and drops by
                            // one per visit; a second click on the same index while it is above
                            // zero becomes a word or line selection there.
                            var cooldown = textField.clickCooldown
                            if (cooldown > 0) {
                                cooldown--
                                textField.clickCooldown = cooldown
                            }
                        }
                    }
                    val x = widget.relativeX + offsetX
                    val y = widget.relativeY + offsetY
                    var left: Int
                    var top: Int
                    var right: Int
                    var bottom: Int
                    // Type 9 is a line from (x, y) to (x + width, y + height); width and height
                    // may be negative, so the ends are sorted into a box. Example: x 50 and width
                    // -20 give left 30 and right 51, the extra 1 putting the end pixel inside the
                    // box.
                    if (widget.type == 9) {
                        left = widget.width + x
                        var lineBottom = widget.height + y
                        val lineRight: Int
                        if (left < x) {
                            lineRight = x
                        } else {
                            lineRight = left
                            left = x
                        }
                        if (lineBottom < y) {
                            top = lineBottom
                            lineBottom = y
                        } else {
                            top = y
                        }
                        right = lineRight + 1
                        bottom = lineBottom + 1
                        if (left <= clipLeft) {
                            left = clipLeft
                        }
                        if (top <= clipTop) {
                            top = clipTop
                        }
                        if (right >= clipRight) {
                            right = clipRight
                        }
                        if (bottom >= clipBottom) {
                            bottom = clipBottom
                        }
                    } else {
                        // Other types start their box at the widget origin and cut it to the
                        // parent's clip, which can leave it empty with left >= right or top >=
                        // bottom.
                        right = widget.width + x
                        bottom = widget.height + y
                        left = if (x > clipLeft) x else clipLeft
                        if (y > clipTop) {
                            top = y
                        } else {
                            top = clipTop
                        }
                        if (right >= clipRight) {
                            right = clipRight
                        }
                        if (bottom >= clipBottom) {
                            bottom = clipBottom
                        }
                    }
                    // Records where the dragged widget is drawn in this walk; A reads widgetFound,
                    // widgetX and widgetY to move it.
                    if (drag.source === widget) {
                        drag.widgetFound = true
                        drag.widgetX = x
                        drag.widgetY = y
                    }
                    val listening: Boolean
                    // Key listening depends on manager.targetMode: 0 lets every listening widget
                    // hear keys, 2 only widgets whose group (cacheId ushr 16) equals targetId, 3
                    // only the widget whose cacheId equals targetId, and any other mode none.
                    // Example: group 163, child 5 is cacheId 10682373, and 10682373 ushr 16 is
                    // 163.
                    if (widget.keyListening) {
                        val mode = manager.targetMode
                        listening = mode == 0 ||
                            (if (mode != 2) mode == 3 && manager.targetId == widget.cacheId else widget.cacheId ushr 16 == manager.targetId)
                    } else {
                        listening = false
                    }
                    // Newer-format widgets with an empty clipped box are skipped unless they
                    // listen for keys, so offscreen ones get no mouse, menu or listener work and
                    // their children are not walked.
                    if (listening || !widget.isIf3 || left < right && top < bottom) {
                        if (widget.isIf3) {
                            // A click-blocking widget under the mouse calls queues.b, abandons a
                            // drag that has not ticked yet, and calls consumeClick when no menu
                            // was open at the start of the walk.
                            if (widget.blocksClicks) {
                                val mouseX = mouse.x
                                if (mouseX >= left) {
                                    val mouseY = mouse.y
                                    if (mouseY >= top && mouseX < right && mouseY < bottom) {
                                        queues.b()
                                        if (drag.ticks == 0) {
                                            drag.source = null
                                            drag.anchor = null
                                        }
                                        if (!menuOpen) {
                                            WidgetEvent.consumeClick()
                                        }
                                    }
                                }
                            } else if (widget.blocksScroll) {
                                val mouseX = mouse.x
                                if (mouseX >= left) {
                                    val mouseY = mouse.y
                                    if (mouseY >= top && mouseX < right && mouseY < bottom) {
                                        // Drop queued scroll events of widgets underneath
                                        val deque = queues.K as NodeDeque
                                        var event = deque.takeFirst() as ScriptEvent?
                                        while (event != null) {
                                            // An event counts as a scroll event when its flag is
                                            // set and its args are the same object as its widget's
                                            // onScroll list; such events are unlinked while the
                                            // scan goes on with takeNext.
                                            if (event.flag && event.args === event.def.onScroll) {
                                                event.unlink()
                                            }
                                            event = deque.takeNext() as ScriptEvent?
                                        }
                                    }
                                }
                            }
                        }
                        // The hit tests below use this frame's click position when a click
                        // happened and the current mouse position otherwise.
                        var mouseX = mouse.x
                        var mouseY = mouse.y
                        if (mouse.clickButton != 0) {
                            mouseX = mouse.clickX
                            mouseY = mouse.clickY
                        }
                        // A click inside a click-blocking widget, or a widget with a type 0
                        // sub-interface opened on it, clears viewportClicked, except for the game
                        // view widget (1337) or while the camera is being moved.
                        val subInterface = manager.spare.find(widget.cacheId.toLong()) as SubInterface?
                        if ((widget.blocksClicks || subInterface != null && subInterface.type == 0) &&
                            mouseX >= left && mouseY >= top && mouseX < right && mouseY < bottom &&
                            widget.contentType != 1337 && !GameView.getMovingCamera()
                        ) {
                            Client.viewportClicked = false
                        }
                        val inside: Boolean
                        // inside drives the game view forwarding, the world map markers and menu
                        // building, and is computed from the position chosen above, not from the
                        // clipped box alone.
                        if (mouseX >= left && mouseY >= top && mouseX < right && mouseY < bottom) {
                            inside = true
                        } else {
                            inside = false
                        }
                        val contentType = widget.contentType
                        // 1337 and 1338 widgets take only their own branch here: they get no menu
                        // entries, key triggers or listeners, and their children are not walked.
                        if (contentType == 1337) {
                            if (!Client.viewportLocked && !menuOpen && inside) {
                                WidgetEvent.viewportClick(mouseX, mouseY, left, top)
                                // viewportClicked is set only for button 1 while no click (flagA
                                // 0) happened this frame.
                                if (MouseHandler.currentButton == 1 && GameStateListener.flagA == 0) {
                                    Client.viewportClicked = true
                                }
                            }
                        } else if (contentType == 1338) {
                            // The minimap is drawn from inside the input walk, at the widget's
                            // unclipped origin.
                            WidgetLayout.drawMinimap(x, y, widget)
                        } else {
                            if (contentType == 1400) {
                                // Markers are updated before the menu check, so they refresh even
                                // with a menu open or the mouse outside the widget; inside is
                                // passed along for their hover state.
                                Client.worldMap.updateMarkers(mouseX, mouseY, x, y, widget.width, widget.height, inside)
                            }
                            // Menu entries are only added when the chosen mouse position is inside
                            // this widget and no menu was open at the start of the walk.
                            if (!menuOpen && inside) {
                                if (widget.contentType == 1400) {
                                    val worldMap = Client.worldMap
                                    val width = widget.width
                                    val height = widget.height
                                    val opcodes = worldMap.menuOpcodes
                                    if (worldMap.settings.showMenu) {
                                        // The visible span of the map in map units, rounded up;
                                        // the query window reaches one unit past each half-span
                                        // around the centre, so icons on the border are included.
                                        val columns = Math.ceil((width / worldMap.zoom).toDouble()).toInt()
                                        val rows = Math.ceil((height / worldMap.zoom).toDouble()).toInt()
                                        val grid = worldMap.iconGrid
                                        val centerX = worldMap.centerX
                                        val halfColumns = columns / 2
                                        val centerY = worldMap.centerY
                                        val halfRows = rows / 2
                                        val icons = grid.query(
                                            centerX - halfColumns - 1,
                                            centerY - halfRows - 1,
                                            halfColumns + centerX + 1,
                                            halfRows + centerY + 1,
                                            x,
                                            y,
                                            height,
                                            mouseX,
                                            mouseY,
                                        )
                                        if (!icons.isEmpty()) {
                                            val iterator = icons.iterator()
                                            var added = false
                                            // Goes through the icons under the mouse until one of
                                            // them adds an option, so only that icon's options
                                            // reach the menu. Options are added from the last
                                            // index to the first, each with the opcode at the same
                                            // index of menuOpcodes.
                                            do {
                                                if (!iterator.hasNext()) {
                                                    break
                                                }
                                                val icon = iterator.next() as MapIcon
                                                val element = MapElement.forId(icon.elementId())
                                                var optionIndex = opcodes.size - 1
                                                added = false
                                                while (optionIndex >= 0) {
                                                    val action = element.actions[optionIndex]
                                                    if (action != null) {
                                                        val name = element.name
                                                        // Each entry carries the element id and the packed
                                                        // position and destination of the icon, together
                                                        // with the action text and element name.
                                                        Client.addMenuOption(
                                                            opcodes[optionIndex],
                                                            icon.elementId(),
                                                            icon.position.packed(),
                                                            icon.destination.packed(),
                                                            action,
                                                            name,
                                                        )
                                                        added = true
                                                    }
                                                    optionIndex--
                                                }
                                            } while (!added)
                                        }
                                    }
                                } else {
                                    // Every other widget adds its own menu entries through the
                                    // menu action handler.
                                    app.map.region.MenuActionHandler.addWidgetMenu(widget)
                                }
                            }
                            if (listening) {
                                // Each trigger fires when one of its keys is typed or held with matching modifiers
                                var trigger = 0
                                while (true) {
                                    val triggers = widget.keyTriggers
                                    if (trigger >= triggers.size) {
                                        break
                                    }
                                    var matched = false
                                    var fire = false
                                    // A trigger's key list is scanned until a key is typed this
                                    // frame or held: a timer still in the future stops the scan
                                    // without firing, a modifier mismatch marks the trigger
                                    // matched but moves on to the next key, and a match with the
                                    // right modifiers fires it.
                                    if (triggers[trigger] != null) {
                                        var keyIndex = 0
                                        matched = false
                                        keys@ while (true) {
                                            val keys = widget.keyTriggers[trigger]
                                            if (keyIndex >= keys.size) {
                                                fire = false
                                                break
                                            }
                                            val held: Boolean
                                            // Holding a key only counts once keyTimers exists,
                                            // which happens on the first fire below, so holding a
                                            // key alone does not fire a widget that has never
                                            // fired.
                                            if (widget.keyTimers != null) {
                                                held = keyboard.isFlagSet(keys[keyIndex].toInt())
                                            } else {
                                                held = false
                                            }
                                            val keyEvents = Client.keyboard
                                            val key = widget.keyTriggers[trigger][keyIndex]
                                            var eventIndex = 0
                                            // Looks for the key among this frame's typed key
                                            // codes; if it is neither typed nor held, the next key
                                            // of the trigger is tried.
                                            while (true) {
                                                if (eventIndex < keyEvents.b_2) {
                                                    if ((keyEvents.d_3 as IntArray)[eventIndex] != key.toInt()) {
                                                        eventIndex++
                                                        continue
                                                    }
                                                } else if (!held) {
                                                    break
                                                }
                                                val timers = widget.keyTimers
                                                // keyTimers holds the first cycle at which the
                                                // trigger may fire again; until then a typed or held
                                                // key keeps it matched without firing.
                                                if (timers != null && timers[trigger] > cycle) {
                                                    fire = false
                                                } else {
                                                    // Modifier mask bits require keyboard flags: 1 needs
                                                    // flag 82 and 4 needs flag 81 (G reads these two as
                                                    // ctrl and shift), 2 needs flag 86, and 8 forbids
                                                    // all three. A mask of 0 accepts any state. Example:
                                                    // mask 5 only fires with flags 82 and 81 both set.
                                                    val modifiers = widget.keyModifiers[trigger][keyIndex].toInt()
                                                    if (modifiers != 0 && ((modifiers and 8) != 0 &&
                                                            (keyboard.isFlagSet(86) || keyboard.isFlagSet(82) || keyboard.isFlagSet(81)) ||
                                                            (modifiers and 2) != 0 && !keyboard.isFlagSet(86) ||
                                                            (modifiers and 1) != 0 && !keyboard.isFlagSet(82) ||
                                                            (modifiers and 4) != 0 && !keyboard.isFlagSet(81))
                                                    ) {
                                                        // matched stays true after a modifier mismatch, so a
                                                        // trigger whose key is down with the wrong modifiers
                                                        // keeps its timer.
                                                        matched = true
                                                        break
                                                    }
                                                    fire = true
                                                }
                                                matched = true
                                                break@keys
                                            }
                                            keyIndex++
                                        }
                                    } else {
                                        fire = false
                                        matched = false
                                    }
                                    // Triggers 0..9 act as widget options 1..10; trigger 10 resets
                                    // the menu and adds the target menu with the verb from
                                    // manager.getText (the text null when missing) and bits 11..16
                                    // of the config flags. Higher triggers only arm their timers.
                                    if (fire) {
                                        if (trigger < 10) {
                                            Client.widgetOption(trigger + 1, widget.cacheId, widget.childIndex, widget.selectedIndex, "")
                                        } else if (trigger == 10) {
                                            app.map.region.MenuActionHandler.resetMenu()
                                            var verb = manager.getText(widget)
                                            if (verb == null) {
                                                verb = "null"
                                            }
                                            val label = widget.targetName + Game.colorTag(16777215)
                                            val flags = manager.getConfigFlags(widget)
                                            Client.addTargetMenu(widget.cacheId, widget.childIndex, flags shr 11 and 0x3f, widget.selectedIndex, verb, label)
                                        }
                                        val rate = widget.keyRates[trigger]
                                        // Both arrays are allocated on the first fire, one slot
                                        // per trigger; keyDelays starts as zeros.
                                        if (widget.keyTimers == null) {
                                            widget.keyTimers = IntArray(widget.keyTriggers.size)
                                        }
                                        if (widget.keyDelays == null) {
                                            widget.keyDelays = IntArray(widget.keyTriggers.size)
                                        }
                                        // rate 0 fires once per press: the timer is parked at
                                        // Int.MAX_VALUE until the key is released. Otherwise the
                                        // first repeat waits rate plus keyDelays, later ones only
                                        // rate. Example: cycle 100, rate 5, delay 20 fires again
                                        // at 125, then 130, 135 and so on while held.
                                        if (rate != 0) {
                                            val timers = widget.keyTimers
                                            if (timers[trigger] == 0) {
                                                timers[trigger] = cycle + rate + widget.keyDelays[trigger]
                                            } else {
                                                timers[trigger] = cycle + rate
                                            }
                                        } else {
                                            widget.keyTimers[trigger] = Int.MAX_VALUE
                                        }
                                    }
                                    // Once no key of the trigger is typed or held, its timer
                                    // returns to 0, so the next press fires at once and the
                                    // first-repeat delay applies again.
                                    if (!matched) {
                                        val timers = widget.keyTimers
                                        if (timers != null) {
                                            timers[trigger] = 0
                                        }
                                    }
                                    trigger++
                                }
                            }
                            // Ends the container scroll drag that A carries on, as soon as any
                            // visited widget sees a button other than 1.
                            if (MouseHandler.currentButton != 1) {
                                Client.scrollDragging = false
                            }
                            // Newer-format mouse handling: hovered uses the current mouse, held
                            // needs button 1 (or 4 outside singleButtonMode) over the widget, and
                            // clicked needs this frame's click point inside the box.
                            if (widget.isIf3) {
                                val currentX = mouse.x
                                var hovered: Boolean
                                if (currentX >= left && mouse.y >= top && currentX < right && mouse.y < bottom) {
                                    hovered = true
                                } else {
                                    hovered = false
                                }
                                val button = mouse.button
                                var held: Boolean
                                if (button != 1 && (ClientState.singleButtonMode || button != 4) || !hovered) {
                                    held = false
                                } else {
                                    held = true
                                }
                                val clickButton = mouse.clickButton
                                var clicked: Boolean
                                // A press counts when clickButton is 0 while currentButton is 1,
                                // or when clickButton is 4 outside singleButtonMode.
                                if ((clickButton == 0 && MouseHandler.currentButton == 1 || !ClientState.singleButtonMode && clickButton == 4) &&
                                    mouse.clickX >= left && mouse.clickY >= top && mouse.clickX < right && mouse.clickY < bottom
                                ) {
                                    clicked = true
                                } else {
                                    clicked = false
                                }
                                // beginDrag gets the press point relative to the widget origin,
                                // and onWidgetPressed only runs when it returns true.
                                if (clicked && !Client.menuOpen && manager.beginDrag(mouse.clickX - x, mouse.clickY - y, widget)) {
                                    ClientState.onWidgetPressed()
                                }
                                val currentType = widget.type
                                // Web and text widgets get their clicks and holds as MouseEvent
                                // types 0 and 1 on the N deque, relative to the widget origin; G
                                // applies them after the walk.
                                if (currentType == 11 || currentType == 12) {
                                    if (clicked) {
                                        val event = MouseEvent(0, MouseHandler.mouseX - x, MouseHandler.mouseY - y, widget)
                                        (queues.N as NodeDeque).add(event)
                                    }
                                    if (held) {
                                        val event = MouseEvent(1, MouseHandler.mouseX - x, MouseHandler.mouseY - y, widget)
                                        (queues.N as NodeDeque).add(event)
                                    }
                                }
                                if (widget.contentType == 1400) {
                                    Client.worldMap.handleClick(mouseX, mouseY, hovered and held, hovered and clicked)
                                }
                                // While another widget is dragged, each hovered widget whose
                                // config flags pass isDropTarget becomes drag.hover, so the last
                                // one walked wins; A passes it to onDragComplete and the drop
                                // packet.
                                if (drag.source != null && manager.dragState.source !== widget && hovered &&
                                    ClientState.isDropTarget(manager.getConfigFlags(widget))
                                ) {
                                    drag.hover = widget
                                }
                                // Records the anchor's position; A keeps the dragged widget inside
                                // the anchor from there.
                                if (drag.anchor === widget) {
                                    drag.parentFound = true
                                    drag.minX = x
                                    drag.minY = y
                                }
                                if (widget.hasListener) {
                                    // The scroll listener still sees the real flags; for the
                                    // listeners after it, clicked, held and hovered are cleared
                                    // when a drag is active or a menu is open.
                                    if (hovered && mouse.scroll != 0 && widget.onScroll != null) {
                                        val builder = ScriptEvent.builderWithScript(widget)
                                        builder.markBuilt()
                                        builder.setArgs(widget.onScroll)
                                        builder.setPrimaryId(mouse.scroll)
                                        queues.p(builder.build())
                                    }
                                    if (drag.source != null || Client.menuOpen) {
                                        clicked = false
                                        held = false
                                        hovered = false
                                    }
                                    // isClicked latches from the press until the button is
                                    // released, so onClickRepeat and onRelease belong to the same
                                    // press. A container whose content is taller than its box also
                                    // becomes the scroll drag that A handles.
                                    if (!widget.isClicked && clicked) {
                                        widget.isClicked = true
                                        if (widget.type == 0 && widget.scrollHeight > widget.height) {
                                            Client.scrollingWidget = widget
                                            Client.scrollDragging = true
                                        }
                                    }
                                    if (widget.isClicked && held && widget.onClickRepeat != null) {
                                        val builder = ScriptEvent.builderWithScript(widget)
                                        builder.markBuilt()
                                        builder.setArgs(widget.onClickRepeat)
                                        builder.setSlot(MouseHandler.mouseX - x)
                                        builder.setPrimaryId(MouseHandler.mouseY - y)
                                        queues.p(builder.build())
                                    }
                                    if (widget.isClicked && !held) {
                                        widget.isClicked = false
                                        if (widget.onRelease != null) {
                                            val builder = ScriptEvent.builderWithScript(widget)
                                            builder.markBuilt()
                                            builder.setArgs(widget.onRelease)
                                            // onRelease gets the click position from flagB and
                                            // flagC, while onReleaseDeferred gets the current
                                            // mouse position and goes to the M deque that G
                                            // drains.
                                            builder.setSlot(GameStateListener.flagB - x)
                                            builder.setPrimaryId(GameStateListener.flagC - y)
                                            queues.p(builder.build())
                                        }
                                        if (widget.onReleaseDeferred != null) {
                                            val builder = ScriptEvent.builderWithScript(widget)
                                            builder.markBuilt()
                                            builder.setArgs(widget.onReleaseDeferred)
                                            builder.setSlot(MouseHandler.mouseX - x)
                                            builder.setPrimaryId(MouseHandler.mouseY - y)
                                            val event = builder.build()
                                            (queues.M as NodeDeque).add(event)
                                        }
                                    }
                                    // onHold runs on every visit while held and sets the
                                    // camera-moving flag, which the viewportClicked check above
                                    // reads on later visits.
                                    if (held && widget.onHold != null) {
                                        val builder = ScriptEvent.builderWithScript(widget)
                                        builder.markBuilt()
                                        builder.setArgs(widget.onHold)
                                        builder.setSlot(MouseHandler.mouseX - x)
                                        builder.setPrimaryId(MouseHandler.mouseY - y)
                                        queues.p(builder.build())
                                        GameView.setMovingCamera(true)
                                    }
                                    // containsMouse tracks hover across walks: onMouseOver fires
                                    // on entry, onMouseRepeat on each visit inside and
                                    // onMouseLeave once on exit, the last one queued on M.
                                    if (!widget.containsMouse && hovered) {
                                        widget.containsMouse = true
                                        if (widget.onMouseOver != null) {
                                            val builder = ScriptEvent.builderWithScript(widget)
                                            builder.markBuilt()
                                            builder.setArgs(widget.onMouseOver)
                                            builder.setSlot(MouseHandler.mouseX - x)
                                            builder.setPrimaryId(MouseHandler.mouseY - y)
                                            queues.p(builder.build())
                                        }
                                    }
                                    if (widget.containsMouse && hovered && widget.onMouseRepeat != null) {
                                        val builder = ScriptEvent.builderWithScript(widget)
                                        builder.markBuilt()
                                        builder.setArgs(widget.onMouseRepeat)
                                        builder.setSlot(MouseHandler.mouseX - x)
                                        builder.setPrimaryId(MouseHandler.mouseY - y)
                                        queues.p(builder.build())
                                    }
                                    if (widget.containsMouse && !hovered) {
                                        widget.containsMouse = false
                                        if (widget.onMouseLeave != null) {
                                            val builder = ScriptEvent.builderWithScript(widget)
                                            builder.markBuilt()
                                            builder.setArgs(widget.onMouseLeave)
                                            builder.setSlot(MouseHandler.mouseX - x)
                                            builder.setPrimaryId(MouseHandler.mouseY - y)
                                            val event = builder.build()
                                            (queues.M as NodeDeque).add(event)
                                        }
                                    }
                                    // onTimer is queued on the L deque on every visit of a widget
                                    // that reaches here, and G drains L first.
                                    if (widget.onTimer != null) {
                                        val builder = ScriptEvent.builderWithScript(widget)
                                        builder.setArgs(widget.onTimer)
                                        val event = builder.build()
                                        (queues.L as NodeDeque).add(event)
                                    }
                                    // Transmit listeners compare global change counters with the
                                    // values the widget stored last time, so a change reaches a
                                    // widget once even if it was not visited when the change
                                    // happened.
                                    val transmits = WidgetEvent.transmits()
                                    if (widget.onVarTransmit != null) {
                                        val count = transmits.varCount
                                        var seen = widget.varTransmitCount
                                        // Without a trigger list, or when more than 32 changes
                                        // were missed, the listener fires once without checking
                                        // ids.
                                        if (count > seen) {
                                            // Only the last 32 changes are kept in the ring buffer
                                            if (widget.varTransmitTriggers != null && count - seen <= 32) {
                                                // Otherwise each missed change is looked up in the
                                                // 32-slot ring (index seen and 0x1f), and the
                                                // listener fires once at the first id in its trigger
                                                // list. Example: seen 40 and count 43 check slots 8,
                                                // 9 and 10.
                                                vars@ while (seen < transmits.varCount) {
                                                    val changed = transmits.varIds[seen and 0x1f]
                                                    var triggerIndex = 0
                                                    while (true) {
                                                        val varTriggers = widget.varTransmitTriggers
                                                        if (triggerIndex >= varTriggers.size) {
                                                            seen++
                                                            break
                                                        }
                                                        if (varTriggers[triggerIndex] == changed) {
                                                            val builder = ScriptEvent.builderWithScript(widget)
                                                            builder.setArgs(widget.onVarTransmit)
                                                            queues.p(builder.build())
                                                            break@vars
                                                        }
                                                        triggerIndex++
                                                    }
                                                }
                                            } else {
                                                val builder = ScriptEvent.builderWithScript(widget)
                                                builder.setArgs(widget.onVarTransmit)
                                                queues.p(builder.build())
                                            }
                                            // The widget is marked as having seen every change,
                                            // whether or not anything fired.
                                            widget.varTransmitCount = transmits.varCount
                                        }
                                    }
                                    // inv transmits follow the same scheme as var transmits, with
                                    // their own counter, ring and trigger list.
                                    if (widget.onInvTransmit != null) {
                                        val count = transmits.invCount
                                        var seen = widget.invTransmitCount
                                        if (count > seen) {
                                            if (widget.invTransmitTriggers != null && count - seen <= 32) {
                                                invs@ while (seen < transmits.invCount) {
                                                    val changed = transmits.invIds[seen and 0x1f]
                                                    var triggerIndex = 0
                                                    while (true) {
                                                        val invTriggers = widget.invTransmitTriggers
                                                        if (triggerIndex >= invTriggers.size) {
                                                            seen++
                                                            break
                                                        }
                                                        if (invTriggers[triggerIndex] == changed) {
                                                            val builder = ScriptEvent.builderWithScript(widget)
                                                            builder.setArgs(widget.onInvTransmit)
                                                            queues.p(builder.build())
                                                            break@invs
                                                        }
                                                        triggerIndex++
                                                    }
                                                }
                                            } else {
                                                val builder = ScriptEvent.builderWithScript(widget)
                                                builder.setArgs(widget.onInvTransmit)
                                                queues.p(builder.build())
                                            }
                                            widget.invTransmitCount = transmits.invCount
                                        }
                                    }
                                    // stat transmits follow the same scheme again, with statCount,
                                    // statIds and their trigger list.
                                    if (widget.onStatTransmit != null) {
                                        val count = transmits.statCount
                                        var seen = widget.statTransmitCount
                                        if (count > seen) {
                                            if (widget.statTransmitTriggers != null && count - seen <= 32) {
                                                stats@ while (seen < transmits.statCount) {
                                                    val changed = transmits.statIds[seen and 0x1f]
                                                    var triggerIndex = 0
                                                    while (true) {
                                                        val statTriggers = widget.statTransmitTriggers
                                                        if (triggerIndex >= statTriggers.size) {
                                                            seen++
                                                            break
                                                        }
                                                        if (statTriggers[triggerIndex] == changed) {
                                                            val builder = ScriptEvent.builderWithScript(widget)
                                                            builder.setArgs(widget.onStatTransmit)
                                                            queues.p(builder.build())
                                                            break@stats
                                                        }
                                                        triggerIndex++
                                                    }
                                                }
                                            } else {
                                                val builder = ScriptEvent.builderWithScript(widget)
                                                builder.setArgs(widget.onStatTransmit)
                                                queues.p(builder.build())
                                            }
                                            widget.statTransmitCount = transmits.statCount
                                        }
                                    }
                                    // The remaining transmits have no id list: each fires when its
                                    // global cycle is newer than lastTransmitCycle.
                                    if (transmits.chatCycle > widget.lastTransmitCycle && widget.onChatTransmit != null) {
                                        val builder = ScriptEvent.builderWithScript(widget)
                                        builder.setArgs(widget.onChatTransmit)
                                        queues.p(builder.build())
                                    }
                                    if (transmits.friendCycle > widget.lastTransmitCycle && widget.onFriendTransmit != null) {
                                        val builder = ScriptEvent.builderWithScript(widget)
                                        builder.setArgs(widget.onFriendTransmit)
                                        queues.p(builder.build())
                                    }
                                    if (transmits.clanCycle > widget.lastTransmitCycle && widget.onClanTransmit != null) {
                                        val builder = ScriptEvent.builderWithScript(widget)
                                        builder.setArgs(widget.onClanTransmit)
                                        queues.p(builder.build())
                                    }
                                    if (transmits.stockCycle > widget.lastTransmitCycle && widget.onStockTransmit != null) {
                                        val builder = ScriptEvent.builderWithScript(widget)
                                        builder.setArgs(widget.onStockTransmit)
                                        queues.p(builder.build())
                                    }
                                    if (transmits.miscCycle > widget.lastTransmitCycle && widget.onMiscTransmit != null) {
                                        val builder = ScriptEvent.builderWithScript(widget)
                                        builder.setArgs(widget.onMiscTransmit)
                                        queues.p(builder.build())
                                    }
                                    if (transmits.clanSettingsCycle > widget.lastTransmitCycle && widget.onClanSettingsTransmit != null) {
                                        val builder = ScriptEvent.builderWithScript(widget)
                                        builder.setArgs(widget.onClanSettingsTransmit)
                                        queues.p(builder.build())
                                    }
                                    if (transmits.clanChannelCycle > widget.lastTransmitCycle && widget.onClanChannelTransmit != null) {
                                        val builder = ScriptEvent.builderWithScript(widget)
                                        builder.setArgs(widget.onClanChannelTransmit)
                                        queues.p(builder.build())
                                    }
                                    if (transmits.tradeCycle > widget.lastTransmitCycle && widget.onTradeTransmit != null) {
                                        val builder = ScriptEvent.builderWithScript(widget)
                                        builder.setArgs(widget.onTradeTransmit)
                                        queues.p(builder.build())
                                    }
                                    // Stored after all checks, so every cycle-based listener above
                                    // compares against the same previous value.
                                    widget.lastTransmitCycle = transmits.cycle
                                    // onKey gets one event per key typed this frame, carrying its
                                    // code and its character.
                                    if (widget.onKey != null) {
                                        val keyEvents = Client.keyboard
                                        for (eventIndex in 0 until keyEvents.b_2) {
                                            val builder = ScriptEvent.builderWithScript(widget)
                                            builder.setArgs(widget.onKey)
                                            builder.keyCode = (keyEvents.d_3 as IntArray)[eventIndex]
                                            builder.keyChar = (keyEvents.c as IntArray)[eventIndex]
                                            queues.p(builder.build())
                                        }
                                    }
                                    // onKeyHeld gets one event per entry of the raw key buffer,
                                    // first copied into an array of rawCount entries.
                                    if (widget.onKeyHeld != null) {
                                        val pressed = IntArray(keyboard.rawCount)
                                        for (keyIndex in 0 until keyboard.rawCount) {
                                            pressed[keyIndex] = keyboard.rawBuffer[keyIndex]
                                        }
                                        for (keyIndex in pressed.indices) {
                                            val builder = ScriptEvent.builderWithScript(widget)
                                            builder.setArgs(widget.onKeyHeld)
                                            builder.keyCode = pressed[keyIndex]
                                            queues.p(builder.build())
                                        }
                                    }
                                    // onKeyReleased gets one event per code returned by
                                    // keyboard.toArray.
                                    if (widget.onKeyReleased != null) {
                                        val released = keyboard.toArray()
                                        for (keyIndex in released.indices) {
                                            val builder = ScriptEvent.builderWithScript(widget)
                                            builder.setArgs(widget.onKeyReleased)
                                            builder.keyCode = released[keyIndex]
                                            queues.p(builder.build())
                                        }
                                    }
                                }
                            }
                            // For old-format widgets, a drag in progress or an open menu makes
                            // continue skip the hover, scrollbar and child walk of this widget.
                            if (!widget.isIf3) {
                                if (drag.source != null || Client.menuOpen) {
                                    continue
                                }
                                // Hover is shown on the widget itself, or on the one at index
                                // mouseOverRedirect, when it has a redirect or a drag threshold;
                                // type 8 widgets under the mouse become hover.c, which E counts up
                                // to 50 frames.
                                if ((widget.mouseOverRedirect >= 0 || widget.dragThreshold != 0) &&
                                    mouse.currentX() >= left && mouse.currentY() >= top &&
                                    mouse.currentX() < right && mouse.currentY() < bottom
                                ) {
                                    val redirect = widget.mouseOverRedirect
                                    if (redirect >= 0) {
                                        hover.d_3 = widgets[redirect]
                                    } else {
                                        hover.d_3 = widget
                                    }
                                }
                                if (widget.type == 8 && mouse.currentX() >= left && mouse.currentY() >= top &&
                                    mouse.currentX() < right && mouse.currentY() < bottom
                                ) {
                                    hover.c = widget
                                }
                                val scrollHeight = widget.scrollHeight
                                val height = widget.height
                                // Content taller than the box gets a 16 pixel scrollbar at its
                                // right edge, driven by F.
                                if (scrollHeight > height) {
                                    F(widget, widget.width + x, y, height, scrollHeight, mouse.currentX(), mouse.currentY(), manager)
                                }
                            }
                            // Containers recurse in this order: static children in the same array
                            // from clickMask to hoverColor, dynamic children with parentIndex -1,
                            // then the sub-interface opened on it. Children clip to this widget's
                            // box and are shifted by its scroll; the sub-interface is placed at
                            // the unscrolled origin.
                            if (widget.type == 0) {
                                B(widgets, widget.clickMask, widget.hoverColor, widget.cacheId, widget.childIndex, left, top, right, bottom,
                                    x - widget.scrollX, y - widget.scrollY, manager, cycle, queues)
                                val children = widget.children
                                if (children != null) {
                                    B(children, 0, children.size - 1, widget.cacheId, -1, left, top, right, bottom,
                                        x - widget.scrollX, y - widget.scrollY, manager, cycle, queues)
                                }
                                if (widget.childIndex == -1) {
                                    val opened = manager.spare.find(widget.cacheId.toLong()) as SubInterface?
                                    if (opened != null) {
                                        // A type 0 sub-interface blocks the mouse over its whole
                                        // box as blocksClicks does, unless a menu is open.
                                        if (opened.type == 0) {
                                            val currentX = MouseHandler.mouseX
                                            if (currentX >= left) {
                                                val currentY = MouseHandler.mouseY
                                                if (currentY >= top && currentX < right && currentY < bottom && !Client.menuOpen) {
                                                    queues.b()
                                                    if (drag.ticks == 0) {
                                                        drag.source = null
                                                        drag.anchor = null
                                                    }
                                                    if (!menuOpen) {
                                                        WidgetEvent.consumeClick()
                                                    }
                                                }
                                            }
                                        }
                                        val group = opened.group
                                        // loadGroup must succeed before manager.widgets[group] is
                                        // read; an unloaded group is skipped in this walk.
                                        if (manager.loadGroup(group)) {
                                            val groupWidgets = manager.widgets[group]
                                            B(groupWidgets, 0, groupWidgets.size - 1, -1, -1, left, top, right, bottom,
                                                x, y, manager, cycle, queues)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Makes root the root group: lays it out for width by height, restarts each widget's animation
     * and runs its onLoad scripts through J. E walks manager.root afterwards.
     */
    open fun C(root: Int, width: Int, height: Int, manager: WidgetManager, queues: X1.N_2) {
        manager.root = root
        val interfaces = manager.widgets
        if (manager.loadGroup(root)) {
            val widgets = interfaces[root]
            WidgetLayout.resize(widgets, 0, widgets.size - 1, -1, -1, width, height, false, manager, queues)
        }
        if (manager.loadGroup(root)) {
            val widgets = interfaces[root]
            for (index in widgets.indices) {
                val widget = widgets[index]
                if (widget != null) {
                    widget.animationFrame = 0
                    widget.animationCycle = 0
                }
            }
        }
        J(manager.root, manager)
    }

    /**
     * Moves the sub-interface opened on sourceId to targetId. Whatever was open on targetId is
     * closed first, and its group is unloaded when nothing is moved or it differs from the moved
     * group; then the source node is rekeyed, the target widget laid out again and the root gets
     * an UPDATE pass.
     */
    open fun D(sourceId: Int, targetId: Int, manager: WidgetManager, queues: X1.N_2) {
        val source = manager.spare.find(sourceId.toLong()) as SubInterface?
        val table = manager.spare
        val key = targetId.toLong()
        val target = table.find(key) as SubInterface?
        if (target != null) {
            t(target, source == null || source.group != target.group, manager)
        }
        if (source != null) {
            // Unlinking before put keeps the node in a single slot of the table.
            source.unlink()
            manager.spare.put(source, key)
        }
        val widget = manager.getWidget(targetId)
        if (widget != null) {
            WidgetLayout.revalidate(manager.widgets[widget.cacheId ushr 16], widget, true, manager, queues)
        }
        val event = WidgetEvent.UPDATE
        val root = manager.root
        if (root != -1) {
            K(root, event, manager)
        }
    }

    /**
     * Entry point of one frame of widget input. It suppresses the wheel over an open menu, steps
     * the hover counter, resets the per-walk drag fields, copies the mouse into K and walks the
     * root group with the screen size as clip.
     */
    open fun E(manager: WidgetManager, width: Int, height: Int, cycle: Int, scroll: Int, queues: X1.N_2) {
        var scrollAmount = scroll
        val menu = Client.menu
        run menuCheck@{
            // With a menu open, a mouse within 10 pixels of the open submenu, or of the main menu
            // while menuVisibleTicks is above zero, sets the scroll to 0 so widgets under the menu
            // do not scroll. Example: a menu at x 100, width 80 covers mouse x 90..190.
            if (Client.menuOpen) {
                if (ClientState.submenuCount > 0) {
                    val openSubmenu = menu.hoveredIndex
                    if (openSubmenu > -1) {
                        val submenu = menu.children[openSubmenu]
                        if (submenu != null) {
                            val mouseX = MouseHandler.mouseX
                            val submenuX = submenu.x
                            if (mouseX >= submenuX - 10 && mouseX <= submenu.width + submenuX + 10) {
                                val mouseY = MouseHandler.mouseY
                                val submenuY = submenu.y
                                if (mouseY >= submenuY - 10 && mouseY <= submenu.height + submenuY + 10) {
                                    scrollAmount = 0
                                    return@menuCheck
                                }
                            }
                        }
                    }
                }
                val mouseX = MouseHandler.mouseX
                val menuX = menu.x
                if (mouseX >= menuX - 10 && mouseX <= menu.width + menuX + 10) {
                    val mouseY = MouseHandler.mouseY
                    val menuY = menu.y
                    if (mouseY >= menuY - 10 && mouseY <= menu.height + menuY + 10 && ClientState.menuVisibleTicks > 0) {
                        scrollAmount = 0
                    }
                }
            }
        }
        val hover = manager.hoverState
        // hover.b_2 moves by one per call toward 50 while hover.c holds a widget and toward 0
        // otherwise.
        if ((hover.c as Widget?) != null) {
            var hoverTicks = hover.b_2
            if (hoverTicks < 50) {
                hoverTicks++
                hover.b_2 = hoverTicks
            }
        } else {
            var hoverTicks = hover.b_2
            if (hoverTicks > 0) {
                hoverTicks--
                hover.b_2 = hoverTicks
            }
        }
        val drag = manager.dragState
        // Reset before the walk so A only sees what this frame found; B fills these fields as it
        // reaches the dragged widget, its anchor and drop targets.
        drag.hover = null
        drag.parentFound = false
        drag.minX = -1
        drag.minY = -1
        drag.widgetFound = false
        drag.widgetX = -1
        drag.widgetY = -1
        val root = manager.root
        if (root != -1) {
            // Taken once, so every widget in this walk sees the same button, position, click and
            // scroll.
            val mouse = K as MouseSnapshot
            val currentButton = MouseHandler.currentButton
            val mouseX = MouseHandler.mouseX
            val mouseY = MouseHandler.mouseY
            // flagA, flagB and flagC are this frame's click button and position; B reads them as
            // clickButton, clickX and clickY.
            val clickButton = GameStateListener.flagA
            val clickX = GameStateListener.flagB
            val clickY = GameStateListener.flagC
            mouse.button = currentButton
            mouse.x = mouseX
            mouse.y = mouseY
            mouse.clickButton = clickButton
            mouse.clickX = clickX
            mouse.clickY = clickY
            mouse.scroll = scrollAmount
            if (manager.loadGroup(root)) {
                val widgets = manager.widgets[root]
                // Clip 0, 0, width, height with offset 0, 0 place the root's top widgets in screen
                // coordinates.
                B(widgets, 0, widgets.size - 1, -1, -1, 0, 0, width, height, 0, 0, manager, cycle, queues)
            }
        }
    }

    /**
     * Old-style scrollbar 16 pixels wide at x, from y to y + height: 16 pixel arrows at each end
     * move scrollY by 4 per call while pressed, the track between them jumps the thumb to the
     * mouse, and the wheel over the widget or its bar moves 45 per step.
     */
    open fun F(
        widget: Widget,
        x: Int,
        y: Int,
        height: Int,
        scrollHeight: Int,
        mouseX: Int,
        mouseY: Int,
        manager: WidgetManager,
    ) {
        val mouse = K as MouseSnapshot
        val grabMargin: Int
        // A bar grabbed on the previous call stays grabbed within 32 pixels to either side, so a
        // drag that drifts off the bar keeps scrolling; scrollbarHeld is cleared now and only set
        // again if the track is used in this call.
        if (manager.scrollbarHeld) {
            grabMargin = 32
        } else {
            grabMargin = 0
        }
        manager.scrollbarHeld = false
        val button = mouse.button
        run scrollbar@{
            if (button == 1 || !ClientState.singleButtonMode && button == 4) {
                // The top arrow is the 16 by 16 square at the top of the bar; the bottom arrow is
                // the same square at its bottom.
                if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                    widget.scrollY -= 4
                } else {
                    if (mouseX >= x && mouseX < x + 16) {
                        val bottom = y + height
                        if (mouseY >= bottom - 16 && mouseY < bottom) {
                            widget.scrollY += 4
                            return@scrollbar
                        }
                    }
                    if (mouseX >= x - grabMargin && mouseX < x + 16 + grabMargin && mouseY >= y + 16 && mouseY < y + height - 16) {
                        // The thumb is the visible share of the track, at least 8 pixels, centred
                        // on the mouse. Example: height 100, scrollHeight 400 give track 68 and
                        // thumb 17, and mouseY 50 below y gives 300 * 26 / 51 = 152.
                        val track = height - 32
                        var thumb = track * height / scrollHeight
                        if (thumb < 8) {
                            thumb = 8
                        }
                        // With a track no longer than the thumb there is no room to move it, and
                        // scrollY is left alone.
                        if (track > thumb) {
                            widget.scrollY = (scrollHeight - height) * (mouseY - y - 16 - thumb / 2) / (track - thumb)
                        }
                        manager.scrollbarHeld = true
                    }
                }
            }
        }
        val scroll = mouse.scroll
        // The wheel area covers the widget's width to the left of the bar plus the bar itself, the
        // bottom edge included.
        if (scroll != 0 && mouseX >= x - widget.width && mouseY >= y && mouseX < x + 16 && mouseY <= y + height) {
            widget.scrollY = scroll * 45 + widget.scrollY
        }
    }

    /**
     * Runs what the walk queued, one deque after another: L, then M, then K, then the mouse events
     * on N. A script event whose widget is a dynamic child (childIndex >= 0) is dropped unless its
     * parent still holds that exact widget at that index, so scripts do not run for children that
     * were removed or replaced in the meantime.
     */
    open fun G(queues: X1.N_2, manager: WidgetManager) {
        val timers = queues.L as NodeDeque
        val mouseEvents = queues.N as NodeDeque
        val events = queues.K as NodeDeque
        val deferred = queues.M as NodeDeque
        val timerHead = timers.sentinel
        // Each deque is drained by unlinking sentinel.prev. The next node is unlinked before
        // the current script runs, and the deque is read again on every step, so events added by a
        // script are also handled in this call.
        var firstTimer = timerHead.prev
        if (timerHead === firstTimer) {
            firstTimer = null
        } else {
            firstTimer.unlink()
        }
        var timerEvent = firstTimer as ScriptEvent?
        while (timerEvent != null) {
            val sentinel = (queues.L as NodeDeque).sentinel
            var nextNode = sentinel.prev
            if (sentinel === nextNode) {
                nextNode = null
            } else {
                nextNode.unlink()
            }
            val next = nextNode as ScriptEvent?
            run check@{
                val source = timerEvent.def
                if (source.childIndex >= 0) {
                    val parent = manager.getWidget(source.parentId) ?: return@check
                    val children = parent.children ?: return@check
                    val childIndex = source.childIndex
                    if (childIndex >= children.size || children[childIndex] !== source) {
                        return@check
                    }
                }
                Dispatcher.dispatch(timerEvent, 500000, 475000)
            }
            timerEvent = next
        }
        val deferredHead = deferred.sentinel
        var firstDeferred = deferredHead.prev
        if (deferredHead === firstDeferred) {
            firstDeferred = null
        } else {
            firstDeferred.unlink()
        }
        var deferredEvent = firstDeferred as ScriptEvent?
        while (deferredEvent != null) {
            val sentinel = deferred.sentinel
            var nextNode = sentinel.prev
            if (sentinel === nextNode) {
                nextNode = null
            } else {
                nextNode.unlink()
            }
            val next = nextNode as ScriptEvent?
            run check@{
                val source = deferredEvent.def
                if (source.childIndex >= 0) {
                    val parent = manager.getWidget(source.parentId) ?: return@check
                    val children = parent.children ?: return@check
                    val childIndex = source.childIndex
                    if (childIndex >= children.size || children[childIndex] !== source) {
                        return@check
                    }
                }
                Dispatcher.dispatch(deferredEvent, 500000, 475000)
            }
            deferredEvent = next
        }
        val eventHead = events.sentinel
        var firstEvent = eventHead.prev
        if (eventHead === firstEvent) {
            firstEvent = null
        } else {
            firstEvent.unlink()
        }
        var scriptEvent = firstEvent as ScriptEvent?
        while (scriptEvent != null) {
            val sentinel = events.sentinel
            var nextNode = sentinel.prev
            if (sentinel === nextNode) {
                nextNode = null
            } else {
                nextNode.unlink()
            }
            val next = nextNode as ScriptEvent?
            run check@{
                val source = scriptEvent.def
                if (source.childIndex >= 0) {
                    val parent = manager.getWidget(source.parentId) ?: return@check
                    val children = parent.children ?: return@check
                    val childIndex = source.childIndex
                    if (childIndex >= children.size || children[childIndex] !== source) {
                        return@check
                    }
                }
                Dispatcher.dispatch(scriptEvent, 500000, 475000)
            }
            scriptEvent = next
        }
        // Unlike the script loops, the mouse loop takes the next node after handling the current
        // event.
        val mouseHead = mouseEvents.sentinel
        var firstMouseEvent = mouseHead.prev
        if (mouseHead === firstMouseEvent) {
            firstMouseEvent = null
        } else {
            firstMouseEvent.unlink()
        }
        var mouseEvent = firstMouseEvent as MouseEvent?
        var textEventSeen = false
        // textEventSeen records whether any event targeted a text field, for the focus check after
        // the loop.
        while (mouseEvent != null) {
            val target = mouseEvent.widget
            if (target.type == 12) {
                textEventSeen = true
            }
            val eventType = mouseEvent.type
            val eventY = mouseEvent.y
            val eventX = mouseEvent.x
            run handle@{
                if (target.childIndex >= 0) {
                    val parent = manager.getWidget(target.parentId) ?: return@handle
                    val children = parent.children
                    // An empty children array drops the event outright.
                    if (children == null || children.size == 0) {
                        return@handle
                    }
                    val childIndex = target.childIndex
                    if (childIndex >= children.size || children[childIndex] !== target) {
                        return@handle
                    }
                }
                val targetType = target.type
                // A click on a ready web widget counts only inside the content bounds, given as
                // fractions of the widget size. Example: bounds 0.25, 0.5, 0.5, 0.25 on a 200 by
                // 100 widget give left 50, top 50, right 150 and bottom 75.
                if (targetType == 11 && eventType == 0) {
                    if (targetType == 11 && target.webView != null && target.isWebReady()) {
                        val webView = target.webView
                        val content = webView.d_3 as WebContent
                        val bounds = content.bounds
                        val boundLeft = bounds[0]
                        val widthF = target.width.toFloat()
                        val left = (boundLeft * widthF).toInt()
                        val boundTop = bounds[1]
                        val heightF = target.height.toFloat()
                        val top = (boundTop * heightF).toInt()
                        val right = (widthF * bounds[2]).toInt() + left
                        val bottom = (bounds[3] * heightF).toInt() + top
                        if (eventX >= left && eventY >= top && eventX < right && eventY < bottom && webView != null) {
                            val action = webView.c as WebAction
                            val name = content.name
                            // The web action records type 1 and the content name of the clicked
                            // page.
                            action.type = 1
                            action.value = name
                            val variables = target.variables
                            // With page variables and bit 22 of the config flags set, the click is
                            // sent as a packet; without variables the page url is opened. With
                            // variables but bit 22 clear, nothing more happens.
                            if (variables != null && !variables.isEmpty()) {
                                if ((Client.widgetCache.getConfigFlags(target) shr 22 and 1) != 0) {
                                    var ids: IntArray? = null
                                    // Collects up to three int parameters in order, skipping the
                                    // one named user_id. A string parameter or a fourth int makes
                                    // ids null, and no packet is sent; with fewer than three, the
                                    // rest stay 0.
                                    run collect@{
                                        if (target.type == 11) {
                                            val targetWebView = target.webView
                                            if (targetWebView != null) {
                                                val collected = IntArray(3)
                                                ids = collected
                                                val iterator = (targetWebView.d_3 as WebContent).parameters.iterator()
                                                var count = 0
                                                while (true) {
                                                    if (!iterator.hasNext()) {
                                                        return@collect
                                                    }
                                                    val parameter = iterator.next() as WebParameter
                                                    if (parameter.name != "user_id") {
                                                        if (parameter.valueType() != 0) {
                                                            break
                                                        }
                                                        val nextCount = count + 1
                                                        if (nextCount > 3) {
                                                            break
                                                        }
                                                        collected[count] = parameter.intValue()
                                                        count = nextCount
                                                    }
                                                }
                                            }
                                        }
                                        ids = null
                                    }
                                    val parameterIds = ids
                                    if (parameterIds != null) {
                                        val packetType = ClientPacketType.ENTRY_101_M1
                                        val connection = Client.packetWriter
                                        val packet = OutgoingPacket.allocateFor(packetType, connection.filter)
                                        packet.buffer.putSmart(parameterIds[1])
                                        val buffer = packet.buffer
                                        val widgetType = target.type
                                        // The value sent is the page variable stored under the
                                        // content url, or -1 when there is none.
                                        var value = -1
                                        if (widgetType == 11 && target.webView != null) {
                                            val targetVariables = target.variables
                                            if (targetVariables != null && !targetVariables.isEmpty()) {
                                                val url = (target.webView.d_3 as WebContent).url
                                                if (url != null && target.variables.containsKey(url)) {
                                                    value = target.variables.get(url) as Int
                                                }
                                            }
                                        }
                                        // Packet fields in order: the second id as a compact
                                        // value, the variable big-endian, the third id
                                        // little-endian, the child index, the widget id, then the
                                        // first id little-endian.
                                        buffer.putInt(value)
                                        packet.buffer.putIntLE(parameterIds[2])
                                        packet.buffer.putShort(target.childIndex)
                                        packet.buffer.putInt(target.cacheId)
                                        packet.buffer.putIntLE(parameterIds[0])
                                        connection.addChunk(packet)
                                    }
                                }
                            } else {
                                var url: String?
                                val targetWebView = target.webView
                                if (target.type == 11 && targetWebView != null) {
                                    val targetContent = targetWebView.d_3 as WebContent
                                    url = targetContent.url
                                    val iterator = targetContent.parameters.iterator()
                                    while (iterator.hasNext()) {
                                        val formatArgs = arrayOfNulls<Any>(1)
                                        val parameter = iterator.next() as WebParameter
                                        formatArgs[0] = parameter.name
                                        // %S upper-cases the name, so a parameter named id gives
                                        // the placeholder %ID%, and each match in the url is
                                        // replaced by the parameter's int or string value. The
                                        // placeholder is used as a regular expression.
                                        val placeholder = String.format("%%%S%%", *formatArgs)
                                        if (parameter.valueType() == 0) {
                                            url = url!!.replace(Regex(placeholder), Integer.toString(parameter.intValue()))
                                            continue
                                        }
                                        url = url!!.replace(Regex(placeholder), parameter.stringValue())
                                    }
                                } else {
                                    url = null
                                }
                                // openUrl gets null when the widget is not type 11 or has no web
                                // view.
                                app.map.region.MenuActionHandler.openUrl(url)
                            }
                        }
                    }
                } else if (targetType == 12) {
                    val textField = target.getEditor()
                    if (textField != null) {
                        val layout = textField.layout
                        // Only editable text fields react: event 1 (held) extends the selection
                        // and event 0 (click) places the caret or starts a selection.
                        if (textField.editable) {
                            if (eventType != 0) {
                                // Holding only changes the selection once the font is ready and
                                // the field is selectable.
                                if (eventType == 1 && textField.ready && textField.selectable) {
                                    val localX = textField.scrollX + eventX
                                    val localY = textField.scrollY + eventY
                                    // Alignment offsets: mode 1 subtracts half the view size and
                                    // mode 2 the whole size, other modes nothing, before the point
                                    // is hit-tested against the layout.
                                    var alignX = textField.viewWidth
                                    val horizontal = layout.alignMode
                                    if (horizontal != 1) {
                                        if (horizontal != 2) {
                                            alignX = 0
                                        }
                                    } else {
                                        alignX /= 2
                                    }
                                    var alignY = textField.viewHeight
                                    val vertical = layout.justifyMode
                                    if (vertical != 1) {
                                        if (vertical != 2) {
                                            alignY = 0
                                        }
                                    } else {
                                        alignY /= 2
                                    }
                                    val index = layout.getLineAt(localX - alignX, localY - alignY)
                                    val mode = textField.selectMode
                                    // Extends from selectEnd by character (mode 0), by whole word
                                    // (1) or by whole line (2), following the mode the press
                                    // started with.
                                    if (mode != 0) {
                                        if (mode != 1) {
                                            if (mode == 2) {
                                                textField.selectRange(textField.lineAt(textField.selectEnd), textField.lineAt(index))
                                            }
                                        } else {
                                            textField.selectRange(textField.wordAt(textField.selectEnd), textField.wordAt(index))
                                        }
                                    } else {
                                        textField.setSelection(textField.selectEnd, index)
                                    }
                                }
                            } else {
                                // Focus moves to this field before the click is placed.
                                val focusedField = target.getEditor()
                                if (focusedField != null && focusedField.editable) {
                                    Client.textFocus.focus(target)
                                    focusedField.setFocused(true)
                                }
                                val keyboard = Client.keyboard
                                // Flags 82 and 81 are read as ctrl and shift for the selection
                                // rules below.
                                val ctrl = keyboard.isFlagSet(82)
                                val shift = keyboard.isFlagSet(81)
                                val index: Int
                                // Before the font is ready there is no layout to hit-test, so the
                                // click lands on index 0.
                                if (!textField.ready) {
                                    index = 0
                                } else {
                                    val localX = textField.scrollX + eventX
                                    val localY = textField.scrollY + eventY
                                    var alignX = textField.viewWidth
                                    val horizontal = layout.alignMode
                                    if (horizontal != 1) {
                                        if (horizontal != 2) {
                                            alignX = 0
                                        }
                                    } else {
                                        alignX /= 2
                                    }
                                    var alignY = textField.viewHeight
                                    val vertical = layout.justifyMode
                                    if (vertical != 1) {
                                        if (vertical != 2) {
                                            alignY = 0
                                        }
                                    } else {
                                        alignY /= 2
                                    }
                                    index = layout.getLineAt(localX - alignX, localY - alignY)
                                }
                                // ctrl+shift extends by words from selectEnd, ctrl alone selects
                                // the word under the click and anchors at its start, and shift
                                // alone extends by characters.
                                if (ctrl && shift) {
                                    textField.selectMode = 1
                                    val range = textField.wordAt(index)
                                    textField.selectRange(textField.wordAt(textField.selectEnd), range)
                                } else if (ctrl) {
                                    textField.selectMode = 1
                                    val range = textField.wordAt(index)
                                    val rangeStart = range.first
                                    textField.setSelection(rangeStart, range.second)
                                    textField.selectEnd = rangeStart
                                } else if (shift) {
                                    textField.setSelection(textField.selectEnd, index)
                                } else {
                                    // A second click on the same spot selects a word, a third one the line
                                    if (textField.clickCooldown > 0 && textField.selectEnd == index) {
                                        // When selectEnd and caret are equal, the repeat click
                                        // selects the word; otherwise it selects the line.
                                        if (textField.selectEnd == textField.caret) {
                                            textField.selectMode = 1
                                            val range = textField.wordAt(index)
                                            textField.setSelection(range.first, range.second)
                                        } else {
                                            textField.selectMode = 2
                                            val range = textField.lineAt(index)
                                            textField.setSelection(range.first, range.second)
                                        }
                                    } else {
                                        // A fresh click collapses the selection to the click point
                                        // and returns to character mode.
                                        textField.selectMode = 0
                                        textField.setSelection(index, index)
                                        textField.selectEnd = index
                                    }
                                    // Every plain click restarts the 25-visit window that B counts
                                    // down.
                                    textField.clickCooldown = 25
                                }
                            }
                        }
                    }
                }
            }
            val sentinel = mouseEvents.sentinel
            var nextNode = sentinel.prev
            if (sentinel === nextNode) {
                nextNode = null
            } else {
                nextNode.unlink()
            }
            mouseEvent = nextNode as MouseEvent?
        }
        // A click this frame (flagA 1) with no mouse event on a text field clears text focus.
        if (!textEventSeen && GameStateListener.flagA == 1) {
            Client.textFocus.clear()
        }
    }

    /**
     * Opens group on the widget widgetId with the given type: the node is stored in manager.spare
     * under widgetId, animations restart, focusedWidget is cleared, the host widget is laid out
     * again, onLoad scripts run through J and the root gets an UPDATE pass. Returns the new node.
     */
    open fun H(widgetId: Int, group: Int, type: Int, manager: WidgetManager, queues: X1.N_2): SubInterface {
        val subInterface = SubInterface()
        subInterface.pending = false
        subInterface.group = group
        subInterface.type = type
        val table = manager.spare
        val interfaces = manager.widgets
        table.put(subInterface, widgetId.toLong())
        if (manager.loadGroup(group)) {
            val widgets = interfaces[group]
            for (index in widgets.indices) {
                val widget = widgets[index]
                if (widget != null) {
                    widget.animationFrame = 0
                    widget.animationCycle = 0
                }
            }
        }
        val widget = manager.getWidget(widgetId)
        manager.focusedWidget = null
        // widgetId shr 16 is the host's group, whose array revalidate lays out.
        WidgetLayout.revalidate(interfaces[widgetId shr 16], widget, false, manager, queues)
        J(group, manager)
        val event = WidgetEvent.UPDATE
        val root = manager.root
        if (root != -1) {
            K(root, event, manager)
        }
        return subInterface
    }

    /**
     * Runs each onLoad listener of a loaded group directly through Dispatcher instead of queueing
     * it.
     */
    open fun J(group: Int, manager: WidgetManager) {
        if (group == -1) {
            val interfaces = manager.widgets
            if (interfaces != null && interfaces[group] != null) {
                return
            }
        } else {
            val loaded = manager.loadGroup(group)
            val interfaces = manager.widgets
            if (!loaded) {
                if (interfaces != null && interfaces[group] != null) {
                    return
                }
            } else {
                val widgets = interfaces[group]
                for (index in widgets.indices) {
                    val widget = widgets[index]
                    if (widget.onLoad != null) {
                        val builder = ScriptEvent.builderWithScript(widget)
                        builder.args = widget.onLoad
                        Dispatcher.dispatch(ScriptEvent(builder), 5000000, 0)
                    }
                }
            }
        }
    }

    /**
     * Sends event to every widget of group, only when loadGroup succeeds.
     */
    open fun K(group: Int, event: WidgetEvent, manager: WidgetManager) {
        if (manager.loadGroup(group)) {
            L(manager.widgets[group], event, manager)
        }
    }

    /**
     * Visits a container's dynamic children and its opened sub-interface before the container's
     * own listeners, so children react to RESIZE or UPDATE first. onUpdate of a dynamic child runs
     * only when the widget found for its cacheId still holds it at its childIndex.
     */
    open fun L(widgets: Array<Widget?>, event: WidgetEvent, manager: WidgetManager) {
        for (index in widgets.indices) {
            val widget = widgets[index]
            if (widget != null) {
                if (widget.type == 0) {
                    val children = widget.children
                    if (children != null) {
                        L(children, event, manager)
                    }
                    if (widget.childIndex == -1) {
                        val subInterface = manager.spare.find(widget.cacheId.toLong()) as SubInterface?
                        if (subInterface != null) {
                            K(subInterface.group, event, manager)
                        }
                    }
                }
                if (WidgetEvent.RESIZE === event && widget.onResize != null) {
                    val builder = ScriptEvent.builderWithScript(widget)
                    builder.args = widget.onResize
                    Dispatcher.dispatch(ScriptEvent(builder), 500000, 475000)
                }
                if (WidgetEvent.UPDATE === event && widget.onUpdate != null) {
                    if (widget.childIndex >= 0) {
                        val parent = manager.getWidget(widget.cacheId) ?: continue
                        val children = parent.children ?: continue
                        val childIndex = widget.childIndex
                        if (childIndex >= children.size || children[childIndex] !== widget) {
                            continue
                        }
                    }
                    val builder = ScriptEvent.builderWithScript(widget)
                    builder.args = widget.onUpdate
                    Dispatcher.dispatch(ScriptEvent(builder), 500000, 475000)
                }
            }
        }
    }

    /**
     * ByteArrayOutputStream.write keeps only the low 8 bits of value.
     */
    @Throws(IOException::class)
    open fun M(value: Int) {
        (K as ByteArrayOutputStream).write(value)
    }

    /**
     * Writes a full tag-length-value element: the tag byte, the length in P's form, then the
     * bytes.
     */
    @Throws(IOException::class)
    open fun N(tag: Int, bytes: ByteArray) {
        M(tag)
        P(bytes.size)
        (K as ByteArrayOutputStream).write(bytes)
    }

    @Throws(IOException::class)
    open fun O(primitive: u1.p_2) {
        val output = u1.o_2(K as ByteArrayOutputStream)
        output.L = true
        primitive.j(output)
    }

    /**
     * Encodes a length in ASN.1 definite form: up to 127 as one byte, otherwise 0x80 plus the byte
     * count, followed by the length big-endian. Example: 300 needs two bytes and gives 0x82, 0x01,
     * 0x2C.
     */
    @Throws(IOException::class)
    open fun P(length: Int) {
        if (length > 127) {
            var remaining = length
            var size = 1
            while (true) {
                remaining = remaining ushr 8
                if (remaining == 0) {
                    break
                }
                size++
            }
            // toByte keeps the low eight bits, which is all M writes.
            M((size or 0x80).toByte().toInt())
            var shift = (size - 1) * 8
            while (shift >= 0) {
                M((length shr shift).toByte().toInt())
                shift -= 8
            }
            return
        }
        M(length.toByte().toInt())
    }

    /**
     * Rejects null with an IOException before handing this writer to the object's encoding.
     */
    @Throws(IOException::class)
    open fun Q(encodable: u1.d_2?) {
        if (encodable == null) {
            throw IOException("null object detected")
        }
        encodable.b().j(this)
    }

    /**
     * Writes identifier octets: tag numbers below 31 fit in the low five bits beside the class
     * bits; larger ones write tagClass or 0x1f, then the number in base-128 groups, most
     * significant first, every group but the last with bit 0x80 set. Example: class 0 and number
     * 200 give 0x1f, 0x81, 0x48.
     */
    @Throws(IOException::class)
    open fun R(tagClass: Int, tagNumber: Int) {
        var number = tagNumber
        if (number < 31) {
            M(tagClass or number)
            return
        }
        M(tagClass or 0x1f)
        if (number < 128) {
            M(number)
            return
        }
        // Five 7-bit groups cover any non-negative Int; the buffer is filled from its end and only
        // the used part is written.
        val bytes = ByteArray(5)
        var position = 4
        bytes[4] = (number and 0x7f).toByte()
        do {
            number = number shr 7
            position--
            bytes[position] = (number and 0x7f or 0x80).toByte()
        } while (number > 127)
        (K as ByteArrayOutputStream).write(bytes, position, 5 - position)
    }

    /**
     * Forwards a menu close to the presenter's callback when one is set.
     */
    override fun a(menu: i.m_2?, allMenusAreClosing: Boolean) {
        if (menu is i.F_2) {
            menu.z.k().c(false)
        }
        val callback = (K as j.i_2).O
        if (callback != null) {
            callback.a(menu, allMenusAreClosing)
        }
    }

    override fun b(line: Int): Int {
        return (K as Layout).getLineStart(line)
    }

    /**
     * When the behavior allows dismissing the view, slides it off by its own width and makes it
     * transparent, returning true. Direction 0 in right-to-left or 1 in left-to-right moves it
     * left; other combinations move it right.
     */
    override fun c(view: View): Boolean {
        @Suppress("UNCHECKED_CAST")
        val behavior = K as SwipeDismissBehavior
        val canDismiss = behavior.r(view)
        var rtl = false
        if (canDismiss) {
            if (view.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                rtl = true
            }
            val direction = behavior.d
            view.offsetLeftAndRight(if (direction == 0 && rtl || direction == 1 && !rtl) -view.width else view.width)
            view.alpha = 0.0f
            return true
        }
        return false
    }

    override fun d(): Int {
        return (K as Layout).lineCount
    }

    override fun e(value: Int) {}

    /**
     * Reports the colour of the longest foreground span with its alpha forced to opaque; the first
     * span wins a tie. null means the text is not Spanned or has no span with a valid range.
     * Example: 0x00FF0000 becomes 0xFFFF0000.
     */
    override fun f(): Int? {
        val layout = K as Layout
        if (layout.text !is Spanned) {
            return null
        }
        val text = layout.text
        val spans = (text as Spanned).getSpans(0, layout.text.length, ForegroundColorSpan::class.java)
        var longest = Int.MIN_VALUE
        var color: Int? = null
        for (span in spans) {
            val spanStart = (layout.text as Spanned).getSpanStart(span)
            val spanEnd = (layout.text as Spanned).getSpanEnd(span)
            if (spanStart != -1 && spanEnd != -1) {
                val length = spanEnd - spanStart
                if (length > longest) {
                    color = span.foregroundColor
                    longest = length
                }
            }
        }
        if (color != null) {
            // or -0x1000000 sets the top byte, the alpha, to 0xFF.
            return color or -0x1000000
        }
        return null
    }

    override fun g(menu: i.m_2?, item: MenuItem?): Boolean {
        val listener = (K as ActionMenuView).m0
        if (listener != null) {
            val iterator = ((listener as j.i1).K.t0.M as CopyOnWriteArrayList<*>).iterator()
            if (iterator.hasNext()) {
                throw H1.a_2.i(iterator)
            }
        }
        return false
    }

    override fun h(line: Int): Int {
        return (K as Layout).getLineVisibleEnd(line)
    }

    /**
     * Sends a log message to Sentry as a log event tied to the current trace. A disabled instance
     * or disabled logs only warn, a null template sends nothing, a format error is logged and the
     * raw template is sent, and any other failure is logged instead of thrown.
     */
    override fun i(level: SentryLogLevel, origin: io.sentry.logger.SentryLogParameters, template: String?, vararg os: Any?) {
        val scopes = K as Scopes
        val options = scopes.options
        val scope = scopes.combinedScopeView
        try {
            if (!scopes.isEnabled()) {
                options.getLogger().log(SentryLevel.WARNING, "Instance is disabled and this 'logger' call is a no-op.")
                return
            }
            if (!options.getLogs().isEnabled) {
                options.getLogger().log(SentryLevel.WARNING, "Sentry Log is disabled and this 'logger' call is a no-op.")
                return
            }
            if (template != null) {
                val timestamp = options.getDateProvider().now()
                val message: String
                // String.format only runs when there are arguments, so a template containing a
                // literal % and no arguments is sent unchanged.
                if (os.size != 0) {
                    message = try {
                        String.format(template, *os)
                    } catch (e: Throwable) {
                        scopes.options.getLogger().log(SentryLevel.ERROR, "Error while running log through String.format", e)
                        template
                    }
                } else {
                    message = template
                }
                val combined = scope.propagationContext
                val span = scope.span
                if (span == null) {
                    // Without an active span the baggage is updated before the ids are read from
                    // the propagation context.
                    io.sentry.util.TracingUtils.maybeUpdateBaggage(scope, options)
                }
                // With an active span, the ids come from its context; otherwise both come from
                // the propagation context.
                val traceId = if (span == null) combined.traceId else span.spanContext.traceId
                val spanId = if (span == null) combined.spanId else span.spanContext.spanId
                // The timestamp goes from nanoseconds to seconds as a double.
                val logEvent = SentryLogEvent(traceId, timestamp.nanoTimestamp() / 1.0E9, message, level)
                logEvent.attributes = u(origin, template, spanId, *os)
                logEvent.severityNumber = level.severityNumber
                scope.client.captureLog(logEvent, scope)
            }
        } catch (e: Throwable) {
            options.getLogger().log(SentryLevel.ERROR, "Error while capturing log event", e)
        }
    }

    override fun j(line: Int): Int {
        return (K as Layout).getLineTop(line)
    }

    override fun k(line: Int, offset: Int): Float {
        return (K as Layout).getPrimaryHorizontal(offset)
    }

    override fun l(menu: i.m_2?) {
        val callback = (K as ActionMenuView).h0
        if (callback != null) {
            callback.l(menu)
        }
    }

    /**
     * Returns false for the presenter's own menu M without asking the callback.
     */
    override fun m(menu: i.m_2?): Boolean {
        val presenter = K as j.i_2
        if (menu === presenter.M) {
            return false
        }
        val callback = presenter.O
        if (callback != null) {
            return callback.m(menu)
        }
        return false
    }

    /**
     * Applies window insets to the CoordinatorLayout only when they differ from the stored ones:
     * stores them, records whether insets.d() is positive, lets the layout draw when it is or when
     * there is a background, and requests a new layout. The insets are returned unchanged.
     */
    override fun n(view: View, insets: I.x0_2): I.x0_2 {
        val impl = insets.a
        val layout = K as CoordinatorLayout
        if (!java.util.Objects.equals(layout.a0, insets)) {
            layout.a0 = insets
            val top = insets.d()
            var index = 0
            val hasInsets: Boolean
            if (top > 0) {
                hasInsets = true
            } else {
                hasInsets = false
            }
            layout.b0 = hasInsets
            layout.setWillNotDraw(if (hasInsets || layout.background != null) false else true)
            if (!impl.m()) {
                val childCount = layout.childCount
                while (index < childCount) {
                    val child = layout.getChildAt(index)
                    if (child.fitsSystemWindows && (child.layoutParams as u.d_2).a != null && impl.m()) {
                        break
                    }
                    index++
                }
            }
            layout.requestLayout()
        }
        return insets
    }

    override fun o(value: Int) {}

    override fun p(line: Int): Int {
        return (K as Layout).getEllipsisCount(line)
    }

    override fun q(line: Int): Int {
        return (K as Layout).getLineBottom(line)
    }

    @Suppress("UNCHECKED_CAST")
    open fun r(encodable: u1.d_2?) {
        (K as Vector<Any?>).addElement(encodable)
    }

    /**
     * On API 28 and lower, only calls from the app's own package pass; a foreign or missing
     * calling package gets a SecurityException. Newer releases skip the check.
     */
    open fun s(provider: android.content.ContentProvider) {
        if (Build.VERSION.SDK_INT <= 28) {
            val callingPackage = provider.getCallingPackage()
            val packageName = provider.getContext()!!.getPackageName()
            if (callingPackage == null || callingPackage != packageName) {
                throw SecurityException("Provider does not allow for granting of Uri permissions")
            }
        }
    }

    /**
     * Closes a sub-interface. With unload, queued script events of its group are purged from the
     * K, M and L deques of Client.eventQueues (the N mouse deque is left), and the group is
     * cleared after the node is unlinked. Keyed nodes in manager.scriptNodes whose key bits 16..31
     * equal the group are removed either way, and the root gets an UPDATE pass.
     */
    open fun t(subInterface: SubInterface, unload: Boolean, manager: WidgetManager) {
        if (unload) {
            val closedGroup = subInterface.group
            val eventQueues = Client.eventQueues
            I(closedGroup, eventQueues.K as NodeDeque)
            I(closedGroup, eventQueues.M as NodeDeque)
            I(closedGroup, eventQueues.L as NodeDeque)
        }
        val group = subInterface.group
        subInterface.unlink()
        if (unload) {
            manager.clearGroup(group)
        }
        var node: Node? = manager.scriptNodes.takeFirst()
        while (true) {
            val keyed: Node = (node as KeyedNode?) ?: break
            // Example: key (163 shl 16) + 5 shifted right by 16 and masked gives 163, so it is
            // removed when group 163 closes.
            if (group.toLong() == (keyed.key shr 16 and 0xffffL)) {
                keyed.unlink()
            }
            node = manager.scriptNodes.takeNext()
        }
        val event = WidgetEvent.UPDATE
        val root = manager.root
        if (root != -1) {
            K(root, event, manager)
        }
    }

    /**
     * Builds the attribute map of a log event: its origin, each format argument with a type, the
     * template when there are arguments, SDK, environment, release, parent span id, the server
     * address off Android and the user's id, name and email when set.
     */
    open fun u(origin: io.sentry.logger.SentryLogParameters, template: String?, spanId: SpanId?, vararg os: Any?): HashMap<String, SentryLogEventAttributeValue> {
        val scopes = K as Scopes
        val map = HashMap<String, SentryLogEventAttributeValue>()
        val originType = SentryAttributeType.STRING
        val originName = origin.origin
        map.put("sentry.origin", SentryLogEventAttributeValue(originType, originName))
        var index = 0
        for (argument in os) {
            // Int maps to INTEGER and any other Number, such as a Long or Double, to DOUBLE;
            // values that are neither Boolean nor Number are STRING. Example: arguments true, 3
            // and 2L become BOOLEAN, INTEGER and DOUBLE at parameter 0, 1 and 2.
            val argumentType = if (argument is Boolean) {
                SentryAttributeType.BOOLEAN
            } else if (argument is Int) {
                SentryAttributeType.INTEGER
            } else if (argument is Number) {
                SentryAttributeType.DOUBLE
            } else {
                SentryAttributeType.STRING
            }
            map.put("sentry.message.parameter." + index, SentryLogEventAttributeValue(argumentType, argument))
            index++
        }
        // The template is only attached when at least one argument was recorded.
        if (index > 0 && map.get("sentry.message.template") == null) {
            val templateType = SentryAttributeType.STRING
            map.put("sentry.message.template", SentryLogEventAttributeValue(templateType, template))
        }
        val sdkVersion = scopes.options.getSdkVersion()
        if (sdkVersion != null) {
            val sdkType = SentryAttributeType.STRING
            val sdkName = sdkVersion.name
            map.put("sentry.sdk.name", SentryLogEventAttributeValue(sdkType, sdkName))
            val version = sdkVersion.version
            val typeName = sdkType.apiName()
            map.put("sentry.sdk.version", SentryLogEventAttributeValue(typeName, version))
        }
        val environment = scopes.options.getEnvironment()
        if (environment != null) {
            val environmentType = SentryAttributeType.STRING
            map.put("sentry.environment", SentryLogEventAttributeValue(environmentType, environment))
        }
        val release = scopes.options.getRelease()
        if (release != null) {
            val releaseType = SentryAttributeType.STRING
            map.put("sentry.release", SentryLogEventAttributeValue(releaseType, release))
        }
        val stringType = SentryAttributeType.STRING
        map.put("sentry.trace.parent_span_id", SentryLogEventAttributeValue(stringType, spanId))
        // server.address prefers the configured server name and falls back to the cached host name
        // only when isAttachServerName is on.
        if (!io.sentry.util.Platform.isAndroid()) {
            val options = scopes.options
            val serverName = options.getServerName()
            if (serverName != null) {
                val typeName = stringType.apiName()
                map.put("server.address", SentryLogEventAttributeValue(typeName, serverName))
            } else if (options.isAttachServerName()) {
                // The host cache refreshes an expired name itself; other callers read the current value.
                val host = HostnameCache.getInstance().hostname
                if (host != null) {
                    val typeName = stringType.apiName()
                    map.put("server.address", SentryLogEventAttributeValue(typeName, host))
                }
            }
        }
        val user = scopes.combinedScopeView.user
        if (user != null) {
            val userId = user.id
            if (userId != null) {
                val typeName = stringType.apiName()
                map.put("user.id", SentryLogEventAttributeValue(typeName, userId))
            }
            val userName = user.username
            if (userName != null) {
                val typeName = stringType.apiName()
                map.put("user.name", SentryLogEventAttributeValue(typeName, userName))
            }
            val email = user.email
            if (email != null) {
                val typeName = stringType.apiName()
                map.put("user.email", SentryLogEventAttributeValue(typeName, email))
            }
        }
        return map
    }

    /**
     * Flattens a throwable, its causes and their suppressed throwables into exceptions, adding
     * each at the front, so the deque ends with the deepest cause first. seen ends loops in a
     * cause chain, and counter hands out exception ids, each exception's parentId being the id of
     * the one it hangs from.
     */
    open fun v(
        throwable: Throwable?,
        counter: AtomicInteger,
        seen: HashSet<Throwable>,
        exceptions: ArrayDeque<io.sentry.protocol.SentryException>,
        type: String?,
    ) {
        var current = throwable
        var mechanismType = type
        var parentId = counter.get()
        // seen.add returns false for a throwable already converted, which ends this chain.
        while (current != null && seen.add(current)) {
            if (mechanismType == null) {
                mechanismType = "chained"
            }
            val wrapped = current is io.sentry.exception.ExceptionMechanismException
            var index = 0
            val thread: Thread
            val snapshot: Boolean
            val mechanism: io.sentry.protocol.Mechanism
            // A mechanism wrapper is not reported itself: its mechanism, thread and snapshot flag
            // apply to the throwable it wraps.
            if (wrapped) {
                val exceptionWrapper = current as io.sentry.exception.ExceptionMechanismException
                mechanism = exceptionWrapper.exceptionMechanism
                val cause = exceptionWrapper.throwable
                thread = exceptionWrapper.thread
                snapshot = exceptionWrapper.isSnapshot
                current = cause
            } else {
                mechanism = io.sentry.protocol.Mechanism()
                thread = Thread.currentThread()
                snapshot = false
            }
            // unhandled is true only when handled is exactly Boolean.FALSE; null counts as
            // handled.
            val unhandled = java.lang.Boolean.FALSE == mechanism.isHandled
            // Stack frames come from the reported throwable's own stack trace, with the unhandled
            // flag passed to the frame factory.
            val frames = (K as SentryStackTraceFactory).getStackFrames(current!!.stackTrace, unhandled)
            exceptions.addFirst(z(current, mechanism, thread.id, frames, snapshot))
            if (mechanism.type == null) {
                mechanism.type = mechanismType
            }
            // No parentId is set while counter is negative. Example: counter -1 and A caused by B:
            // A gets id 0 without a parent, B gets id 1 with parent 0 and type chained, and the
            // deque ends as [B, A].
            if (counter.get() >= 0) {
                mechanism.parentId = parentId
            }
            parentId = counter.incrementAndGet()
            mechanism.exceptionId = parentId
            val suppressed = current.suppressed
            // Suppressed throwables hang from this exception: they are converted recursively with
            // type suppressed and see this exception's id as parent.
            if (suppressed != null && suppressed.size > 0) {
                val length = suppressed.size
                while (index < length) {
                    v(suppressed[index], counter, seen, exceptions, "suppressed")
                    index++
                }
            }
            current = current.cause
            // Only the first exception takes the given type; later causes default to chained
            // unless their mechanism has a type.
            mechanismType = null
        }
    }

    open fun w(index: Int): u1.d_2 {
        return (K as Vector<*>).elementAt(index) as u1.d_2
    }

    open fun x(): u1.U_2 {
        return u1.U_2(0, K as ByteArrayOutputStream)
    }

    open fun y(): T1 {
        return u1.U_2(1, K as ByteArrayOutputStream)
    }

    companion object {
        /**
         * Unlinks every queued script event whose widget lies in group, judged by its cacheId ushr
         * 16.
         */
        @JvmStatic
        fun I(group: Int, deque: NodeDeque) {
            var node: Node? = deque.takeFirst()
            while (true) {
                val event = node as ScriptEvent? ?: return
                if (group == event.def.cacheId ushr 16) {
                    event.unlink()
                }
                node = deque.takeNext()
            }
        }

        /**
         * Converts one throwable without its causes: type is the class name without its package,
         * module the package, value the message, and a stack trace is attached only when frames
         * are present, flagged as snapshot when asked. Example: java.lang.IllegalStateException
         * gives type IllegalStateException and module java.lang.
         */
        @JvmStatic
        fun z(
            throwable: Throwable,
            mechanism: io.sentry.protocol.Mechanism?,
            threadId: Long?,
            frames: List<*>?,
            snapshot: Boolean,
        ): io.sentry.protocol.SentryException {
            val exceptionPackage = throwable.javaClass.getPackage()
            var name = throwable.javaClass.name
            val exception = io.sentry.protocol.SentryException()
            val message = throwable.message
            if (exceptionPackage != null) {
                name = name.replace(exceptionPackage.name + ".", "")
            }
            val packageName = if (exceptionPackage != null) exceptionPackage.name else null
            if (frames != null && !frames.isEmpty()) {
                @Suppress("UNCHECKED_CAST")
                val stackTrace = io.sentry.protocol.SentryStackTrace(frames as List<io.sentry.protocol.SentryStackFrame>)
                if (snapshot) {
                    stackTrace.snapshot = java.lang.Boolean.TRUE
                }
                exception.stacktrace = stackTrace
            }
            exception.threadId = threadId
            exception.type = name
            exception.mechanism = mechanism
            exception.module = packageName
            exception.value = message
            return exception
        }
    }
}

// The widget walk's names for what Widget keeps in its unnamed listener slots. Which slot holds
// which listener is ours to decide (the cache data is built for this tree): WidgetCache decodes
// slots S0 X0 Z0 D1 C1 E1 G1 I1 K1 L1 Y0 T0 U0 V0 W0 A1 B1 N1 in that order, and the var, inv and
// stat listeners are E1, G1 and I1 because their trigger lists F1, H1 and J1 are declared beside
// them. L1 is left to the op listener of the menu builder. The other slots are filled at run time.
private var Widget.onLoad get() = slotsS0; set(value) { slotsS0 = value }
private var Widget.onMouseOver get() = slotsX0; set(value) { slotsX0 = value }
private var Widget.onMouseLeave get() = slotsZ0; set(value) { slotsZ0 = value }
private var Widget.onResize get() = slotsD1; set(value) { slotsD1 = value }
private var Widget.onUpdate get() = slotsC1; set(value) { slotsC1 = value }
private var Widget.onVarTransmit get() = slotsE1; set(value) { slotsE1 = value }
private var Widget.onInvTransmit get() = slotsG1; set(value) { slotsG1 = value }
private var Widget.onStatTransmit get() = slotsI1; set(value) { slotsI1 = value }
private var Widget.onTimer get() = slotsK1; set(value) { slotsK1 = value }
private var Widget.onMouseRepeat get() = slotsY0; set(value) { slotsY0 = value }
private var Widget.onClickRepeat get() = slotsT0; set(value) { slotsT0 = value }
private var Widget.onRelease get() = slotsU0; set(value) { slotsU0 = value }
private var Widget.onReleaseDeferred get() = slotsV0; set(value) { slotsV0 = value }
private var Widget.onHold get() = slotsW0; set(value) { slotsW0 = value }
private var Widget.onDrag get() = slotsA1; set(value) { slotsA1 = value }
private var Widget.onDragComplete get() = slotsB1; set(value) { slotsB1 = value }
private var Widget.onScroll get() = slotsN1; set(value) { slotsN1 = value }
private var Widget.onWebLoad get() = slotsM1; set(value) { slotsM1 = value }
private var Widget.onChatTransmit get() = slotsO1; set(value) { slotsO1 = value }
private var Widget.onFriendTransmit get() = slotsP1; set(value) { slotsP1 = value }
private var Widget.onClanTransmit get() = slotsQ1; set(value) { slotsQ1 = value }
private var Widget.onStockTransmit get() = slotsR1; set(value) { slotsR1 = value }
private var Widget.onMiscTransmit get() = slotsS1; set(value) { slotsS1 = value }
private var Widget.onClanSettingsTransmit get() = slotsT1; set(value) { slotsT1 = value }
private var Widget.onClanChannelTransmit get() = slotsU1; set(value) { slotsU1 = value }
private var Widget.onTradeTransmit get() = slotsV1; set(value) { slotsV1 = value }
private var Widget.onKey get() = slotsW1; set(value) { slotsW1 = value }
private var Widget.onKeyHeld get() = slotsX1; set(value) { slotsX1 = value }
private var Widget.onKeyReleased get() = slotsY1; set(value) { slotsY1 = value }
private var Widget.varTransmitTriggers get() = indicesF1; set(value) { indicesF1 = value }
private var Widget.invTransmitTriggers get() = indicesH1; set(value) { indicesH1 = value }
private var Widget.statTransmitTriggers get() = indicesJ1; set(value) { indicesJ1 = value }

// Key triggers: per trigger the key codes and their modifier masks (the byte blocks), the repeat
// rate and first delay (the length lists), and the cycle each trigger may fire again (run time).
private var Widget.keyTriggers get() = dataBlocksA; set(value) { dataBlocksA = value }
private var Widget.keyModifiers get() = dataBlocksB; set(value) { dataBlocksB = value }
private var Widget.keyRates get() = lengthsA; set(value) { lengthsA = value }
private var Widget.keyDelays get() = lengthsB; set(value) { lengthsB = value }
private var Widget.keyTimers get() = offsetsW1; set(value) { offsetsW1 = value }

/** The name shown after the verb (menuLabel) in the widget's target menu, as the menu builder shows it. */
private val Widget.targetName get() = actionLabel

/** Index in the group of the widget whose hover state this one shows; -1 for none. */
private val Widget.mouseOverRedirect get() = lockedSlot

/** Set for widgets of the newer format, which have listeners, key triggers and transmits. */
private val Widget.isIf3 get() = hidden

/** Marks widgets the client draws itself (1337 the game view, 1338 the minimap, 1400 the world map). */
private val Widget.contentType get() = yOffset

// A type 11 widget's page is its remote component: the sync request, its component (d_3) and
// what the widget last did (c); variables are the page values by url.
private val Widget.webView get() = syncRequest
/**
 * Page values by url; G sends the one stored under the content url in its click packet.
 */
private val Widget.variables get() = modelMap
private fun Widget.isWebReady() = isLoaded()
private val app.render.net.SyncRequest.c get() = action
private val app.render.net.SyncRequest.d_3 get() = crmData

// This frame's typed keys: their count, codes and characters.
private val app.render.RingBuffer.b_2 get() = intCount * 1509281207
private val app.render.RingBuffer.d_3 get() = intBuffer
private val app.render.RingBuffer.c get() = charBuffer

// A key event's two values, like a mouse event's position: its key code, then its character.
private var app.render.ScriptBuilder.keyCode get() = primaryId; set(value) { primaryId = value }
private var app.render.ScriptBuilder.keyChar get() = secondaryId; set(value) { secondaryId = value }

// The byte orders of the packet fields: big-endian, little-endian and the low byte plus 128.
private fun app.render.PacketBuffer.putInt(value: Int) = writeIntBE(value)
private fun app.render.PacketBuffer.putIntLE(value: Int) = writeIntLE(value)
private fun app.render.PacketBuffer.putShort(value: Int) = writeShort(value)
private fun app.render.PacketBuffer.putShortLE(value: Int) = writeShortLE(value)
private fun app.render.PacketBuffer.putShortAdd(value: Int) = writeShortBias(value)
private fun app.render.PacketBuffer.putSmart(value: Int) = writeCompactUnsigned(value)

// The world map's icon layer: the icons in a padded window (the same query the marker update
// makes), their element definitions and the five menu types of the element options.
private val app.render.Minimap.iconGrid get() = layout
private val app.render.Minimap.centerX get() = originX
private val app.render.Minimap.centerY get() = originY
/**
 * B pairs index i of this array with action i of the element when it adds world map options.
 */
private val app.render.Minimap.menuOpcodes get() = zoomSteps
private val app.render.Minimap.settings get() = viewState
private val mapview.ViewState.showMenu get() = ready
private fun app.render.MapRegion2.query(x: Int, y: Int, w: Int, h: Int, offX: Int, offY: Int, canvasHeight: Int, mouseX: Int, mouseY: Int) =
    pickObjects(x, y, w, h, offX, offY, canvasHeight, mouseX, mouseY)
private fun MapIcon.elementId() = spriteId
private val MapIcon.position get() = primaryArea
private val MapIcon.destination get() = secondaryArea
private fun app.render.ArchiveEntry.packed() = pack()
private val MapElement.name get() = title

// Scrolling and dragging as the decoder and the renderer keep them: the scroll offsets, the
// content size, and the dead zone (the byte the decoder reads before the dead time).
private var Widget.scrollX get() = fontColor; set(value) { fontColor = value }
/**
 * A, F and B's child offsets all read and write these two offsets, so content scrolls the same way
 * for drawing and input.
 */
private var Widget.scrollY get() = shadowColor; set(value) { shadowColor = value }
private val Widget.scrollWidth get() = outlineColor
private val Widget.scrollHeight get() = textColor
/**
 * A compares both drag deltas with this value once dragDeadTime ticks have passed.
 */
private val Widget.dragDeadZone get() = childCount
