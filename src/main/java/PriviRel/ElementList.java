package PriviRel;

import java.util.Vector;

/**
 * A DER SEQUENCE or SET of like elements. Reading makes each child with newElement and lets it
 * read itself.
 */
abstract class ElementList extends Element {
	protected Vector<Element> elements = new Vector<>();

	protected abstract Element newElement();

	int count() {
		return elements.size();
	}

	Element item(int index) {
		return elements.get(index);
	}

	@Override
	void setData(byte[] der) throws CodecException {
		DerReader.Node node = DerReader.read(der, 0);
		tag = node.tag;
		elements.clear();
		for (DerReader.Node child : node.children) {
			Element element = newElement();
			element.setData(child.encoded);
			elements.add(element);
		}
	}
}
