/*
 * Package-private KCDiv subtype that KCLayout detects to size content against the enclosing
 * viewport.
 */
package com.calrovik.commons.kcomponents;

class KCScrollDiv extends KCDiv
{
}
