/*
 * An exit menu with a ticker. load pops a target string before the usual menu arguments, and each
 * show refreshes the ticker with the text from Greeting.greeting.
 */
package Base;

import java.util.Stack;

import javax.microedition.lcdui.Ticker;

public class TickerMainMenu extends ExitMenu  {
    private Ticker ticker;
    private String target;
	
    public void load(Navigator navigator, Stack stack) {
        // The target has to sit on top of the stack, above the title that MenuList pops.
        target = (String) stack.pop();
        
        ticker = new Ticker("");
        setTicker(ticker);
        super.load(navigator, stack);
    }

    public void show(Screen previousScreen, Object arg) {
        ticker.setString(Greeting.greeting(navigator,target));
        super.show(previousScreen, arg);
    }

}
