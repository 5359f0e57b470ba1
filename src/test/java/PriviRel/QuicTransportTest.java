/*
 * Tests the transport codec, frame encoding and congestion control byte by byte against hex
 * strings. The codec writes and reads variable-length integers in which the top two bits of the
 * first byte give a length of 1, 2, 4 or 8 bytes. Frames write their type and fields through the
 * codec, and read their fields back once the caller has consumed the type. The congestion tests
 * drive a controller bound to a connection with sends, acks, losses and discards, and read bytes
 * in flight and the window from its toString.
 */
package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class QuicTransportTest {
	private static final HexFormat HEX = HexFormat.of();

	/**
	 * Encodes one frame, type included, into a new codec and returns the bytes as lower-case hex.
	 */
	private static String written(Frame frame) throws CodecException {
		VarIntCodec codec = new VarIntCodec();
		frame.write(codec);
		return HEX.formatHex(codec.toByteArray());
	}

	// The value that follows the frame type in the given bytes.
	private static VarIntCodec afterType(String hex, long type) throws CodecException {
		VarIntCodec codec = new VarIntCodec(HEX.parseHex(hex));
		assertEquals(type, codec.readVarIntValue());
		return codec;
	}

	@Test
	void varIntsOfEachLengthFromRfc9000() throws CodecException {
		// One example per encoded length, 1, 2, 4 and 8 bytes, whose first bytes begin with the
		// bits 00, 01, 10 and 11.
		String[][] examples = { { "25", "37" }, { "7bbd", "15293" }, { "9d7f3e7d", "494878333" },
				{ "c2197c5eff14e88c", "151288809941952652" } };
		for (String[] example : examples) {
			long value = Long.parseLong(example[1]);
			VarIntCodec codec = new VarIntCodec();
			codec.writeVarInt(value);
			assertEquals(example[0], HEX.formatHex(codec.toByteArray()));
			// The one-element array receives the number of bytes read.
			int[] length = new int[1];
			assertEquals(value, new VarIntCodec(HEX.parseHex(example[0])).readVarInt(length));
			assertEquals(example[0].length() / 2, length[0]);
			assertEquals(length[0], VarIntCodec.encodedLength(value));
		}
		// A two-byte encoding of a small value reads as well.
		assertEquals(37, new VarIntCodec(HEX.parseHex("4025")).readVarIntValue());
	}

	@Test
	void varIntLengthPrefixAndLimits() throws CodecException {
		VarIntCodec codec = new VarIntCodec();
		// 300 needs two bytes, 412c, so the prefix is 02; writeBytes of an empty array still
		// writes its length, 00.
		codec.writeVarIntWithLength(300);
		codec.writeBytes(new byte[0]);
		assertEquals("02412c00", HEX.formatHex(codec.toByteArray()));
		// The codec reads from the start of what it has written.
		assertEquals(300, codec.readLengthPrefixedVarInt());

		// The prefix says one byte but the value after it is encoded in two, which raises error
		// code -1.
		assertEquals(-1, assertThrows(CodecException.class,
				() -> new VarIntCodec(HEX.parseHex("01412c")).readLengthPrefixedVarInt()).getErrorCode());
		// Negative values and values from 2^62 upward have no encoding.
		assertThrows(CodecException.class, () -> VarIntCodec.encodedLength(-1));
		assertThrows(CodecException.class, () -> new VarIntCodec().writeVarInt(1L << 62));
	}

	@Test
	void framesWriteTheirFieldsAndReadBack() throws CodecException {
		// Stream 4 fits in one byte. 16384 is one past the two-byte maximum of 16383, so the error
		// code takes four bytes, 80004000.
		assertEquals("050480004000", written(new StopSendingFrame(4, 16384)));
		StopSendingFrame stop = new StopSendingFrame();
		stop.read(afterType("050480004000", 5));
		assertEquals(4, stop.streamId);
		assertEquals(16384, stop.appErrorCode);

		StreamsBlockedFrame blocked = new StreamsBlockedFrame();
		blocked.maxStreams = 100;
		// Type 22, then 100 as the two-byte 4064.
		assertEquals("164064", written(blocked));
		blocked = new StreamsBlockedFrame();
		blocked.read(afterType("164064", 22));
		assertEquals(100, blocked.maxStreams);
		// Type 23 writes the same body after the other type byte.
		blocked.type = 23;
		assertEquals("174064", written(blocked));

		// Offset, length and FIN bits, then the data bytes as they are.
		assertEquals("0f0410036869ff", written(new StreamChunk(4, 16, 3, HEX.parseHex("6869ff"), true)));
		StreamChunk chunk = new StreamChunk();
		VarIntCodec codec = new VarIntCodec(HEX.parseHex("0f0410036869ff"));
		// The chunk takes the type byte as its flags before reading. 0f is the base 08 plus the
		// offset, length and FIN bits.
		chunk.flags = (int) codec.readVarIntValue();
		chunk.read(codec);
		assertEquals("STREAM: (StreamID: 4, Offset: 16, Length: 3, Finished)", chunk.toString());
		assertEquals("6869ff", HEX.formatHex(chunk.data));

		// A length of 0 is an empty frame: the STOP_SENDING frame after it stays in the input.
		chunk = new StreamChunk();
		// Stream 4, offset 5, length 0, then a whole STOP_SENDING frame.
		codec = new VarIntCodec(HEX.parseHex("0f040500" + "050480004000"));
		chunk.flags = (int) codec.readVarIntValue();
		chunk.read(codec);
		assertEquals(0, chunk.data.length);
		// Reading stopped after the zero length, so the next varint is the following frame's type,
		// 5.
		assertEquals(5, codec.readVarIntValue());

		// Without offset and length bits: offset 0 and the rest of the input is the data.
		assertEquals("0804616263", written(new StreamChunk(4, -1, -1, "abc".getBytes(), false)));
		chunk = new StreamChunk();
		chunk.read(afterType("0804616263", 8));
		assertEquals(0, chunk.offset);
		assertEquals(-1, chunk.length);
		assertEquals("abc", new String(chunk.data));
		// Written again, and from the default constructor, the fields the flags leave out stay out.
		assertEquals("0804616263", written(chunk));
		// A default-constructed chunk with only stream and data set writes the same bytes.
		chunk = new StreamChunk();
		chunk.streamId = 4;
		chunk.data = "abc".getBytes();
		assertEquals("0804616263", written(chunk));
	}

	private static Vector<SentPacket> packets(SentPacket... packets) {
		return new Vector<>(java.util.List.of(packets));
	}

	private static String window(CongestionController cc) {
		String s = cc.toString();
		return s.substring(s.indexOf("BytesInFlight"), s.indexOf(", SlowStartThresh"));
	}

	@Test
	void congestionWindowGrowsHalvesAndTracksBytesInFlight() {
		QuicConnection conn = new QuicConnection(null);
		CongestionController cc = new CongestionController(conn);
		long now = System.currentTimeMillis();
		for (int i = 0; i < 5; i++) {
			cc.onPacketSent(1200);
		}
		// Five 1200-byte sends leave 6000 bytes of a 12000-byte window free.
		assertEquals(6000, cc.availableWindow());

		// In slow start an ack grows the window by its size, 12000 + 1200, and lowers bytes in
		// flight.
		cc.onPacketAcked(new SentPacket(1, now, 1200, true));
		assertEquals("BytesInFlight(4800), CongestionWindow(13200)", window(cc));

		// A congestion event halves 13200 to 6600.
		cc.onCongestionEvent(now);
		assertEquals("BytesInFlight(4800), CongestionWindow(6600)", window(cc));
		// Packets sent before recovery began change nothing but bytes in flight.
		cc.onPacketsAcked(packets(new SentPacket(2, now, 1200, true), new SentPacket(3, now, 50, false)));
		cc.onPacketsLost(packets(new SentPacket(4, now, 1200, true)));
		cc.onCongestionEvent(now);
		cc.onPacketsDiscarded(packets(new SentPacket(5, now, 1200, true), new SentPacket(6, now, 50, false)));
		// Only in-flight packets count: 4800 - 1200 acked - 1200 lost - 1200 discarded = 1200,
		// while the 50-byte packets are not in flight.
		assertEquals("BytesInFlight(1200), CongestionWindow(6600)", window(cc));
		// One signal in all: nothing after the first event starts another.
		assertEquals(1, conn.congestionSignals);
	}

	@Test
	void congestionAvoidanceAppLimitAndPersistentCongestion() {
		java.util.List<String> log = new java.util.ArrayList<>();
		QuicConnection conn = new QuicConnection(log::add);
		CongestionController cc = new CongestionController(conn);
		// A loss with nothing in flight takes bytes in flight below zero, halves the 12000 window
		// to 6000 and enters recovery.
		cc.onPacketsLost(packets(new SentPacket(1, 1000, 1200, true)));
		assertEquals("BytesInFlight(-1200), CongestionWindow(6000)", window(cc));
		assertTrue(log.get(log.size() - 1).startsWith("[CONGESTION CONTROL] on congestion event, State(Recovery)"));

		// Packets stamped a minute later count as sent after recovery began, so their acks can
		// grow the window again.
		long later = System.currentTimeMillis() + 60000;
		// The ack taken while app-limited lowers bytes in flight but leaves the window at 6000.
		conn.appLimited = true;
		cc.onPacketAcked(new SentPacket(2, later, 1200, true));
		conn.appLimited = false;
		// Eleven acks of 1200 bytes: five of them make 6000 and lift the window to 7200, and six
		// more make 7200 and lift it to 8400. Bytes in flight reach -2400 - 13200 = -15600.
		for (int i = 0; i < 11; i++) {
			cc.onPacketAcked(new SentPacket(3 + i, later, 1200, true));
		}
		// Avoidance adds one datagram per window's worth acked: 6000 bytes, then 7200.
		assertEquals("BytesInFlight(-15600), CongestionWindow(8400)", window(cc));

		// Contiguous losses after the first RTT sample spanning over three probe timeouts
		// (3 * (10 + 20 + 25) = 165 ms) drop the window to its minimum; a shorter span or a gap does not.
		conn.getRttStats().update(10, 0, 500);
		// These packets span only 100 ms, too short for persistent congestion, and they were sent
		// before recovery began, so the window stays.
		cc.onPacketsLost(packets(new SentPacket(8, 1000, 0, true), new SentPacket(9, 1100, 0, true)));
		assertEquals("BytesInFlight(-15600), CongestionWindow(8400)", window(cc));
		// Packet 11 is missing, so the run is not contiguous and the window stays.
		cc.onPacketsLost(packets(new SentPacket(10, 1000, 0, true), new SentPacket(12, 1100, 0, true),
				new SentPacket(13, 1200, 0, true)));
		assertEquals("BytesInFlight(-15600), CongestionWindow(8400)", window(cc));
		// Packets 10 to 12 span 200 ms with no gap, which drops the window to 2400 and puts the
		// controller back in slow start.
		cc.onPacketsLost(packets(new SentPacket(10, 1000, 0, true), new SentPacket(11, 1100, 0, true),
				new SentPacket(12, 1200, 0, true)));
		assertEquals("BytesInFlight(-15600), CongestionWindow(2400)", window(cc));
		assertTrue(cc.toString().startsWith("State(Slow Start)"));
	}
}
