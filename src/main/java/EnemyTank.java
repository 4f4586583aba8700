import java.util.Random;

/**
 * An enemy tank: its type, health, points and reload time, and the directions it tries.
 */
public class EnemyTank extends GameBase{
    public int type;
    
    public byte health;
    public int points;
    /** The time between reloads, in ms. */
    public long reloadTime;
    
    public int[] directions = new int[4];
    public int[] turnOptions = new int[4];
    
    public int facing, previousFacing;
    
    public byte stage2;
    
    public int frameOffset = 0;
    
    public EnemyTank(){
        
    }
    /** Constructor. */
    public EnemyTank(int type, Random rndGen){
        this.type = type;
        firing = false;
        switch(type){
        // Only these three tank types set the fields. Any other leaves health, delay, points and
        // reloadTime at their defaults. Heavier tanks get more health, a longer delay, more
        // points and a shorter reloadTime.
        case 16384:
            health = 1; delay = 250; points = 150; reloadTime = 3000; break;
        case 32768:
            health = 2; delay = 450; points = 200; reloadTime = 2000; break;
        case 65536:
            health = 4; delay = 650; points = 300; reloadTime = 1000; break;
        }
        
        values = new int[2];
        stage2 = 1;
        shotLevel = 1;
        alive = true;
        // The tank always starts with just one TimedState on the shells stack.
        shells.removeAllElements();
        shells.push(new TimedState(this));
        
        shuffleDirections(rndGen);
    }
    
    /** Randomizes the directions of movement array. */
    public void shuffleDirections(Random rndGen){
        // Bits of orderLeft mark unused directions. The loop ends only when all four are placed,
        // so directions becomes a permutation of 0..3. This assumes powerOfTwo gives a
        // distinct bit inside 0x0F for each index.
        int orderLeft = 0x0F;
        int curIndex = 0;
        int orderIndex;
        int pot;
        while (true){
            // Math.abs(Integer.MIN_VALUE) stays negative but is a multiple of 4, so the index is
            // still 0.
            orderIndex = Math.abs(rndGen.nextInt()) % 4;
            pot = TankBattleScreen.powerOfTwo(orderIndex);
            if ((orderLeft & pot) != 0){
                orderLeft -= pot;
                directions[curIndex] = orderIndex;
                curIndex++;
            }
            if (curIndex >= 4) break;
        }
    }
    
}
