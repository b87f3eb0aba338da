/*
 * Workbench preference page that edits the plugin's preference store through field editors. It
 * offers two file path fields and a log level chosen from a fixed list of choices.
 */
package lorroLin.preferences;

import lorroLin.LorroLinPlugin;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PreferencePage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {

	public PreferencePage() {
		// GRID style lays out each field editor's label and control in columns of a single shared
		// grid.
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(LorroLinPlugin.getDefault().getPreferenceStore());
		setDescription("LorroLin plugin preference page.");
	}
	
	public void createFieldEditors() {
		// The keys "logFile", "xpathFile" and "logLevel" are the store keys, so code that reads
		// these settings must use the same strings.
		addField(new FileFieldEditor("logFile", "Log file:", getFieldEditorParent()));
		addField(new FileFieldEditor("xpathFile", "Input xpaths file:", getFieldEditorParent()));
		addField(new ComboFieldEditor("logLevel", "Log level:", PreferenceConstants.P_LEVEL_CHOICES, getFieldEditorParent()));
	}

	@Override
	public void init(IWorkbench workbench) { }
	
}
