/*
 * A timer task that, on each run, updates every application layer whose autoUpdate is set and
 * whose updateInterval has passed since its last update.
 */
import java.util.TimerTask;

public class TickTask extends TimerTask{
    /** Constructor. */
    public TickTask(){
    }
    
    /** Implements Runnable.run. */
    public void run(){
        Layer l;
        for (int i = 0; i < MainApp.instance.layers.length; i ++){
            l = MainApp.instance.layers[i];
            if (l.autoUpdate && 
                System.currentTimeMillis() -
                    l.lastUpdateTime >= l.updateInterval){
                l.update();
                // The time is taken after update returns.
                l.lastUpdateTime = System.currentTimeMillis();
            }
        }
    }
}
