/*
 * An abstract screen layer: each subclass supplies update, paint and key handling, and the flags
 * active and autoUpdate, with updateInterval and lastUpdateTime, decide when a timer calls update.
 * setCanvas copies the canvas size into width and height, which subclasses use for drawing. A
 * static helper reads a packed resource file of named images into a table.
 */
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Layer{

	public int index;
	
	/** <code>active</code>: whether this layer is active.
	 *  <code>autoUpdate</code>: whether its <code>update</code> method
	 *  is invoked by the timer.
	 */
    public boolean active = true,
		autoUpdate = true;
	
	/** Gets the time interval in milliseconds at which this
	 *  layer must be re-updated.
	 */
	public long updateInterval;
	
	/**
	 * Set after each timed update; the next timed update runs once updateInterval milliseconds
	 * have passed since this time.
	 */
	public long lastUpdateTime;

	public SoundPlayer owner;
	
	public abstract void update();
	
	public abstract void paint(Graphics gfx);
	
	public abstract void onKeyReleased(int key);
	public abstract void onKeyPressed(int key);
	
	public GameScreen canvas;
	
	/** Gets the time interval (in milliseconds) that's best suited
	 *  for this layer in particular.
	 */
	public long getUpdateInterval(){
		// Returns a fixed 50; the timer loop reads the updateInterval field, not this method.
		return 50;
	}
	
	public int width, height;
	
	/**
	 * Must run before painting, because width and height are copied from the canvas only here and
	 * are not refreshed later.
	 */
	public void setCanvas(GameScreen c){
		canvas = c;
		width = canvas.getWidth();
		height = canvas.getHeight();
	}

    /**
     * The resource holds an int image count, then for each image a 20-byte name that is trimmed,
     * an int size and that many bytes of image data. An empty nametofind loads every image;
     * otherwise reading stops after the first match, and the data of other images is skipped. Any
     * exception ends reading, and the images loaded so far are returned.
     */
    public static Hashtable loadImagesFromResource(Object caller, String file, String nametofind){
        Image img = null;
        Hashtable ret = new Hashtable();
        byte[] bytes;
        boolean all = false;
        byte[] imgname = new byte[20];
        try {
            DataInputStream din = new DataInputStream(caller.getClass().getResourceAsStream("/" + file));
            int numimages = din.readInt();
            for (int i = 0; i < numimages; i ++){

                // read may return fewer bytes than asked, so the loop runs until all 20 name bytes
                // are in.
                for (int j = 0; j != 20; ){
                    j += din.read(imgname, j, 20 - j);
                }

                int imgsize = din.readInt();
                String name = new String(imgname).trim();
                all = nametofind.equals("");
                
                if (all || name.equals(nametofind)){
                    bytes = new byte[imgsize];
                    for (int j = 0; j != imgsize; ){
                        j += din.read(bytes, j, imgsize - j);
                    }
                    img = Image.createImage(bytes, 0, imgsize);
                    ret.put(name, img);
                    if (!all){
                        break;
                    }
                } else {
                    din.skip(imgsize);
                }
            }
            din.close();
        } catch (Exception e){
        }
        return ret;
    }
}
