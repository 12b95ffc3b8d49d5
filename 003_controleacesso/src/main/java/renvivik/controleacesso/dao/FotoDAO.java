package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.Foto;

/**
 * Acesso aos dados do objeto Foto
 */
public class FotoDAO extends BaseDAO<Foto> {

	public FotoDAO() {
		super(Foto.class);
	}
}
