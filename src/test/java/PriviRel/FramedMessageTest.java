/*
 * Tests a stream that frames messages with a two-byte big-endian length, the encoding of a session
 * packet, and a decoder of four-byte ints. Recorder stands in for both sides of the stream. The
 * first recorder collects framed output, and the second receives the payload bytes, the session id
 * and errors passed on by onData and onError. The stream tests feed the length and the payload in
 * arbitrary splits.
 */
package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class FramedMessageTest {
	/** Records what a stream writes to it and the errors reported. */
	static class Recorder implements MessageSink {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int writes;
		int sessionId;
		String error;

		/**
		 * Appends every call's bytes to one buffer and counts the calls. sessionId keeps only the
		 * last value it was given.
		 */
		public void write(byte[] data, int sessionId, Object channel) {
			bytes.writeBytes(data);
			writes++;
			this.sessionId = sessionId;
		}

		public void onError(int errorCode, String errorDesc) {
			error = errorCode + " " + errorDesc;
		}
	}

	@Test
	void lengthPrefixedStreamSendsAndReceivesAMessage() {
		Recorder control = new Recorder();
		Recorder sink = new Recorder();
		LengthPrefixedStream stream = new LengthPrefixedStream(control, sink);

		byte[] message = new byte[300];
		message[299] = 9;
		stream.writeMessage(message);
		byte[] sent = control.bytes.toByteArray();
		// 300 is 0x012c, so the frame is the two length bytes followed by 300 payload bytes, 302
		// in all, with the 9 last.
		assertEquals(302, sent.length);
		assertEquals("012c", HexFormat.of().formatHex(sent, 0, 2));
		assertEquals(9, sent[301]);

		// The length and payload split across calls; only payload bytes reach the sink.
		stream.onData(new byte[] { 0 }, false);
		// The 0 from the previous call and this 5 make a length of 5. "he" reaches the sink at
		// once, so payload is passed on as it arrives rather than held until the message is
		// complete.
		stream.onData(new byte[] { 5, 'h', 'e' }, false);
		assertEquals("he", sink.bytes.toString());
		assertFalse(stream.isFinished());
		stream.onData("llo".getBytes(), true);
		assertEquals("hello", sink.bytes.toString());
		assertEquals(stream.getSessionId(), sink.sessionId);
		assertTrue(stream.isFinished());

		stream.onError(301, "Lost");
		assertEquals("301 Lost", sink.error);
	}

	@Test
	void lengthBytesAloneForwardNothing() {
		Recorder sink = new Recorder();
		LengthPrefixedStream stream = new LengthPrefixedStream(new Recorder(), sink);
		// 01 00 gives a length of 256. The stream finishes after 200 + 56 payload bytes even
		// though every call passes false, so it counts bytes to decide when it is done.
		stream.onData(new byte[] { 1, 0 }, false);
		assertEquals(0, sink.writes);
		stream.onData(new byte[200], false);
		assertFalse(stream.isFinished());
		stream.onData(new byte[56], false);
		assertEquals(256, sink.bytes.size());
		assertTrue(stream.isFinished());
	}

	@Test
	void sessionPacketEncodesAndDecodesBack() throws StoreException {
		SessionPacket packet = new SessionPacket();
		packet.header.sessionId = 7;
		packet.header.sequence = 2;
		packet.body.data = "hi".getBytes();
		OutputBuffer out = new OutputBuffer();
		out.write(0xee);
		packet.encode(out);
		byte[] bytes = out.toByteArray();
		// After the caller's own 0xee byte come sessionId, sequence and the data length, each four
		// bytes big-endian, then the data "hi", then code as four bytes, 0x30 = 48.
		assertEquals("ee" + "00000007" + "00000002" + "00000002" + "6869" + "00000030", HexFormat.of().formatHex(bytes));

		SessionPacket read = new SessionPacket();
		read.code = 0;
		// Decoding starts after the 0xee and returns the offset just past the packet, which here
		// is the array's end.
		assertEquals(bytes.length, read.decode(bytes, 1));
		assertEquals(7, read.header.sessionId);
		assertEquals(2, read.header.sequence);
		assertEquals("hi", new String(read.body.data));
		assertEquals(48, read.code);
	}

	@Test
	void intDecoderReadsFourByteValuesFromTheirBoundary() {
		byte[] data = HexFormat.of().parseHex("7fffffff" + "ffffff9c" + "00000100");
		IntDecoder decoder = new IntDecoder();
		assertEquals(Integer.MAX_VALUE, decoder.decodeValue(data, 0));
		// ffffff9c read as a signed int is -100.
		assertEquals(-100, decoder.decodeValue(data, 4));
		// Offset 5 yields 256, the value stored in bytes 8 to 11, so the decoder moves up to the
		// next four-byte boundary before reading.
		assertEquals(256, decoder.decodeValue(data, 5));
	}
}
