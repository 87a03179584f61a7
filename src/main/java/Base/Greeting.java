package Base;

public class Greeting {
	
	public static int state = 0;
	public static String cachedGreeting;
	public static String pendingName;
	
	/**
	 * State 0 records the target once as pendingName and moves to 1. Until something sets state to 2,
	 * the greeting is built from settings on every call.
	 */
	static String greeting(Navigator navigator,String target) {
		if (state==2) {
		    return cachedGreeting;    
		} else { 
		    if (state==0) {
			pendingName = target;
			state = 1;
		    }
		    return navigator.getString("InfoNU-Welcome")+" "+
			navigator.getString("InfoNU-FName")+" "+
			navigator.getString("InfoNU-LName");
		}
	}
}
