/*
 * Specialises StorageTransferBase with the storage object, bucket and part types, plus its own
 * listener, pending-part and completed-part lists. Configuration settings pass to the base class
 * unless their name is one of six rejected properties. Progress and status events go to the owner,
 * but only when the owner implements TransferEventListener.
 */
package PriviRel;

import java.util.Vector;

public class ConfigurableTransferAdapter extends StorageTransferBase<StorageObject, StorageBucket, StoragePart>
{
	private Vector listeners = new Vector();
	private Vector pendingParts = new Vector();
	private Vector completedParts = new Vector();
	private TransferEventListener listener = null;
	
	public ConfigurableTransferAdapter(Object owner, Object connection)
	{
		super(owner, connection, 1);
		// Any other owner leaves listener null, and progress and status events are then dropped.
		if (owner instanceof TransferEventListener)
		{
			listener = (TransferEventListener)owner;
		}
	}

	@Override
	protected StorageObject createObject()
	{
		return new StorageObject();
	}

	@Override
	protected StorageBucket createBucket()
	{
		return new StorageBucket();
	}

	@Override
	protected StoragePart createPart()
	{
		return new StoragePart();
	}

	@Override
	protected Vector getListeners()
	{
		if (listeners == null)
			listeners = new Vector();
		return listeners;
	}

	@Override
	protected Vector getPendingParts()
	{
		if (pendingParts == null)
			pendingParts = new Vector();
		return pendingParts;
	}

	@Override
	protected Vector getCompletedParts()
	{
		if (completedParts == null)
			completedParts = new Vector();
		return completedParts;
	}

	@Override
	protected String applyConfig(ConfigSetting config) throws CodecException
	{
		// These property names are rejected by this adapter.
		boolean allowedProperty = 
			!config.hasName("EnableTransferAcceleration")
			&& !config.hasName("UseTransferAcceleration")
			&& !config.hasName("StorageClass")
			&& !config.hasName("ProductToken")
			&& !config.hasName("UserToken")
			&& !config.hasName("UseServerSideEncryption");

		// A rejected name throws CodecException 202, with the name quoted, instead of reaching the
		// base class.
		if (allowedProperty)
		{
			return super.applyConfig(config);
		}
		else
			throw new CodecException(202, "Unknown config property name \"" + config.getName() + "\".");
	}
	
	@Override
	public void onProgress(int totalSize, int totalUploadedSize, boolean[] cancel)
	{
		// Without a listener, the cancel array is left as the caller passed it.
		if (listener != null)
			listener.onProgress(totalSize, totalUploadedSize, cancel);
	}

	@Override
	public void onTransferStatus(int transferState, String bucket, String key, long length, String eTag, String transferStateStr, String errorMsg)
	{
		if (listener != null)
			listener.onTransferStatus(transferState, bucket, key, length, eTag, transferStateStr, errorMsg);
	}
}
