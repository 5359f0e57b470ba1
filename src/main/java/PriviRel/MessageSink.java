package PriviRel;

/**
 * Where a stream's bytes go, marked with the session id and channel of the stream they belong to,
 * and where its errors are reported.
 */
interface MessageSink {
	void write(byte[] data, int sessionId, Object channel);

	void onError(int errorCode, String errorDesc);
}
