/*
 * Holds an EdDSA algorithm code as an AlgorithmParameterSpec and accepts only the codes 3, 4, 5
 * and 6; the constructor throws StoreException 280 for any other value.
 */
package PriviRel;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;

class EdDsaParameterSpec implements Serializable, AlgorithmParameterSpec
{
	private int algorithm;

	public EdDsaParameterSpec(int algorithm)
	{
		if (algorithm != 3 && algorithm != 4 
			&& algorithm != 5 && algorithm != 6)
		{
			throw new StoreException(280, "Invalid EdDSA algorithm.");
		}
		
		this.algorithm = algorithm;
	}

	public int getAlgorithm()
	{
		return algorithm;
	}
}
