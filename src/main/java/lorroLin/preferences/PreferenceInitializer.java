/*
 * Preference initializer hook that fetches the plugin's preference store but sets no default
 * values in it.
 */
package lorroLin.preferences;

import lorroLin.LorroLinPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public PreferenceInitializer() {	}

	public void initializeDefaultPreferences() {
		LorroLinPlugin.getDefault().getPreferenceStore();
	}

}
