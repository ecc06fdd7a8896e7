package avalon.smarttouch.touchcontrol;

import android.content.Context;
import android.widget.Toast;

import java.io.OutputStream;

/**
 * Each call starts a new "su" process and writes the command to its stdin. It never waits for the
 * command to finish.
 */
class RootCommandRunner {
	private OutputStream shellStream = null;

	private Context context;
	
	public RootCommandRunner(Context context) {
		this.context = context;
	}

	/**
	 * run a command as root
	 *
	 * @param command cannot be null
	 */
	public void runRootCommand(String command) {

		try {
			shellStream = Runtime.getRuntime().exec("su")
					.getOutputStream();

			shellStream.write(command.getBytes());
			shellStream.flush();

		} catch (Exception e) {
			// Starting su throws when it is unavailable, which shows the device_unroot message.
			Toast.makeText(context, R.string.device_unroot, Toast.LENGTH_SHORT).show();
		} catch (Throwable t) {
			// other errors are swallowed; the stream is still closed below
		}

		// close the stream
		try {
			if (shellStream != null) {
				shellStream.close();
				// Cleared so a later call never closes a stale stream.
				shellStream = null;
			}
		} catch (Exception e) {
		}
	}
}
