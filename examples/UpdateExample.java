import selveria.cfmu.chmi.controller.update.UpdateController;
import selveria.cfmu.chmi.controller.update.UpdateControllerStubImpl;
import selveria.cfmu.chmiloader.rcdf.IDownloadable;
import selveria.cfmu.chmiloader.rcdf.TEntityElement;

import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Does the update engine's part: walks one update with two items through UpdateControllerStubImpl,
 * to a delegate that prints each report and the thread it ran on.
 */
public class UpdateExample {

	/**
	 * Runs the update from the main thread, a worker thread as far as Swing is concerned.
	 * 
	 * @param    _args
	 * @throws Exception when the hand-off to the event dispatch thread fails
	 */
	public static void main(String[] _args) throws Exception {
		final IDownloadable charts = new Item("charts.zip");
		IDownloadable routes = new Item("routes.zip");
		List<TEntityElement> toReconstruct = Arrays.asList(new TEntityElement());
		final UpdateControllerStubImpl<PrintingController> stub =
				new UpdateControllerStubImpl<PrintingController>(new PrintingController());

		stub.fetchUpdateListStarted();
		stub.fetchUpdateListSucceeded(false, Arrays.asList(charts, routes), toReconstruct);
		stub.downloadProgress(charts, 2048);
		stub.downloadProgress(routes, 512);
		// The delegate throws on this report: the stub logs it and this thread goes on.
		stub.downloadFailed(routes, "connection reset");
		stub.downloadPaused(charts, true);
		// A report made from the event dispatch thread itself runs the delegate inline.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				stub.downloadPaused(charts, false);
			}
		});
		stub.downloadCompleted(toReconstruct);
		stub.reconstructionProgress(charts, 2048);
		stub.reconstructionCompleted();
		System.out.println("update finished");
	}

	/**
	 * An item known by its file name.
	 */
	private static final class Item implements IDownloadable {
		private final String _name;

		/**
		 * Constructor
		 * 
		 * @param    _name
		 */
		Item(String _name) {
			this._name = _name;
		}

		/**
		 * @see Object#toString()
		 */
		public String toString() {
			return this._name;
		}
	}

	/**
	 * A delegate that prints each report, its arguments and whether it runs on the event dispatch
	 * thread, and that fails to show a download failure.
	 */
	private static final class PrintingController implements UpdateController {

		/**
		 * @param    _report
		 */
		private void print(String _report) {
			System.out.println(_report + " on event dispatch thread: "
				+ SwingUtilities.isEventDispatchThread());
		}

		public void fetchUpdateListStarted() {
			print("fetchUpdateListStarted()");
		}

		public void fetchUpdateListFailed(String _message) {
			print("fetchUpdateListFailed(" + _message + ")");
		}

		public void fetchUpdateListSucceeded(boolean _automatic, List<IDownloadable> _toDownload,
				List<TEntityElement> _toReconstruct) {
			print("fetchUpdateListSucceeded(" + _automatic + ", " + _toDownload + ", "
				+ _toReconstruct.size() + " to reconstruct)");
		}

		public void downloadCompleted(List<TEntityElement> _toReconstruct) {
			print("downloadCompleted(" + _toReconstruct.size() + " to reconstruct)");
		}

		public void downloadProgress(IDownloadable _item, int _bytesTransferred) {
			print("downloadProgress(" + _item + ", " + _bytesTransferred + ")");
		}

		public void downloadFailed(IDownloadable _item, String _message) {
			print("downloadFailed(" + _item + ", " + _message + ")");
			throw new IllegalStateException("the failure dialog could not be shown");
		}

		public void downloadStopped(List<IDownloadable> _itemsLeftToDownload,
				List<TEntityElement> _itemsLeftToReconstruct) {
			print("downloadStopped(" + _itemsLeftToDownload + ")");
		}

		public void downloadPaused(IDownloadable _itemBeingDownloaded, boolean _paused) {
			print("downloadPaused(" + _itemBeingDownloaded + ", " + _paused + ")");
		}

		public void reconstructionFailed(IDownloadable _item, String _message) {
			print("reconstructionFailed(" + _item + ", " + _message + ")");
		}

		public void reconstructionProgress(IDownloadable _item, int _bytesTransferred) {
			print("reconstructionProgress(" + _item + ", " + _bytesTransferred + ")");
		}

		public void reconstructionCompleted() {
			print("reconstructionCompleted()");
		}
	}

}
