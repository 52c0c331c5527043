/*
 * Tests Action through a minimal subclass. The target passed in is returned by getTarget until the
 * garbage collector clears it. After that, a RequestWeakReference carrying the action appears on
 * the Picasso instance's referenceQueue. A null tag falls back to the action itself, and a given
 * tag is kept.
 */
package c.g.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;

public class ActionTest {

    static class TestAction extends Action<Object> {
        TestAction(Picasso picasso, Object target, Object tag) {
            // The priority given to the Request here is what getPriority reports back, which is
            // HIGH in the first test.
            super(picasso, target, new Request(Picasso.Priority.HIGH), 0, 0, 0, null, "key", tag, false);
        }

        @Override
        void complete(Bitmap result, Picasso.LoadedFrom from) {
        }

        @Override
        void error() {
        }
    }

    @Test
    public void targetIsHeldWeaklyOnThePicassoQueueAndTagDefaultsToTheAction() throws Exception {
        Picasso picasso = new Picasso();
        Object target = new Object();
        TestAction action = new TestAction(picasso, target, null);
        assertSame(target, action.getTarget());
        assertSame(action, action.getTag());
        assertEquals(Picasso.Priority.HIGH, action.getPriority());

        target = null;
        Action.RequestWeakReference<?> queued = null;
        // A weak reference is not sure to be cleared on the first collection. So the loop makes up
        // to 50 rounds of System.gc plus a 100 ms wait on the queue, about 5 s at most, and stops
        // once one reference is dequeued.
        for (int i = 0; i < 50 && queued == null; i++) {
            System.gc();
            queued = (Action.RequestWeakReference<?>) picasso.referenceQueue.remove(100);
        }
        assertSame(action, queued.action);
        assertNull(action.getTarget());
    }

    @Test
    public void noTargetLeavesNoReferenceAndAGivenTagStays() {
        TestAction action = new TestAction(new Picasso(), null, "tag");
        assertNull(action.getTarget());
        assertEquals("tag", action.getTag());
    }
}
