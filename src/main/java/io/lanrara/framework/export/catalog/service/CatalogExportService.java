/*
 * Contract for producing one site's catalogue export from an ExportContext; failures surface as
 * CatalogExportException.
 */
package io.lanrara.framework.export.catalog.service;

import io.lanrara.framework.export.catalog.exception.CatalogExportException;
import io.lanrara.framework.export.catalog.service.dto.ExportContext;

public interface CatalogExportService {

    /**
     * Writes the site's catalogue export file.
     */
    void export(ExportContext exportContext) throws CatalogExportException;
}
