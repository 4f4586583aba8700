import java.util.Random;

/**
 * Per-level settings for a tank battle round.
 */
public class EnemyTank extends GameBase{
    public int levelId;
    
    public byte multiplier;
    public int scoreLimit;
    /** The time limit. */
    public long timeLimit;
    
    public int[] directions = new int[4];
    public int[] turnOptions = new int[4];
    
    public int facing, previousFacing;
    
    public byte stage2;
    
    public int frameOffset = 0;
    
    public EnemyTank(){
        
    }
    /** Constructor. */
    public EnemyTank(int levelId, Random rndGen){
        this.levelId = levelId;
        firing = false;
        switch(levelId){
        // Only these three levelId values set the fields. Any other leaves multiplier, delay and
        // both limits at their defaults. Higher levels get a larger multiplier, delay and
        // scoreLimit and a shorter timeLimit.
        case 16384:
            multiplier = 1; delay = 250; scoreLimit = 150; timeLimit = 3000; break;
        case 32768:
            multiplier = 2; delay = 450; scoreLimit = 200; timeLimit = 2000; break;
        case 65536:
            multiplier = 4; delay = 650; scoreLimit = 300; timeLimit = 1000; break;
        }
        
        values = new int[2];
        stage2 = 1;
        shotLevel = 1;
        alive = true;
        // The round always starts with just a TimedState on the screen stack.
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
