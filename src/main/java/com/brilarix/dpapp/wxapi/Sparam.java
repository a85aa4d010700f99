/*
 * Declares an empty class with no fields or methods.
 */
package com.brilarix.dpapp.wxapi;

public class Sparam {
}
