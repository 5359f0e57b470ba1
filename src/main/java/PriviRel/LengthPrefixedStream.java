/*
 * Frames messages with a two-byte big-endian length prefix over a ProtocolConnection. writeMessage
 * resets the read state and sends the framed bytes. onData then reads the reply's prefix, which
 * may arrive split across calls, forwards the payload bytes to the MessageSink, and calls finish
 * once the announced length has arrived. Errors go to the sink, and the other callbacks are
 * ignored.
 */
package PriviRel;

class LengthPrefixedStream extends ProtocolConnection
{
	private MessageSink outputStream;
	private int currentMessageLength;
	private int currentMessageByteRead;

	public LengthPrefixedStream(Object controlConn, MessageSink outputStream)
	{
		super(null, controlConn);
		
		this.outputStream = outputStream;
		currentMessageLength = 0;
		currentMessageByteRead = 0;
	}

	public void writeMessage(byte[] message)
	{
		currentMessageLength = 0;
		currentMessageByteRead = 0;
		
		ByteArrayBuilder mem = new ByteArrayBuilder();
		// For example, a 300-byte message is sent as 0x01, 0x2C and then the 300 bytes.
		mem.append((byte)((message.length >> 8) & 0xFF));
		mem.append((byte)(message.length & 0xFF));
		mem.appendAll(message);
		
		sendData(mem.toByteArray());
	}

	@Override
	public void onMessageUrl(int messageId, String url)
	{
	}

	@Override
	public void onEntry(String entryID)
	{
	}

	@Override
	public void onMessage(byte[] message, String email, String from, String msgId, boolean[] handled)
	{
	}

	@Override
	public void onData(byte[] buf, boolean push)
	{
		// First two bytes are the length.
		int start = 0;
		while (currentMessageByteRead < 2 && start < buf.length)
		{
			currentMessageByteRead++;
			// The first length byte is shifted left by 8 and the second by 0, so the bytes 0x01
			// and 0x2C give 300.
			currentMessageLength |= (0xff & buf[start]) << (8 * (2 - currentMessageByteRead));
			start++;
		}
		
		if (currentMessageByteRead == 2 && start < buf.length)
		{
			// Skip the length field.
			if (start > 0)
			{
				byte[] temp = new byte[buf.length - start];
				ArrayUtil.copy(buf, start, temp, 0, temp.length);
				buf = temp;
			}
			
			outputStream.write(buf, getSessionId(), getChannel());
			// Counts the announced length down by the number of bytes forwarded in this call.
			currentMessageLength -= buf.length;
			
			// Reached the end of the message.
			if (currentMessageLength <= 0)
			{
				try
				{
					finish(false, false);
				}
				catch (CodecException e)
				{
					// Errors while finishing are ignored.
				}
			}
		}
	}

	@Override
	public void onResultNames(int messageId, String resultNames)
	{
	}

	@Override
	public void onError(int errorCode, String errorDesc)
	{
		outputStream.onError(errorCode, errorDesc);
	}

	@Override
	public void onReady()
	{
	}
}
