package PriviRel;

/**
 * An object kept in a storage bucket, as a transfer adapter creates it.
 */
class StorageObject {
}
