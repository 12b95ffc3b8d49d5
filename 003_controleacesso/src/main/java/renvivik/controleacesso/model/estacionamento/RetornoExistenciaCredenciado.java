/*
 * Result holder for a credential check, built in one of two shapes: either a user with a validity
 * flag, or an access event type with a permission flag.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.model.TipoEventoAcesso;
import renvivik.controleacesso.model.Usuario;

public class RetornoExistenciaCredenciado {

	private boolean credenciadoValido;
	private Usuario usuario;
	private TipoEventoAcesso tipoEventoAcesso;
	private boolean credenciadoPermitido;
	
	
	/**
	 * Leaves tipoEventoAcesso null and credenciadoPermitido false; the other constructor leaves
	 * usuario null and credenciadoValido false, so readers must know which shape they got.
	 */
	public RetornoExistenciaCredenciado(Usuario usuario,boolean valido){
		this.credenciadoValido = valido;
		this.usuario = usuario;
	}
	
	public RetornoExistenciaCredenciado(TipoEventoAcesso tipoEventoAcesso, boolean permitido){
		this.credenciadoPermitido = permitido;
		this.tipoEventoAcesso = tipoEventoAcesso;
	}

	public boolean isCredenciadoValido() {
		return credenciadoValido;
	}

	public void setCredenciadoValido(boolean credenciadoValido) {
		this.credenciadoValido = credenciadoValido;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public TipoEventoAcesso getTipoEventoAcesso() {
		return tipoEventoAcesso;
	}

	public void setTipoEventoAcesso(TipoEventoAcesso tipoEventoAcesso) {
		this.tipoEventoAcesso = tipoEventoAcesso;
	}

	public boolean isCredenciadoPermitido() {
		return credenciadoPermitido;
	}

	public void setCredenciadoPermitido(boolean credenciadoPermitido) {
		this.credenciadoPermitido = credenciadoPermitido;
	}
	
	
	
}
