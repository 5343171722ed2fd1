package selveria.cfmu.chmiloader.rcdf;

/**
 * An item that the update engine downloads.
 */
public interface IDownloadable {
}
