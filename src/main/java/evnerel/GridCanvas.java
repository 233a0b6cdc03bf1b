/*
 * Builds a canvas that adds itself to the given panel when it is constructed.
 */
package evnerel;

import java.awt.Canvas;
import java.awt.GridBagConstraints;

import javax.swing.JPanel;

class GridCanvas extends Canvas {
    
    GridCanvas(final EvneRel owner, final JPanel panel) {
        final GridBagConstraints gbc = new GridBagConstraints();
        // Filling both ways with full weights makes the canvas stretch into any spare space in the
        // panel.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        panel.add(this, gbc);
    }
}
