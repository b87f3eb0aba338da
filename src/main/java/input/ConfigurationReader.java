/*
 * Parses an xpaths XML file into a Configuration. The first allCases element becomes the all-cases
 * pattern, and every case element becomes a categorized pattern in document order. Both kinds go
 * through toPattern, which reads the element's name and xpath attributes.
 */
package input;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads an xpaths file: one allCases element and any number of case elements, each with a name
 * and an xpath attribute.
 */
public class ConfigurationReader {

	public static Configuration loadConfiguration(String fileName) throws SAXException, ParserConfigurationException, IOException {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
		// Only the first allCases element in the document is used; any further ones are ignored.
		Pattern allCases = toPattern(doc.getElementsByTagName("allCases").item(0));
		List<Pattern> categorizedCases = new LinkedList<Pattern>();
		NodeList cases = doc.getElementsByTagName("case");
		// getElementsByTagName searches the whole document in order, so case elements are
		// collected at any depth and keep their file order.
		for (int i = 0; i < cases.getLength(); i++) {
			categorizedCases.add(toPattern(cases.item(i)));
		}
		return new Configuration(allCases, categorizedCases);
	}

	private static Pattern toPattern(Node node) {
		Element element = (Element) node;
		return new Pattern(element.getAttribute("name"), element.getAttribute("xpath"));
	}
}
