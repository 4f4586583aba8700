import java.util.Stack;

/**
 * Shared game state: timing, shot level, flags and the stack of states.
 */
public class GameBase
{
    public int level; 
    public int stage;
    public int delay;
    public int maxItems = 8;
    /**
     * A value of -1 marks that no time has been recorded yet. Game.reset sets the current time.
     */
    public long lastTime = -1;
    public long elapsed;
    public byte shotLevel;
    public int[] values;
    public boolean gameOver;
    public long frameTime;
    public int hp;
    public boolean paused;
    /**
     * The stack holds game states. Game keeps the base TimedState at the bottom and pushes extra
     * ones on top.
     */
    public Stack screens = new Stack();
}
