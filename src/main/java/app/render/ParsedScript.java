/*
 * Immutable script record built from a ScriptBuilder. The constructor copies each builder field
 * once, and the getters return them. The static helpers start a builder with def or extra already
 * set, and build on that builder creates the record.
 */
package app.render;

public final class ParsedScript extends LinkNode {
    
    public final boolean flag;
    public final Object[] args;
    public final Widget def;
    public final int primaryId;
    public final int secondaryId;
    public final int tertiaryId;
    public final int opcode;
    public final Widget defRef;
    public final int mode;
    public final int slot;
    public final String label;
    public final int limit;
    public final int extra;
    
    /**
     * args keeps the builder's array reference, so later changes to that array's contents show
     * through getArgs.
     */
    public ParsedScript(ScriptBuilder builder) {
        // flag records whether markBuilt was called on the builder before build.
        this.flag = builder.built;
        this.args = builder.args;
        this.def = builder.def;
        this.primaryId = builder.primaryId;
        this.secondaryId = builder.secondaryId;
        this.tertiaryId = builder.tertiaryId;
        this.opcode = builder.opcode;
        this.defRef = builder.defRef;
        this.mode = builder.mode;
        this.slot = builder.slot;
        this.label = builder.label;
        this.limit = builder.limit;
        this.extra = builder.extra;
    }
    
    public static ScriptBuilder builderWithScript(Widget widget) {
        ScriptBuilder builder = new ScriptBuilder();
        builder.def = widget;
        return builder;
    }
    
    public static ScriptBuilder builderWithSlot(int value) {
        ScriptBuilder builder = new ScriptBuilder();
        builder.extra = value;
        return builder;
    }
    
    public final Object[] getArgs() {
        return this.args;
    }
    
    public final int getPrimaryId() {
        return this.primaryId;
    }
    
    public final int getTertiaryId() {
        return this.tertiaryId;
    }
    
    public final int getMode() {
        return this.mode;
    }
    
    public final int getSlot() {
        return this.slot;
    }
    
    public final int getOpcode() {
        return this.opcode;
    }
    
    public final String getLabel() {
        return this.label;
    }
    
    public final int getLimit() {
        return this.limit;
    }
    
    public final int getSecondaryId() {
        return this.secondaryId;
    }
    
}
