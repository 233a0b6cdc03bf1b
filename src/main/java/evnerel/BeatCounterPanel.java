/*
 * Draws a 40x40 beat indicator that swaps between two pre-rendered images on each showBeat call.
 * During the count-in it overlays a coloured number. The constructor prepares the two images and,
 * for each text length from 1 to 7 characters, the largest bold font that fits plus centred
 * drawing offsets. showBeat reads the recording state from the shared EvneRel and also resets its
 * conductorMeter to 128; clearCount removes the number.
 */
package evnerel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

final class BeatCounterPanel extends GridCanvas {

    private final Color alertColor = new Color (255, 10, 60);

    BeatCounterPanel (EvneRel f, JPanel p) {

        super (f, p);
        app = f;

        // Both images are drawn once here, so paint only has to blit them.
        beatImageOne = (BufferedImage) createImage (40, 40);
        Image im = new ImageIcon (EvneRel.class.getResource ("Icons/Beat1.png")).getImage ();
        Graphics gr = beatImageOne.getGraphics ();
        gr.drawImage (im, 0, 0, null);

        beatImageTwo = (BufferedImage) createImage (40, 40);
        im = new ImageIcon (EvneRel.class.getResource ("Icons/Beat2.png")).getImage ();
        gr = beatImageTwo.getGraphics ();
        gr.drawImage (im, 0, 0, null);

        // Find a font to use for the variable text.
        gr = getGraphics ();
        // Index n holds the font and offsets for an n-character count, and index 0 is never
        // filled. The count text must therefore stay between 1 and 7 characters.
        countFonts = new Font[8];
        countX = new int[8];
        countY = new int[8];
        String test = "0";
        Font font = null;
        // Because the size is decremented before use, the first font tried is 25; the starting
        // width of 41 forces that first attempt.
        int sz = 26;
        int textWidth = 41;
        for (int i = 1;  i < countFonts.length ;  i++) {
            // The size only ever shrinks. A longer string is measured at the previous size first
            // and is shrunk only while it is wider than 38 pixels.
            while (textWidth > 38) {
                font = new Font ("SansSerif", Font.BOLD, --sz);
                gr.setFont (font);
                textWidth = gr.getFontMetrics ().stringWidth (test);
            }
            countFonts[i] = font;
            // This centres the text horizontally; for example, a width of 30 gives x = (40 - 30) /
            // 2 = 5.
            countX[i] = (40 - textWidth) / 2;
            // This baseline roughly centres the glyphs vertically; for example, an ascent of 20
            // gives y = (34 + 20) / 2 = 27.
            countY[i] = (34 + gr.getFontMetrics ().getMaxAscent ()) / 2;
            test += "0";
            textWidth = gr.getFontMetrics ().stringWidth (test);
        }
    }
    // Remove the count.

    public final void clearCount () {
        countText = "";
        repaint ();
    }
    // Toggle the beat image and, while waiting for the recording to start, show the count.

    public final void showBeat (long beat) {
        beatPhase = ! beatPhase;
        app.conductorMeter.setPosition (128);
        // The count changes only in this state and for positive beats; otherwise the earlier text
        // stays and only the image swaps.
        if (app.recordState == 2  &&  beat > 0  &&  ! app.recordPending) {
            // With tapsBeforeStart 4: beat 1 shows 3 in alertColor, beat 4 shows 0 in yellow, beat
            // 6 shows 2 in green.
            if (beat <= app.tapsBeforeStart) {
                countColor = (beat == app.tapsBeforeStart) ? Color.YELLOW : alertColor;
                countText = Integer.toString (app.tapsBeforeStart - (int) beat);
            } else {
                countColor = Color.GREEN;
                countText = Integer.toString ((int) beat - app.tapsBeforeStart);
            }
        }

        repaint ();
    }

    @Override
    public final void paint (Graphics gr) {
        // The text length selects the precomputed font and offsets, and an empty string draws just
        // the beat image.
        int sz = countText.length ();
        gr.drawImage ((beatPhase ? beatImageOne : beatImageTwo), 0, 0, null);
        if (sz > 0) {
            gr.setColor (countColor);
            gr.setFont (countFonts[sz]);
            gr.drawString (countText, countX[sz], countY[sz]);
        }
    }

    private boolean beatPhase = true;
    private BufferedImage beatImageOne;
    private BufferedImage beatImageTwo;
    private String countText = "";
    private Color countColor;
    private Font[] countFonts;
    private int[] countX;
    private int[] countY;
    private EvneRel app;
}
