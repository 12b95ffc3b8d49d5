/*
 * Holds the data needed to check an apartment's access: identity, active flag, access profiles,
 * alert state, a parking group, and car and motorcycle space counts (total and current). The
 * getters for the counts and the motorcycle flag never return null. A missing value is replaced by
 * 0 or false and written back into the field, so reading it also changes the object's state. ativo
 * and alertaAtivo are primitives, so the constructor and setters turn boxed input into plain true
 * or false.
 */
package renvivik.controleacesso.dto;

import renvivik.controleacesso.model.GrupoVagas;
import renvivik.controleacesso.model.PerfilAcesso;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApartamentoValidacaoDTO 
{
	private Long id;
	
	private String nome;
	
	private boolean ativo;
	
	/**
	 * Starts empty, so getPerfis normally returns the live set that callers can add to.
	 */
	private Set<PerfilAcesso> perfis = new HashSet<PerfilAcesso>();	
	
	private boolean alertaAtivo;
	
	private String mensagemAlerta;
	
	private GrupoVagas grupovagas;

	private Integer numeroVagas;
	private Integer numeroVagasAtual;

	private Integer numeroVagasMotocicletas;
	private Integer numeroVagasAtualMotocicletas;
    private Boolean possuiVagasMotocicleta = false;
	
	
	public ApartamentoValidacaoDTO(){};
	
	/**
	 * A null ativo or alertaAtivo becomes false. possuiVagasMotocicleta is stored as given, even
	 * null, and is only replaced by false on the first getter call.
	 */
	public ApartamentoValidacaoDTO(Long id,String nome,Boolean ativo,Integer numeroVagas,Integer numeroVagasAtual,Integer numeroVagasMotocicletas,Integer numeroVagasAtualMotocicletas,Boolean possuiVagasMotocicleta,Boolean alertaAtivo , String mensagem )
	{
		this.id = id;
		this.nome = nome;
		this.ativo = ativo == null ? false : ativo.booleanValue();
		this.alertaAtivo = alertaAtivo == null ? false : alertaAtivo.booleanValue();
		this.mensagemAlerta = mensagem;
		this.numeroVagas = numeroVagas;
		this.numeroVagasAtual = numeroVagasAtual;		
		this.numeroVagasMotocicletas = numeroVagasMotocicletas;
		this.numeroVagasAtualMotocicletas = numeroVagasAtualMotocicletas;
		this.possuiVagasMotocicleta = possuiVagasMotocicleta;
	}
	
	
	public Long getId() {
		return id;
	}


	public void setId(Long id) {
		this.id = id;
	}


	public String getNome() {
		return nome;
	}


	public void setNome(String nome) {
		this.nome = nome;
	}


	public boolean isAtivo() {
		return ativo;
	}


	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}


	/**
	 * If the field was set to null, a new empty set is returned without being assigned, so each
	 * such call yields a separate set.
	 */
	public Set<PerfilAcesso> getPerfis() {
		Set<PerfilAcesso> perfis = this.perfis;
		if(perfis == null) perfis = new HashSet<PerfilAcesso>();
		return perfis;
	}


	public void setPerfis(Set<PerfilAcesso> perfis) {
		this.perfis = perfis;
	}

	
	/**
	 * Copies the list into a new HashSet, so duplicates collapse and later changes to the list are
	 * not seen; a null list throws NullPointerException.
	 */
	public void setPerfis(List<PerfilAcesso> perfis) 
	{
		this.perfis = new HashSet<>(perfis);
	}

	public Boolean getAlertaAtivo()
  {
    return alertaAtivo;
  }


  /**
   * The Boolean is unboxed into the primitive field, so passing null throws NullPointerException.
   */
  public void setAlertaAtivo(Boolean alertaAtivo)
  {
    this.alertaAtivo = alertaAtivo;
  }


  public String getMensagemAlerta()
  {
    return mensagemAlerta;
  }


  public void setMensagemAlerta(String mensagemAlerta)
  {
    this.mensagemAlerta = mensagemAlerta;
  }


  public GrupoVagas getGrupovagas()
  {
    return grupovagas;
  }


  public void setGrupovagas(GrupoVagas grupovagas)
  {
    this.grupovagas = grupovagas;
  }
  

	/**
	 * Example: after the constructor receives a null numeroVagas, this returns 0 and the field now
	 * holds 0.
	 */
	public Integer getNumeroVagas() 
	{
		if(numeroVagas == null) numeroVagas = 0;
		return numeroVagas;
	}


	public void setNumeroVagas(Integer numeroVagas) 
	{
		this.numeroVagas = numeroVagas;
	}


	public Integer getNumeroVagasAtual() 
	{
		if(numeroVagasAtual == null) numeroVagasAtual = 0;
		return numeroVagasAtual;
	}


	public void setNumeroVagasAtual(Integer numeroVagasAtual) 
	{
		this.numeroVagasAtual = numeroVagasAtual;
	}


  public Integer getNumeroVagasMotocicletas()
  {
    if(numeroVagasMotocicletas == null) numeroVagasMotocicletas = 0;
    return numeroVagasMotocicletas;
  }


  public void setNumeroVagasMotocicletas(Integer numeroVagasMotocicletas)
  {
    this.numeroVagasMotocicletas = numeroVagasMotocicletas;
  }


  public Integer getNumeroVagasAtualMotocicletas()
  {
    if(numeroVagasAtualMotocicletas == null) numeroVagasAtualMotocicletas = 0;
    return numeroVagasAtualMotocicletas;
  }


  public void setNumeroVagasAtualMotocicletas(Integer numeroVagasAtualMotocicletas)
  {
    this.numeroVagasAtualMotocicletas = numeroVagasAtualMotocicletas;
  }


  
  public Boolean getPossuiVagasMotocicleta()
  {
    if(possuiVagasMotocicleta == null) possuiVagasMotocicleta = false;
    return possuiVagasMotocicleta;
  }


  public void setPossuiVagasMotocicleta(Boolean possuiVagasMotocicleta)
  {
    this.possuiVagasMotocicleta = possuiVagasMotocicleta;
  }
	
}
