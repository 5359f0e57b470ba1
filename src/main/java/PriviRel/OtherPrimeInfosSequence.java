/*
 * Encodes a list that may hold only OtherPrimeInfo elements, encoding each one into a scratch
 * writer. The whole content is then wrapped in the sequence tag and written to the destination.
 */
package PriviRel;

/**
 Sequence of OtherPrimeInfo elements.
 */

class OtherPrimeInfosSequence extends ElementList
{
    public OtherPrimeInfosSequence()
    {
        super();
        tag = 48;
    }

    @Override
    public void encode(BufferWriter dest) throws CodecException
    {
        BufferWriter writer = new BufferWriter();

        for (int i = 0;  i < elements.size();  i++)
        {
            // An element of the wrong type aborts encoding before anything is written to dest.
            if (! (elements.get(i) instanceof OtherPrimeInfo))
            {
                throw new CodecException(222, "Type validation error in OtherPrimeInfos.");
            }

            elements.get(i).encode(writer);
        }

        // wrap the content in the sequence tag
        writer.wrapWithTag(tag);
        dest.write(writer.toByteArray());
    }

    @Override
    protected Element newElement()
    {
        return new OtherPrimeInfo();
    }
}
