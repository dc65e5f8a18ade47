/*
 * Checked exception that wraps any failure of a catalogue export, keeping the original cause.
 */
package io.lanrara.framework.export.catalog.exception;

public class CatalogExportException extends Exception {

    public CatalogExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
