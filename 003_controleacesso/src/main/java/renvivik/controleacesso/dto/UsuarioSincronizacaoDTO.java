/*
 * Holds one user's access data for synchronization: card code, password, expiry date, master and
 * antipassback flags, space counts, and the number of fingerprints and additional users, with an
 * optional schedule table and access point. Three constructors fill progressively more fields, and
 * the no-argument one leaves every field at its default. The Boolean getters turn a null flag into
 * false and store it. The synchronization getters turn space counts into bytes no larger than 15,
 * and clone copies every field through the widest constructor.
 */
package renvivik.controleacesso.dto;

import renvivik.controleacesso.model.PontoAcesso;
import renvivik.controleacesso.model.TabelaHorario;

import java.util.Date;

public class UsuarioSincronizacaoDTO {

    private Long id;

    private String codigocartao;

    private String senha;

    private Date dataexpiracao;

    /**
     * This starts as false only for the two-argument and no-argument constructors; the wider
     * constructors overwrite it with the caller's value, which may be null.
     */
    private Boolean master = false;

    private Integer numerovagas;

    private Integer numerovagasatual;

    private Boolean antipassback;

    private int quantidadeDigitais;

    private int quantidadeUsuariosAdicionais;

    private TabelaHorario tabelahorario;

    private PontoAcesso ponto;
    
    /**
     * Leaves tabelahorario and ponto null; use the twelve-argument constructor when a schedule
     * table or access point is needed.
     */
    public UsuarioSincronizacaoDTO(
    		Long id, 
    		String codigocartao,
    		String senha,
    		Date dataexpiracao,
    		Boolean master,
    		Integer numerovagas,
    		Integer numerovagasatual,
    		Boolean antipassback,
    		int quantidadeDigitais,
    		int quantidadeUsuariosAdicionais) {
    	super();
    	this.id = id;
    	this.codigocartao = codigocartao;
    	this.senha = senha;
    	this.dataexpiracao = dataexpiracao;
    	this.master = master;
    	this.numerovagas = numerovagas;
    	this.numerovagasatual = numerovagasatual;
    	this.antipassback = antipassback;
    	this.quantidadeDigitais = quantidadeDigitais;
    	this.quantidadeUsuariosAdicionais = quantidadeUsuariosAdicionais;
    }
    
    public UsuarioSincronizacaoDTO(
    		Long id, 
    		String codigocartao,
    		String senha,
    		Date dataexpiracao,
    		Boolean master,
    		Integer numerovagas,
    		Integer numerovagasatual,
    		Boolean antipassback,
    		int quantidadeDigitais,
    		int quantidadeUsuariosAdicionais,
    		TabelaHorario tabelahorario,
    		PontoAcesso ponto) {
    	super();
    	this.id = id;
    	this.codigocartao = codigocartao;
    	this.senha = senha;
    	this.dataexpiracao = dataexpiracao;
    	this.master = master;
    	this.numerovagas = numerovagas;
    	this.numerovagasatual = numerovagasatual;
    	this.antipassback = antipassback;
    	this.quantidadeDigitais = quantidadeDigitais;
    	this.quantidadeUsuariosAdicionais = quantidadeUsuariosAdicionais;
    	this.tabelahorario = tabelahorario;
    	this.ponto = ponto;
    }

    /**
     * Sets only id and card code, so master stays false, the int counts stay 0 and every other
     * field stays null.
     */
    public UsuarioSincronizacaoDTO(
    		Long id, 
    		String codigocartao
    		) {
    	super();
    	this.id = id;
    	this.codigocartao = codigocartao;
    }
    
    public UsuarioSincronizacaoDTO() {}

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCodigocartao() {
        return codigocartao;
    }

    public void setCodigocartao(String codigocartao) {
        this.codigocartao = codigocartao;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public Date getDataexpiracao() {
        return dataexpiracao;
    }

    public void setDataexpiracao(Date dataexpiracao) {
        this.dataexpiracao = dataexpiracao;
    }

    /**
     * Writes false back into the field when it is null, so later reads of the field also see false
     * rather than null.
     */
    public Boolean isMaster() {
        if (master == null) {
            master = false;
        }
        return master;
    }

    public void setMaster(Boolean master) {
        this.master = master;
    }

    public Integer getNumerovagas() {
        return numerovagas;
    }

    public void setNumerovagas(Integer numerovagas) {
        this.numerovagas = numerovagas;
    }

    public Integer getNumerovagasatual() {
        return numerovagasatual;
    }

    public void setNumerovagasatual(Integer numerovagasatual) {
        this.numerovagasatual = numerovagasatual;
    }

    /**
     * Unlike isMaster, this returns a primitive, so a null flag is stored and reported as false
     * instead of being unboxed into a NullPointerException.
     */
    public boolean isAntipassback() {
        if (antipassback == null) {
            antipassback = false;
        }
        return antipassback;
    }

    public void setAntipassback(Boolean antipassback) {
        this.antipassback = antipassback;
    }

    public int getQuantidadeDigitais() {
        return quantidadeDigitais;
    }

    public void setQuantidadeDigitais(int quantidadeDigitais) {
        this.quantidadeDigitais = quantidadeDigitais;
    }

    public int getQuantidadeUsuariosAdicionais() {
        return quantidadeUsuariosAdicionais;
    }

    public void setQuantidadeUsuariosAdicionais(int quantidadeUsuariosAdicionais) {
        this.quantidadeUsuariosAdicionais = quantidadeUsuariosAdicionais;
    }

    // Limitado a 15 vagas na sincronização
    public byte getNumeroVagasSincronizacao() {
        // Example: 20 gives 15, 7 gives 7 and null gives 0; values above 15 never reach byteValue,
        // so large counts are capped rather than truncated.
        Integer vagas = getNumerovagas();

        if (vagas == null) {
            return 0;
        } else if (vagas > 15) {
            return 15;
        } else {
            return vagas.byteValue();
        }
    }

    // Limitado a 15 vagas na sincronização
    public byte getNumeroVagasAtualSincronizacao() {

        // Uses the same rule as the total count: null gives 0, and anything above 15 becomes 15.
        Integer vagasAtual = getNumerovagasatual();

        if (vagasAtual == null) {
            return 0;
        } else if (vagasAtual > 15) {
            return 15;
        } else {
            return vagasAtual.byteValue();
        }
    }

    public TabelaHorario getTabelahorario() {
        return tabelahorario;
    }

    public void setTabelahorario(TabelaHorario tabelahorario) {
        this.tabelahorario = tabelahorario;
    }

    public PontoAcesso getPonto() {
        return ponto;
    }

    public void setPonto(PontoAcesso ponto) {
        this.ponto = ponto;
    }

    @Override
    public UsuarioSincronizacaoDTO clone() {
        // Passes the same references for dataexpiracao, tabelahorario and ponto, so the copy
        // shares those objects and changing one of them through either instance is visible in
        // both.
        UsuarioSincronizacaoDTO clone = new UsuarioSincronizacaoDTO(this.id, this.codigocartao, this.senha, this.dataexpiracao, this.master, this.numerovagas,
            this.numerovagasatual, this.antipassback, this.quantidadeDigitais, this.quantidadeUsuariosAdicionais, this.tabelahorario,
            this.ponto
        );
        return clone;
    }
}
