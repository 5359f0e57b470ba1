/*
 * Holds a STOP_SENDING frame and encodes it as three variable-length integers: type 0x5, stream ID
 * and application error code.
 */
package PriviRel;

/*
   STOP_SENDING {
     Type (i) = 0x5,
     Stream ID (i),
     Application Error Code (i),
   }
*/
class StopSendingFrame extends Frame
{
    public long streamId;
    public long appErrorCode;

    public StopSendingFrame()
    {
        type = 0x5;
    }

    public StopSendingFrame(long streamId, long appErrorCode)
    {
        type = 0x5;
        this.streamId = streamId;
        this.appErrorCode = appErrorCode;
    }

    @Override
    public void read(VarIntCodec buf)
    {
        // read consumes only the two fields, not the type value that write emits first, so the
        // buffer must already be positioned after the type.
        streamId = buf.readVarIntValue();
        appErrorCode = buf.readVarIntValue();
    }

    @Override
    public void write(VarIntCodec buf)
    {
        buf.writeVarInt(0x5);
        buf.writeVarInt(streamId);
        buf.writeVarInt(appErrorCode);
    }

    @Override
    public String toString()
    {
        return "STOP_SENDING: (StreamId: " + streamId + ", AppErrorCode: " + appErrorCode + ")";
    }
}
