/*
 * Copies a Permissao's text, type and two flags into a flat object with getters and setters, and
 * orders such objects by their descriptions. The constructor reads everything once, so later
 * changes to the source Permissao do not show up here.
 */
package renvivik.controleacesso.dto;

import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.model.permissoes.TipoPermissao;

public class PermissaoDTO implements Comparable{
    
    /**
     * nome takes the permission's toString() text and descricao takes getName(); the two may
     * differ, and compareTo sorts only by descricao.
     */
    public PermissaoDTO(Permissao permissao){
        this.nome = permissao.toString();
        this.descricao = permissao.getName();
        this.tipo = permissao.getTipoPermissao();
        this.estacionamento = permissao.isEstacionamento();
        this.condominio = permissao.isCondominio();
    }
    
    private String nome;
    private String descricao;
    private boolean estacionamento;
    private boolean condominio;
    private TipoPermissao tipo;

    public String getNome() {
        return nome;
    }
    
    public void setNome(String nome) {
        this.nome = nome;
    }
    
    public String getDescricao() {
        return descricao;
    }
    
    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Orders by descricao with String.compareTo, which is case-sensitive, so "b" sorts after "A".
     * Any argument that is not a PermissaoDTO compares as equal (0). descricao must be non-null on
     * this object.
     */
    @Override
    public int compareTo(Object o) {
        if(o instanceof PermissaoDTO){
            return descricao.compareTo(((PermissaoDTO)o).getDescricao());
        }else return 0;
    }

    public boolean isEstacionamento() {
        return estacionamento;
    }

    public void setEstacionamento(boolean estacionamento) {
        this.estacionamento = estacionamento;
    }

    public TipoPermissao getTipo() {
        return tipo;
    }

    public void setTipo(TipoPermissao tipo) {
        this.tipo = tipo;
    }

    public boolean isCondominio() {
        return condominio;
    }

    public void setCondominio(boolean condominio) {
        this.condominio = condominio;
    }
    
}
