/*
 * Writes and reads the DER encoding of one certificate extension. encode writes the OID, a TRUE
 * boolean only when critical, and the value octets, then wraps them with the SEQUENCE tag from the
 * constructor. setData reads the fields back from a parsed node tree.
 */
package PriviRel;

/**
 * One certificate Extension (RFC 5280):
 * SEQUENCE { extnID OBJECT IDENTIFIER, critical BOOLEAN DEFAULT FALSE, extnValue OCTET STRING }.
 */
class ExtensionElement extends Element {
	String extnId;
	boolean critical;
	byte[] extnValue;

	ExtensionElement() {
		tag = 0x30;
	}

	@Override
	public void encode(BufferWriter dest) {
		BufferWriter writer = new BufferWriter();
		writer.write(tlv(0x06, BufferWriter.encodeOid(extnId)));
		if (critical) {
			writer.write(tlv(0x01, new byte[] { (byte) 0xFF }));
		}
		writer.write(tlv(0x04, extnValue));
		writer.wrap(tag);
		dest.write(writer.toByteArray());
	}

	@Override
	void setData(byte[] der) throws CodecException {
		DerReader.Node node = DerReader.read(der, 0);
		extnId = (String) node.children.firstElement().value;
		// The flag is read only when three children are present, since false is omitted.
		critical = node.children.size() > 2 && Boolean.TRUE.equals(node.children.get(1).value);
		extnValue = node.children.lastElement().content;
	}
}
