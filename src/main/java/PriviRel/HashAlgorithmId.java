package PriviRel;

/**
 * An AlgorithmId naming a hash algorithm.
 */
class HashAlgorithmId extends AlgorithmId {
}
