/*
 * Holds one deferred request for a target and keeps the target only weakly, so it can be garbage
 * collected while the request is pending. Subclasses deliver the outcome through complete or
 * error. Cancellation and replay are plain flags that other code reads.
 */
package c.g.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Represents a deferred {@link Request} request.
 */
abstract class Action<T> {
  final Picasso picasso;
  final Request request;
  final WeakReference<T> targetRef;
  final String key;
  final int networkPolicy;
  final int resourceId;
  final Drawable errorDrawable;
  final int errorResId;
  final Object tag;
  final boolean noFade;

  /**
   * Never set in this class; it is only read through willReplay().
   */
  boolean willReplay;
  boolean cancelled;

  Action(Picasso picasso, T target, Request request, int resourceId, int networkPolicy,
      int errorResId, Drawable errorDrawable, String key, Object tag, boolean noFade) {
    this.picasso = picasso;
    this.request = request;
    // The reference is registered with picasso.referenceQueue, and it carries this action so the
    // action can be reached from that queue. A null target leaves targetRef null.
    this.targetRef = target == null ? null : new RequestWeakReference<T>(this, target,
        picasso.referenceQueue);
    this.resourceId = resourceId;
    this.networkPolicy = networkPolicy;
    this.noFade = noFade;
    this.errorResId = errorResId;
    this.errorDrawable = errorDrawable;
    this.key = key;
    // A null tag falls back to the action itself, so getTag never returns null and each untagged
    // action has its own tag.
    this.tag = (tag != null ? tag : this);
  }

  abstract void complete(Bitmap result, Picasso.LoadedFrom from);

  abstract void error();

  void cancel() {
    // Only the flag changes; the target reference is kept and no work is stopped here.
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

  Picasso getPicasso() {
    return picasso;
  }

  Picasso.Priority getPriority() {
    return request.priority;
  }

  Request getRequest() {
    return request;
  }

  Object getTag() {
    return tag;
  }

  T getTarget() {
    // Returns null both when no target was given and once the target has been collected, so
    // callers must check.
    return targetRef == null ? null : targetRef.get();
  }

  boolean isCancelled() {
    return cancelled;
  }

  boolean willReplay() {
    return willReplay;
  }

  /**
   * Keeping the action on the reference lets code that drains the reference queue map a collected
   * target back to its action.
   */
  static class RequestWeakReference<M> extends WeakReference<M> {
    final Action action;

    public RequestWeakReference(Action action, M referent, ReferenceQueue<? super M> q) {
      super(referent, q);
      this.action = action;
    }
  }
}
