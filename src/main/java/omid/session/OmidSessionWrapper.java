package omid.session;

/**
 * Forwards calls unchecked; wrap in StatefulOmidSession to guard call order.
 */
public class OmidSessionWrapper implements OmidSession {

    private c.d.a.a.b.d.a_2 session;

    OmidSessionWrapper(c.d.a.a.b.d.a_2 session) {
        this.session = session;
    }

    @Override
    public void finish() {
        session.b();
    }

    @Override
    public void start() {
        session.d();
    }
}
