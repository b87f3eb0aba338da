package ast;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.SimplePropertyDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds a DOM document with one element per visited AST node, nested as the tree is. Each element
 * is named after its node type and carries an id attribute and the node's simple property values.
 */
public class XmlVisitor extends ASTVisitor {

	private Document document;
	private Node current;
	private Map<String, ASTNode> nodes = new HashMap<String, ASTNode>();

	public XmlVisitor() throws ParserConfigurationException {
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		current = document;
	}

	public boolean preVisit2(ASTNode node) {
		Element element = document.createElement(node.getClass().getSimpleName());
		String id = String.valueOf(nodes.size());
		element.setAttribute("id", id);
		nodes.put(id, node);
		for (Object property : node.structuralPropertiesForType()) {
			if (property instanceof SimplePropertyDescriptor) {
				Object value = node.getStructuralProperty((SimplePropertyDescriptor) property);
				if (value != null) {
					element.setAttribute(((SimplePropertyDescriptor) property).getId(), value.toString());
				}
			}
		}
		current.appendChild(element);
		current = element;
		return true;
	}

	public void postVisit(ASTNode node) {
		current = current.getParentNode();
	}

	public Document getDocument() {
		return document;
	}

	/**
	 * Returns the AST node whose element carries this id.
	 */
	public ASTNode getNode(String id) {
		return nodes.get(id);
	}
}
