package evnerel;

import javax.swing.SwingUtilities;

/**
 * Thread that checks if there's enough space to record.
 */
final
class SpaceCheckThread extends Thread
{
    private int  interpolationType;  // Waveform interpolation type of the loop
    /** This is the controlling class */
    private EvneRel  owner;

    /**
     * Constructor. Specifies the interpolation type of the loop to prepare.
     * 
     * @param owner  controlling class for this
     * @param interpolationType  waveform interpolation type
     */
    public SpaceCheckThread(final EvneRel owner, final int interpolationType)
    {
        this.owner = owner;
        this.interpolationType = interpolationType;

        // Run one step below the creating thread's priority
        final int priority = Thread.currentThread().getPriority();
        // Keeps the priority at or above MIN_PRIORITY; setPriority throws for lower values.
        if (priority > Thread.MIN_PRIORITY)
        {
            setPriority(priority - 1);
        }
    }

    /**
     * Performs the check and hands the resulting message to the GUI thread
     * via <code>SwingUtilities.invokeLater()</code>.
     */
    public final void run()
    {
        // The owner's settings are read when the thread runs, not when it is constructed.
        final boolean ok = owner.audioEngine.startLoop(owner.beatFrames,
                owner.canonVoices, owner.extraPeriods, owner.beatsTillEntry,
                owner.recordedBeatFrames, interpolationType);

        String errorMsg = null;
        if (!ok)
        {
            errorMsg = EvneRel.translate("Space problems; use the Memory menu item");
        }
        // A null message is posted too, so the display is updated on success as well.
        SwingUtilities.invokeLater(new MessageDisplayer(owner, errorMsg));
    }
}
