/*
 * Writes debug messages to the Android log under the NetSDK tag.
 */
package codepro.kidsonline.cameraCCTV.netsdk.common;

import android.util.Log;

public class ToolKits {

	public static void writeLog(String log) {

		Log.d("NetSDK", log);
	}
}
