package c.g.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Represents a deferred {@link w} request.
 */
abstract class Action<T> {
  final t picasso;
  final w request;
  /**
   * Held weakly so a pending request does not keep its target reachable.
   */
  final WeakReference<T> targetRef;
  final String key;
  final int networkPolicy;
  final int resourceId;
  final Drawable errorDrawable;
  final int errorResId;
  final Object tag;
  final boolean noFade;

  boolean willReplay;
  boolean cancelled;

  Action(t picasso, T target, w request, int resourceId, int networkPolicy,
      int errorResId, Drawable errorDrawable, String key, Object tag, boolean noFade) {
    this.picasso = picasso;
    this.request = request;
    // The reference is registered with picasso.k, and it carries this action so the action can be
    // reached from that queue. A null target leaves targetRef null.
    this.targetRef = target == null ? null : new RequestWeakReference<T>(this, target, picasso.k);
    this.resourceId = resourceId;
    this.networkPolicy = networkPolicy;
    this.noFade = noFade;
    this.errorResId = errorResId;
    this.errorDrawable = errorDrawable;
    this.key = key;
    // Without a tag the action tags itself, so getTag never returns null.
    this.tag = (tag != null ? tag : this);
  }

  abstract void complete(Bitmap result, t.e_2 from);

  abstract void error();

  void cancel() {
    // Only sets the flag; the request itself is left untouched here.
    cancelled = true;
  }

  String getKey() {
    return key;
  }

  int getResourceId() {
    return resourceId;
  }

  int getNetworkPolicy() {
    return networkPolicy;
  }

  t getPicasso() {
    return picasso;
  }

  t.f_2 getPriority() {
    return request.s;
  }

  w getRequest() {
    return request;
  }

  Object getTag() {
    return tag;
  }

  /**
   * Null both when no target was given and once the target has been collected.
   */
  T getTarget() {
    return targetRef == null ? null : targetRef.get();
  }

  boolean isCancelled() {
    return cancelled;
  }

  boolean willReplay() {
    return willReplay;
  }

  static class RequestWeakReference<M> extends WeakReference<M> {
    final Action action;

    public RequestWeakReference(Action action, M referent, ReferenceQueue<? super M> q) {
      super(referent, q);
      this.action = action;
    }
  }
}
