package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FontChoiceListener implements ActionListener
{
	//--------------------------------------------------------------------------

	// Instance variables
	//  ------------------
	private HelpDialog dialog;

	FontChoiceListener(HelpDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent)
	{
		// Ignores action events that addItem and setSelectedIndex fire while init() fills the
		// combo.
		if (dialog.suppressEvents != 0) return;
		// The index is -1 when nothing is selected.
		if (dialog.fontCombo.getSelectedIndex() < 0)
		{
			return;
		}
		String font =
			HelpDialog.fontFamilyNames.get(dialog.fontCombo.getSelectedIndex());
		// The chosen family name goes into settings.fontName, the value init() matches to
		// preselect the combo.
		EvneRel.settings.fontName = font;
		// Called after the setting is stored, so the reload sees the new font.
		dialog.model.reload();
	}

} //..................... end class FontChoiceListener
//.............................................................................
