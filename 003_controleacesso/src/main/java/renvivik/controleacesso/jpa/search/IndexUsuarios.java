/*
 * Applies to Usuario entities the same isDeletado rules. Additions of deleted users are skipped.
 * Updates refresh a live user's entry and remove a deleted user's entry. Physical deletions fall
 * back to the default behaviour.
 */
package renvivik.controleacesso.jpa.search;

import renvivik.controleacesso.model.Usuario;

import org.hibernate.search.indexes.interceptor.EntityIndexingInterceptor;
import org.hibernate.search.indexes.interceptor.IndexingOverride;

/**
 * Interceptador de indexação que mantém fora do índice os usuários deletados.
 */
public class IndexUsuarios implements EntityIndexingInterceptor<Usuario> {

    @Override
    public IndexingOverride onAdd(Usuario entity) {
        if (!entity.isDeletado()) {
            return IndexingOverride.APPLY_DEFAULT;
        } else {
            return IndexingOverride.SKIP;
        }
    }

    @Override
    public IndexingOverride onUpdate(Usuario entity) {
        if (!entity.isDeletado()) {
            return IndexingOverride.UPDATE;
        } else {
            return IndexingOverride.REMOVE;
        }
    }

    @Override
    public IndexingOverride onDelete(Usuario entity) {
        return IndexingOverride.APPLY_DEFAULT;
    }

    /**
     * Collection changes are judged like any other update, so a deleted user's entry is removed
     * here too.
     */
    @Override
    public IndexingOverride onCollectionUpdate(Usuario entity) {
        return onUpdate(entity);
    }


}
