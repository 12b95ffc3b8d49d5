/*
 * Key-value setting stored in the configuracao table, keyed by chave and cached. The value is
 * always held as text in valor, and tipo says how to read it. The transient getValor methods parse
 * valor only when tipo matches a name exactly, with case: "int", "Long" or "boolean". Otherwise
 * they return 0, 0L or false.
 */
package renvivik.controleacesso.model;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Table(name = "configuracao")
@Cacheable(value = true)
public class Configuracao {
    
    @Id
    private String chave;
    @NotNull
    @Size(max=2048)
    private String valor;
    private String descricao;
    private String tipo;    
    
    /**
     * Visible by default, and getVisivel also turns a null column value into true.
     */
    private Boolean visivel = true;

    public Configuracao(){
        this.tipo = "string";
    }

    public Configuracao(String chave, String valor) {
        // Calls this() first, so tipo starts as lowercase "string" before the key and value are
        // set.
        this();
        this.chave = chave;
        this.valor = valor;
    }

    public Configuracao(String chave, String tipo, String valor) {
        this();
        this.chave = chave;
        this.valor = valor;
        this.tipo = tipo;
    }

    public String getChave() {
        return chave;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }

    public String getValor() {
        return valor;
    }
    
    
	/**
	 * With tipo "int", "42" gives 42, null or "" gives 0, and non-numeric text throws
	 * NumberFormatException.
	 */
	@Transient
	public int getValorInt() {
        if (getTipo().equals("int")) {
            if (valor != null && !valor.isEmpty()) {
                return Integer.parseInt(valor);
            }
            return 0;
        } else {
            return 0;
        }
    }
	
	/**
	 * Needs tipo to be exactly "Long". A setting typed "long" or "int" returns 0L.
	 */
	@Transient
    public Long getValorLong() {
        if (getTipo().equals("Long")) {
            if (valor != null && !valor.isEmpty()) {
                return Long.parseLong(valor);
            }
            return 0L;
        } else {
            return 0L;
        }
    }

    @Transient
    public boolean getValorBoolean() {
        // With tipo "boolean", any text other than "true" in any case gives false.
        if (getTipo().equals("boolean")) {
            if (valor != null) {
                return Boolean.parseBoolean(valor);
            }
            
        } 
        return false;
        
    }
    
    @Transient
    public Object getValorObject(){
        Object value = null;
        // Unlike getValorInt, an "int" setting whose valor is null or empty throws
        // NumberFormatException here. A "Long" setting comes back as its raw String.
        if (getTipo().equals("boolean")) {
            value = Boolean.parseBoolean(getValor());
        }else if(getTipo().equals("int")){
            value = Integer.parseInt(getValor());
        }else{
            value = getValor();
        }
        return value;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Fills a null tipo with "String", while the constructors use "string". Neither matches the
     * typed getters, so both count as text.
     */
    public String getTipo() {
        if (this.tipo == null) {
            this.tipo = "String";
        }
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Boolean getVisivel() {
        if (visivel == null) {
            visivel = true;
        }
        return visivel;
    }

    public void setVisivel(Boolean visivel) {
        this.visivel = visivel;
    }
}
