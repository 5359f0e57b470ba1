package PriviRel;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A stream carried over a control connection: sendData hands its bytes to the control connection
 * (a MessageSink) with the stream's session id and channel, and the control connection's events
 * come back through the on... methods.
 */
abstract class ProtocolConnection {
	private static final AtomicInteger lastSessionId = new AtomicInteger();

	private final int sessionId = lastSessionId.incrementAndGet();
	private final Object channel;
	private final MessageSink controlConn;
	private boolean finished;

	/**
	 * channel names the stream on the control connection, or is null.
	 */
	protected ProtocolConnection(Object channel, Object controlConn) {
		this.channel = channel;
		this.controlConn = (MessageSink) controlConn;
	}

	public int getSessionId() {
		return sessionId;
	}

	public Object getChannel() {
		return channel;
	}

	public boolean isFinished() {
		return finished;
	}

	protected void sendData(byte[] data) {
		controlConn.write(data, sessionId, channel);
	}

	/**
	 * Marks the stream finished. sendEnd first sends an empty block, which tells the other side the
	 * stream has ended; closeControl then closes the control connection when it can be closed.
	 */
	protected void finish(boolean sendEnd, boolean closeControl) throws CodecException {
		finished = true;
		if (sendEnd) {
			sendData(new byte[0]);
		}
		if (closeControl && controlConn instanceof Closeable) {
			try {
				((Closeable) controlConn).close();
			} catch (IOException e) {
				throw new CodecException(-1, "Cannot close the control connection: " + e.getMessage());
			}
		}
	}

	public abstract void onMessageUrl(int messageId, String url);

	public abstract void onEntry(String entryID);

	public abstract void onMessage(byte[] message, String email, String from, String msgId, boolean[] handled);

	public abstract void onData(byte[] buf, boolean push);

	public abstract void onResultNames(int messageId, String resultNames);

	public abstract void onError(int errorCode, String errorDesc);

	public abstract void onReady();
}
