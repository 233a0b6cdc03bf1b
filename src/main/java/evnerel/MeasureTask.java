/*
 * Receives a measurement and, when run, clears the dialog's measuring flag, copies the time shift
 * into it, fills strength and markedness (or shows "No signal!"), and re-enables Measure.
 */
package evnerel;

// Carries the result of a time shift measure back to the dialog
public final class MeasureTask implements Runnable {
	
	private AudioOptionsDialog dialog;
	
	boolean hasSignal;
	int timeShift;
	int peakLevel;
	double markedness;
	
	public MeasureTask(AudioOptionsDialog mwd) {
		dialog = mwd;
		hasSignal = false;
		timeShift = 0;
		peakLevel = 0;
		markedness = -1;
	}
	
	public final void run() {
		dialog.measuring = false;
		dialog.timeShift = timeShift;
		dialog.measureButton.setEnabled(true);
		if (hasSignal) {
			dialog.measuredValueField.setText(Integer.toString(dialog.timeShift));
			dialog.timeShiftSpinner.setValue(dialog.timeShift);
			// Integer division: a peak of 16384 gives 1638400 / 32767 = 50, shown as "50%".
			dialog.strengthField.setText(Integer.toString((peakLevel*100)/32767) + "%");
			
			String result;
			if (markedness==0.0 || Double.isInfinite(markedness)) result = "0";
			else result = String.format("%1.2f", 0.05/markedness);
			dialog.markednessField.setText(result);
		}
		else {
			dialog.measuredValueField.setText(EvneRel.translate("No signal!"));
			dialog.strengthField.setText("");
			dialog.markednessField.setText("");
		}
		dialog.updateUseButton();
	}
}
