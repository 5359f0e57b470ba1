package PriviRel;

class ExtensionList2 extends ElementList {

	public ExtensionList2() {
		tag = 48;
	}

	@Override
	protected Element newElement() {
		return new ExtensionElement();
	}

	/**
	 * Elements are encoded into a scratch buffer so the tag wraps the whole content. A
	 * non-ExtensionElement throws error 222 before anything reaches dest.
	 */
	@Override
	public void encode(BufferWriter dest) throws CodecException {
		BufferWriter writer = new BufferWriter();
		for (int i = 0; i < elements.size(); i++) {
			if(elements.get(i) instanceof ExtensionElement)
				((ExtensionElement) elements.get(i)).encode(writer);
			else
				throw new CodecException(222, "Type validation error in Extensions.");
		}

		writer.wrap(tag);
		dest.write(writer.toByteArray());
	}
}
