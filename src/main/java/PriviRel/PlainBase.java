/*
 * Subclass of Base that adds nothing of its own.
 */
package PriviRel;

class PlainBase extends Base {
}
