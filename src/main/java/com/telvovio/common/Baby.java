/*
 * An empty public class with no fields or methods of its own.
 */
package com.telvovio.common;

public class Baby {
}
