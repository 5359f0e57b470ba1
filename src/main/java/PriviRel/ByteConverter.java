package PriviRel;

/**
 * The byte and text helpers under the name the response writers use: toBytes gives UTF-8.
 */
class ByteConverter extends CodecUtil {
}
