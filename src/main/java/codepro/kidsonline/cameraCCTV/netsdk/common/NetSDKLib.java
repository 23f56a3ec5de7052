/*
 * Keeps one process-wide NetSDK setup. init is synchronized and calls INetSDK.Init again on each
 * call until one succeeds, logging the SDK's last error each time it fails.
 */
package codepro.kidsonline.cameraCCTV.netsdk.common;

import com.company.NetSDK.INetSDK;

/**
 * One shared handle on the Dahua NetSDK: sets the SDK up once for the whole app and opens its log.
 */
public class NetSDKLib {

	private static final NetSDKLib instance = new NetSDKLib();

	private boolean isInit = false;

	public static NetSDKLib getInstance() {
		return instance;
	}

	/**
	 * Sets the SDK up; later calls do nothing once it has succeeded.
	 */
	public synchronized void init() {
		if (isInit) {
			return;
		}
		isInit = INetSDK.Init();
		if (!isInit) {
			ToolKits.writeLog("NetSDK init failed, error " + INetSDK.GetLastError());
		}
	}

	/**
	 * Opens the SDK's own log.
	 */
	public void TestopenLog() {
		// A failure to open the log is only written to the app's own log; nothing else depends on
		// it here.
		if (!INetSDK.LogOpen()) {
			ToolKits.writeLog("NetSDK log could not be opened");
		}
	}
}
