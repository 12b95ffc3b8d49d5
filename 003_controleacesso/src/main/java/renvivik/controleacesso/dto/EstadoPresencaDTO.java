/*
 * Describes one presence record: an id, the user's id, entry time, user type, name and an optional
 * stay duration. Fields are set only through the constructors and setters, with no checks.
 */
package renvivik.controleacesso.dto;

import java.util.Date;

public class EstadoPresencaDTO 
{
	private Long id;
	
	private Long idUsuario;
	
    /**
     * The Date passed in is stored as is, not copied.
     */
    private Date horarioEntrada;
	    
    private String tipoUsuario;
    
    private Integer duracaoEstadia;
    
    private String nome;

	/**
	 * Full form, which also sets duracaoEstadia.
	 */
	public EstadoPresencaDTO(Long id, Long idUsuario, Date horarioEntrada, String tipoUsuario, Integer duracaoEstadia, String nome) 
	{		
		this.id = id;
		this.idUsuario = idUsuario;
		this.horarioEntrada = horarioEntrada;
		this.tipoUsuario = tipoUsuario;
		this.duracaoEstadia = duracaoEstadia;
		this.nome = nome;
	}
	
	/**
	 * Omits duracaoEstadia, which then stays null, so getDuracaoEstadia returns null rather than 0
	 * for objects built this way.
	 */
	public EstadoPresencaDTO(Long id, Long idUsuario, Date horarioEntrada, String tipoUsuario, String nome) 
	{		
		this.id = id;
		this.idUsuario = idUsuario;
		this.horarioEntrada = horarioEntrada;
		this.tipoUsuario = tipoUsuario;
		this.nome = nome;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Long idUsuario) {
		this.idUsuario = idUsuario;
	}

	

	public Date getHorarioEntrada() {
		return horarioEntrada;
	}

	public void setHorarioEntrada(Date horarioEntrada) {
		this.horarioEntrada = horarioEntrada;
	}

	public String getTipoUsuario() {
		return tipoUsuario;
	}

	public void setTipoUsuario(String tipoUsuario) {
		this.tipoUsuario = tipoUsuario;
	}

	public Integer getDuracaoEstadia() {
		return duracaoEstadia;
	}

	public void setDuracaoEstadia(Integer duracaoEstadia) {
		this.duracaoEstadia = duracaoEstadia;
	}

	public String getNome()
	{
		return nome;
	}

	public void setNome(String nome)
	{
		this.nome = nome;
	}   
  
}
