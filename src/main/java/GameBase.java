import java.util.Stack;

/**
 * A tank or shell on the map: position and size in eighths of a tile, timing, shot level, flags
 * and the stack of shells ready to fire.
 */
public class GameBase
{
    public int x; 
    public int y;
    public int delay;
    public int size = 8;
    /**
     * A value of -1 marks that no time has been recorded yet. Game.reset sets the current time.
     */
    public long lastTime = -1;
    public long elapsed;
    public byte shotLevel;
    public int[] values;
    public boolean firing;
    public long frameTime;
    public int fireFrame;
    public boolean alive;
    /**
     * The stack holds the shells ready to fire. Game keeps one TimedState at the bottom and pushes
     * extra ones on top.
     */
    public Stack shells = new Stack();
}
