/*
 * Two-method session contract, so callers start and finish tracking the same way.
 */
package omid.session;

public interface OmidSession {

    void start();

    void finish();
}
