/*
 * A fixed algorithm identifier whose parameters are a nested hash algorithm identifier with a
 * fixed OID and absent parameters.
 */
package PriviRel;

class PssParametersBuilder extends AlgorithmId
{
    HashAlgorithmId pssParams = new HashAlgorithmId();

    public PssParametersBuilder()
    {
        super();

        this.algorithm.value = "1.2.840.113549.1.1.8";
        parameters = pssParams;
        pssParams.parameters.setPresent(false);
        pssParams.algorithm.value = "1.3.14.3.2.26";
    }
}
