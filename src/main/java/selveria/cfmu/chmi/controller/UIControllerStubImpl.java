package selveria.cfmu.chmi.controller;

/**
 * Base class of the controller stubs: holds the UI controller (the delegate) that a stub hands
 * each call on to.
 */
public class UIControllerStubImpl<DELEGATE> {

	/**
	 * The UI controller that receives the calls.
	 */
	private final DELEGATE _delegate;

	/**
	 * Constructor
	 * 
	 * @param    _delegate
	 */
	public UIControllerStubImpl(DELEGATE _delegate) {
		this._delegate = _delegate;
	}

	/**
	 * @return the UI controller that receives the calls
	 */
	public DELEGATE getDelegate() {
		return this._delegate;
	}

}
