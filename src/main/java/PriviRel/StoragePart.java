package PriviRel;

/**
 * One part of an object moved in parts, as a transfer adapter creates it.
 */
class StoragePart {
}
