/*
 * Models a context menu as fixed-capacity parallel arrays with one slot per option and an optional
 * submenu per option. addOption appends slots, and measure and open lay out a submenu beside the
 * parent's hovered row inside the Viewport. handleMove tracks the pointer and opens the hovered
 * option's submenu after a short cycle delay, unless the pointer is heading into the one already
 * open. handleHover routes a pointer action down the open chain and invokes the option under the
 * pointer through Game.menuAction.
 */
package app.render;

import app.map.region.MenuEntry;
import osrs.Client;
import osrs.Viewport;

public final class Menu2 {

    /**
     * The option whose submenu is open, or -1; handleMove, handleHover and clearChildren follow
     * children[hoveredIndex] down the chain.
     */
    public int hoveredIndex;
    public final int[] actionIds;
    public final int[] opcodes;
    public final int[] types;
    public final int[] params;
    public final int[] flags;
    public final int[] extras;
    public final String[] texts;
    public final String[] subtexts;
    public final Menu2[] children;
    public final boolean[] enabled;
    public final MenuEntry[] listeners;
    /**
     * The option waiting for its submenu to open once lastTime is reached, or -1.
     */
    public int selectedIndex;
    public int height;
    public int count;
    public int x;
    /**
     * Pointer position from the previous handleMove call, -1 before the first; used to judge the
     * direction of movement.
     */
    public int lastX = -1;
    public int width;
    public int lastY = -1;
    public int y;
    public int prevCount;
    /**
     * Client.cycle value before which a pending submenu switch is held back; -1 means no delay.
     */
    public long lastTime;

    public Menu2(boolean large) {
        // Capacity of every parallel array; addOption refuses options beyond it.
        int cap = large ? 500 : 64;
        this.count = 0;
        this.actionIds = new int[cap];
        this.opcodes = new int[cap];
        this.types = new int[cap];
        this.params = new int[cap];
        this.flags = new int[cap];
        this.extras = new int[cap];
        this.texts = new String[cap];
        this.subtexts = new String[cap];
        this.children = new Menu2[cap];
        this.enabled = new boolean[cap];
        this.listeners = new MenuEntry[cap];
    }

    /**
     * Returns (f2 - f4) / (f3 - f1), the slope from (f1,f2) to (f3,f4) with y flipped:
     * ratio(0,10,10,0) is 1. Equal x values give infinity or NaN from float division rather than
     * an exception.
     */
    public static float ratio(int f1, int f2, int f3, int f4) {
        float a = (float)f2 - f4;
        float b = (float)(f3 - f1);
        return a / b;
    }

    public final int indexAt(int x, int y) {
        int scroll = Client.menu == this ? Game.menuScroll : Game.subMenuScroll;
        for (int i = 0; i < this.count; i++) {
            // Rows are laid out bottom-up, so option 0 sits lowest; with count 3 and no scroll,
            // option 0 is 50 pixels down and is hit when y is strictly between y+72 and y+98.
            int row = (this.count - 1 - i - scroll) * 25;
            int rowY = row + this.y;
            if (x > this.x && x < this.x + this.width && y > rowY + 22 && y < rowY + 48) {
                return i;
            }
        }
        return -1;
    }

    public final void open(Menu2 parent) {
        this.measure(parent);
        // Prefer the right side of the parent, flip to its left when that overflows the viewport
        // width, then clamp to 0.
        this.x = parent.x + parent.width;
        if (this.x + this.width > Viewport.width) {
            this.x = parent.x - this.width;
        }
        if (this.x < 0) {
            this.x = 0;
        }
        // Align the top with the parent's hovered row, using the same bottom-up row formula as
        // indexAt.
        this.y = (parent.count - 1 - parent.hoveredIndex - Game.menuScroll) * 25 + parent.y;
        if (this.y + this.height > Viewport.height) {
            this.y = Viewport.height - this.height;
        }
        if (this.y < 0) {
            this.y = 0;
        }
    }

    public final void invokeOption(int index) {
        if (index >= 0) {
            // Passes every slot value of the option plus the positions held in
            // GameStateListener.flagB and flagC.
            Game.menuAction(this.actionIds[index], this.opcodes[index], this.types[index], this.params[index], this.flags[index], this.extras[index], this.texts[index], this.subtexts[index], GameStateListener.flagB, GameStateListener.flagC);
        }
    }

    public final void resetHover() {
        this.hoveredIndex = -1;
        for (int i = 0; i < this.count; i++) {
            Menu2 child = this.children[i];
            if (child != null) {
                child.resetHover();
            }
        }

    }

    public final void clearChildren() {
        // Setting lastTime to -1 lets the next submenu switch happen at once, since Math.max(now,
        // -1) is now.
        this.lastTime = -1L;
        if (this.hoveredIndex != -1) {
            Menu2 child = this.children[this.hoveredIndex];
            if (child != null) {
                child.clearChildren();
            }
            this.hoveredIndex = -1;
        }
    }

    public final void measure(Menu2 parent) {
        // Width starts from the title text, or from the parent's hovered subtext for a submenu, so
        // a submenu needs a valid parent.hoveredIndex here.
        int maxW = parent == null ? Game.font.stringWidth("Choose Option") : Game.font.stringWidth(parent.subtexts[parent.hoveredIndex]);
        for (int i = 0; i < this.count; i++) {
            String label = this.texts[i];
            if (!this.subtexts[i].isEmpty()) {
                label = label + " " + this.subtexts[i];
            }
            if (this.children[i] != null) {
                label = FixedMath.Stepper.concat(label, " <gt>");
            }
            int w = Game.font.stringWidth(label);
            if (w > maxW) {
                maxW = w;
            }
        }
        // Width is the widest label plus 13; height is 25 per row plus 32, so three options give
        // 107.
        maxW += 8;
        this.width = maxW + 5;
        this.height = this.count * 25 + 32;
    }

    public final boolean handleHover(int x, int y) {
        if (this.hoveredIndex != -1) {
            Menu2 child = this.children[this.hoveredIndex];
            if (child != null && child.handleHover(x, y)) {
                return true;
            }
        }
        int mode = GameStateListener.flagA;
        int idx = this.indexAt(x, y);
        // In mode 2, a pointer within 5 pixels of the stored flagB/flagC position counts as no hit
        // and invokes nothing.
        if (mode == 2 && Math.abs(x - GameStateListener.flagB) <= 5 && Math.abs(y - GameStateListener.flagC) <= 5) {
            return false;
        } else if (idx == -1) {
            return false;
        } else {
            this.invokeOption(idx);
            return true;
        }
    }

    public final void updateCount() {
        // prevCount keeps the count seen by the previous call, so only growth of exactly one since
        // then creates a MenuEntry.
        int oldCount = this.prevCount;
        this.prevCount = this.count;
        int newCount = this.count;
        // a single newly added option gets its listener entry
        if (oldCount + 1 == newCount) {
            if (this.listeners[oldCount] == null) {
                this.listeners[oldCount] = new MenuEntry(this, oldCount);
            }
        }
    }

    public final void swapOptions(int i1, int i2) {
        String text = this.texts[i1];
        this.texts[i1] = this.texts[i2];
        this.texts[i2] = text;
        String subtext = this.subtexts[i1];
        this.subtexts[i1] = this.subtexts[i2];
        this.subtexts[i2] = subtext;
        int r = this.params[i1];
        this.params[i1] = this.params[i2];
        this.params[i2] = r;
        r = this.types[i1];
        this.types[i1] = this.types[i2];
        this.types[i2] = r;
        r = this.actionIds[i1];
        this.actionIds[i1] = this.actionIds[i2];
        this.actionIds[i2] = r;
        r = this.opcodes[i1];
        this.opcodes[i1] = this.opcodes[i2];
        this.opcodes[i2] = r;
        r = this.flags[i1];
        this.flags[i1] = this.flags[i2];
        this.flags[i2] = r;
        r = this.extras[i1];
        this.extras[i1] = this.extras[i2];
        this.extras[i2] = r;
        boolean e = this.enabled[i1];
        this.enabled[i1] = this.enabled[i2];
        this.enabled[i2] = e;
        Menu2 sub = this.children[i1];
        this.children[i1] = this.children[i2];
        this.children[i2] = sub;
        MenuEntry m = this.listeners[i1];
        this.listeners[i1] = this.listeners[i2];
        this.listeners[i2] = m;
        // Each MenuEntry records its slot, so both indices are rewritten after the swap; both
        // slots must hold a listener here.
        this.listeners[i1].index = i1;
        this.listeners[i2].index = i2;
    }

    public final int addOption(String text, String subtext, int type, int param, int actionId, int opcode, int flag, boolean enabled, int extra) {
        // Returns -1 when full: 64 or 500 slots, depending on the constructor flag.
        if (this.count >= this.texts.length) {
            return -1;
        }
        int i = this.count;
        this.texts[i] = text;
        this.subtexts[i] = subtext;
        this.actionIds[i] = actionId;
        this.opcodes[i] = opcode;
        this.types[i] = type;
        this.params[i] = param;
        this.flags[i] = flag;
        this.extras[i] = extra;
        this.enabled[i] = enabled;
        this.children[i] = null;
        ++this.count;
        this.updateCount();
        return i;
    }

    public final boolean handleMove(int mouseX, int mouseY) {
        boolean hitChild = false;
        if (this.hoveredIndex != -1) {
            Menu2 child = this.children[this.hoveredIndex];
            if (child != null && child.handleMove(mouseX, mouseY)) {
                hitChild = true;
            }
        }
        // The box is widened by 10 pixels on each side so small overshoots still count; a hit
        // inside a child skips this menu's own tracking.
        if (!hitChild
                && mouseX >= this.x - 10 && mouseX <= this.x + this.width + 10
                && mouseY >= this.y - 10 && mouseY <= this.y + this.height + 10) {
            int newIdx = this.indexAt(mouseX, mouseY);
            if (newIdx != -1 && this.hoveredIndex != newIdx) {
                long now = Client.cycle;
                // The default deadline keeps any pending delay: lastTime if it is still in the
                // future, otherwise now.
                long deadline = Math.max(now, this.lastTime);
                boolean leavingCurrentChild = false;
                if (this.hoveredIndex != -1) {
                    Menu2 curChild = this.children[this.hoveredIndex];
                    // keep the open submenu while the pointer moves towards it
                    if (curChild != null) {
                        // Compares slopes from the previous and the current pointer position to
                        // the top and bottom corners of the submenu's near edge; when the change
                        // passes the test, the switch is cancelled. The left-hand branch mirrors
                        // the inequalities.
                        if (curChild.x > this.x) {
                            float r1 = ratio(mouseX, mouseY, curChild.x, curChild.y);
                            float r2 = ratio(this.lastX, this.lastY, curChild.x, curChild.y);
                            float r3 = ratio(mouseX, mouseY, curChild.x, curChild.y + curChild.height);
                            float r4 = ratio(this.lastX, this.lastY, curChild.x, curChild.y + curChild.height);
                            if (r1 >= r2 && r3 < r4 || r1 > r2 && r3 <= r4) {
                                leavingCurrentChild = true;
                            }
                        } else {
                            float r1 = ratio(mouseX, mouseY, this.x, curChild.y);
                            float r2 = ratio(this.lastX, this.lastY, this.x, curChild.y);
                            float r3 = ratio(mouseX, mouseY, this.x, curChild.y + curChild.height);
                            float r4 = ratio(this.lastX, this.lastY, this.x, curChild.y + curChild.height);
                            if (r1 <= r2 && r3 > r4 || r1 < r2 && r3 >= r4) {
                                leavingCurrentChild = true;
                            }
                        }
                    }
                    if (leavingCurrentChild) {
                        // A deadline of Long.MAX_VALUE and index -1 keep the current submenu open
                        // and clear the pending choice.
                        deadline = Long.MAX_VALUE;
                        newIdx = -1;
                    } else if (this.selectedIndex == -1) {
                        // Starts a new delay: 8 cycles if the pointer has not moved since the last
                        // call, 2 if it has; a delay already pending is left as it is.
                        deadline = now + (this.lastX == mouseX && this.lastY == mouseY ? 8L : 2L);
                    }
                }
                this.selectedIndex = newIdx;
                this.lastTime = deadline;
                // The switch happens now: close the old submenu chain, then open the new option's
                // submenu if it has one.
                if (deadline <= now) {
                    this.selectedIndex = -1;
                    if (this.hoveredIndex != -1) {
                        Menu2 oldChild = this.children[this.hoveredIndex];
                        if (oldChild != null) {
                            oldChild.clearChildren();
                        }
                        this.hoveredIndex = -1;
                    }
                    Menu2 newChild = this.children[newIdx];
                    if (newChild != null) {
                        this.hoveredIndex = newIdx;
                        newChild.open(this);
                        Game.subMenuScrollMax = 0;
                        Game.subMenuScroll = 0;
                        if (newChild.height > Viewport.height) {
                            Game.subMenuScroll = 0;
                            // The scroll limit rounds the overflow up in 15-pixel steps: height
                            // 530 in a 500-pixel viewport gives (30 + 14) / 15 = 2.
                            Game.subMenuScrollMax = (newChild.height - Viewport.height + 14) / 15;
                        }
                    }
                }
            }
            this.lastX = mouseX;
            this.lastY = mouseY;
            return true;
        }
        this.lastX = mouseX;
        this.lastY = mouseY;
        return hitChild;
    }
}
