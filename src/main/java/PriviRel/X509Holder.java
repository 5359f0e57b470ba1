package PriviRel;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.TimeZone;
import javax.security.auth.x500.X500Principal;

/**
 * One X.509 certificate: its DER encoding and the fields the stores read, as java.security parses
 * them.
 */
public class X509Holder extends Element {
	Certificate certificate;

	byte[] getEncoded() {
		return certificate.encoded;
	}

	@Override
	void setData(byte[] der) throws CodecException {
		super.setData(der);
		X509Certificate cert = CertUtil.toCertificate(der);
		Certificate c = new Certificate();
		c.encoded = der;
		c.tbs.versionInfo.version = new CertVersion(cert.getVersion() - 1);
		c.tbs.serial = new Element(0x02, cert.getSerialNumber().toByteArray());
		c.tbs.issuer.name = cert.getIssuerX500Principal();
		c.tbs.subject.name = cert.getSubjectX500Principal();
		c.tbs.validity.notBefore.time = cert.getNotBefore();
		c.tbs.validity.notAfter.time = cert.getNotAfter();
		c.tbs.publicKeyInfo = cert.getPublicKey().getEncoded();
		// The Extensions SEQUENCE sits in the TBSCertificate under [3].
		c.tbs.extensions.setPresent(false);
		for (DerReader.Node field : DerReader.read(der, 0).children.firstElement().children) {
			if (field.tag == 0xA3) {
				c.tbs.extensions = new Element(0xA3, field.content);
			}
		}
		c.signature.algorithm.id = cert.getSigAlgOID();
		certificate = c;
	}

	/** The fields of one certificate. */
	static class Certificate {
		byte[] encoded;
		Tbs tbs = new Tbs();
		Signature signature = new Signature();
	}

	/** The TBSCertificate; publicKeyInfo is the SubjectPublicKeyInfo DER, extensions.bytes the Extensions DER. */
	static class Tbs {
		VersionInfo versionInfo = new VersionInfo();
		Element serial;
		Name issuer = new Name();
		Name subject = new Name();
		Validity validity = new Validity();
		byte[] publicKeyInfo;
		Element extensions = new Element(0xA3, new byte[0]);
	}

	static class VersionInfo {
		Element version;
	}

	static class Name {
		X500Principal name;
	}

	static class Validity {
		Time notBefore = new Time();
		Time notAfter = new Time();
	}

	/** X.509 times are UTC. */
	static class Time {
		Date time;
		TimeZone zone = TimeZone.getTimeZone("UTC");
	}

	static class Signature {
		SignatureAlgorithm algorithm = new SignatureAlgorithm();
	}

	/** The signature algorithm by its dotted OID. */
	static class SignatureAlgorithm {
		String id;
	}
}
