package evnerel;

/**
 * Runnable class to indicate that this has finished recording OK. Meant to be
 * called with <code>SwingUtilities.invokeLater()</code> method.
 */
public final class RecordCompletionTask implements Runnable {
    /** The class which created this */
    private EvneRel  owner;
    public RecordCompletionTask(final EvneRel owner)
    {
        this.owner = owner;
    }
    
    /**
     * Must be run in the GUI thread.
     */
    public final void run()
    {
        // Every call here touches Swing components, which is why this must run on the GUI thread.
        owner.beatIndicator.clearCount();
        EvneRel.clearRecordState(owner, 0);
        owner.updatePeakDisplay();
        EvneRel.postStatus(owner, EvneRel.translate("Recorded successfully"));
        owner.updateButtons();
        // Focus goes to the play button once recording has ended.
        owner.playButton.requestFocusInWindow();
    }
}
