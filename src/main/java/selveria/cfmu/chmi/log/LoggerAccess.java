package selveria.cfmu.chmi.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The program's log, written through the java.util.logging logger named "selveria.cfmu.chmi".
 */
public final class LoggerAccess {

	/**
	 * The one instance that getLogger() returns.
	 */
	private static final LoggerAccess _INSTANCE = new LoggerAccess(Logger
			.getLogger("selveria.cfmu.chmi")); //$NON-NLS-1$

	/**
	 * The logger that receives the entries.
	 */
	private final Logger _logger;

	/**
	 * Constructor
	 * 
	 * @param    _logger
	 */
	private LoggerAccess(Logger _logger) {
		this._logger = _logger;
	}

	/**
	 * @return the program's log
	 */
	public static LoggerAccess getLogger() {
		return _INSTANCE;
	}

	/**
	 * Logs a trace entry at level FINE.
	 * 
	 * @param    _message
	 */
	public void trace(String _message) {
		this._logger.fine(_message);
	}

	/**
	 * Logs an error entry at level SEVERE, carrying the label and the throwable.
	 * 
	 * @param    _label
	 * @param    _throwable
	 */
	public void log(String _label, Throwable _throwable) {
		this._logger.log(Level.SEVERE, _label, _throwable);
	}

}
