/*
 * Loads a PKCS#7 certificate bundle into the inherited certificates list and looks certificates up
 * in it. load reads a file path when format is 11, then strips either of two text armour styles
 * and decodes the Base64 body, or else treats the bytes as DER. parseChain adds each certificate
 * with its subject as alias, and orderChain sorts the list from issuer to issued.
 * findCertificateInfo picks one record by subject or encoding, fills a CertificateDetails, and
 * also sets the inherited certAlias and certificateBytes.
 */
package PriviRel;

import java.io.File;
import java.util.Vector;

public class Pkcs7CertificateLoader extends CertificateStore implements CertStore
{
	protected Pkcs7CertificateLoader()
	{
		super();
	}

	@Override
	public void load(int format, byte[] blob, String password)
	{
		// With format 11 the blob holds a file path as text, and the file's contents replace it.
		if (format == 11)
		{
			// File
			String file = CodecUtil.toText(blob);
			File f = new File(file);
			if (!f.exists())
			{
				throw new StoreException(303, "Could not open file (" + f.getName() + ").");
			}
			try
			{
				blob = CertUtil.readFile(file);
			}
			catch (Exception e)
			{
				throw new StoreException(305, "Could not read file (" + f.getName() + ").");
			}
		}
		
		byte[] pkcs7Header = CodecUtil.toBytes("-----BEGIN PKCS7-----");
		byte[] pkcs7Footer = CodecUtil.toBytes("-----END PKCS7-----");
		
		// Worked example: for a 21-byte header followed by a newline, four Base64 bytes, a newline
		// and the footer, start moves to 22 and the footer is found at 27. end then steps back to
		// 25, and the four bytes from 22 are decoded.
		if (ByteArrays.regionMatches(pkcs7Header, 0, blob, 0, pkcs7Header.length))
		{
			int start = pkcs7Header.length;
			while (start < blob.length && (blob[start] == '\r' || blob[start] == '\n'))
			{
				++start;
			}
			int end = ByteArrays.indexOf(blob, pkcs7Footer);
			if (end < 0)
			{
				throw new StoreException(0, "Cannot find '-----END PKCS7-----' in the P7B file.");
			}
			end--;
			while (end >= 0 && (blob[end] == '\r' || blob[end] == '\n'))
			{
				--end;
			}
			blob = CodecUtil.decodeBase64(CodecUtil.slice(blob, start, end - start + 1));
		}
		else
		{
			// For text with the PKCS #7 SIGNED DATA markers, all whitespace is removed from the
			// body before decoding. If decoding throws, the original bytes go on to parseChain
			// unchanged; any other input is parsed as DER.
			if (CodecUtil.isText(blob))
			{
				String text = CodecUtil.toText(blob);
				String startMarker = "-----BEGIN PKCS #7 SIGNED DATA-----";
				String endMarker = "-----END PKCS #7 SIGNED DATA-----";
				int blobStart = text.indexOf(startMarker);
				if (blobStart >= 0)
				{
					int blobEnd = text.indexOf(endMarker, blobStart);
					if (blobEnd > blobStart)
					{
						String base64Blob = text.substring(blobStart + startMarker.length(), blobEnd);
						base64Blob = base64Blob.replace("\r", "");
						base64Blob = base64Blob.replace("\n", "");
						base64Blob = base64Blob.replace("\t", "");
						base64Blob = base64Blob.replace(" ", "");
						
						try
						{
							blob = CodecUtil.decodeBase64String(base64Blob);
						}
						catch (Exception e)
						{
						}
					}
				}
			}
		}

		parseChain(blob);
	}
	
	private void parseChain(byte[] blob)
	{
		DerReader parser = new DerReader();
		parser.parse(blob);
		// Input whose parsed root is not SignedData throws StoreException 271.
		if (!(parser.root.value instanceof SignedData))
		{
			throw new StoreException(271, "Blob is not a correct PKCS7 structure.");
		}
		
		SignedData root = (SignedData)parser.root.value;
		for (int i = 0; i < root.certificates.count(); ++i)
		{
			CertRecord cert = new CertRecord();
			cert.certHolder = (X509Holder)root.certificates.item(i);
			cert.certAlias = getSubjectName(cert.certHolder);
			certificates.add(cert);
		}

		// New certificates are appended to any already held, and the whole list is then reordered.
		orderChain(certificates);
	}
	
	private void orderChain(Vector chain)
	{
		// Example: [B, Root, A], where Root issued B and B issued A, becomes [Root, B, A]. The
		// first entry is taken and its issuers are prepended while found. Then, starting from that
		// first entry, the certificates it issued are appended, and so on down the line.
		if (chain.size() <= 1) return;
		
		Vector sortedChain = new Vector();
		
		CertRecord curCert = (CertRecord)chain.get(0);
		chain.removeElementAt(0);
		sortedChain.add(curCert);
		
		while (true)
		{
			CertRecord nextCert = findNeighbor(curCert, chain, true);
			if (nextCert == null) 
			{
				break;
			}
			curCert = nextCert;
			sortedChain.insertElementAt(curCert, 0);
		}
	
		// Continue downwards from the last certificate of the sorted chain.
		curCert = (CertRecord)sortedChain.lastElement();
		while (true)
		{
			CertRecord nextCert = findNeighbor(curCert, chain, false);
			if (nextCert == null)
			{
				break;
			}
			curCert = nextCert;
			sortedChain.add(curCert);
		}
		
		// Only certificates linked to the first entry through issuer and subject names are written
		// back; the rest are no longer in the list.
		chain.clear();
		for (int i = 0; i < sortedChain.size(); ++i)
		{
			chain.add(sortedChain.get(i));
		}
	}
	
	private CertRecord findNeighbor(CertRecord curCert, Vector chain, boolean findIssuer)
	{
		// A match is removed from chain, so each certificate is used only once, and a self-signed
		// root that was already taken cannot be found again.
		String curSubject = getSubjectName(curCert.certHolder);
		String curIssuer = getIssuerName(curCert.certHolder);
		
		if (findIssuer)
		{
			// Find the cert whose subject is equal to the current cert's issuer
			for (int i = 0; i < chain.size(); ++i)
			{
				CertRecord checkCert = (CertRecord)chain.get(i);
				if (curIssuer.equals(getSubjectName(checkCert.certHolder)))
				{
					chain.removeElementAt(i);
					return checkCert;
				}
			}
		}
		else
		{
			// Find the cert whose issuer is equal to the current cert's subject
			for (int i = 0; i < chain.size(); ++i)
			{
				CertRecord checkCert = (CertRecord)chain.get(i);
				if (curSubject.equals(getIssuerName(checkCert.certHolder)))
				{
					chain.removeElementAt(i);
					return checkCert;
				}
			}
		}
		
		return null;
	}
	
	@Override
	public CertificateDetails findCertificateInfo(String subjectName, byte[] hashBytes)
	{
		CertRecord certificate = null;
		for (int i = 0; i < certificates.size(); ++i)
		{
			CertRecord currentRec = (CertRecord)certificates.get(i);
			String subject = getSubjectName(currentRec.certHolder);
			
			// Rules for each record: * selects it, and so does an exact or normalised subject
			// match. A case-insensitive substring match counts only while nothing is selected yet.
			// A match of hashBytes against the full certificate encoding also selects it. Later
			// selections replace earlier ones, so the last exact, * or encoding match wins.
			if (subjectName.equals("*"))
				certificate = currentRec;
			else
			{
				if (CodecUtil.namesEqual(subject, subjectName) || CodecUtil.namesEqual(CertUtil.normalizeName(subject), CertUtil.normalizeName(subjectName)))
					certificate = currentRec;
				else if (certificate == null)
				{
					if (subject.toLowerCase().indexOf(subjectName.toLowerCase()) > -1 ||
						CertUtil.normalizeName(subject).toLowerCase().indexOf(CertUtil.normalizeName(subjectName.toLowerCase())) > -1)
					{
						certificate = currentRec;
					}
				}
			}
			
			if (CodecUtil.bytesEqual(CertUtil.toBinary(hashBytes), getEncodedCertificate(currentRec.certHolder)))
				certificate = currentRec;
		}

		CertificateDetails info = new CertificateDetails();
		if (certificate != null)
		{
			// Besides filling info, this sets the inherited certAlias and certificateBytes from
			// the chosen certificate.
			certAlias = getSubjectName(certificate.certHolder);

			byte[] encodedCert = getEncodedCertificate(certificate.certHolder);
			info.setEncoded(encodedCert);
			info.setValidFrom(getValidFrom(certificate.certHolder));
			info.setValidTo(getValidTo(certificate.certHolder));
			info.setExtensions(getExtensionList(certificate.certHolder));
			info.setIssuer(getIssuerName(certificate.certHolder));
			info.setIssuerDisplayName(getIssuerDisplayName(certificate.certHolder));
			info.setFriendlyName(certificate.certAlias);
			info.setPublicKeyAlgorithm(getPublicKeyAlgorithm(certificate.certHolder));
			info.setPublicKeyBits(getPublicKeyBits(certificate.certHolder));
			info.setPublicKey(getPublicKeyString(certificate.certHolder));
			info.setSerialNumber(getSerialNumber(certificate.certHolder));
			info.setSubject(certAlias);
			info.setSubjectNameHash(getSubjectNameHash(certificate.certHolder));
			info.setMd5Thumbprint(CertUtil.thumbprint("MD5", encodedCert));
			info.setSha1Thumbprint(CertUtil.thumbprint("SHA1", encodedCert));
			info.setSha256Thumbprint(CertUtil.thumbprint("SHA256", encodedCert));
			info.setVersion(getVersion(certificate.certHolder));
			info.setKeyInfo(certificate.keyInfo);
			
			certificateBytes = info.getEncoded();
		}
		else
		{
			// No match, including the case of an empty list, throws StoreException 272.
			throw new StoreException(272, "Cannot find specified certificate.");
		}

		return info;
	}
}
