package PriviRel;

/**
 * Receives the events of a storage transfer.
 */
public interface TransferEventListener {
	/**
	 * Bytes moved so far of the total; setting cancel[0] to true asks the transfer to stop.
	 */
	void onProgress(int totalSize, int totalUploadedSize, boolean[] cancel);

	/**
	 * A change in the state of the transfer of one object.
	 */
	void onTransferStatus(int transferState, String bucket, String key, long length, String eTag, String transferStateStr, String errorMsg);
}
