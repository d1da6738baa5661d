/*
 * Mutable field holder for a ParsedScript. Fields start at zero, false or null and are set
 * directly or through the setters; build copies their current values into a new record.
 */
package app.render;

public final class ScriptBuilder {
    
    public boolean built;
    public Object[] args;
    public Widget def;
    public int primaryId;
    public int secondaryId;
    public int tertiaryId;
    public int opcode;
    public Widget defRef;
    public int mode;
    public int slot;
    public String label;
    public int limit;
    public int extra;

    public ScriptBuilder() {
        this.built = false;
        this.args = null;
        this.def = null;
        this.primaryId = 0;
        this.secondaryId = 0;
        this.tertiaryId = 0;
        this.opcode = 0;
        this.defRef = null;
        this.mode = 0;
        this.slot = 0;
        this.label = null;
        this.limit = 0;
        this.extra = 0;
    }
    
    /**
     * The builder can be changed and built again, and records already built keep the values copied
     * at build time.
     */
    public final ParsedScript build() {
        return new ParsedScript(this);
    }
    
    public final void setArgs(Object[] args) {
        this.args = args;
    }
    
    public final void setSlot(int value) {
        this.primaryId = value;
    }
    
    public final void setPrimaryId(int value) {
        this.secondaryId = value;
    }
    
    /**
     * Sets built, which the record stores as flag.
     */
    public final void markBuilt() {
        this.built = true;
    }
    
}
