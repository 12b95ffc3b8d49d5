/*
 * Persists PerfilAcesso records so that each ItemPerfilAcesso and PerfilAntipassback they hold
 * points back to its profile. This holds whether a profile is saved through saveNew, through
 * saveUpdate, or through the inherited novo and update, which are overridden to route through
 * them. The class also finds the non-deleted users who hold a profile and the profile flagged as
 * special for all points.
 */
package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.ItemPerfilAcesso;
import renvivik.controleacesso.model.PerfilAcesso;
import renvivik.controleacesso.model.PerfilAntipassback;
import renvivik.controleacesso.model.Usuario;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Acesso aos dados do objeto Perfil
 */
public class PerfilAcessoDAO extends BaseDAO<PerfilAcesso> {

	private static final Logger logger = Logger.getLogger(PerfilAcessoDAO.class.getName());


	public PerfilAcessoDAO() {
        super(PerfilAcesso.class);
    }

    public PerfilAcesso saveNew(PerfilAcesso u) {
        linkItems(u);
        return super.novo(u);

    }

    public PerfilAcesso saveUpdate(PerfilAcesso u) {
        linkItems(u);
        return super.update(u);

    }

    /**
     * Points each child back at u before writing. Both collections must be non-null, or the loop
     * throws NullPointerException.
     */
    private void linkItems(PerfilAcesso u){
        for (ItemPerfilAcesso ipa: u.getItensPerfilAcesso())
            ipa.setPerfilacesso(u);

        for (PerfilAntipassback pa: u.getItensantipassback())
            pa.setPerfilacesso(u);
    }

    /**
     * Returns null rather than an empty list when the query fails, which lets callers tell a
     * failure apart from a profile with no users.
     */
    public List<Usuario> findUsers(PerfilAcesso p) {
		final EntityManager em = getEntityManager();
		List<Usuario> resultado = null;
		try {
			String temp = "SELECT user FROM Usuario user WHERE :perfil MEMBER OF user.perfis AND (user.deletado=false)";
			Query q = em.createQuery(temp);
			q.setParameter("perfil", p);
			resultado = q.getResultList();
		} catch (Exception e) {
			logger.log(Level.INFO, "Falha ao localizar os usuarios do perfil: " + p.getNome());
			resultado = null;
		} finally {
			closeEntityManager();
		}
		return resultado;

	}

	/**
	 * When several profiles carry the flag, the first row returned is used, since the query has no
	 * ordering. null means that none was found or that the lookup failed.
	 */
	public PerfilAcesso findSpecialProfile() {
		final EntityManager em = getEntityManager();
		List<PerfilAcesso> resultado = null;
		try {
			String temp = "SELECT pa FROM PerfilAcesso pa WHERE pa.especialTodosPontos=true";
			Query q = em.createQuery(temp);
			resultado = q.getResultList();
			if (resultado == null || resultado.size()<1)
				return null;
			return resultado.get(0);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Falha ao localizar o perfil especial.");
		} finally {
			closeEntityManager();
		}
		return null;
	}

	// Garante que os itens sejam vinculados ao perfil antes de gravar
	@Override
	public PerfilAcesso update(PerfilAcesso entity) {
		// Sends generic updates through saveUpdate so children are linked on every save path.
		return saveUpdate(entity);
	}

	/**
	 * Routes generic inserts through saveNew, which calls super.novo, so this override does not
	 * recurse.
	 */
	@Override
	public PerfilAcesso novo(PerfilAcesso entity) {
		return saveNew(entity);
	}
}
