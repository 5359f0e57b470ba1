package PriviRel;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The base of the storage transfer adapters: the object they work for, their connection, how many
 * parts they move at once, and their config properties. Subclasses make the objects, buckets and
 * parts of their service, hold the transfer lists, and pass on the transfer events.
 */
public abstract class StorageTransferBase<O, B, P> {
	/**
	 * The config properties of the storage services.
	 */
	private static final String[] PROPERTIES = { "EnableTransferAcceleration", "UseTransferAcceleration",
			"StorageClass", "ProductToken", "UserToken", "UseServerSideEncryption", "PartSize" };

	protected final Object owner;
	protected final Object connection;
	protected final int concurrency;
	private final Map<String, String> properties = new HashMap<>();

	protected StorageTransferBase(Object owner, Object connection, int concurrency) {
		this.owner = owner;
		this.connection = connection;
		this.concurrency = concurrency;
	}

	protected abstract O createObject();

	protected abstract B createBucket();

	protected abstract P createPart();

	protected abstract Vector getListeners();

	protected abstract Vector getPendingParts();

	protected abstract Vector getCompletedParts();

	/**
	 * Sets a property and returns "", or, for a setting with no value, returns the property's value
	 * ("" if unset). Unknown names raise CodecException 202.
	 */
	protected String applyConfig(ConfigSetting config) throws CodecException {
		for (String name : PROPERTIES) {
			if (config.hasName(name)) {
				if (config.getValue() == null) {
					return properties.getOrDefault(name, "");
				}
				properties.put(name, config.getValue());
				return "";
			}
		}
		throw new CodecException(202, "Unknown config property name \"" + config.getName() + "\".");
	}

	public abstract void onProgress(int totalSize, int totalUploadedSize, boolean[] cancel);

	public abstract void onTransferStatus(int transferState, String bucket, String key, long length, String eTag, String transferStateStr, String errorMsg);
}
