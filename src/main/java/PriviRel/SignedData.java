package PriviRel;

/**
 * The SignedData of a PKCS#7 ContentInfo, read for the certificates it carries.
 */
class SignedData {
	ElementList certificates = new ElementList() {
		@Override
		protected Element newElement() {
			return new X509Holder();
		}
	};

	/**
	 * Reads the certificates ([0] IMPLICIT SET) out of the SignedData SEQUENCE.
	 */
	SignedData(DerReader.Node node) throws CodecException {
		for (DerReader.Node child : node.children) {
			if (child.tag == 0xA0) {
				certificates.setData(child.encoded);
			}
		}
	}
}
