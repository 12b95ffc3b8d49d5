/*
 * Maps Veiculo as a Usuario subtype with discriminator K, adding a CorVeiculo, a MarcaVeiculo and
 * a TipoVeiculo. The first two are entities joined by their own id columns and loaded eagerly with
 * each vehicle, while the TipoVeiculo is an enum stored by name. Apartamento.veiculos picks up
 * these rows through its tipo K filter, and isMotocicleta is the one derived check.
 */
package renvivik.controleacesso.model.condominio;

import renvivik.controleacesso.jpa.annotations.Criterio;
import renvivik.controleacesso.jpa.annotations.PropertyFilter;
import renvivik.controleacesso.jpa.search.IndexUsuarios;
import renvivik.controleacesso.model.Usuario;
import renvivik.controleacesso.model.estacionamento.CorVeiculo;
import renvivik.controleacesso.model.estacionamento.MarcaVeiculo;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.apache.lucene.analysis.br.BrazilianAnalyzer;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.Indexed;

/**
 * The Criterio conditions pair usuariopai with the text "null" and tipo with K, the same value as
 * the discriminator.
 */
@Entity
@DiscriminatorValue("K")
@Criterio(condicoes = { @PropertyFilter(property = "usuariopai", value = "null"),
        @PropertyFilter(property = "tipo", value = "K") })
@Cacheable(value = true)
@Indexed(index = "Veiculo", interceptor = IndexUsuarios.class)
@Analyzer(impl = BrazilianAnalyzer.class)
public class Veiculo extends Usuario {

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "id_cor_veiculo")
    private CorVeiculo corVeiculo;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "id_marca_veiculo")
    private MarcaVeiculo marcaVeiculo;

    // Stored as the constant name and may be null; isMotocicleta treats null as not a motorcycle.
    @Column(name = "tipoVeiculo", nullable = true)
    @Enumerated(EnumType.STRING)
    private TipoVeiculo tipoVeiculo;

    public CorVeiculo getCorVeiculo() {
        return corVeiculo;
    }

    public void setCorVeiculo(CorVeiculo corVeiculo) {
        this.corVeiculo = corVeiculo;
    }

    public MarcaVeiculo getMarcaVeiculo() {
        return marcaVeiculo;
    }

    public void setMarcaVeiculo(MarcaVeiculo marcaVeiculo) {
        this.marcaVeiculo = marcaVeiculo;
    }

    public TipoVeiculo getTipoVeiculo() {
        return tipoVeiculo;
    }

    // The parameter named tipo sets tipoVeiculo, not the tipo discriminator column.
    public void setTipoVeiculo(TipoVeiculo tipo) {
        this.tipoVeiculo = tipo;
    }

    // Returns true only for MOTOCICLETA; null or any other kind, such as TRICICLO, gives false.
    public boolean isMotocicleta(){
        if(this.tipoVeiculo!=null && this.tipoVeiculo==TipoVeiculo.MOTOCICLETA){
            return true;
        }
        return false;
    }
}
