package avalon.smarttouch.touchcontrol;

import android.app.Application;
import android.view.WindowManager;

/**
 * Use Application objects to carry state, remember that there are not 
 * guaranteed to trigger creation or destruction.
 *
 */
public class TCSTApplication extends Application {
	
	/** the window to our UI */
	private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	
	/**
	 * Returns the same instance on every call, so all callers share and mutate one object.
	 */
	public WindowManager.LayoutParams getLayoutParams() {
		return layoutParams;
	}
	
}
