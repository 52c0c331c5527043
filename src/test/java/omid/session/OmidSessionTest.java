/*
 * Checks that OmidSessionCreator gives a StatefulOmidSession for a real WebView and a
 * NoOpOmidSession when creation fails. It checks that StatefulOmidSession passes on only one start
 * followed by one finish, and that TimerGuard posts a runnable to the main looper exactly when its
 * lock runs out.
 */
package omid.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OmidSessionTest {

    @Test
    public void createSessionGivesStatefulSessionWhenTheSdkActivates() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        assertTrue(OmidSessionCreator.INSTANCE.createSession(webView) instanceof StatefulOmidSession);
    }

    @Test
    public void createSessionGivesNoOpSessionWhenAnythingThrows() {
        // A null WebView makes creation fail, and a no-op session comes back; calling start and
        // finish on it must not throw.
        OmidSession session = OmidSessionCreator.INSTANCE.createSession(null);
        assertTrue(session instanceof NoOpOmidSession);
        session.start();
        session.finish();
    }

    @Test
    public void statefulSessionForwardsOneStartThenOneFinish() {
        final List<String> calls = new ArrayList<>();
        StatefulOmidSession session = new StatefulOmidSession(new OmidSession() {
            @Override public void start() { calls.add("start"); }
            @Override public void finish() { calls.add("finish"); }
        });
        // A finish before any start is dropped, a repeated start is dropped, and both a second
        // finish and a start after finish are dropped, leaving only start and then finish.
        session.finish();
        session.start();
        session.start();
        session.finish();
        session.finish();
        session.start();
        assertEquals(List.of("start", "finish"), calls);
    }

    @Test
    public void timerGuardPostsTheRunnableWhenTheLockRunsOut() {
        final List<Long> ranAt = new ArrayList<>();
        TimerGuard guard = new TimerGuard();
        guard.lock(500);
        long lockedAt = SystemClock.elapsedRealtime();
        guard.runWhenUnlocked(() -> ranAt.add(SystemClock.elapsedRealtime()));
        // Advancing the paused main looper by 499 ms leaves the 500 ms lock running; one more
        // millisecond runs the runnable, which sees the clock at lockedAt plus 500.
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertTrue(ranAt.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(List.of(lockedAt + 500), ranAt);
    }
}
