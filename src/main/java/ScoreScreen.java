/*
 * Keeps the ten best scores in descending order, both in memory and in the store, tracks the best
 * level, and turns menu selections into game actions. showResult ranks a finished game and shows a
 * form whose OK command writes the shifted table and returns to the menu, so newRank must stay
 * untouched between the two.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Base for the game screen: keeps the best level in LevelData, the top ten in ScoreData, and
 * handles menu actions.
 */
public abstract class ScoreScreen extends Layer implements CommandListener {
	public TextField nameField;
	public MenuItem leftCommand;
	public MenuItem choice;
	private TextScreen helpScreen=null;
	public int[]scores= new int[10];
	public String names[]= new String[10];
	private int newRank=10;
	private TextScreen fameScreen= null;
	public long newScore=0;
	public byte mode;
	public int bestLevel;
	public int levelCount=0;
	public int level=0;
	/**
	 * Opens the level store with one short field, padded with a zero record on first run, then
	 * reads the best level and loads the score table.
	 */
	public ScoreScreen()
	{
		String tableName="LevelData";
		byte[]fields={5};
		MainApp.instance.openStore(tableName, fields, 1);
		byte[][] records= MainApp.instance.readRecords(tableName, 0, 1);
		bestLevel=0;
		if(records.length>0){
			byte[]data=records[0];
			Vector csv= MainApp.instance.parseRecord(data, fields);
			if(csv.size()>0){
				// The best level is stored as a short, so values above 32767 wrap when read back.
				bestLevel= ((Short)csv.elementAt(0)).shortValue();				
			}
		}
		buildHallOfFame();
	}
	/**
	 * Writes record 0 only when the current level beats the stored best.
	 */
	public void saveBestLevel()
	{
		if(level>bestLevel)
		{
			byte[]fields={5};
			String tableName="LevelData";
			MainApp.instance.openStore(tableName, fields, 1);
			Vector csv= new Vector();
			csv.addElement(new Short((short)level));
			MainApp.instance.writeRecord(tableName, 0, csv, fields);
			bestLevel=level;
		}
	}
	public abstract void startLevel(int stage);
	public abstract void pause();
	public abstract void startGame();
	public abstract void init();
	public String helpText="<p>No help is available.</p>";
	public Vector history= new Vector();
	
	public int backgroundColor=0;
	public int textColor=0xffffff;
	public int fillColor=0x000000;
	public int outlineColor=0xffffff;
	/**
	 * Inserts newScore above the first lower score, shifting the rest down and dropping the tenth;
	 * a tie goes below. Scores 50, 40, 30 and a newScore of 40 give rank 2 and 50, 40, 40, 30; if
	 * no score is lower, the rank stays 10.
	 */
	public void showResult(String msg){
		saveBestLevel();
		Form qs= new Form(msg);
		int i;
		newRank=10;
		for(i=0;i<10;i++){
			if(scores[i]<newScore){
				int j;
				for(j=9;j>i;j--){
					scores[j]=scores[j-1];
				}
				scores[i]=(int)newScore;
				newRank=i;
				break;
			}
		}
		if(newRank<10){
			String title="Congratulation High Score "+MainApp.instance.game.newScore;
			qs.append(title);
			nameField= new TextField("Enter Name","",6,TextField.ANY);
			qs.append(nameField);
		}else{
			String title="Your Score: "+MainApp.instance.game.newScore;
			qs.append(title);
		}
		qs.addCommand( new Command("Ok", Command.OK, 1));
		qs.setCommandListener(this);
		MainApp.instance.game.active=false;
		MainApp.instance.game.autoUpdate=false;
		MainApp.show(qs);
	}
	public void commandAction(Command c, Displayable d){
		
			String tableName="ScoreData";
			byte[]fields={3,6};
			MainApp.instance.openStore(tableName, fields, 10);
			// The store is shifted from the bottom up so each record is copied before it is
			// overwritten: records 8 down to newRank move to the next index, then the score and
			// typed name go at newRank. Rank 10 skips the store.
			if(newRank>=0 && newRank<10){
			Vector csv= new Vector();
			byte[][] records= MainApp.instance.readRecords(tableName, 0, 10);
			int count=Math.min(records.length,10);
			for (int i=8;i>=newRank;i--){
				byte[] data= records[i];
				csv= MainApp.instance.parseRecord(data, fields);
				if(csv.size()>0)
					MainApp.instance.writeRecord(tableName, i+1, csv, fields);
			}
			csv= new Vector();
			csv.addElement(new Integer(scores[newRank]));
			csv.addElement(nameField.getString());
			MainApp.instance.writeRecord(tableName, newRank, csv, fields);
			}
			updateChoices();
			MainApp.instance.playScreen.autoUpdate=true;
			MainApp.instance.playScreen.active=true;
			MainApp.show(MainApp.instance.canvas);
			MainApp.instance.currentScreen=MainApp.instance.playScreen;
		}
	/**
	 * Reloads scores and names from the store and returns them as markup for the text screen, one
	 * line per rank such as 1. AAA : 120.
	 */
	public String buildHallOfFame(){
		String hall="<p><br>Hall of Fame<br>";
		byte[]fields={3,6};
		String tableName="ScoreData";
		MainApp.instance.openStore(tableName, fields, 10);
		byte[][] records= MainApp.instance.readRecords(tableName, 0, 10);
		int count=Math.min(records.length,10);
		int i;
		for(i=0;i<count;i++){
			byte[] data= records[i];
			Vector csv= MainApp.instance.parseRecord(data, fields);
			if(csv.size()>0){
				scores[i]= ((Integer)csv.elementAt(0)).intValue();
				names[i]= (String)csv.elementAt(1);
				hall=hall+"<br>"+(i+1)+". "+names[i]+" : "+scores[i];
			}
		}
		return hall+"</p>";
	}
	/**
	 * Activated items act by code: 0 starts a game, 1 and 3 start the level picked in the choice
	 * item, 6 shows help, 2 shows the hall of fame and 5 closes the app; non-activated changes
	 * only handle code 4, where index 0 turns sound on.
	 */
	public void onMenuItem(MenuItem item, boolean activated)
	{
		if(activated){
			switch(item.action){
			case 0:
				MainApp.instance.game.startGame();
				break;
			case 1:
				MainApp.instance.game.startLevel(choice.index);
				break;
			case 3:
				MainApp.instance.game.startLevel(choice.index);
				break;
			case 6:
				// Built once and added as a layer; each selection makes it the current screen and
				// hides the menu.
				if(helpScreen==null){
					helpScreen= new TextScreen(new Rect(0,0,width,height), new Rect(0,0,width,height), Font.getDefaultFont());
					helpScreen.setCanvas(canvas);
					MainApp.instance.addLayer(helpScreen);
					helpScreen.setText(MainApp.instance.game.helpText, MainApp.instance.game.history);
					helpScreen.parentScreen=MainApp.instance.playScreen;
				}
				helpScreen.active=true;
				helpScreen.autoUpdate=true;
				MainApp.instance.currentScreen=helpScreen;
				MainApp.instance.playScreen.autoUpdate=false;
				MainApp.instance.playScreen.active=false;
				break;
			case 2:
				if(fameScreen==null){
					fameScreen= new TextScreen(new Rect(0,0,width,height), new Rect(0,0,width,height), Font.getDefaultFont());
					fameScreen.setCanvas(canvas);
					MainApp.instance.addLayer(fameScreen);
					fameScreen.parentScreen=MainApp.instance.playScreen;
				}
				// Rebuilt on each visit so newly saved scores appear.
				fameScreen.setText(buildHallOfFame(), null);
				fameScreen.active=true;
				fameScreen.autoUpdate=true;
				MainApp.instance.currentScreen=fameScreen;
				MainApp.instance.playScreen.autoUpdate=false;
				MainApp.instance.playScreen.active=false;
				
				break;
			case 5:
				try{
					MainApp.instance.destroyApp(false);
					MainApp.instance.notifyDestroyed();
					
				}catch(Exception ex){
					
				}
				break;
			
			}
		}
		else{
			switch(item.action){
			case 4:
				owner.soundEnabled=(item.index==0);
				break;
			
			}
		}
	}
	/**
	 * Level choices go up to bestLevel plus one, capped at levelCount, and an out-of-range selection
	 * resets to the first.
	 */
	public void updateChoices(){
		// The left command is enabled only in mode 3, and the menu selection starts at index 0
		// then, otherwise at 1.
		leftCommand.enabled=MainApp.instance.game.mode==3;
		MainApp.instance.playScreen.currentMenu.selectedIndex=leftCommand.enabled?0:1;
		// With levelCount 10 and bestLevel 3 the picker offers levels 1 to 4; a bestLevel of 10 or
		// more offers all ten.
		int max=MainApp.instance.game.bestLevel>=levelCount ? levelCount : MainApp.instance.game.bestLevel+1;
		choice.count=max;
		choice.labels= new String[max];
		for(int i=0; i<max; i++)
		{
			choice.labels[i]=String.valueOf(i+1);
		}
		if(choice.index<0 || choice.index>=choice.count)
			choice.index=0;
	}
	/**
	 * Keeps the start item (action 0) and the level choice (action 3) that updateChoices and
	 * onMenuItem use; other items are ignored.
	 */
	public void registerItem(MenuItem item)
	{
		if(item.action==0){
			leftCommand=item;
		}
	else if(item.action==3){
		choice=item;
	}
	}
}
