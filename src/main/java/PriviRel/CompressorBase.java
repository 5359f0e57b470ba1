package PriviRel;

/**
 * The base of the stream compressors: the input handed over by setInput, the window buffer the
 * compressor works in, and the output it leaves in streamState for readCompressed to copy out.
 * mode is 0 while input keeps coming, 1 once finish is called, and 2 after the last block.
 */
abstract class CompressorBase {
	protected StreamState streamState;
	protected int mode;
	protected long bytesIn;

	/**
	 * The window: bytes before position are compressed, bytes from position to end are waiting.
	 */
	protected byte[] buffer;
	protected int position;
	protected int end;

	/**
	 * The input not yet taken into the window: source from sourcePos to sourceEnd.
	 */
	protected byte[] source;
	protected int sourcePos;
	protected int sourceEnd;

	/**
	 * Hands over the next input; call it only when needsInput is true.
	 */
	public void setInput(byte[] data, int offset, int length) {
		source = data;
		sourcePos = offset;
		sourceEnd = offset + length;
		bytesIn += length;
	}

	/**
	 * True once all the input given has been taken into the window.
	 */
	public boolean needsInput() {
		return sourcePos >= sourceEnd;
	}

	/**
	 * Ends the input: the next reads compress what is left and close the stream. Call it when
	 * needsInput is true.
	 */
	public void finish() {
		mode = 1;
	}

	/**
	 * Compresses and copies at most maxSize output bytes to out at offset; returns how many.
	 */
	public abstract int readCompressed(byte[] out, int offset, int maxSize) throws CodecException;

	/**
	 * Starts a new stream.
	 */
	public void reset() {
		streamState.reset();
		mode = 0;
		bytesIn = 0;
		position = 0;
		end = 0;
		source = null;
		sourcePos = 0;
		sourceEnd = 0;
	}

	/**
	 * Copies at most maxSize of the finished output bytes to out at offset; returns how many.
	 */
	protected int copyOut(byte[] out, int offset, int maxSize) {
		return streamState.copyOut(out, offset, maxSize);
	}
}
