package PriviRel;

/**
 * Algorithm identifiers for the EdDSA algorithm codes of EdDsaParameterSpec: 3 Ed25519, 4 Ed448,
 * 5 Ed25519ph and 6 Ed448ph. The pre-hash variants use the key identifier of their curve.
 */
class AlgorithmIdUtil {
	static final String ED25519_OID = "1.3.101.112";
	static final String ED448_OID = "1.3.101.113";

	/**
	 * RFC 8410: the identifier of an EdDSA key has no parameters.
	 */
	static AlgorithmId toAlgorithmId(int algorithm) {
		AlgorithmId id = new AlgorithmId();
		id.algorithm.value = (algorithm == 4 || algorithm == 6) ? ED448_OID : ED25519_OID;
		id.parameters.setPresent(false);
		return id;
	}
}
