/*
 * Session returned when setup fails: start and finish each log a debug line and do nothing else.
 */
package omid.session;

import com.kidoz.sdk.api.general.utils.SDKLogger;

public class NoOpOmidSession implements OmidSession {

    public static final String TAG = "e";

    @Override
    public void finish() {
        SDKLogger.printDebugLog(TAG,"OMSDK implementation: OMSessionAdapter.finish(), ignored. Session init failed.");
    }

    @Override
    public void start() {
        SDKLogger.printDebugLog(TAG,"OMSDK implementation: OMSessionAdapter.start(), ignored. Session init failed.");
    }
}
