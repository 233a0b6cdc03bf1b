package evnerel;

/**
 * Displays a message. Meant to be run by the
 * <code>SwingUtilities.invokeLater()</code> method.
 */
final
class MessageDisplayer implements Runnable {
    private String message;
    private EvneRel owner;

    /**
     * Accepts a message to display.
     * @param owner     Controlling class for this
     * @param errorMsg  Message to display; may be <code>null</code>.
     */
    public MessageDisplayer(final EvneRel owner, final String errorMsg) {
        this.owner = owner;
        message = errorMsg;
    }

    public final void run() {
        // Always calls recordingStarted, even with null, so callers need not test for success first.
        EvneRel.recordingStarted(owner, message);
    }
}
