/*
 * Pairs the outcome of a login attempt with the system user involved; both fields stay null when
 * built with the no-argument constructor.
 */
package renvivik.controleacesso.dto;

import renvivik.controleacesso.model.permissoes.UsuarioSistema;

public class LoginDTO 
{
    /**
     * Three outcomes: success, wrong user or password, and expired password.
     */
    public enum ResultadoLogin { SUCESSO, USUARIO_SENHA_INCORRETOS, SENHA_EXPIRADA } ;

    
    private ResultadoLogin resultado;
    private UsuarioSistema usuario;
    
	public LoginDTO() 
	{

	}

	public LoginDTO(ResultadoLogin resultado, UsuarioSistema usuario) 
	{
		super();
		this.resultado = resultado;
		this.usuario = usuario;
	}

	public ResultadoLogin getResultado() {
		return resultado;
	}

	public void setResultado(ResultadoLogin resultado) {
		this.resultado = resultado;
	}

	public UsuarioSistema getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioSistema usuario) {
		this.usuario = usuario;
	}
    
    
}
