/*
 * Base for full-screen implicit lists that show one entry per city group. Each subclass decides
 * what happens when a group is chosen. The save and back commands are shared static objects,
 * created once on first construction with labels from the resources.
 */
package garrara.timestore;

import garrara.GlobalTime;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public abstract class CityListScreen extends List implements CommandListener {
	
	protected Form localForm;
	
	/**
	 * Static, so every list screen and every form a subclass builds uses the same command objects,
	 * and commandAction can test them by identity.
	 */
	protected static Command saveCommand;

	protected static Command backCommand;
	
	protected GlobalTime app;
	
	public CityListScreen(String title, GlobalTime globalTime) {
		super(title, Choice.IMPLICIT);
		// Must run before backCommand is added below, since the commands are created lazily here.
		initCommands();
		this.app = globalTime;
		
		// category items
		addCommand(backCommand);
		for (int i = 0; i < CityData.groupNames.length; i++) {
			// append group
			this.append(CityData.groupNames[i], null);
		}
		
		setCommandListener(this);
		// Runs from this constructor after app is set, so an override may use app; field
		// initializers of the subclass have not run yet at this point.
		afterInit();
	}

	public static void initCommands() {
		if (saveCommand == null)
		{
			saveCommand = new Command(SiemensAppResources.instance.saveLabel, Command.OK, 2);
		}
		if (backCommand == null)
		{
			backCommand = new Command(SiemensAppResources.instance.backLabel, Command.BACK, 2);
		}
	}
	
	public void afterInit() {
	}
	
	public abstract void commandAction(Command c, Displayable disp);

}
