/*
 * Runs inside a live workbench. It checks that the plug-in is active and contributes to exactly
 * the expected extension points. It also checks that the preference page accepts only existing
 * file paths and saves both paths and the chosen level under logFile, xpathFile and logLevel.
 */
package lorroLin;

import static lorroLin.actions.CodeStatsTest.find;
import static lorroLin.actions.CodeStatsTest.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

public class PluginTest {

	@TempDir
	File dir;

	@Test
	void startsAndRegistersItsParts() {
		assertEquals(Bundle.ACTIVE, LorroLinPlugin.getDefault().getBundle().getState());
		Set<String> points = new TreeSet<String>();
		// Extension points are gathered into a TreeSet, so the expected string lists them sorted
		// and each only once.
		for (IExtension extension : Platform.getExtensionRegistry().getExtensions("LorroLin")) {
			points.add(extension.getExtensionPointUniqueIdentifier());
		}
		assertEquals("[org.eclipse.core.runtime.preferences, org.eclipse.ui.actionSets, org.eclipse.ui.preferencePages]", points.toString());
	}

	@Test
	void preferencePageKeepsAcceptedValuesUnderTheKeysCodeStatsReads() throws Exception {
		File log = new File(dir, "stats.log");
		log.createNewFile();
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, "lorroLin.preferences.PreferencePage", null, null);
		dialog.setBlockOnOpen(false);
		// setBlockOnOpen(false) makes open() return at once, so the test can drive the page's
		// controls itself.
		dialog.open();
		PreferencePage page = (PreferencePage) dialog.getSelectedPage();
		List<Text> files = find(page.getControl(), Text.class);
		// A path to a file that does not exist leaves the page invalid. The page becomes valid
		// again only once both fields hold the existing log file.
		type(files.get(0), new File(dir, "none.log").getPath());
		assertFalse(page.isValid());
		type(files.get(0), log.getPath());
		type(files.get(1), log.getPath());
		assertTrue(page.isValid());
		Combo level = find(page.getControl(), Combo.class).get(0);
		assertEquals("[FULL, COUNT_FOR_FILE, TOTAL_COUNT]", List.of(level.getItems()).toString());
		level.select(1);
		// Combo.select fires no listeners, so the Selection event is sent by hand to record the
		// choice.
		level.notifyListeners(SWT.Selection, new Event());
		press(dialog.getShell(), IDialogConstants.OK_ID);
		// A null shell shows that OK closed the dialog, after which the stored values are read
		// back.
		assertEquals(null, dialog.getShell());
		Preferences preferences = LorroLinPlugin.getDefault().getPluginPreferences();
		assertEquals(log.getPath(), preferences.getString("logFile"));
		assertEquals(log.getPath(), preferences.getString("xpathFile"));
		assertEquals("COUNT_FOR_FILE", preferences.getString("logLevel"));
	}

	static void type(Text field, String text) {
		field.setText(text);
		// FocusOut is sent after setText, as leaving the field would, so listeners that react to
		// focus loss see the new text.
		field.notifyListeners(SWT.FocusOut, new Event());
	}
}
