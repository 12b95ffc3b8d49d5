/*
 * Maps one permission row of an operator group: which Permissao it grants, plus read, write and
 * delete flags. This class owns the relation, and the id_grupo column is written from its grupo
 * field. Two transient getters expose the enum's display label and its type as strings, and both
 * return null when no permission is set.
 */
package renvivik.controleacesso.model.permissoes;

import com.fasterxml.jackson.annotation.JsonBackReference;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "operador_grupo_permissao")
@SequenceGenerator(name = "seq_operador_grupo_permissao", sequenceName = "operador_grupo_permissao_id_seq", allocationSize = 1)
public class OperadorGrupoPermissao {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_operador_grupo_permissao")
    private Long id;
    /**
     * This field is a nullable Boolean, unlike the primitive, non-null leitura and escrita. A null
     * here means the value is taken from escrita, through getDelecao.
     */
    private Boolean delecao;
    @Column(nullable = false)
    private boolean leitura;
    @Column(nullable = false)
    private boolean escrita;
    /**
     * Stored as the constant's identifier text. Renaming a Permissao constant would leave existing
     * rows with a value that no longer matches any constant.
     */
    @Enumerated(EnumType.STRING)
    @Column(nullable = false)
    private Permissao permissao;
    /**
     * Only refresh cascades to the group. Saving or deleting a row does not save or delete its
     * group.
     */
    @ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_grupo")
    @JsonBackReference
    private OperadorGrupo grupo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isLeitura() {
        return leitura;
    }

    public void setLeitura(boolean leitura) {
        this.leitura = leitura;
    }

    public boolean isEscrita() {
        return escrita;
    }

    public void setEscrita(boolean escrita) {
        this.escrita = escrita;
    }

    public Permissao getPermissao() {
        return permissao;
    }

    @Transient
    public String getPermissaoDescricao() {
        if (permissao != null) {
            return permissao.getName();
        }
        return null;
    }
    
    /**
     * Gives the TipoPermissao constant's text, for example "MARCADOR".
     */
    @Transient
    public String getPermissaoTipo() {
        if (permissao != null) {
            return permissao.getTipoPermissao().toString();
        }
        return null;
    }

    public void setPermissao(Permissao permissao) {
        this.permissao = permissao;
    }

    public OperadorGrupo getGrupo() {
        return grupo;
    }

    public void setGrupo(OperadorGrupo grupo) {
        this.grupo = grupo;
    }

    /**
     * The fallback is computed on every read and not stored. With delecao null and escrita true,
     * the result is true. With delecao false and escrita true, the result is false.
     */
    public Boolean getDelecao() {
        if (delecao == null) {
            return this.escrita;
        } else {
            return delecao;
        }
    }

    public void setDelecao(Boolean delecao) {
        this.delecao = delecao;
    }

}
