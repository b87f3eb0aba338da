package lorroLin.actions;

import ast.XmlVisitor;

import lorroLin.LorroLinPlugin;
import lorroLin.Utils;

import input.Configuration;
import input.ConfigurationReader;
import input.Pattern;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;

import net.sf.saxon.s9api.DocumentBuilder;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.WhitespaceStrippingPolicy;
import net.sf.saxon.s9api.XPathCompiler;
import net.sf.saxon.s9api.XPathSelector;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.xml.sax.SAXException;

import statistics.StatisticsCollector;

/**
 * Our sample action implements workbench action delegate. The action proxy will be created by the workbench and shown in the UI. When the
 * user tries to use the action, this delegate will be created and execution will be delegated to it.
 * 
 * @see IWorkbenchWindowActionDelegate
 */
public class CodeStats implements IWorkbenchWindowActionDelegate {
	
	private IWorkbenchWindow window;
	/**
	 * Holds the last tree selection; non-tree selections leave it unchanged.
	 */
	private ITreeSelection selection;

	private StatisticsCollector statsCollector;
	private Configuration configuration;
	private Logger logger = Logger.getLogger("codeStats");
	private FileHandler logFileHandler;
	
	/**
	 * The constructor.
	 */
	public CodeStats() {
		// Replaced at the start of each run by a collector built with the level from the
		// preferences.
		statsCollector = new StatisticsCollector(2);
	}

	/**
	 * Files each all-cases match under "ALL: " plus that pattern's name, each categorized match
	 * under its pattern's name, and all-cases matches that no categorized pattern selects under
	 * "notCategorized". A node selected by several categorized patterns is counted under each one.
	 */
	private void processIcu(ICompilationUnit icu, DocumentBuilder builder, XPathCompiler xpath) throws ParserConfigurationException, TransformerException, SaxonApiException {
		IJavaProject project = icu.getJavaProject();
		CompilationUnit cu = Utils.parse(icu);
		XmlVisitor visitor = new XmlVisitor();
		cu.accept(visitor);
		String xmlDoc = Utils.print(visitor.getDocument());
		// The visitor's own DOM is wrapped, so the id attributes in XPath results map back to
		// nodes the visitor recorded.
		XdmNode sourceDoc = builder.build(new DOMSource(visitor.getDocument()));
		logger.fine("Compilation unit is "+xmlDoc);

		Set<ASTNode> allMatchingNodes = findMatches(xmlDoc, configuration.allCasesDescriptor, visitor, sourceDoc, xpath);
		Set<ASTNode> notCategorized = new HashSet<ASTNode>(allMatchingNodes);		
		for (Pattern description : configuration.categorizedCases) {
			Set<ASTNode> matchingNodes = findMatches(xmlDoc, description, visitor, sourceDoc, xpath);
			for (ASTNode node : matchingNodes) {
				notCategorized.remove(node);
				// Every categorized pattern must select a subset of the all-cases matches. One
				// stray node ends the run, and statistics from earlier units stay in the
				// collector.
				if (!allMatchingNodes.contains(node)) {
					logger.info("ERROR: In file "+icu.getElementName()+" Categorized case not found in all matched cases:"+node.toString());
					throw new RuntimeException("ERROR: In file "+icu.getElementName()+" Categorized case not found in all cases:"+node.toString());
				}
				statsCollector.add(project, cu, description.name, node);
			}
		}
		for (ASTNode node : notCategorized) {
			statsCollector.add(project, cu, "notCategorized", node);
		}
		for (ASTNode node : allMatchingNodes) {
			statsCollector.add(project, cu, "ALL: "+configuration.allCasesDescriptor.name, node);
		}
	}


	/**
	 * Each item the XPath selects must be a node carrying an id attribute. A non-node result fails
	 * the cast. The set collapses repeated hits on the same AST node.
	 */
	private Set<ASTNode> findMatches(String xmlDoc, Pattern description, XmlVisitor visitor, XdmNode sourceDoc, XPathCompiler xpath) throws SaxonApiException {
		Set<ASTNode> result = new HashSet<ASTNode>();
		XPathSelector selector = xpath.compile(description.xpath).load();
		selector.setContextItem(sourceDoc);
	    for (XdmItem item : selector) {
	    	String id = ((XdmNode)item).getAttributeValue(new QName("id"));
	    	if (id == null) {
	    		throw new RuntimeException("Found node is not in AST: "+item);
	    	}
	    	result.add(visitor.getNode(id));
	    }
		return result;
	}
	
	private void doRun(IAction action) throws SecurityException, IOException, ParserConfigurationException, SAXException, JavaModelException, TransformerException, SaxonApiException {
		// Nothing runs until a tree selection has been seen.
		if (selection == null) {
			return;
		}
		// The previous run's handler is closed and detached, so the log file is released and
		// records are not written twice.
		if (logFileHandler != null) {
			logFileHandler.flush();
			logFileHandler.close();
			logger.removeHandler(logFileHandler);
		}		
		logger.setLevel(getLoggerLevel());
		// A new collector per run keeps statistics from adding up across runs.
		statsCollector = new StatisticsCollector(getStatsLevel());
		// Opened in append mode, so every run adds to the same log file.
		logFileHandler = new FileHandler(LorroLinPlugin.getDefault().getPluginPreferences().getString("logFile"), true);
		logFileHandler.setFormatter(new SimpleFormatter());
		logger.addHandler(logFileHandler);
		String xpathFile = LorroLinPlugin.getDefault().getPluginPreferences().getString("xpathFile");
		configuration = ConfigurationReader.loadConfiguration(xpathFile);
		// Builder and compiler come from one processor, so the documents and the compiled
		// expressions share a configuration.
		Processor proc = new Processor(false);
		XPathCompiler xpath = proc.newXPathCompiler();
		DocumentBuilder builder = proc.newDocumentBuilder();
		builder.setLineNumbering(true);
		// Whitespace-only text nodes are stripped, so patterns never match indentation.
		builder.setWhitespaceStrippingPolicy(WhitespaceStrippingPolicy.ALL);
		for (ICompilationUnit icu : Utils.getSelectedIcu(selection)) {
			processIcu(icu, builder, xpath);
		}
		logger.info("current content of statsCollector: "+statsCollector.toString()+"\n");
	}
	
	/**
	 * The action has been activated. The argument of the method represents the 'real' action sitting
	 * in the workbench UI.
	 * @see IWorkbenchWindowActionDelegate#run
	 */
	public void run(IAction action) {
		// Every Throwable, including the RuntimeExceptions raised while matching, ends in the
		// error dialog rather than reaching the workbench.
		try {
			doRun(action);
		} catch (Throwable exc) {
			Utils.displayError(window, exc);
		}
	}
	

	private Level getLoggerLevel() {
		String levelName = LorroLinPlugin.getDefault().getPluginPreferences().getString("logLevel");
		if ("ALL".equals(levelName)) {
			return Level.ALL;
		} else {
			return Level.INFO;
		}
	}

	/**
	 * Maps the "logLevel" preference: FULL gives 0, COUNT_FOR_FILE gives 1, and any other value
	 * gives 2.
	 */
	private int getStatsLevel() {
		String levelName = LorroLinPlugin.getDefault().getPluginPreferences().getString("logLevel");
		if ("FULL".equals(levelName)) {
			return 0;
		} else if ("COUNT_FOR_FILE".equals(levelName)) {
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * Selection in the workbench has been changed. We can change the state of the 'real' action here if we want, but this can only happen
	 * after the delegate has been created.
	 * @see IWorkbenchWindowActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof ITreeSelection) {
			this.selection  = (ITreeSelection)selection;
		}
	}

	/**
	 * We can use this method to dispose of any system resources we previously allocated.
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose() {
		if (logFileHandler != null) {
			logFileHandler.close();
			logger.removeHandler(logFileHandler);
		}
	}

	/**
	 * We will cache window object in order to be able to provide parent shell for the error dialog.
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
}
