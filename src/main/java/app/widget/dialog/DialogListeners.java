/*
 * Wraps dialog show, dismiss and cancel listeners so that the dialog reaches them only through
 * weak references. Each factory method returns a wrapper that forwards the event while the wrapped
 * listener is still reachable. Once that listener has been collected, the wrapper silently drops
 * the event. Callers must therefore keep their own strong reference, or callbacks stop arriving.
 */
package app.widget.dialog;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

public class DialogListeners {

	public static DialogInterface.OnCancelListener cancelListener(DialogInterface.OnCancelListener p) {
		return new CancelListenerWrapper(p);
	}

	public static DialogInterface.OnDismissListener dismissListener(DialogInterface.OnDismissListener p) {
		return new DismissListenerWrapper(p);
	}

	public static DialogInterface.OnShowListener showListener(DialogInterface.OnShowListener p) {
		return new ShowListenerWrapper(p);
	}

	public static class ShowListenerWrapper implements DialogInterface.OnShowListener {
		private WeakReference<DialogInterface.OnShowListener> listenerRef;

		public ShowListenerWrapper(DialogInterface.OnShowListener p) {
			// Only a weak reference is kept. A lambda or anonymous listener with no other holder
			// can be collected soon after the wrapper is built.
			listenerRef = new WeakReference<>(p);
		}

		@Override
		public void onShow(DialogInterface dialog) {
			// get() returns null once the listener is collected, and the show event is then
			// ignored.
			DialogInterface.OnShowListener p = listenerRef.get();
			if (p != null) {
				p.onShow(dialog);
			}
		}
	}
	public static class DismissListenerWrapper implements DialogInterface.OnDismissListener {
		private WeakReference<DialogInterface.OnDismissListener> listenerRef;

		public DismissListenerWrapper(DialogInterface.OnDismissListener p) {
			listenerRef = new WeakReference<>(p);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// The same check applies here: a collected listener means the dismiss is dropped.
			DialogInterface.OnDismissListener p = listenerRef.get();
			if (p != null) {
				p.onDismiss(dialog);
			}
		}
	}

	public static class CancelListenerWrapper implements DialogInterface.OnCancelListener {
		private WeakReference<DialogInterface.OnCancelListener> listenerRef;

		public CancelListenerWrapper(DialogInterface.OnCancelListener onCancelListener) {
			listenerRef = new WeakReference<>(onCancelListener);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// The same check applies here: a collected listener means the cancel is dropped.
			DialogInterface.OnCancelListener p = listenerRef.get();
			if (p != null) {
				p.onCancel(dialog);
			}
		}
	}
}
