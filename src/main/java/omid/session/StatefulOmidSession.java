/*
 * Guards a delegate session with a three-state machine. Start reaches the delegate at most once,
 * and finish reaches it only after a successful start. Repeated or out-of-order calls are logged
 * and dropped, and a finished session cannot restart.
 */
package omid.session;

import com.kidoz.sdk.api.general.utils.SDKLogger;

public class StatefulOmidSession implements OmidSession {

    public static final String TAG = "f";

    private OmidSession delegate;
    private SessionState state = SessionState.notStarted;

    StatefulOmidSession(OmidSession delegate) {
        this.delegate = delegate;
    }

    @Override
    public void finish() {
        // A finish before start is ignored and leaves the state at notStarted, so a later start
        // still works.
        if (this.state == SessionState.started) {
            SDKLogger.printDebugLog(TAG,"OMSDK implementation: OMSessionAdapter.finish() invoked");
            delegate.finish();
            SDKLogger.printDebugLog(TAG,"OMSDK implementation: OMSessionAdapter.finish() complete");
            // The state changes only after the delegate returns. If the delegate throws, the state
            // stays started and a retry reaches the delegate again.
            this.state = SessionState.finished;
        } else {
            SDKLogger.printDebugLog(TAG,"OMSDK implementation: OMSessionAdapter.finish() is called, while session state is " + this.state.name() + ", ignoring");
        }
    }

    @Override
    public void start() {
        if (this.state == SessionState.notStarted) {
            SDKLogger.printDebugLog(TAG,"OMSDK implementation: OMSessionAdapter.start() invoked");
            delegate.start();
            SDKLogger.printDebugLog(TAG,"OMSDK implementation: OMSessionAdapter.start() complete");
            this.state = SessionState.started;
        } else {
            // A rejected start is logged as a warning, while a rejected finish is only a debug
            // line.
            SDKLogger.printWarningLog(TAG, "OMSDK implementation: OMSessionAdapter.start() is called, while session state is " + this.state.name() + ", ignoring");
        }
    }

    private static enum SessionState {
        notStarted, started, finished
    }
}
