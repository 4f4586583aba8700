/**
 * Holds a unit's position, timing, four slots and a health cap of 50 per difficulty level.
 */
public class Unit
{
    public int posX;
    public int posY;
    public long lastUpdate;
    public boolean alive = false;
    public int frames = 0;
    public int maxHealth;
    public int[] slots;

    public Unit(int difficulty)
    {
        slots = new int[4];
        maxHealth = difficulty * 50;
    }
}
