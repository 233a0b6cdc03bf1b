package evnerel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class AboutDialog extends JDialog {
    // Construct it.

    public AboutDialog(JFrame owner) {
        // Passing true makes the dialog modal, so showing it blocks input to the owner frame until
        // it closes.
        super(owner, true);

        contentPanel = new JPanel ();
        textPanel = new JPanel ();

        okButton = new JButton ();
        titleLabel = new JLabel ();
        copyrightLabel = new JLabel ();
        urlLabel = new JLabel ();
        roundLabel = new JLabel ();

        setDefaultCloseOperation (JDialog.DISPOSE_ON_CLOSE);
        setTitle (EvneRel.translate ("About EvneRel"));

        // Create the GUI.

        getContentPane ().setLayout (new GridBagLayout ());

        // The 11/11/12/12 pixel empty border puts a margin around everything inside contentPanel.
        contentPanel.setBorder (BorderFactory.createEmptyBorder (11, 11, 12, 12));
        contentPanel.setLayout (new GridBagLayout ());

        okButton.setText ("OK");
        okButton.addActionListener (new ActionDelegate (this));
        GridBagConstraints gc1 = new GridBagConstraints ();
        gc1.gridx = 0;
        // Row 1 of contentPanel, with 20 pixels of side inset so the button keeps some width.
        gc1.gridy = 1;
        gc1.insets = new Insets (0, 20, 0, 20);
        contentPanel.add (okButton, gc1);

        textPanel.setBorder (BorderFactory.createEtchedBorder ());
        textPanel.setLayout (new GridBagLayout ());

        titleLabel.setFont (new Font ("SansSerif", Font.PLAIN, 18));
        GridBagConstraints gc2 = new GridBagConstraints ();
        gc2.gridx = 0;
        gc2.gridy = 10;
        gc2.weighty = 1;
        gc2.insets = new Insets (10, 10, 5, 10);
        textPanel.add (titleLabel, gc2);

        copyrightLabel.setText ("Copyright © 2010-2011  Jane Roe");
        GridBagConstraints gc3 = new GridBagConstraints ();
        gc3.gridx = 0;
        gc3.gridy = 30;
        gc3.insets = new Insets (20, 5, 5, 5);
        textPanel.add (copyrightLabel, gc3);

        urlLabel.setText ("http://www.freeware-host.example/Freeware/");
        GridBagConstraints gc4 = new GridBagConstraints ();
        gc4.gridx = 0;
        gc4.gridy = 40;
        gc4.insets = new Insets (0, 5, 20, 5);
        textPanel.add (urlLabel, gc4);

        roundLabel.setFont (new Font ("SansSerif", Font.PLAIN, 14));
        roundLabel.setText (EvneRel.translate ("... round it yourself! ..."));
        GridBagConstraints gc5 = new GridBagConstraints ();
        gc5.gridx = 0;
        gc5.gridy = 20;
        gc5.insets = new Insets (20, 5, 5, 5);
        textPanel.add (roundLabel, gc5);

        GridBagConstraints gc6 = new GridBagConstraints ();
        gc6.fill = GridBagConstraints.BOTH;
        gc6.weightx = 1;
        gc6.weighty = 1;
        gc6.insets = new Insets (20, 20, 20, 20);
        contentPanel.add (textPanel, gc6);

        GridBagConstraints gc7 = new GridBagConstraints ();
        gc7.fill = GridBagConstraints.BOTH;
        gc7.weightx = 1;
        gc7.weighty = 1;

        getContentPane ().add (contentPanel, gc7);

        // getResource resolves this path relative to the evnerel package directory on the
        // classpath.
        titleLabel.setIcon (new ImageIcon (getClass ().getResource ("Icons/EvneRel.png")));
        titleLabel.setText ("EvneRel 3.01");

        // Locate the dialog appropriately.

        getRootPane ().setDefaultButton (okButton);
        // pack has to run before getSize below, so that the centring uses the laid-out size and
        // not zero.
        pack ();

        Rectangle r = owner.getBounds ();
        Dimension s = getSize ();

        // Example: an owner at x 100 and 800 wide with a dialog 300 wide gives x = 100 + 250 =
        // 350. If the dialog is wider than an owner at the screen edge, the result would be
        // negative, so it is clamped to 0.
        r.x += (r.width - s.width) / 2;
        if (r.x < 0) {
            r.x = 0;
        }

        r.y += (r.height - s.height) / 2;
        if (r.y < 0) {
            r.y = 0;
        }

        // r still holds the owner's size, so it is replaced by the dialog's size before the bounds
        // are applied.
        r.setSize (s);
        setBounds (r);

        setResizable (false);
    }

    // Hide and release the dialog.
    void closeDialog (ActionEvent e) {
        setVisible (false);
        dispose ();
    }

    private JButton okButton;
    private JLabel copyrightLabel;
    private JLabel roundLabel;
    private JPanel textPanel;
    private JLabel titleLabel;
    private JPanel contentPanel;
    private JLabel urlLabel;
}
