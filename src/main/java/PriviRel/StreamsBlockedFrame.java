package PriviRel;

class StreamsBlockedFrame extends Frame
{
    public long maxStreams;

    public StreamsBlockedFrame()
    {
        // The type starts at 22 here; write emits it, and toString derives its Bidirectional flag
        // from it.
        this.type = 22;
    }

    @Override
    public void read(VarIntCodec codec)
    {
        // Only the stream limit is consumed; this method does not read the frame type value.
        this.maxStreams = codec.readVarIntValue();
    }

    @Override
    public void write(VarIntCodec codec)
    {
        codec.writeVarInt(this.type);
        codec.writeVarInt(this.maxStreams);
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("STREAMS_BLOCKED: ");
        sb.append("(MaxStreams: ").append(this.maxStreams).append(", ");
        sb.append("Bidirectional: ").append(this.type == 22).append(")");

        return sb.toString();
    }
}
