/*
 * Common mapped superclass for entities. It adds a last-change timestamp refreshed by JPA
 * lifecycle callbacks and a @Version counter that the provider uses for optimistic locking.
 * Subclasses must expose their id, which BaseDAO uses to reload inserted rows.
 */
package renvivik.controleacesso.jpa;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;

@MappedSuperclass
public abstract class BaseModel implements Serializable {

    @Temporal(TemporalType.TIMESTAMP)
    private Date ultimaatualizacao;

    /**
     * Managed by the JPA provider: it is incremented on each update, and a merge carrying an older
     * value fails with OptimisticLockException.
     */
    @Version
    private Long versao;

    public abstract Long getId();

    public Date getUltimaatualizacao() {
        return ultimaatualizacao;
    }

    public void setUltimaatualizacao(Date ultimaatualizacao) {
        this.ultimaatualizacao = ultimaatualizacao;
    }

    public Long getVersao() {
        return versao;
    }

    public void setVersao(Long versao) {
        this.versao = versao;
    }

    /**
     * Runs when the entity is persisted and before each update is written, so any value set
     * through setUltimaatualizacao is replaced by the current time.
     */
    @PreUpdate
    @PrePersist
    public void updateTimeStamps() {
        ultimaatualizacao = new Date();
    }
}
