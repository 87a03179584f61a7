/*
 * Adds an exit command to the menu list that MenuList builds. Choosing it asks the navigator to
 * exit, and any other command falls through to MenuList's handling of list selections.
 */
package Base;

import java.util.Stack;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class ExitMenu extends MenuList implements Screen, CommandListener {

	private Command exitCommand;
	
	public void load(Navigator navigator, Stack stack) {
		exitCommand = new Command(navigator.getString("InfoNU-Exit"),
				Command.EXIT, 0);
		this.addCommand(exitCommand);
		// MenuList never registers itself as listener, so this call is what sends both the exit
		// command and list selections to commandAction.
		this.setCommandListener(this);
		super.load(navigator, stack);
	}

	public void commandAction(Command c, Displayable s) {
		if (c == exitCommand)
			navigator.exit();
		else
			super.commandAction(c, s);
	}


}
