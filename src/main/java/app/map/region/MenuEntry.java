/*
 * Presents one row of the parallel arrays in a Menu2 as a single entry, with every getter reading
 * its own array at the same index. Equality and hashing compare the values found in those rows,
 * not the Menu2 instance or the index, so entries over different menus or rows can be equal. The
 * arrays are read on each call, so an entry's values and hash follow whatever currently sits at
 * its row.
 */
package app.map.region;

import app.render.Menu2;
import app.util.e_2;

public final class MenuEntry {
    public final Menu2 data;
    /**
     * Changing index re-points the entry to another row, and its equality and hashCode change with
     * it.
     */
    public int index;

    public MenuEntry(Menu2 data, int index) {
        this.data = data;
        this.index = index;
    }

    public int getIdentifier() {
        return data.params[index];
    }

    public int getItemId() {
        return data.flags[index];
    }

    public String getOption() {
        return data.texts[index];
    }

    public int getParam0() {
        return data.actionIds[index];
    }

    public int getParam1() {
        return data.opcodes[index];
    }

    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof MenuEntry)) {
            return false;
        }
        final MenuEntry other = (MenuEntry) o;
        if (this.getIdentifier() != other.getIdentifier()) {
            return false;
        }
        if (this.getParam0() != other.getParam0()) {
            return false;
        }
        if (this.getParam1() != other.getParam1()) {
            return false;
        }
        if (this.getItemId() != other.getItemId()) {
            return false;
        }
        // The other entry's arrays are read at its own index, which may differ from this one.
        if (this.data.enabled[index] != other.data.enabled[other.index]) {
            return false;
        }
        if (this.data.extras[index] != other.data.extras[other.index]) {
            return false;
        }
        if (this.isDeprioritized() != other.isDeprioritized()) {
            return false;
        }
        final Object this$option = this.getOption();
        final Object other$option = other.getOption();
        // A null-safe comparison: both null or equals breaks out of the block, and anything else
        // falls through to return false.
        optionCheck:
        {
            if (this$option == null) {
                if (other$option == null) {
                    break optionCheck;
                }
            } else if (this$option.equals(other$option)) {
                break optionCheck;
            }
            return false;
        }
        final Object this$target = this.getTarget();
        final Object other$target = other.getTarget();
        targetCheck:
        {
            if (this$target == null) {
                if (other$target == null) {
                    break targetCheck;
                }
            } else if (this$target.equals(other$target)) {
                break targetCheck;
            }
            return false;
        }
        final Object this$type = this.getType();
        final Object other$type = other.getType();
        if (this$type == null) {
            if (other$type == null) {
                return true;
            }
        } else if (this$type.equals(other$type)) {
            return true;
        }
        return false;
    }

    public String getTarget() {
        return data.subtexts[index];
    }

    public e_2 getType() {
        int type = this.data.types[index];
        // Types of 2000 or more mark deprioritized rows, and the offset is removed before the
        // lookup; for example, 2003 looks up key 3 while isDeprioritized reports true.
        if (type >= 2000) {
            type -= 2000;
        }
        // Codes missing from e_2.U come back as UNKNOWN instead of null.
        return (e_2) e_2.U.getOrDefault(type, e_2.UNKNOWN);
    }

    public boolean isDeprioritized() {
        return this.data.types[index] >= 2000;
    }

    /**
     * Mixes exactly the fields that equals compares, using multiplier 59, so equal entries get
     * equal hashes.
     */
    public int hashCode() {
        int result = 1;
        result = result * 59 + this.getIdentifier();
        result = result * 59 + this.getParam0();
        result = result * 59 + this.getParam1();
        result = result * 59 + this.getItemId();
        // Booleans add 79 for true and 97 for false, and a null string or type below adds 43.
        result = result * 59 + (this.data.enabled[index] ? 79 : 97);
        result = result * 59 + this.data.extras[index];
        result = result * 59 + (this.isDeprioritized() ? 79 : 97);
        final Object $option = this.getOption();
        result = result * 59 + (($option == null) ? 43 : $option.hashCode());
        final Object $target = this.getTarget();
        result = result * 59 + (($target == null) ? 43 : $target.hashCode());
        final Object $type = this.getType();
        result = result * 59 + (($type == null) ? 43 : $type.hashCode());
        return result;
    }

    public String toString() {
        return "MenuEntryImpl(getOption=" + this.getOption() + ", getTarget=" + this.getTarget() + ", getIdentifier=" + this.getIdentifier() + ", getType=" + this.getType() + ", getParam0=" + this.getParam0() + ", getParam1=" + this.getParam1() + ", getItemId=" + this.getItemId() + ", isForceLeftClick=" + this.data.enabled[index] + ", getWorldViewId=" + this.data.extras[index] + ", isDeprioritized=" + this.isDeprioritized() + ")";
    }
}
