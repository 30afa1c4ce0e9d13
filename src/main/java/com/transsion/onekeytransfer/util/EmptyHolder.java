/*
 * Declares a package-private class with no members.
 */
package com.transsion.onekeytransfer.util;

class EmptyHolder {
}
