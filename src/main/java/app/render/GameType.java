/*
 * Names game identifiers: six shared constants pair a lowercase name with ids 0 to 5, and getId
 * exposes the id through Indexed.
 */
package app.render;

public final class GameType implements Indexed {
    
    public static final GameType RUNESCAPE = new GameType("runescape", 0);
    public static final GameType STELLARDAWN = new GameType("stellardawn", 1);
    public static final GameType GAME3 = new GameType("game3", 2);
    public static final GameType GAME4 = new GameType("game4", 3);
    public static final GameType GAME5 = new GameType("game5", 4);
    public static final GameType FEROX = new GameType("ferox", 5);
    
    public final String name;
    public final int id;
    
    public GameType(String name, int id) {
        this.name = name;
        this.id = id;
    }
    
    @Override
    public final int getId() {
        return this.id;
    }
    
}
