/*
 * Drives the CodeStats action end to end on a Java project named loops. A.java holds a for and an
 * enhanced for; B.java holds a while and a do. Each test writes the preferences and an xpaths file
 * into a temp directory, runs the action on a tree selection and reads the log it writes.
 * runClosingErrorDialog runs the action while a timer watches for the error dialog, so a failure
 * comes back as its details text instead of blocking. sections splits the log by pattern name.
 * PluginTest reuses press and find.
 */
package lorroLin.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorroLin.LorroLinPlugin;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs Code Stats as the workbench drives it on a Java project with two units holding loops.
 */
public class CodeStatsTest {

	/**
	 * Matches all four loop node types. In the passing tests, each case pattern selects a subset
	 * of these nodes.
	 */
	static final String ALL_LOOPS = "<allCases name='loops' xpath='//ForStatement | //EnhancedForStatement | //WhileStatement | //DoStatement'/>";

	static IJavaProject project;

	@TempDir
	File dir;

	/**
	 * Runs once for all tests. The Java nature is set, and src is the only classpath entry.
	 */
	@BeforeAll
	static void createProject() throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("loops");
		p.create(null);
		p.open(null);
		IProjectDescription description = p.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		p.setDescription(description, null);
		IFolder src = p.getFolder("src");
		src.create(true, true, null);
		project = JavaCore.create(p);
		project.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()) }, null);
		IPackageFragment pkg = project.getPackageFragmentRoot(src).createPackageFragment("p", true, null);
		pkg.createCompilationUnit("A.java", "package p;\nclass A {\n\tvoid m(int[] a) {\n\t\tfor (int i = 0; i < 3; i++) {}\n\t\tfor (int x : a) {}\n\t}\n}\n", true, null);
		pkg.createCompilationUnit("B.java", "package p;\nclass B {\n\tvoid m(int i) {\n\t\twhile (i > 0) i--;\n\t\tdo i++; while (i < 3);\n\t}\n}\n", true, null);
	}

	/**
	 * Runs Code Stats on the project at the level; returns the error dialog's details, or null when
	 * none opened.
	 */
	String run(String level, String xpaths) throws Exception {
		return run(new CodeStats(), level, xpaths);
	}

	String run(CodeStats action, String level, String xpaths) throws Exception {
		IPreferenceStore store = LorroLinPlugin.getDefault().getPreferenceStore();
		store.setValue("logFile", new File(dir, "stats.log").getPath());
		store.setValue("xpathFile", new File(dir, "xpaths.xml").getPath());
		store.setValue("logLevel", level);
		// A null xpaths leaves the file as it is. The FileNotFoundException case relies on this
		// after the previous case deleted the file.
		if (xpaths != null) {
			Files.writeString(new File(dir, "xpaths.xml").toPath(), "<xpaths>" + xpaths + "</xpaths>");
		}
		action.init(PlatformUI.getWorkbench().getWorkbenchWindows()[0]);
		// The action works on this TreeSelection whose path holds the IJavaProject.
		action.selectionChanged(null, new TreeSelection(new TreePath(new Object[] { project })));
		return runClosingErrorDialog(action);
	}

	String runClosingErrorDialog(CodeStats action) {
		// A one-element array lets the anonymous Runnable hand the details text back.
		String[] details = { null };
		Display display = Display.getCurrent();
		// With AUTOMATED_MODE true, ErrorDialog would not open, and there would be nothing to
		// read.
		ErrorDialog.AUTOMATED_MODE = false;
		Runnable closer = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if ("Error while loading file".equals(shell.getText())) {
						// Details must be pressed first, since the list exists only once the
						// details area is open.
						press(shell, IDialogConstants.DETAILS_ID);
						details[0] = String.join("\n", find(shell, org.eclipse.swt.widgets.List.class).get(0).getItems());
						press(shell, IDialogConstants.OK_ID);
						return;
					}
				}
				// Re-arms every 100 ms until the dialog appears. Timers keep firing inside the
				// modal dialog's event loop.
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, closer);
		action.run(null);
		// A delay of -1 cancels a still-pending closer, so a run that opened no dialog returns
		// null and leaves no timer behind.
		display.timerExec(-1, closer);
		return details[0];
	}

	/**
	 * The log file's sections by pattern name.
	 */
	Map<String, String> sections() throws Exception {
		String log = Files.readString(new File(dir, "stats.log").toPath());
		assertTrue(log.contains("PROJECT: loops"), log);
		Map<String, String> result = new HashMap<String, String>();
		// Each piece starts with the pattern name up to its first newline; the rest becomes the
		// value. For example, "for\n1\n" gives key for and value 1. Trailing whitespace and &
		// characters are stripped, and the leading header piece is also stored under its first
		// line.
		for (String section : log.split("\nLOOP TYPE: ")) {
			result.put(section.substring(0, section.indexOf('\n')), section.substring(section.indexOf('\n') + 1).replaceAll("[\\s&]*$", ""));
		}
		return result;
	}

	@Test
	void fullListsEachMatchUnderItsFileWithItsLine() throws Exception {
		String xpaths = ALL_LOOPS + "<case name='for' xpath='//ForStatement'/><case name='while' xpath=\"//WhileStatement[.//SimpleName/@identifier='i']\"/>";
		assertEquals(null, run("FULL", xpaths));
		Map<String, String> sections = sections();
		// The expected text is the for statement as printed from the AST, with i=0 unspaced, not
		// the source text.
		assertTrue(sections.get("for").matches("(?s)\\s*=[=|]+\nFILE : /loops/src/p/A.java\n\\[4\\]\nfor \\(int i=0; i < 3; i\\+\\+\\) \\{\n\\}\n\n-+"), sections.get("for"));
		assertTrue(sections.get("while").contains("FILE : /loops/src/p/B.java\n[4]\nwhile (i > 0) i--;"));
		assertTrue(sections.get("notCategorized").contains("[5]\nfor (int x : a) {"));
		assertTrue(sections.get("notCategorized").contains("[5]\ndo i++;"));
		// Splitting on the [n] markers gives one piece more than there are matches, so 4 loops
		// give 5 pieces.
		assertEquals(4, sections.get("ALL: loops").split("\\[\\d\\]\n").length - 1);
	}

	@Test
	void countForFileCountsMatchesPerFile() throws Exception {
		assertEquals(null, run("COUNT_FOR_FILE", ALL_LOOPS + "<case name='for' xpath='//ForStatement'/>"));
		Map<String, String> sections = sections();
		assertEquals("\nFILE : /loops/src/p/A.java : 1", sections.get("for"));
		assertTrue(sections.get("notCategorized").contains("FILE : /loops/src/p/A.java : 1"));
		// B's while and do both fall outside the for case, so B counts 2 uncategorized matches.
		assertTrue(sections.get("notCategorized").contains("FILE : /loops/src/p/B.java : 2"));
		assertTrue(sections.get("ALL: loops").contains("FILE : /loops/src/p/B.java : 2"));
		assertTrue(sections.get("ALL: loops").contains("FILE : /loops/src/p/A.java : 2"));
	}

	@Test
	void otherLevelsGiveTheTotalCount() throws Exception {
		assertEquals(null, run("TOTAL_COUNT", ALL_LOOPS + "<case name='for' xpath='//ForStatement'/>"));
		Map<String, String> sections = sections();
		assertEquals("1", sections.get("for"));
		// 3 is the 4 loops minus the single ForStatement taken by the for case.
		assertEquals("3", sections.get("notCategorized"));
		assertEquals("4", sections.get("ALL: loops"));
	}

	@Test
	void runsOnTheLastTreeSelectionOnly() throws Exception {
		CodeStats action = new CodeStats();
		// With no selection yet, the run writes no log at all.
		action.run(null);
		assertFalse(new File(dir, "stats.log").exists());
		run(action, "TOTAL_COUNT", ALL_LOOPS);
		new File(dir, "stats.log").delete();
		// The later StructuredSelection is not a tree selection, so the run still counts the
		// project chosen before: 4 loops.
		action.selectionChanged(null, new StructuredSelection(project.getProject()));
		assertEquals(null, runClosingErrorDialog(action));
		assertEquals("4", sections().get("ALL: loops"));
	}

	@Test
	void errorsEndInTheErrorDialogWithTheExceptionsDetails() throws Exception {
		// Each row pairs an xpaths body with text the details must contain. The cases are a case
		// pattern outside the all-cases set, an all-cases pattern that selects attributes rather
		// than AST nodes, and no xpaths file at all.
		String[][] cases = {
			{ ALL_LOOPS + "<case name='methods' xpath='//MethodDeclaration'/>", "Categorized case not found in all cases" },
			{ "<allCases name='names' xpath='//SimpleName/@identifier'/>", "Found node is not in AST" },
			{ null, "FileNotFoundException" } };
		for (String[] errorCase : cases) {
			String details = run("FULL", errorCase[0]);
			assertNotNull(details, errorCase[1]);
			assertTrue(details.contains(errorCase[1]) && details.contains("at lorroLin.actions.CodeStats"), details);
			// Even after an error, the log file exists and must not contain statsCollector.
			assertFalse(Files.readString(new File(dir, "stats.log").toPath()).contains("statsCollector"));
			// Deleting the file makes the last case, which writes none, find nothing to load.
			new File(dir, "xpaths.xml").delete();
		}
	}

	public static void press(Composite parent, int buttonId) {
		for (Button button : find(parent, Button.class)) {
			// JFace dialog buttons carry their id as an Integer in getData, which is how the
			// wanted button is told apart.
			if (Integer.valueOf(buttonId).equals(button.getData())) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
	}

	/**
	 * The controls of the type below parent, in tree order.
	 */
	public static <T> List<T> find(Control parent, Class<T> type) {
		List<T> result = new ArrayList<T>();
		// Visits the parent before its children, depth first, so get(0) is the first matching
		// control in tree order.
		if (type.isInstance(parent)) {
			result.add(type.cast(parent));
		}
		if (parent instanceof Composite) {
			for (Control child : ((Composite) parent).getChildren()) {
				result.addAll(find(child, type));
			}
		}
		return result;
	}
}
