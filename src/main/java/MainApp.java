/*
 * MIDlet entry point that builds the canvas, menu and game screens once, keeps the layer list the
 * canvas paints, and ticks the game on a timer. It also wraps RMS stores: each is opened once by
 * name and kept in a table, records are encoded and decoded from a list of field type codes, and
 * zero-based indexes here map to record ids one higher.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class MainApp extends MIDlet {
public static String prefix="";
public TickTask ticker= new TickTask();
public Layer layers[]= new Layer[0];
/**
 * Appends o so it paints above earlier layers, stores its array position as its index, and stamps
 * its update clock so its first tick measures from now.
 */
public void addLayer(Layer o)
{
	int len= layers.length;
	Layer[] newArray;
	
	newArray= new Layer[len+1];
	System.arraycopy(layers, 0, newArray, 0, len);
	newArray[len]=o;
	layers= new Layer[len+1];
	System.arraycopy(newArray, 0, layers, 0, len+1);
	o.index=len;
	o.lastUpdateTime=System.currentTimeMillis();
}
public static MainApp instance;
public MainApp()
{
	instance=this;
}
public Timer animTimer= new Timer();
public MainMenu playScreen;
public Layer currentScreen;
public Timer timer= new Timer();
public ScoreScreen game;
public static void show(Displayable d)
{
	instance.display.setCurrent(d);
}
public Display display;
public GameScreen canvas;
public SoundPlayer resources= null;
public void startApp() throws MIDletStateChangeException
{
	// The host calls startApp again when the app resumes from a pause; all is set up by then.
	if(display!=null)
		return;
	display= Display.getDisplay(this);
	canvas=new GameScreen();
	resources= new SoundPlayer();
	playScreen= new MainMenu();
	playScreen.owner=resources;
	playScreen.setCanvas(canvas);
	game= new TankBattleScreen();
	game.owner=resources;
	game.setCanvas(canvas);
	game.init();
	// Ticks begin 50 ms from now and repeat at the game's interval; the game layer goes in before
	// the menu so the menu paints over it, and loadMenus runs before updateChoices, which reads
	// the menu's current menu.
	timer.schedule(ticker, 50, game.getUpdateInterval());
	addLayer(game);
	addLayer(playScreen);
	playScreen.pause();
	playScreen.loadMenus();
	game.updateChoices();
	display.setCurrent(canvas);
}
public void pauseApp()
{
	if(game!=null)
		game.pause();
}
public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	timer.cancel();
	animTimer.cancel();
	closeStores();
}
public Hashtable recordStores= new Hashtable();
/**
 * Returns records from zero-based index onward, read from ids index+1 upward, so index 0 and count
 * 10 read ids 1 to 10; any exception is swallowed, leaving null or a partly filled array.
 */
public byte[][] readRecords(String tableName, int index, int count){
	RecordStore rs= (RecordStore)recordStores.get(tableName);
	byte[][] result=null;
	try{
	result= new byte[Math.min(rs.getNumRecords()-index,count)][];
	if( rs!=null && index>=0 ){
		for(int i=0;i<count;i++){
			result[i]= rs.getRecord(i+index+1);
		}
	}
	}catch (Exception ex) {
	}
	return result;
} 
/**
 * Decodes data by type code: 0 boolean, 1 byte, 2 char, 3 int, 4 long, 5 short, 6 UTF string, 7
 * unsigned byte and 8 unsigned short, the last two as Integer; a read error returns the values
 * decoded so far.
 */
public Vector parseRecord(byte[]data, byte[] fields){
	Vector csv= new Vector();
	try{
	DataInputStream is= new DataInputStream(new ByteArrayInputStream(data));
	Object obj=null;
	for(int i=0;i<fields.length;i++){
		switch(fields[i]){
		case 0:obj= new Boolean(is.readBoolean());break;
		case 1:obj= new Byte(is.readByte());break;
		case 2:obj= new Character(is.readChar());break;
		case 3:obj= new Integer(is.readInt());break;
		case 4:obj= new Long(is.readLong());break;
		case 5:obj= new Short(is.readShort());break;
		case 6:obj= is.readUTF();break;
		case 7:obj= new Integer(is.readUnsignedByte());break;
		case 8:obj= new Integer(is.readUnsignedShort());break;
		
		}
		csv.addElement(obj);
	}
	is.close();
	}
	catch (Exception ex) {
	}
	return csv;
}
/**
 * Encodes csv with parseRecord's type codes, writing zero, false or an empty string for missing or
 * null elements; an index at or past the record count appends, so the record takes the store's
 * next id.
 */
public void writeRecord(String tableName, int index, Vector csv,byte[] fields){
	ByteArrayOutputStream os= new ByteArrayOutputStream();
	DataOutputStream dos= new DataOutputStream(os);
	for(int i=0;i<fields.length;i++){
		Object obj=null;
		if(csv.size()>i)
			obj= csv.elementAt(i);
		try{
		switch(fields[i]){
		case 0:if(obj==null)dos.writeBoolean(false); else dos.writeBoolean(((Boolean)obj).booleanValue()); break;
		case 1:if(obj==null)dos.writeByte(0); else dos.writeByte(((Byte)obj).byteValue()); break;
		case 2:if(obj==null)dos.writeChar(0); else dos.writeChar(((Character)obj).charValue()); break;
		case 3:if(obj==null)dos.writeInt(0); else dos.writeInt(((Integer)obj).intValue()); break;
		case 4:if(obj==null)dos.writeLong(0); else dos.writeLong(((Long)obj).longValue()); break;
		case 5:if(obj==null)dos.writeShort(0); else dos.writeShort(((Short)obj).shortValue()); break;
		case 6:if(obj==null)dos.writeUTF(""); else dos.writeUTF(((String)obj)); break;
		case 7:if(obj==null)dos.writeByte(0); else dos.writeByte(((Integer)obj).intValue()); break;
		case 8:if(obj==null)dos.writeShort(0); else dos.writeShort(((Integer)obj).intValue()); break;
		
		}
		}
		catch(Exception ex){
		}
	}
	RecordStore rs= (RecordStore)recordStores.get(tableName);
	try{
		if(rs!=null){
			byte[]newData=os.toByteArray();
			if(rs.getNumRecords()<=index){
				rs.addRecord(newData, 0, newData.length);
			}else{
				rs.setRecord(index+1, newData, 0, newData.length);
			}
		}
	dos.close();
	os.close();
	}catch(Exception ex){
	}
}
public void openStore(String tableName,byte fields[], int count) {
	try {
		RecordStore rs= (RecordStore) recordStores.get(tableName);
		if ( rs!=null)
			return;
	    rs= RecordStore.openRecordStore(tableName, true);
	    recordStores.put(tableName, rs);
	    Vector csv= new Vector();
	    // Fills a new or short store with default records up to count, so reads by index find
	    // them.
	    for(int i=rs.getNumRecords();i<count;i++){
	    	writeRecord(tableName, i, csv, fields);
	    }
	} catch (Exception ex) {
	}
}
/**
 * Closes each open store and drops it from the table so openStore can reopen it; a store that
 * fails to close stays listed.
 */
public void closeStores(){
	Enumeration keys=recordStores.keys();
	while(keys.hasMoreElements()){
		Object key=keys.nextElement();
		RecordStore rs= (RecordStore)recordStores.get(key);
		try{
		rs.closeRecordStore();
		recordStores.remove(key);
		}catch(Exception ex){}
	}
}
}
