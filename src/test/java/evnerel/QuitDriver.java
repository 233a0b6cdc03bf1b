package evnerel;

import java.awt.event.WindowEvent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;

/**
 * Run in a child JVM by ProfileTest: starts the program on the settings folder given, changes
 * controls as a user does, then quits through File > Quit ("menu") or by closing the window.
 */
public final class QuitDriver {
    public static void main(String[] args) throws Exception {
        EvneRel frame = TestSupport.start(new java.io.File(args[0]));
        try {
            TestSupport.onEdt(() -> {
            if (args[1].equals("menu")) {
                frame.tempoSpinner.setValue(150);
                frame.extraPeriodsSpinner.setValue(2);
                frame.tapsSpinner.setValue(6);
                frame.fadeOutSpinner.setValue(7);
                frame.polarCheck.doClick();
                frame.maxOutputCheck.doClick();
                TestSupport.<javax.swing.JRadioButton>get(frame, "order1324Radio").doClick();
                frame.formatCombo.setSelectedItem(frame.formatCombo.getItemAt(1));
                EvneRel.settings.savePreset("Kept");
                // Typed but not committed: Quit commits it.
                ((JSpinner.DefaultEditor) frame.voicesSpinner.getEditor()).getTextField().setText("9");
                TestSupport.<javax.swing.JMenuItem>get(frame, "quitItem").doClick();
            } else {
                // The next start shows what the last one quit with.
                boolean same = frame.voicesSpinner.getValue().equals(9) && frame.tempoSpinner.getValue().equals(150)
                        && frame.extraPeriodsSpinner.getValue().equals(2) && frame.tapsSpinner.getValue().equals(6)
                        && frame.fadeOutSpinner.getValue().equals(7) && frame.polarCheck.isSelected()
                        && !frame.maxOutputCheck.isSelected() && frame.formatCombo.getSelectedIndex() == 1
                        && TestSupport.<javax.swing.JRadioButton>get(frame, "order1324Radio").isSelected()
                        && EvneRel.settings.hasPreset("Kept");
                if (!same) {
                    System.exit(4);
                }
                ((JFormattedTextField) ((JSpinner.DefaultEditor) frame.beatsTillEntrySpinner.getEditor()).getTextField()).setText("11");
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }
            return null;
            });
            Thread.sleep(10000);
        } finally {
            System.exit(3);
        }
    }
}
