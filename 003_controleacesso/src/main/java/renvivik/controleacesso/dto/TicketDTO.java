/*
 * Carries a user's id, name and card code as a small ticket record.
 */
package renvivik.controleacesso.dto;

import renvivik.controleacesso.model.Usuario;

public class TicketDTO {
    
    private Long id;
    
    private String nome;    
    
    private String codigocartao;    
    
    public TicketDTO() {};
    
    /**
     * The third argument, numero, is stored as codigocartao.
     */
    public TicketDTO( Long id , String nome , String numero )
    {
    	this.setId(id);
    	this.nome   = nome;
    	this.codigocartao = numero;
    }

	public String getNome() {
		return nome;
	}
	
	/**
	 * Copies id, name and card code from a Usuario; a null argument throws NullPointerException.
	 */
	public static TicketDTO fromUsuario(Usuario u) {
		return new TicketDTO(u.getId(),u.getNome(),u.getCodigocartao());
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getCodigocartao() {
		return codigocartao;
	}

	public void setCodigocartao(String codigocartao) {
		this.codigocartao = codigocartao;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
}
