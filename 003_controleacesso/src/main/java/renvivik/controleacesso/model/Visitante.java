/*
 * Maps the visitor kind of Usuario, stored under discriminator value V, cached as an entity and
 * indexed in the Visitante full-text index through the IndexUsuarios interceptor with Lucene's
 * BrazilianAnalyzer. Besides address-style text fields, it holds a stay length and a responsible
 * user, and the responsible user is mapped twice onto the same id_responsavel column. New
 * instances start active.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.jpa.search.IndexUsuarios;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.apache.lucene.analysis.br.BrazilianAnalyzer;
import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Index;
import org.hibernate.search.annotations.Indexed;
import org.hibernate.search.annotations.Store;

/**
 * Representa um visitante do sistema.
 */
@Entity
@DiscriminatorValue("V")
@Cacheable(true)
@Indexed(index = "Visitante", interceptor = IndexUsuarios.class)
@Analyzer(impl = BrazilianAnalyzer.class)
public class Visitante extends Usuario {

    /**
     * Each annotated text field is indexed, analyzed and stored in the search index, so it can be
     * matched by word and read back from search results.
     */
    @Field(index = Index.YES, analyze = Analyze.YES, store = Store.YES)
    private String destino;

    @Field(index = Index.YES, analyze = Analyze.YES, store = Store.YES)
    private String andar;

    @Field(index = Index.YES, analyze = Analyze.YES, store = Store.YES)
    private String quadra;

    @Field(index = Index.YES, analyze = Analyze.YES, store = Store.YES)
    private String lote;

    @Field(index = Index.YES, analyze = Analyze.YES, store = Store.YES)
    private String setor;

    @Field(index = Index.YES, analyze = Analyze.YES, store = Store.YES)
    private String autorizadoPor;

    private Integer duracaoEstadia;

    /**
     * The writable side of id_responsavel: inserts and updates take the foreign key from this
     * value.
     */
    @Column(name="id_responsavel")
    private Long idResponsavel;

    public Visitante() {
        super();
        // Sets ativo to true after the Usuario constructor runs, so each visitor built this way
        // starts active.
        setAtivo(true);
    }

    /**
     * A read-only view of the same id_responsavel column, loaded eagerly and left out of Jackson
     * JSON output; setResponsavel alone does not change the stored key, so idResponsavel must be
     * set to match.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "id_responsavel", insertable = false, updatable = false, nullable = true)
    @JsonIgnore
    private Usuario responsavel;

    public String getDestino() {
        return destino;
    }

    public void setDestino(String destino) {
        this.destino = destino;
    }

    public String getAndar() {
        return andar;
    }

    public void setAndar(String andar) {
        this.andar = andar;
    }

    public String getAutorizadoPor() {
        return autorizadoPor;
    }

    public void setAutorizadoPor(String autorizadoPor) {
        this.autorizadoPor = autorizadoPor;
    }

    public String getQuadra() {
        return quadra;
    }

    public void setQuadra(String quadra) {
        this.quadra = quadra;
    }

    public Integer getDuracaoEstadia() {
        return duracaoEstadia;
    }

    public void setDuracaoEstadia(Integer duracaoEstadia) {
        this.duracaoEstadia = duracaoEstadia;
    }

    public String getLote() {
        return lote;
    }

    public void setLote(String lote) {
        this.lote = lote;
    }

    public String getSetor() {
        return setor;
    }

    public void setSetor(String setor) {
        this.setor = setor;
    }

    public Usuario getResponsavel() {
        return responsavel;
    }

    public void setResponsavel(Usuario responsavel) {
        this.responsavel = responsavel;
    }

    public Long getIdResponsavel() {
        return idResponsavel;
    }

    public void setIdResponsavel(Long idResponsavel) {
        this.idResponsavel = idResponsavel;
    }

}
