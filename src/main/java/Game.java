/**
 * Keeps game state on top of GameBase fields. reset restores defaults and leaves exactly one
 * TimedState in shells; activatePowerUp records a power-up by number and sets its flag, and
 * deactivatePowerUps clears all four flags. The double-shot case raises shotLevel by one unless it
 * is already 2 and pushes a second TimedState, which deactivatePowerUps pops while
 * doubleShotActive is set.
 */
public class Game extends GameBase
{
    public long lastTick;
    public boolean running;
    public byte difficulty;
    public byte maxLives;
    public boolean armorActive;
    public boolean doubleShotActive;
    public boolean firePowerActive;
    public boolean shieldActive;
    public String activePowerUp = "";

    public Game()
    {
        reset();
    }

    public void reset()
    {
        values = new int[2];
        firing = false;
        difficulty = 1;
        shotLevel = 1;
        delay = 200;
        maxLives = 3;
        alive = true;
        // Clearing shells before the push leaves exactly one TimedState after reset, however many
        // were stacked before.
        shells.removeAllElements();
        shells.push(new TimedState(this));
        lastTime = System.currentTimeMillis();
        running = true;
        lastTick = System.currentTimeMillis();
    }

    public void activatePowerUp(int type)
    {
        // Type numbers map 0 to armor, 1 to firePower, 2 to shield and 3 to doubleShot; any other
        // value changes nothing.
        switch (type)
        {
            case 0:
                activePowerUp = "armor";
                armorActive = true;
                break;

            case 1:
                activePowerUp = "firePower";
                firePowerActive = true;
                break;

            case 2:
                activePowerUp = "shield";
                shieldActive = true;
                break;

            case 3:
                activePowerUp = "doubleShot";
                doubleShotActive = true;

                // max shotlevel is 2 (it's already 2, don't push another)
                if (shotLevel != 2)
                {
                    shotLevel++;
                    shells.push(new TimedState(this));
                }

                break;
        }
    }

    public void deactivatePowerUps()
    {
        // drop the extra state pushed by the double shot power-up
        if (doubleShotActive && shells.size() > 1)
        {
            // Pops one state, so a stack of two (reset's state plus the double-shot one) returns
            // to one.
            shells.pop();
        }

        armorActive = false;
        doubleShotActive = false;
        firePowerActive = false;
        shieldActive = false;
    }
}
