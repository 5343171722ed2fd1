/*
 * Forwards update, download and reconstruction callbacks to a delegate controller so that each
 * delegate method runs on the Swing event dispatch thread. Each public method wraps its arguments
 * in a private inner Runnable, which stores them in final fields. If the caller is already on the
 * dispatch thread, the Runnable runs inline. Otherwise SwingUtilities.invokeAndWait queues it and
 * blocks the caller until it has finished. Any Throwable raised while dispatching is logged and
 * printed but not rethrown, so a failing delegate does not reach the caller.
 */
package selveria.cfmu.chmi.controller.update;

import selveria.cfmu.chmi.controller.UIControllerStubImpl;
import selveria.cfmu.chmi.log.LoggerAccess;
import selveria.cfmu.chmiloader.rcdf.IDownloadable;
import selveria.cfmu.chmiloader.rcdf.TEntityElement;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * DELEGATE is bounded by UpdateController, so each inner Runnable can call the matching
 * UpdateController method on getDelegate() without a cast. The public methods mirror the
 * UpdateControllerStub methods one for one, and every pair of public method and Runnable follows
 * the same pattern.
 */
public class UpdateControllerStubImpl<DELEGATE extends UpdateController> extends
		UIControllerStubImpl<DELEGATE> implements UpdateControllerStub {

	/**
	 * Each of these constants holds the text of one method signature and is used only as a label
	 * in trace and log messages. Changing or mistyping one alters log output only, never which
	 * delegate method is called.
	 */
	private static final String _FETCHUPDATELISTSTARTED =
			"fetchUpdateListStarted()";
	private static final String _FETCHUPDATELISTFAILED_MESSAGE =
			"fetchUpdateListFailed(java.lang.String _message)";
	/**
	 * The generic signature text is a plain label. Nothing parses it, so it need not match the
	 * real parameter names.
	 */
	private static final String _FETCHUPDATELISTSUCCEEDED_AUTOMATIC_TODOWNLOAD_TORECONSTRUCT =
			"fetchUpdateListSucceeded(boolean _automatic, java.util.List<selveria.cfmu.chmiloader.rcdf.IDownloadable> _toDownload, java.util.List<selveria.cfmu.chmiloader.rcdf.TEntityElement> _toReconstruct)";
	private static final String _DOWNLOADCOMPLETED_TORECONSTRUCT =
			"downloadCompleted(java.util.List<selveria.cfmu.chmiloader.rcdf.TEntityElement> _toReconstruct)";
	private static final String _DOWNLOADPROGRESS_ITEM_BYTESTRANSFERRED =
			"downloadProgress(selveria.cfmu.chmiloader.rcdf.IDownloadable _item, int _bytesTransferred)";
	private static final String _DOWNLOADFAILED_ITEM_MESSAGE =
			"downloadFailed(selveria.cfmu.chmiloader.rcdf.IDownloadable _item, java.lang.String _message)";
	private static final String _DOWNLOADSTOPPED_ITEMSLEFTTODOWNLOAD_ITEMSLEFTTORECONSTRUCT =
			"downloadStopped(java.util.List<selveria.cfmu.chmiloader.rcdf.IDownloadable> _itemsLeftToDownload, java.util.List<selveria.cfmu.chmiloader.rcdf.TEntityElement> _itemsLeftToReconstruct)";
	private static final String _DOWNLOADPAUSED_ITEMBEINGDOWNLOADED_PAUSED =
			"downloadPaused(selveria.cfmu.chmiloader.rcdf.IDownloadable _itemBeingDownloaded, boolean _paused)";
	private static final String _RECONSTRUCTIONFAILED_ITEM_MESSAGE =
			"reconstructionFailed(selveria.cfmu.chmiloader.rcdf.IDownloadable _item, java.lang.String _message)";
	private static final String _RECONSTRUCTIONPROGRESS_ITEM_BYTESTRANSFERRED =
			"reconstructionProgress(selveria.cfmu.chmiloader.rcdf.IDownloadable _item, int _bytesTransferred)";
	private static final String _RECONSTRUCTIONCOMPLETED =
			"reconstructionCompleted()";

	/**
	 * Constructor
	 * 
	 * @param    _delegate
	 */
	public UpdateControllerStubImpl(DELEGATE _delegate) {
		// The delegate goes to the superclass, and each Runnable reads it back through
		// getDelegate() at the moment it runs, not when the task is created.
		super(_delegate);
	}

	/**
	 * @see selveria.cfmu.chmi.controller.update.UpdateControllerStub#fetchUpdateListStarted()
	 */
	public void fetchUpdateListStarted() {

		// In both branches the trace order is enter, start, complete, leave, because the task runs
		// inline or invokeAndWait blocks until it finishes. The exception is the interrupted path,
		// where leave can be logged before the queued task's start.
		LoggerAccess.getLogger().trace("enter " + _FETCHUPDATELISTSTARTED); //$NON-NLS-1$
		Runnable task;
		// The task is created with this.new so that the inner instance is bound to this stub and
		// its run() can reach the outer getDelegate().
		task = this.new FETCHUPDATELISTSTARTED_Runnable();
		// This branch is required because SwingUtilities.invokeAndWait throws an Error when it is
		// called from the dispatch thread itself. Running the task directly avoids that Error and
		// keeps the call synchronous.
		if (SwingUtilities.isEventDispatchThread() == true) {
			try {
				// On the inline path, a delegate exception arrives unwrapped and is caught by the
				// Throwable handler below.
				task.run();
			} catch (Throwable t) {
				LoggerAccess.getLogger().log(_FETCHUPDATELISTSTARTED, t);
				t.printStackTrace();
			}
		} else {
			try {
				// Blocks the calling thread until run() has finished on the dispatch thread.
				// Anything thrown inside run() comes back wrapped in an InvocationTargetException.
				SwingUtilities.invokeAndWait(task);
			} catch (InterruptedException e) {
				// If the wait is interrupted, this method returns at once, but the task is already
				// queued and still runs later on the dispatch thread. The interrupt status, cleared
				// by the throw, is set again here so that the caller still sees it.
				LoggerAccess.getLogger().log(_FETCHUPDATELISTSTARTED, e);
				e.printStackTrace();
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				// The delegate's own exception is the cause of this wrapper. It is logged through
				// the wrapper, not unwrapped.
				LoggerAccess.getLogger().log(_FETCHUPDATELISTSTARTED, e);
				e.printStackTrace();
			} catch (Throwable t) {
				// Catches anything else, Errors included, so this method returns normally on every
				// failure path. The caller cannot tell from the return whether the delegate ran.
				LoggerAccess.getLogger().log(_FETCHUPDATELISTSTARTED, t);
				t.printStackTrace();
			}
		}
		// Reached on every path, because no handler rethrows.
		LoggerAccess.getLogger().trace("leave " + _FETCHUPDATELISTSTARTED); //$NON-NLS-1$
	}

	/**
	 * Inner runnable class
	 */
	private final class FETCHUPDATELISTSTARTED_Runnable implements Runnable {
		/**
		 * @see Runnable#run()
		 */
		public void run() {
			LoggerAccess.getLogger().trace("start " + _FETCHUPDATELISTSTARTED); //$NON-NLS-1$
			// getDelegate() is called on the outer instance through the qualified this, on
			// whichever thread executes run(). On both paths of the calling method, that thread is
			// the dispatch thread.
			UpdateControllerStubImpl.this.getDelegate().fetchUpdateListStarted();
			LoggerAccess.getLogger().trace(
				"complete " + _FETCHUPDATELISTSTARTED); //$NON-NLS-1$
		}
	}

	/**
	 * @see selveria.cfmu.chmi.controller.update.UpdateControllerStub#fetchUpdateListFailed(java.lang.String)
	 */
	public void fetchUpdateListFailed(String _message) {

		LoggerAccess.getLogger().trace("enter " + _FETCHUPDATELISTFAILED_MESSAGE); //$NON-NLS-1$
		Runnable task;
		// The message is captured by reference. A String is immutable, so the delegate sees
		// exactly the text the caller passed, even though it reads the text on another thread.
		task = this.new FETCHUPDATELISTFAILED_MESSAGE_Runnable(_message);
		if (SwingUtilities.isEventDispatchThread() == true) {
			try {
				task.run();
			} catch (Throwable t) {
				LoggerAccess.getLogger().log(_FETCHUPDATELISTFAILED_MESSAGE, t);
				t.printStackTrace();
			}
		} else {
			try {
				// The same blocking hand-off as in fetchUpdateListStarted. A worker thread that
				// reports a failure waits here until the UI handler returns.
				SwingUtilities.invokeAndWait(task);
			} catch (InterruptedException e) {
				LoggerAccess.getLogger().log(_FETCHUPDATELISTFAILED_MESSAGE, e);
				e.printStackTrace();
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				LoggerAccess.getLogger().log(_FETCHUPDATELISTFAILED_MESSAGE, e);
				e.printStackTrace();
			} catch (Throwable t) {
				LoggerAccess.getLogger().log(_FETCHUPDATELISTFAILED_MESSAGE, t);
				t.printStackTrace();
			}
		}
		LoggerAccess.getLogger().trace("leave " + _FETCHUPDATELISTFAILED_MESSAGE); //$NON-NLS-1$
	}

	/**
	 * Inner runnable class
	 */
	private final class FETCHUPDATELISTFAILED_MESSAGE_Runnable implements
			Runnable {
		/**
		 * No null check is made, so a null message is passed through to the delegate unchanged.
		 */
		private final String _message;

		/**
		 * Constructor
		 * 
		 * @param    _message
		 */
		FETCHUPDATELISTFAILED_MESSAGE_Runnable(String _message) {
			this._message = _message;
		}

		/**
		 * @see Runnable#run()
		 */
		public void run() {
			LoggerAccess.getLogger().trace(
				"start " + _FETCHUPDATELISTFAILED_MESSAGE); //$NON-NLS-1$
			// The only place this notification reaches the delegate. The surrounding trace lines
			// bracket it but do not touch the message.
			UpdateControllerStubImpl.this.getDelegate()
					.fetchUpdateListFailed(this._message);
			LoggerAccess.getLogger().trace(
				"complete " + _FETCHUPDATELISTFAILED_MESSAGE); //$NON-NLS-1$
		}
	}

	/**
	 * @see selveria.cfmu.chmi.controller.update.UpdateControllerStub#fetchUpdateListSucceeded(boolean, java.util.List, java.util.List)
	 */
	public void fetchUpdateListSucceeded(boolean _automatic,
			List<IDownloadable> _toDownload, List<TEntityElement> _toReconstruct) {

		LoggerAccess.getLogger().trace(
			"enter " + _FETCHUPDATELISTSUCCEEDED_AUTOMATIC_TODOWNLOAD_TORECONSTRUCT); //$NON-NLS-1$
		Runnable task;
		// Both lists are captured by reference, not copied. While invokeAndWait blocks, the caller
		// cannot change them. After an interrupt, however, the call returns while the task is
		// still queued, and any change the caller then makes is seen by the delegate.
		task = this.new FETCHUPDATELISTSUCCEEDED_AUTOMATIC_TODOWNLOAD_TORECONSTRUCT_Runnable(
			_automatic,
			_toDownload,
			_toReconstruct);
		if (SwingUtilities.isEventDispatchThread() == true) {
			try {
				task.run();
			} catch (Throwable t) {
				LoggerAccess.getLogger().log(
					_FETCHUPDATELISTSUCCEEDED_AUTOMATIC_TODOWNLOAD_TORECONSTRUCT, t);
				t.printStackTrace();
			}
		} else {
			try {
				// If the delegate is slow, for example because it builds a large table, the thread
				// reporting the fetch result stays blocked here for that whole time.
				SwingUtilities.invokeAndWait(task);
			} catch (InterruptedException e) {
				LoggerAccess.getLogger().log(
					_FETCHUPDATELISTSUCCEEDED_AUTOMATIC_TODOWNLOAD_TORECONSTRUCT,
					e);
				e.printStackTrace();
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				LoggerAccess.getLogger().log(
					_FETCHUPDATELISTSUCCEEDED_AUTOMATIC_TODOWNLOAD_TORECONSTRUCT,
					e);
				e.printStackTrace();
			} catch (Throwable t) {
				LoggerAccess.getLogger().log(
					_FETCHUPDATELISTSUCCEEDED_AUTOMATIC_TODOWNLOAD_TORECONSTRUCT,
					t);
				t.printStackTrace();
			}
		}
		LoggerAccess.getLogger().trace(
			"leave " + _FETCHUPDATELISTSUCCEEDED_AUTOMATIC_TODOWNLOAD_TORECONSTRUCT); //$NON-NLS-1$
	}

	/**
	 * Inner runnable class
	 */
	private final class FETCHUPDATELISTSUCCEEDED_AUTOMATIC_TODOWNLOAD_TORECONSTRUCT_Runnable
			implements Runnable {
		/**
		 * A primitive copied at construction, so the delegate receives the value of this
		 * particular call.
		 */
		private final boolean _automatic;
		private final List<IDownloadable> _toDownload;
		private final List<TEntityElement> _toReconstruct;

		/**
		 * Constructor
		 * 
		 * @param    _automatic
		 * @param    _toDownload
		 * @param    _toReconstruct
		 */
		FETCHUPDATELISTSUCCEEDED_AUTOMATIC_TODOWNLOAD_TORECONSTRUCT_Runnable(
				boolean _automatic, List<IDownloadable> _toDownload,
				List<TEntityElement> _toReconstruct) {

			this._automatic = _automatic;
			// Only the reference is stored. The caller, this Runnable and the delegate share one
			// list object, so the delegate must not rely on it staying unchanged beyond its own
			// call.
			this._toDownload = _toDownload;
			this._toReconstruct = _toReconstruct;
		}

		/**
		 * @see Runnable#run()
		 */
		public void run() {
			LoggerAccess
					.getLogger()
					.trace(
						"start "
							+ _FETCHUPDATELISTSUCCEEDED_AUTOMATIC_TODOWNLOAD_TORECONSTRUCT); //$NON-NLS-1$
			// The arguments are passed in the same order as the public method received them.
			UpdateControllerStubImpl.this.getDelegate().fetchUpdateListSucceeded(
				this._automatic,
				this._toDownload,
				this._toReconstruct);
			LoggerAccess
					.getLogger()
					.trace(
						"complete "
							+ _FETCHUPDATELISTSUCCEEDED_AUTOMATIC_TODOWNLOAD_TORECONSTRUCT); //$NON-NLS-1$
		}
	}

	/**
	 * @see selveria.cfmu.chmi.controller.update.UpdateControllerStub#downloadCompleted(java.util.List)
	 */
	public void downloadCompleted(List<TEntityElement> _toReconstruct) {

		LoggerAccess.getLogger().trace(
			"enter " + _DOWNLOADCOMPLETED_TORECONSTRUCT); //$NON-NLS-1$
		Runnable task;
		// The list of elements to reconstruct is passed by reference, with the same sharing as in
		// fetchUpdateListSucceeded. An empty or null list is forwarded without inspection.
		task = this.new DOWNLOADCOMPLETED_TORECONSTRUCT_Runnable(_toReconstruct);
		if (SwingUtilities.isEventDispatchThread() == true) {
			try {
				task.run();
			} catch (Throwable t) {
				LoggerAccess.getLogger().log(_DOWNLOADCOMPLETED_TORECONSTRUCT, t);
				t.printStackTrace();
			}
		} else {
			try {
				// This blocks the download's reporting thread until the delegate has handled
				// completion. Any later call from that thread is therefore dispatched after this
				// one has finished.
				SwingUtilities.invokeAndWait(task);
			} catch (InterruptedException e) {
				LoggerAccess.getLogger().log(_DOWNLOADCOMPLETED_TORECONSTRUCT, e);
				e.printStackTrace();
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				LoggerAccess.getLogger().log(_DOWNLOADCOMPLETED_TORECONSTRUCT, e);
				e.printStackTrace();
			} catch (Throwable t) {
				LoggerAccess.getLogger().log(_DOWNLOADCOMPLETED_TORECONSTRUCT, t);
				t.printStackTrace();
			}
		}
		LoggerAccess.getLogger().trace(
			"leave " + _DOWNLOADCOMPLETED_TORECONSTRUCT); //$NON-NLS-1$
	}

	/**
	 * Inner runnable class
	 */
	private final class DOWNLOADCOMPLETED_TORECONSTRUCT_Runnable implements
			Runnable {
		/**
		 * Holds the caller's list reference, unchanged, until run() hands it to the delegate.
		 */
		private final List<TEntityElement> _toReconstruct;

		/**
		 * Constructor
		 * 
		 * @param    _toReconstruct
		 */
		DOWNLOADCOMPLETED_TORECONSTRUCT_Runnable(List<TEntityElement> _toReconstruct) {
			this._toReconstruct = _toReconstruct;
		}

		/**
		 * @see Runnable#run()
		 */
		public void run() {
			LoggerAccess.getLogger().trace("start " + _DOWNLOADCOMPLETED_TORECONSTRUCT); //$NON-NLS-1$
			// The delegate is fetched at run time. If getDelegate() or the delegate fails here,
			// the exception is logged by the calling method and not returned to it.
			UpdateControllerStubImpl.this.getDelegate()
					.downloadCompleted(this._toReconstruct);
			LoggerAccess.getLogger().trace(
				"complete " + _DOWNLOADCOMPLETED_TORECONSTRUCT); //$NON-NLS-1$
		}
	}

	/**
	 * @see selveria.cfmu.chmi.controller.update.UpdateControllerStub#downloadProgress(selveria.cfmu.chmiloader.rcdf.IDownloadable, int)
	 */
	public void downloadProgress(IDownloadable _item, int _bytesTransferred) {

		LoggerAccess.getLogger().trace(
			"enter " + _DOWNLOADPROGRESS_ITEM_BYTESTRANSFERRED); //$NON-NLS-1$
		Runnable task;
		// The byte count is copied into the task when it is created, so each progress call
		// delivers its own value. Because the hand-off blocks, every progress report costs one
		// round trip to the dispatch thread. For example, 200 reports during one item mean 200
		// waits on the UI before the transfer thread can continue.
		task = this.new DOWNLOADPROGRESS_ITEM_BYTESTRANSFERRED_Runnable(
			_item,
			_bytesTransferred);
		if (SwingUtilities.isEventDispatchThread() == true) {
			try {
				task.run();
			} catch (Throwable t) {
				LoggerAccess.getLogger().log(_DOWNLOADPROGRESS_ITEM_BYTESTRANSFERRED, t);
				t.printStackTrace();
			}
		} else {
			try {
				// A progress handler that takes long on the dispatch thread slows the reporting
				// thread by the same amount, because the caller waits here.
				SwingUtilities.invokeAndWait(task);
			} catch (InterruptedException e) {
				LoggerAccess.getLogger().log(_DOWNLOADPROGRESS_ITEM_BYTESTRANSFERRED, e);
				e.printStackTrace();
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				LoggerAccess.getLogger().log(_DOWNLOADPROGRESS_ITEM_BYTESTRANSFERRED, e);
				e.printStackTrace();
			} catch (Throwable t) {
				LoggerAccess.getLogger().log(_DOWNLOADPROGRESS_ITEM_BYTESTRANSFERRED, t);
				t.printStackTrace();
			}
		}
		LoggerAccess.getLogger().trace(
			"leave " + _DOWNLOADPROGRESS_ITEM_BYTESTRANSFERRED); //$NON-NLS-1$
	}

	/**
	 * Inner runnable class
	 */
	private final class DOWNLOADPROGRESS_ITEM_BYTESTRANSFERRED_Runnable
			implements Runnable {
		private final IDownloadable _item;
		/**
		 * An int copied at construction. Negative or zero values are passed through unchecked.
		 */
		private final int _bytesTransferred;

		/**
		 * Constructor
		 * 
		 * @param    _item
		 * @param    _bytesTransferred
		 */
		DOWNLOADPROGRESS_ITEM_BYTESTRANSFERRED_Runnable(IDownloadable _item,
				int _bytesTransferred) {

			this._item = _item;
			this._bytesTransferred = _bytesTransferred;
		}

		/**
		 * @see Runnable#run()
		 */
		public void run() {
			LoggerAccess.getLogger().trace(
				"start " + _DOWNLOADPROGRESS_ITEM_BYTESTRANSFERRED); //$NON-NLS-1$
			// No rate limiting or merging of updates happens here. Each call produces exactly one
			// delegate call.
			UpdateControllerStubImpl.this.getDelegate().downloadProgress(
				this._item,
				this._bytesTransferred);
			LoggerAccess.getLogger().trace(
				"complete " + _DOWNLOADPROGRESS_ITEM_BYTESTRANSFERRED); //$NON-NLS-1$
		}
	}

	/**
	 * @see selveria.cfmu.chmi.controller.update.UpdateControllerStub#downloadFailed(selveria.cfmu.chmiloader.rcdf.IDownloadable, java.lang.String)
	 */
	public void downloadFailed(IDownloadable _item, String _message) {

		LoggerAccess.getLogger().trace("enter " + _DOWNLOADFAILED_ITEM_MESSAGE); //$NON-NLS-1$
		Runnable task;
		// The item and the message are captured together, so the delegate receives them as a pair
		// for this one failure.
		task = this.new DOWNLOADFAILED_ITEM_MESSAGE_Runnable(_item, _message);
		if (SwingUtilities.isEventDispatchThread() == true) {
			try {
				task.run();
			} catch (Throwable t) {
				LoggerAccess.getLogger().log(_DOWNLOADFAILED_ITEM_MESSAGE, t);
				t.printStackTrace();
			}
		} else {
			try {
				// A failure report from a worker thread waits here until the delegate has handled
				// it. Any later notification from that same thread is therefore delivered after
				// this one.
				SwingUtilities.invokeAndWait(task);
			} catch (InterruptedException e) {
				LoggerAccess.getLogger().log(_DOWNLOADFAILED_ITEM_MESSAGE, e);
				e.printStackTrace();
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				LoggerAccess.getLogger().log(_DOWNLOADFAILED_ITEM_MESSAGE, e);
				e.printStackTrace();
			} catch (Throwable t) {
				LoggerAccess.getLogger().log(_DOWNLOADFAILED_ITEM_MESSAGE, t);
				t.printStackTrace();
			}
		}
		LoggerAccess.getLogger().trace(
			"leave " + _DOWNLOADFAILED_ITEM_MESSAGE); //$NON-NLS-1$
	}

	/**
	 * Inner runnable class
	 */
	private final class DOWNLOADFAILED_ITEM_MESSAGE_Runnable implements Runnable {
		/**
		 * Holds the caller's item reference, not a copy. The delegate sees the item's state at run
		 * time, not at the time of the call.
		 */
		private final IDownloadable _item;
		private final String _message;

		/**
		 * Constructor
		 * 
		 * @param    _item
		 * @param    _message
		 */
		DOWNLOADFAILED_ITEM_MESSAGE_Runnable(IDownloadable _item, String _message) {
			this._item = _item;
			this._message = _message;
		}

		/**
		 * @see Runnable#run()
		 */
		public void run() {
			LoggerAccess.getLogger().trace("start " + _DOWNLOADFAILED_ITEM_MESSAGE); //$NON-NLS-1$
			// Both values come from the final fields set in the constructor, so nothing mutable on
			// this Runnable can change between construction and this call.
			UpdateControllerStubImpl.this.getDelegate().downloadFailed(
				this._item,
				this._message);
			LoggerAccess.getLogger().trace(
				"complete " + _DOWNLOADFAILED_ITEM_MESSAGE); //$NON-NLS-1$
		}
	}

	/**
	 * @see selveria.cfmu.chmi.controller.update.UpdateControllerStub#downloadStopped(java.util.List, java.util.List)
	 */
	public void downloadStopped(List<IDownloadable> _itemsLeftToDownload,
			List<TEntityElement> _itemsLeftToReconstruct) {

		LoggerAccess.getLogger()
				.trace(
					"enter "
						+ _DOWNLOADSTOPPED_ITEMSLEFTTODOWNLOAD_ITEMSLEFTTORECONSTRUCT); //$NON-NLS-1$
		Runnable task;
		// Both leftover lists are captured by reference, as in fetchUpdateListSucceeded. The
		// caller should treat them as handed over once this call is made.
		task = this.new DOWNLOADSTOPPED_ITEMSLEFTTODOWNLOAD_ITEMSLEFTTORECONSTRUCT_Runnable(
			_itemsLeftToDownload,
			_itemsLeftToReconstruct);
		if (SwingUtilities.isEventDispatchThread() == true) {
			try {
				task.run();
			} catch (Throwable t) {
				LoggerAccess.getLogger().log(
					_DOWNLOADSTOPPED_ITEMSLEFTTODOWNLOAD_ITEMSLEFTTORECONSTRUCT, t);
				t.printStackTrace();
			}
		} else {
			try {
				// The thread reporting the stop stays blocked until the delegate has processed the
				// leftover lists.
				SwingUtilities.invokeAndWait(task);
			} catch (InterruptedException e) {
				LoggerAccess.getLogger().log(
					_DOWNLOADSTOPPED_ITEMSLEFTTODOWNLOAD_ITEMSLEFTTORECONSTRUCT, e);
				e.printStackTrace();
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				LoggerAccess.getLogger().log(
					_DOWNLOADSTOPPED_ITEMSLEFTTODOWNLOAD_ITEMSLEFTTORECONSTRUCT, e);
				e.printStackTrace();
			} catch (Throwable t) {
				LoggerAccess.getLogger().log(
					_DOWNLOADSTOPPED_ITEMSLEFTTODOWNLOAD_ITEMSLEFTTORECONSTRUCT, t);
				t.printStackTrace();
			}
		}
		LoggerAccess.getLogger()
				.trace(
					"leave "
						+ _DOWNLOADSTOPPED_ITEMSLEFTTODOWNLOAD_ITEMSLEFTTORECONSTRUCT); //$NON-NLS-1$
	}

	/**
	 * Inner runnable class
	 */
	private final class DOWNLOADSTOPPED_ITEMSLEFTTODOWNLOAD_ITEMSLEFTTORECONSTRUCT_Runnable
			implements Runnable {
		/**
		 * The two leftover lists are stored exactly as received. Null or empty lists are not
		 * replaced, so the delegate has to handle them.
		 */
		private final List<IDownloadable> _itemsLeftToDownload;
		private final List<TEntityElement> _itemsLeftToReconstruct;

		/**
		 * Constructor
		 * 
		 * @param    _itemsLeftToDownload
		 * @param    _itemsLeftToReconstruct
		 */
		DOWNLOADSTOPPED_ITEMSLEFTTODOWNLOAD_ITEMSLEFTTORECONSTRUCT_Runnable(
				List<IDownloadable> _itemsLeftToDownload,
				List<TEntityElement> _itemsLeftToReconstruct) {

			this._itemsLeftToDownload = _itemsLeftToDownload;
			this._itemsLeftToReconstruct = _itemsLeftToReconstruct;
		}

		/**
		 * @see Runnable#run()
		 */
		public void run() {
			LoggerAccess
					.getLogger()
					.trace(
						"start "
							+ _DOWNLOADSTOPPED_ITEMSLEFTTODOWNLOAD_ITEMSLEFTTORECONSTRUCT); //$NON-NLS-1$
			// The delegate receives both lists in one call, so it can react to the items left to
			// download and the items left to reconstruct together.
			UpdateControllerStubImpl.this.getDelegate().downloadStopped(
				this._itemsLeftToDownload,
				this._itemsLeftToReconstruct);
			LoggerAccess
					.getLogger()
					.trace(
						"complete "
							+ _DOWNLOADSTOPPED_ITEMSLEFTTODOWNLOAD_ITEMSLEFTTORECONSTRUCT); //$NON-NLS-1$
		}
	}

	/**
	 * @see selveria.cfmu.chmi.controller.update.UpdateControllerStub#downloadPaused(selveria.cfmu.chmiloader.rcdf.IDownloadable, boolean)
	 */
	public void downloadPaused(IDownloadable _itemBeingDownloaded, boolean _paused) {

		LoggerAccess.getLogger().trace(
			"enter " + _DOWNLOADPAUSED_ITEMBEINGDOWNLOADED_PAUSED); //$NON-NLS-1$
		Runnable task;
		// One method carries both states: the boolean tells the delegate whether the item is now
		// paused or resumed. Both values are fixed when the task is created.
		task = this.new DOWNLOADPAUSED_ITEMBEINGDOWNLOADED_PAUSED_Runnable(
			_itemBeingDownloaded,
			_paused);
		if (SwingUtilities.isEventDispatchThread() == true) {
			try {
				task.run();
			} catch (Throwable t) {
				LoggerAccess.getLogger().log(_DOWNLOADPAUSED_ITEMBEINGDOWNLOADED_PAUSED, t);
				t.printStackTrace();
			}
		} else {
			try {
				// As in the other callbacks, the reporting thread waits here until the delegate
				// has applied the pause state on the dispatch thread.
				SwingUtilities.invokeAndWait(task);
			} catch (InterruptedException e) {
				LoggerAccess.getLogger().log(_DOWNLOADPAUSED_ITEMBEINGDOWNLOADED_PAUSED, e);
				e.printStackTrace();
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				LoggerAccess.getLogger().log(_DOWNLOADPAUSED_ITEMBEINGDOWNLOADED_PAUSED, e);
				e.printStackTrace();
			} catch (Throwable t) {
				LoggerAccess.getLogger().log(_DOWNLOADPAUSED_ITEMBEINGDOWNLOADED_PAUSED, t);
				t.printStackTrace();
			}
		}
		LoggerAccess.getLogger().trace(
			"leave " + _DOWNLOADPAUSED_ITEMBEINGDOWNLOADED_PAUSED); //$NON-NLS-1$
	}

	/**
	 * Inner runnable class
	 */
	private final class DOWNLOADPAUSED_ITEMBEINGDOWNLOADED_PAUSED_Runnable
			implements Runnable {
		private final IDownloadable _itemBeingDownloaded;
		/**
		 * A primitive copied at construction. A later opposite call from the same thread is queued
		 * only after this one has completed.
		 */
		private final boolean _paused;

		/**
		 * Constructor
		 * 
		 * @param    _itemBeingDownloaded
		 * @param    _paused
		 */
		DOWNLOADPAUSED_ITEMBEINGDOWNLOADED_PAUSED_Runnable(
				IDownloadable _itemBeingDownloaded, boolean _paused) {

			this._itemBeingDownloaded = _itemBeingDownloaded;
			this._paused = _paused;
		}

		/**
		 * @see Runnable#run()
		 */
		public void run() {
			LoggerAccess.getLogger().trace(
				"start " + _DOWNLOADPAUSED_ITEMBEINGDOWNLOADED_PAUSED); //$NON-NLS-1$
			// The item and the flag are delivered exactly as the public method received them.
			UpdateControllerStubImpl.this.getDelegate().downloadPaused(
				this._itemBeingDownloaded,
				this._paused);
			LoggerAccess.getLogger().trace(
				"complete " + _DOWNLOADPAUSED_ITEMBEINGDOWNLOADED_PAUSED); //$NON-NLS-1$
		}
	}

	/**
	 * @see selveria.cfmu.chmi.controller.update.UpdateControllerStub#reconstructionFailed(selveria.cfmu.chmiloader.rcdf.IDownloadable, java.lang.String)
	 */
	public void reconstructionFailed(IDownloadable _item, String _message) {

		LoggerAccess.getLogger()
				.trace("enter " + _RECONSTRUCTIONFAILED_ITEM_MESSAGE); //$NON-NLS-1$
		Runnable task;
		// The item is typed as IDownloadable, as in downloadFailed. It is captured by reference
		// and handed on without conversion.
		task = this.new RECONSTRUCTIONFAILED_ITEM_MESSAGE_Runnable(_item, _message);
		if (SwingUtilities.isEventDispatchThread() == true) {
			try {
				task.run();
			} catch (Throwable t) {
				LoggerAccess.getLogger().log(_RECONSTRUCTIONFAILED_ITEM_MESSAGE, t);
				t.printStackTrace();
			}
		} else {
			try {
				// The reconstruction thread waits here until the delegate has handled the failure.
				SwingUtilities.invokeAndWait(task);
			} catch (InterruptedException e) {
				LoggerAccess.getLogger().log(_RECONSTRUCTIONFAILED_ITEM_MESSAGE, e);
				e.printStackTrace();
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				LoggerAccess.getLogger().log(_RECONSTRUCTIONFAILED_ITEM_MESSAGE, e);
				e.printStackTrace();
			} catch (Throwable t) {
				LoggerAccess.getLogger().log(_RECONSTRUCTIONFAILED_ITEM_MESSAGE, t);
				t.printStackTrace();
			}
		}
		LoggerAccess.getLogger().trace(
			"leave " + _RECONSTRUCTIONFAILED_ITEM_MESSAGE); //$NON-NLS-1$
	}

	/**
	 * Inner runnable class
	 */
	private final class RECONSTRUCTIONFAILED_ITEM_MESSAGE_Runnable implements
			Runnable {
		/**
		 * Holds the same item reference the caller passed, so the delegate can compare it by
		 * identity with items it received earlier.
		 */
		private final IDownloadable _item;
		private final String _message;

		/**
		 * Constructor
		 * 
		 * @param    _item
		 * @param    _message
		 */
		RECONSTRUCTIONFAILED_ITEM_MESSAGE_Runnable(IDownloadable _item, String _message) {
			this._item = _item;
			this._message = _message;
		}

		/**
		 * @see Runnable#run()
		 */
		public void run() {
			LoggerAccess.getLogger().trace(
				"start " + _RECONSTRUCTIONFAILED_ITEM_MESSAGE); //$NON-NLS-1$
			// The delegate is called with the captured item and message. Anything it throws is
			// caught by the calling method and logged under the reconstruction-failure label.
			UpdateControllerStubImpl.this.getDelegate().reconstructionFailed(
				this._item,
				this._message);
			LoggerAccess.getLogger().trace(
				"complete " + _RECONSTRUCTIONFAILED_ITEM_MESSAGE); //$NON-NLS-1$
		}
	}

	/**
	 * @see selveria.cfmu.chmi.controller.update.UpdateControllerStub#reconstructionProgress(selveria.cfmu.chmiloader.rcdf.IDownloadable, int)
	 */
	public void reconstructionProgress(IDownloadable _item, int _bytesTransferred) {

		LoggerAccess.getLogger().trace(
			"enter " + _RECONSTRUCTIONPROGRESS_ITEM_BYTESTRANSFERRED); //$NON-NLS-1$
		Runnable task;
		// The reconstruction byte count is copied per call, just like downloadProgress. Each
		// report becomes one separate, blocking dispatch.
		task = this.new RECONSTRUCTIONPROGRESS_ITEM_BYTESTRANSFERRED_Runnable(
			_item,
			_bytesTransferred);
		if (SwingUtilities.isEventDispatchThread() == true) {
			try {
				task.run();
			} catch (Throwable t) {
				LoggerAccess.getLogger().log(_RECONSTRUCTIONPROGRESS_ITEM_BYTESTRANSFERRED, t);
				t.printStackTrace();
			}
		} else {
			try {
				// With many progress reports, the reconstruction work advances only as fast as the
				// dispatch thread handles each one.
				SwingUtilities.invokeAndWait(task);
			} catch (InterruptedException e) {
				LoggerAccess.getLogger().log(_RECONSTRUCTIONPROGRESS_ITEM_BYTESTRANSFERRED, e);
				e.printStackTrace();
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				LoggerAccess.getLogger().log(_RECONSTRUCTIONPROGRESS_ITEM_BYTESTRANSFERRED, e);
				e.printStackTrace();
			} catch (Throwable t) {
				LoggerAccess.getLogger().log(_RECONSTRUCTIONPROGRESS_ITEM_BYTESTRANSFERRED, t);
				t.printStackTrace();
			}
		}
		LoggerAccess.getLogger().trace(
			"leave " + _RECONSTRUCTIONPROGRESS_ITEM_BYTESTRANSFERRED); //$NON-NLS-1$
	}

	/**
	 * Inner runnable class
	 */
	private final class RECONSTRUCTIONPROGRESS_ITEM_BYTESTRANSFERRED_Runnable
			implements Runnable {
		private final IDownloadable _item;
		/**
		 * An int stored unchanged. Overflow or negative counts are not checked here.
		 */
		private final int _bytesTransferred;

		/**
		 * Constructor
		 * 
		 * @param    _item
		 * @param    _bytesTransferred
		 */
		RECONSTRUCTIONPROGRESS_ITEM_BYTESTRANSFERRED_Runnable(IDownloadable _item,
				int _bytesTransferred) {

			this._item = _item;
			this._bytesTransferred = _bytesTransferred;
		}

		/**
		 * @see Runnable#run()
		 */
		public void run() {
			LoggerAccess.getLogger().trace(
				"start " + _RECONSTRUCTIONPROGRESS_ITEM_BYTESTRANSFERRED); //$NON-NLS-1$
			UpdateControllerStubImpl.this.getDelegate().reconstructionProgress(
				this._item,
				this._bytesTransferred);
			LoggerAccess.getLogger().trace(
				"complete " + _RECONSTRUCTIONPROGRESS_ITEM_BYTESTRANSFERRED); //$NON-NLS-1$
		}
	}

	/**
	 * @see selveria.cfmu.chmi.controller.update.UpdateControllerStub#reconstructionCompleted()
	 */
	public void reconstructionCompleted() {

		LoggerAccess.getLogger().trace("enter " + _RECONSTRUCTIONCOMPLETED); //$NON-NLS-1$
		Runnable task;
		// This Runnable carries no arguments, so this instance only holds the link to the outer
		// stub that run() uses.
		task = this.new RECONSTRUCTIONCOMPLETED_Runnable();
		if (SwingUtilities.isEventDispatchThread() == true) {
			try {
				task.run();
			} catch (Throwable t) {
				LoggerAccess.getLogger().log(_RECONSTRUCTIONCOMPLETED, t);
				t.printStackTrace();
			}
		} else {
			try {
				// The thread reporting completion waits here until the delegate's completion
				// handling has finished.
				SwingUtilities.invokeAndWait(task);
			} catch (InterruptedException e) {
				LoggerAccess.getLogger().log(_RECONSTRUCTIONCOMPLETED, e);
				e.printStackTrace();
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				LoggerAccess.getLogger().log(_RECONSTRUCTIONCOMPLETED, e);
				e.printStackTrace();
			} catch (Throwable t) {
				LoggerAccess.getLogger().log(_RECONSTRUCTIONCOMPLETED, t);
				t.printStackTrace();
			}
		}
		LoggerAccess.getLogger().trace("leave " + _RECONSTRUCTIONCOMPLETED); //$NON-NLS-1$
	}

	/**
	 * Inner runnable class
	 */
	private final class RECONSTRUCTIONCOMPLETED_Runnable implements Runnable {
		/**
		 * @see Runnable#run()
		 */
		public void run() {
			LoggerAccess.getLogger().trace("start " + _RECONSTRUCTIONCOMPLETED); //$NON-NLS-1$
			// The last notification method in the stub. Like the others, it reaches the delegate
			// only from run(), so the completion handler executes on the dispatch thread.
			UpdateControllerStubImpl.this.getDelegate().reconstructionCompleted();
			// Not logged if the delegate throws: the exception skips this trace, and the calling
			// method logs it instead.
			LoggerAccess.getLogger()
					.trace("complete " + _RECONSTRUCTIONCOMPLETED); //$NON-NLS-1$
		}
	}

}
