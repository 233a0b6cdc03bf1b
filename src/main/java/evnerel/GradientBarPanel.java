package evnerel;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Shows a level from 0 to 128 as an 8x128 bar by drawing a 128-row window of a 256-row gradient
 * image. The upper half of that image repeats one row of the strip and the lower half the other.
 * reversed swaps both the rows and the direction the window slides.
 */
final class GradientBarPanel extends GridCanvas {


    GradientBarPanel (EvneRel f, JPanel p, Image strip, boolean r) {

        super (f, p);
        reversed = r;

        // Start at position zero.
        position = 0;

        // Render in an image, for speed.
        gradientImage = (BufferedImage) createImage (8, 256);

        Graphics gr = gradientImage.getGraphics ();
        int upperStripRow = (r ? 1 : 0);
        int lowerStripRow = (r ? 0 : 1);
        for (int i = 0;  i < 128;  i++) {
            gr.drawImage (strip, 0, i, 8, i + 1, 0, upperStripRow, 8, upperStripRow + 1, null);
        }

        for (int i = 128;  i < 256;  i++) {
            gr.drawImage (strip, 0, i, 8, i + 1, 0, lowerStripRow, 8, lowerStripRow + 1, null);
        }
    }
    // Display the position, repainting only the changed part of the bar.

    public final void setPosition (int p) {
        // This repaints just the band between the old and new boundary. For example, not reversed,
        // going from 30 to 50 gives p1 = 128 - 50 = 78 and pw = 20, so rows 78 to 97 are
        // repainted.
        int p1 = (p > position ?
                  (reversed ? position : 128 - p) :
                  (reversed ? p : 128 - position));
        int pw = (p > position ?
                  (p - position) :
                  (position - p));
        position = p;
        repaint (0, p1, 8, pw);
    }

    @Override
    public final void paint (Graphics gr) {
        // When not reversed, the boundary sits at row 128 - position; when reversed, it sits at
        // row position.
        int shift = (reversed ? 128 - position : position);
        gr.drawImage (gradientImage, 0, 0, 8, 128, 0, shift, 8, shift + 128, null);
    }

    private int position;
    private boolean reversed;
    private BufferedImage gradientImage;
}
