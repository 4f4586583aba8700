/**
 * Holds two values and a step counter; reset marks it paused and stamps the start time for delay
 * timing.
 */
public class TimedState extends GameBase {
	public TimedState(GameBase parent)
	{
		maxItems=2;
		values= new int[maxItems];
		this.parent=parent;
		
	}
	public int step;
	public GameBase parent;
	public void reset(int mx, int mp, int delay)
	{
		step=0;
		level=mx;
		stage=mp;
		paused=true;
		this.delay=delay;
		elapsed= System.currentTimeMillis();
	}
}
