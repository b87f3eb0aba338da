/*
 * Gathers Java compilation units or package fragments from a tree selection in the workbench, and
 * offers helpers for the steps that follow. Units are parsed into JDT ASTs with bindings resolved,
 * XML DOM documents are turned into indented text, and errors are shown in a dialog. The methods
 * share no state, and each can be called on its own.
 */
package lorroLin;

import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.ui.IWorkbenchWindow;
import org.w3c.dom.Document;

public class Utils {

	/**
	 * Assumes the first segment of every selected path is an IJavaProject. The set removes
	 * duplicate projects, so picking two elements in one project lists its packages once.
	 */
	public static List<IPackageFragment> getPackageFragments(ITreeSelection selection) throws JavaModelException {
		List<IPackageFragment> result = new LinkedList<IPackageFragment>();
		Set<Object> roots = new HashSet<Object>();
		for (TreePath path : selection.getPaths()) {
			roots.add(path.getFirstSegment());
		}
		for (Object root : roots) {
			IJavaProject project = (IJavaProject) root;
			for (IPackageFragmentRoot packageFragment : project.getAllPackageFragmentRoots()) {
				// Only source roots are read; binary roots such as JARs are skipped.
				if (packageFragment.getKind() == IPackageFragmentRoot.K_SOURCE) {
					for (IJavaElement element : packageFragment.getChildren()) {
						// Each child of a source root is expected to be a package fragment, and
						// any other child type stops the scan with an exception.
						if (element.getElementType() != IJavaElement.PACKAGE_FRAGMENT) {
							throw new RuntimeException("AAAAAAAA: Nie package fragment!!!");
						}
						result.add((IPackageFragment)element);
					}
				}
			}
		}
		return result;
	}
	
	// Collects compilation units from selected compilation units, package fragments and Java projects
	public static List<ICompilationUnit> getSelectedIcu(ITreeSelection selection) throws JavaModelException {
		List<ICompilationUnit> result = new LinkedList<ICompilationUnit>();
		Iterator iter = selection.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof ICompilationUnit) {
				result.add((ICompilationUnit)obj);
			} else if (obj instanceof IPackageFragment) {
				IPackageFragment pf = (IPackageFragment)obj;
				for (ICompilationUnit icu : pf.getCompilationUnits()) {
					result.add(icu);
				}				
			} else if (obj instanceof IJavaProject) {
				IJavaProject jp = (IJavaProject)obj;
				for (IPackageFragmentRoot packageFragment : jp.getAllPackageFragmentRoots()) {
					if (packageFragment.getKind() == IPackageFragmentRoot.K_SOURCE) {
						for (IJavaElement element : packageFragment.getChildren()) {
							if (element.getElementType() != IJavaElement.PACKAGE_FRAGMENT) {
								throw new RuntimeException("AAAAAAAA: Nie package fragment!!!");
							}
							IPackageFragment pf = (IPackageFragment)element;
							for (ICompilationUnit icu : pf.getCompilationUnits()) {
								result.add(icu);
							}				
						}
					}
				}	
			}
		}
		return result;
	}

	/**
	 * Writes the tree without an XML declaration and with indentation on, so the text is for
	 * reading and logs.
	 */
	public static String print(Document doc) throws TransformerException {
		TransformerFactory transfac = TransformerFactory.newInstance();
	    Transformer trans = transfac.newTransformer();
	    trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	    trans.setOutputProperty(OutputKeys.INDENT, "yes");
	
	    //create string from xml tree
	    StringWriter sw = new StringWriter();
	    StreamResult result = new StreamResult(sw);
	    DOMSource source = new DOMSource(doc);
	    trans.transform(source, result);
	    return sw.toString();
	}

	public static CompilationUnit parse(ICompilationUnit unit) {
		// JLS3 parsing with bindings resolved needs the unit's project for type lookup. Passing
		// null to createAST means no progress monitor is used.
		ASTParser parser = ASTParser.newParser(AST.JLS3);
		parser.setKind(ASTParser.K_COMPILATION_UNIT);
		parser.setSource(unit);
		parser.setResolveBindings(true);
		return (CompilationUnit) parser.createAST(null); // parse
	}

	/**
	 * Wraps the throwable in an ERROR status so the dialog can show its details. The window must
	 * not be null, because its shell is the dialog's parent.
	 */
	public static void displayError(IWorkbenchWindow window, Throwable exc) {
		final Status status = new Status(IStatus.ERROR, "LorroLin", 1, "Exception found.", exc);
		ExceptionDetailsErrorDialog.openError(window.getShell(),"Error while loading file", null,status); 		
	}

}
