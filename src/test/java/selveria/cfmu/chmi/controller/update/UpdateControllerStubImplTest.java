package selveria.cfmu.chmi.controller.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import selveria.cfmu.chmiloader.rcdf.IDownloadable;
import selveria.cfmu.chmiloader.rcdf.TEntityElement;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives UpdateControllerStubImpl as the update engine does, with a delegate that records each call.
 */
public class UpdateControllerStubImplTest {

	/**
	 * The logger behind LoggerAccess, held here so that the handler stays attached to it.
	 */
	private static final Logger _LOGGER = Logger.getLogger("selveria.cfmu.chmi"); //$NON-NLS-1$

	/**
	 * The items, entities and stub that each test hands the calls through.
	 */
	private final IDownloadable _item = new IDownloadable() {
	};
	private final List<IDownloadable> _toDownload = Arrays.asList(this._item);
	private final List<TEntityElement> _toReconstruct = Arrays.asList(new TEntityElement());
	private final RecordingController _delegate = new RecordingController();
	private final UpdateControllerStubImpl<RecordingController> _stub =
			new UpdateControllerStubImpl<RecordingController>(this._delegate);

	/**
	 * Every log entry made while a test runs, and the handler that collects them.
	 */
	private final List<LogRecord> _records = Collections.synchronizedList(new ArrayList<LogRecord>());
	private final Handler _handler = new Handler() {
		public void publish(LogRecord _record) {
			UpdateControllerStubImplTest.this._records.add(_record);
		}

		public void flush() {
		}

		public void close() {
		}
	};

	/**
	 * Collects every log entry, traces included.
	 */
	@Before
	public void attachHandler() {
		_LOGGER.setLevel(Level.ALL);
		_LOGGER.addHandler(this._handler);
	}

	/**
	 * Puts the logger back as it was.
	 */
	@After
	public void detachHandler() {
		_LOGGER.removeHandler(this._handler);
		_LOGGER.setLevel(null);
	}

	/**
	 * Update-list fetch reports from a worker thread reach the delegate on the dispatch thread,
	 * unchanged, before the call returns.
	 */
	@Test
	public void fetchCallbacksReachDelegateOnDispatchThreadBeforeReturning() {
		this._stub.fetchUpdateListStarted();
		this._stub.fetchUpdateListFailed("no network");
		this._stub.fetchUpdateListSucceeded(true, this._toDownload, this._toReconstruct);
		assertEquals(
			Arrays.asList(
				call("fetchUpdateListStarted"),
				call("fetchUpdateListFailed", "no network"),
				call("fetchUpdateListSucceeded", true, this._toDownload, this._toReconstruct)),
			this._delegate._calls);
	}

	/**
	 * Download reports, likewise.
	 */
	@Test
	public void downloadCallbacksReachDelegateOnDispatchThreadBeforeReturning() {
		this._stub.downloadProgress(this._item, -1);
		this._stub.downloadFailed(this._item, null);
		this._stub.downloadPaused(this._item, false);
		this._stub.downloadStopped(this._toDownload, this._toReconstruct);
		this._stub.downloadCompleted(this._toReconstruct);
		assertEquals(
			Arrays.asList(
				call("downloadProgress", this._item, -1),
				call("downloadFailed", this._item, null),
				call("downloadPaused", this._item, false),
				call("downloadStopped", this._toDownload, this._toReconstruct),
				call("downloadCompleted", this._toReconstruct)),
			this._delegate._calls);
	}

	/**
	 * A transfer cancelled by an interrupt while its progress report waits on the dispatch thread
	 * returns from the report still interrupted, so that it can stop.
	 */
	@Test
	public void interruptWhileReportingProgressIsKept() throws Exception {
		final Thread transfer = Thread.currentThread();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				while (transfer.getState() != Thread.State.WAITING) {
					Thread.yield();
				}
				transfer.interrupt();
			}
		});
		this._stub.downloadProgress(this._item, 1024);
		assertTrue(Thread.interrupted());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * Reconstruction reports, likewise.
	 */
	@Test
	public void reconstructionCallbacksReachDelegateOnDispatchThreadBeforeReturning() {
		this._stub.reconstructionProgress(this._item, 4096);
		this._stub.reconstructionFailed(this._item, "bad checksum");
		this._stub.reconstructionCompleted();
		assertEquals(
			Arrays.asList(
				call("reconstructionProgress", this._item, 4096),
				call("reconstructionFailed", this._item, "bad checksum"),
				call("reconstructionCompleted")),
			this._delegate._calls);
	}

	/**
	 * A report made on the dispatch thread runs the delegate inline, with no failure.
	 */
	@Test
	public void callOnDispatchThreadRunsDelegateInline() throws Exception {
		final List<String> seen = new ArrayList<String>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				UpdateControllerStubImplTest.this._stub.downloadPaused(
					UpdateControllerStubImplTest.this._item,
					true);
				seen.addAll(UpdateControllerStubImplTest.this._delegate._calls);
			}
		});
		assertEquals(Arrays.asList(call("downloadPaused", this._item, true)), seen);
		assertEquals(Collections.emptyList(), entries(Level.SEVERE));
	}

	/**
	 * A delegate that throws, from a worker thread and from the dispatch thread: the caller goes on
	 * and an error entry with the method's label and the throwable is logged.
	 */
	@Test
	public void delegateFailureIsLoggedAndNotPassedToCaller() throws Exception {
		final RuntimeException failure = new IllegalStateException("delegate failed");
		this._delegate._failure = failure;
		this._stub.fetchUpdateListStarted();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				UpdateControllerStubImplTest.this._stub.reconstructionCompleted();
			}
		});
		List<LogRecord> errors = entries(Level.SEVERE);
		assertEquals(2, errors.size());
		assertEquals("fetchUpdateListStarted()", errors.get(0).getMessage());
		assertEquals(InvocationTargetException.class, errors.get(0).getThrown().getClass());
		assertSame(failure, errors.get(0).getThrown().getCause());
		assertEquals("reconstructionCompleted()", errors.get(1).getMessage());
		assertSame(failure, errors.get(1).getThrown());
	}

	/**
	 * One report leaves the trace entries enter, start, complete, leave in that order.
	 */
	@Test
	public void callIsTracedEnterStartCompleteLeave() {
		this._stub.downloadPaused(this._item, true);
		List<String> traces = new ArrayList<String>();
		for (LogRecord record : entries(Level.FINE)) {
			traces.add(record.getMessage());
		}
		String label = "downloadPaused(selveria.cfmu.chmiloader.rcdf.IDownloadable _itemBeingDownloaded, boolean _paused)";
		assertEquals(
			Arrays.asList("enter " + label, "start " + label, "complete " + label, "leave " + label),
			traces);
	}

	/**
	 * @param    _level
	 * @return the entries logged so far at that level
	 */
	private List<LogRecord> entries(Level _level) {
		List<LogRecord> entries = new ArrayList<LogRecord>();
		for (LogRecord record : this._records) {
			if (record.getLevel() == _level) {
				entries.add(record);
			}
		}
		return entries;
	}

	/**
	 * @param    _name
	 * @param    _arguments
	 * @return how RecordingController notes a call that ran on the event dispatch thread
	 */
	private static String call(String _name, Object... _arguments) {
		return _name + Arrays.asList(_arguments) + " on EDT: true";
	}

	/**
	 * A delegate that notes each call, with its arguments and whether it ran on the event dispatch
	 * thread, and then throws _failure when one is set.
	 */
	private static final class RecordingController implements UpdateController {
		/**
		 * The calls noted, and the failure to throw after noting one.
		 */
		private final List<String> _calls = Collections.synchronizedList(new ArrayList<String>());
		private volatile RuntimeException _failure;

		/**
		 * Notes the call only after a pause, so that a caller that does not wait misses it.
		 * 
		 * @param    _name
		 * @param    _arguments
		 */
		private void record(String _name, Object... _arguments) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			this._calls.add(_name + Arrays.asList(_arguments) + " on EDT: "
				+ SwingUtilities.isEventDispatchThread());
			if (this._failure != null) {
				throw this._failure;
			}
		}

		public void fetchUpdateListStarted() {
			record("fetchUpdateListStarted");
		}

		public void fetchUpdateListFailed(String _message) {
			record("fetchUpdateListFailed", _message);
		}

		public void fetchUpdateListSucceeded(boolean _automatic, List<IDownloadable> _toDownload,
				List<TEntityElement> _toReconstruct) {
			record("fetchUpdateListSucceeded", _automatic, _toDownload, _toReconstruct);
		}

		public void downloadCompleted(List<TEntityElement> _toReconstruct) {
			record("downloadCompleted", _toReconstruct);
		}

		public void downloadProgress(IDownloadable _item, int _bytesTransferred) {
			record("downloadProgress", _item, _bytesTransferred);
		}

		public void downloadFailed(IDownloadable _item, String _message) {
			record("downloadFailed", _item, _message);
		}

		public void downloadStopped(List<IDownloadable> _itemsLeftToDownload,
				List<TEntityElement> _itemsLeftToReconstruct) {
			record("downloadStopped", _itemsLeftToDownload, _itemsLeftToReconstruct);
		}

		public void downloadPaused(IDownloadable _itemBeingDownloaded, boolean _paused) {
			record("downloadPaused", _itemBeingDownloaded, _paused);
		}

		public void reconstructionFailed(IDownloadable _item, String _message) {
			record("reconstructionFailed", _item, _message);
		}

		public void reconstructionProgress(IDownloadable _item, int _bytesTransferred) {
			record("reconstructionProgress", _item, _bytesTransferred);
		}

		public void reconstructionCompleted() {
			record("reconstructionCompleted");
		}
	}

}
