/*
 * Checked exception that carries only a cause; the tests expect it for a missing file, a missing
 * resource and malformed XML.
 */
package org.mule.tools.devkit.ctf.exceptions;

/**
 * Wraps any failure raised while building or serializing a StAX reader in XMLUtils.
 */
public class XMLUtilsException extends Exception {
    private static final long serialVersionUID = 1L;

    public XMLUtilsException(Throwable cause) {
        super(cause);
    }
}
