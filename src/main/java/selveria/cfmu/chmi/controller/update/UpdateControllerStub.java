package selveria.cfmu.chmi.controller.update;

import selveria.cfmu.chmiloader.rcdf.IDownloadable;
import selveria.cfmu.chmiloader.rcdf.TEntityElement;

import java.util.List;

/**
 * The reports that the update engine makes while it fetches the update list, downloads the items
 * and reconstructs the entities.
 */
public interface UpdateControllerStub {

	/**
	 * The update list is being fetched.
	 */
	void fetchUpdateListStarted();

	/**
	 * The update list could not be fetched.
	 * 
	 * @param    _message
	 */
	void fetchUpdateListFailed(String _message);

	/**
	 * The update list was fetched.
	 * 
	 * @param    _automatic
	 * @param    _toDownload
	 * @param    _toReconstruct
	 */
	void fetchUpdateListSucceeded(boolean _automatic, List<IDownloadable> _toDownload,
			List<TEntityElement> _toReconstruct);

	/**
	 * Every item was downloaded.
	 * 
	 * @param    _toReconstruct
	 */
	void downloadCompleted(List<TEntityElement> _toReconstruct);

	/**
	 * Part of an item was downloaded.
	 * 
	 * @param    _item
	 * @param    _bytesTransferred
	 */
	void downloadProgress(IDownloadable _item, int _bytesTransferred);

	/**
	 * An item could not be downloaded.
	 * 
	 * @param    _item
	 * @param    _message
	 */
	void downloadFailed(IDownloadable _item, String _message);

	/**
	 * The download was stopped before every item was downloaded.
	 * 
	 * @param    _itemsLeftToDownload
	 * @param    _itemsLeftToReconstruct
	 */
	void downloadStopped(List<IDownloadable> _itemsLeftToDownload,
			List<TEntityElement> _itemsLeftToReconstruct);

	/**
	 * The download was paused or resumed.
	 * 
	 * @param    _itemBeingDownloaded
	 * @param    _paused
	 */
	void downloadPaused(IDownloadable _itemBeingDownloaded, boolean _paused);

	/**
	 * An item could not be reconstructed.
	 * 
	 * @param    _item
	 * @param    _message
	 */
	void reconstructionFailed(IDownloadable _item, String _message);

	/**
	 * Part of an item was reconstructed.
	 * 
	 * @param    _item
	 * @param    _bytesTransferred
	 */
	void reconstructionProgress(IDownloadable _item, int _bytesTransferred);

	/**
	 * Every entity was reconstructed.
	 */
	void reconstructionCompleted();

}
