package PriviRel;

/**
 * The version field of a certificate: 0 for V1, 1 for V2, 2 for V3.
 */
class CertVersion extends Element {
	int value;

	CertVersion(int value) {
		this.value = value;
	}
}
