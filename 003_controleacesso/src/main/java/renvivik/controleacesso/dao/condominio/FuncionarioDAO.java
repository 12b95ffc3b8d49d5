/*
 * Passes Funcionario.class to the UsuarioDAO constructor; the erased type parameter alone gives no
 * class object at runtime.
 */
package renvivik.controleacesso.dao.condominio;

import renvivik.controleacesso.dao.UsuarioDAO;
import renvivik.controleacesso.model.condominio.Funcionario;

/**
 * UsuarioDAO bound to Funcionario.
 */
public class FuncionarioDAO extends UsuarioDAO<Funcionario> {

	public FuncionarioDAO() {
		super(Funcionario.class);
	}
}
