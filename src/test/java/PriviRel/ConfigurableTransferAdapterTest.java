/*
 * Tests that ConfigurableTransferAdapter forwards progress and status events to an owner
 * implementing TransferEventListener and drops them for any other owner, and that applyConfig
 * refuses a fixed set of names with code 202 while passing other names to its base.
 */
package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ConfigurableTransferAdapterTest {
	@Test
	void eventsReachAListeningOwnerOnly() {
		List<String> events = new ArrayList<>();
		TransferEventListener owner = new TransferEventListener() {
			public void onProgress(int totalSize, int totalUploadedSize, boolean[] cancel) {
				events.add(totalUploadedSize + "/" + totalSize);
				// Setting cancel[0] here reaches the caller because the adapter hands the same
				// array through, as the later assertTrue checks.
				cancel[0] = true;
			}

			public void onTransferStatus(int transferState, String bucket, String key, long length, String eTag,
					String transferStateStr, String errorMsg) {
				// The error message is left out of the event text, since the call passes null for
				// it.
				events.add(transferState + " " + bucket + "/" + key + " " + length + " " + eTag + " " + transferStateStr);
			}
		};
		// One shared array lets the test see the listener's cancel request after the call returns.
		boolean[] cancel = new boolean[1];
		ConfigurableTransferAdapter adapter = new ConfigurableTransferAdapter(owner, null);
		adapter.onProgress(100, 40, cancel);
		adapter.onTransferStatus(2, "receipts", "r1.csv", 100, "e7", "Completed", null);
		assertEquals(List.of("40/100", "2 receipts/r1.csv 100 e7 Completed"), events);
		assertTrue(cancel[0]);

		// An owner that does not listen: the events are dropped.
		ConfigurableTransferAdapter silent = new ConfigurableTransferAdapter(new Object(), null);
		silent.onProgress(100, 40, cancel);
		silent.onTransferStatus(2, "receipts", "r1.csv", 100, "e7", "Completed", null);
		assertEquals(2, events.size());
	}

	@Test
	void refusesItsListedConfigNames() throws CodecException {
		ConfigurableTransferAdapter adapter = new ConfigurableTransferAdapter(null, null);
		for (String name : new String[] { "EnableTransferAcceleration", "UseTransferAcceleration", "storageclass",
				"ProductToken", "UserToken", "UseServerSideEncryption=true" }) {
			CodecException e = assertThrows(CodecException.class, () -> adapter.applyConfig(new ConfigSetting(name)));
			assertEquals(202, e.getErrorCode());
			assertTrue(e.getMessage().contains("\"" + name.split("=")[0] + "\""));
		}
		// Other names go to the base, which knows PartSize and refuses what it does not know.
		assertEquals("", adapter.applyConfig(new ConfigSetting("PartSize=8388608")));
		// A bare name, in lower case here, reads the stored value back.
		assertEquals("8388608", adapter.applyConfig(new ConfigSetting("partsize")));
		// Region is unknown to the base, which refuses it with the same code 202.
		assertEquals(202, assertThrows(CodecException.class,
				() -> adapter.applyConfig(new ConfigSetting("Region=eu"))).getErrorCode());
	}
}
