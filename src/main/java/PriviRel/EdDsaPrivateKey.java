/*
 * Holds raw EdDSA private and public key bytes together with a curve name and a parameter spec.
 * The arrays are stored as given and returned by reference. getEncoded builds the encoding with
 * KeyInfoEncoder, using the algorithm identifier taken from the spec.
 */
package PriviRel;

import java.security.PrivateKey;

/**
 * EdDSA private key holding the raw private and public key bytes.
 */
class EdDsaPrivateKey implements PrivateKey { 

	private byte[] privateKeyBytes = null;
	private byte[] publicKeyBytes = null;
	private String curveName = null;
	private EdDsaParameterSpec keyParams = null;
	
	public EdDsaPrivateKey (byte[] privateKeyBytes, byte[] publicKeyBytes, String curveName, EdDsaParameterSpec keyParams) {
		this.keyParams = keyParams;
		
		this.privateKeyBytes = privateKeyBytes;
		this.publicKeyBytes = publicKeyBytes;
		this.curveName = curveName;
	}
	
	public int getKeySize() {
		// Bit size from the private key length: 32 bytes give 256. Null bytes give 0.
		return this.privateKeyBytes == null ? 0 : this.privateKeyBytes.length * 8;
	}

	@Override
	public byte[] getEncoded() {
		KeyInfoEncoder encoder = new KeyInfoEncoder();

		// keyParams must not be null for encoding to work.
		encoder.algorithm = AlgorithmIdUtil.toAlgorithmId(keyParams.getAlgorithm());
		encoder.privateKey = privateKeyBytes;
		encoder.publicKey = publicKeyBytes;
		
		return encoder.encode();
	}

	public byte[] getPrivateKeyData() {
		return this.privateKeyBytes;
	}
	
	public EdDsaParameterSpec getKeyParams() {
		return this.keyParams;
	}

	@Override
	public String getAlgorithm() {
		return "EdDSA";
	}

	@Override
	public String getFormat() {
		// Always the empty string.
		return "";
	}

}
