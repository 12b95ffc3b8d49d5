/*
 * Hibernate Search indexing interceptor that keeps ModelNaoDeletavel entities flagged by
 * isDeletado out of the index. Additions of deleted entities are skipped. Updates, and collection
 * updates that reuse the update rule, refresh live entries and remove deleted ones. Real deletions
 * keep the default handling.
 */
package renvivik.controleacesso.jpa.search;

import renvivik.controleacesso.jpa.ModelNaoDeletavel;

import org.hibernate.search.indexes.interceptor.EntityIndexingInterceptor;
import org.hibernate.search.indexes.interceptor.IndexingOverride;

public class IndexNaoDeletados implements EntityIndexingInterceptor<ModelNaoDeletavel> {

    @Override
    public IndexingOverride onAdd(ModelNaoDeletavel entity) {
        if (!entity.isDeletado()) {
            return IndexingOverride.APPLY_DEFAULT;
        } else {
            return IndexingOverride.SKIP;
        }
    }

    @Override
    public IndexingOverride onUpdate(ModelNaoDeletavel entity) {
        if (!entity.isDeletado()) {
            return IndexingOverride.UPDATE;
        } else {
            // When the deletado flag becomes true through an ordinary update, this is where the
            // entry is dropped from the index.
            return IndexingOverride.REMOVE;
        }
    }

    @Override
    public IndexingOverride onDelete(ModelNaoDeletavel entity) {
        return IndexingOverride.APPLY_DEFAULT;
    }

    @Override
    public IndexingOverride onCollectionUpdate(ModelNaoDeletavel entity) {
        return onUpdate(entity);
    }

}
