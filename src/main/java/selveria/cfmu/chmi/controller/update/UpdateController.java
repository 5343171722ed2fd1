package selveria.cfmu.chmi.controller.update;

/**
 * The UI controller that shows the progress of an update. It receives the update engine's reports
 * through UpdateControllerStubImpl, on the Swing event dispatch thread.
 */
public interface UpdateController extends UpdateControllerStub {
}
