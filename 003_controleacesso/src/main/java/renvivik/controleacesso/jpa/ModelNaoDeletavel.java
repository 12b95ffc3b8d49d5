/*
 * Base for entities that are marked as deleted instead of removed: BaseDAO sets the deletado flag
 * through setDeletado and filters on deletado = false in its Criteria reads.
 */
package renvivik.controleacesso.jpa;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class ModelNaoDeletavel extends BaseModel {

    /**
     * Starts false both in Java and through the column default, so new rows count as not deleted.
     */
    @Column(name = "deletado", nullable = false, columnDefinition = "boolean not null default false")
    private Boolean deletado = false;

    public boolean isDeletado() {
        return this.deletado;
    }

    public void setDeletado(boolean del) {
        this.deletado = del;
    }
}
