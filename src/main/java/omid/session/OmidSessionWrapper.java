/*
 * Passes start and finish straight to one library ad session with no checks; ordering is left to
 * the wrapper around it.
 */
package omid.session;

import com.iab.omid.library.kidoznet.adsession.AdSession;

public class OmidSessionWrapper implements OmidSession {

    private AdSession session;

    OmidSessionWrapper(AdSession session) {
        this.session = session;
    }

    @Override
    public void finish() {
        session.finish();
    }

    @Override
    public void start() {
        session.start();
    }
}
