package PriviRel;

/**
 * A storage bucket, as a transfer adapter creates it.
 */
class StorageBucket {
}
