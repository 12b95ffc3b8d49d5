/*
 * Specializes the user DAO for UsuarioEspecial, so saves use the inherited card-code, fingerprint
 * and CPF handling. The tipo is read from UsuarioEspecial's DiscriminatorValue, falling back to U.
 * The class adds a card-code lookup restricted to tipo E.
 */
package renvivik.controleacesso.dao;

import renvivik.controleacesso.model.Usuario;
import renvivik.controleacesso.model.UsuarioEspecial;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class UsuarioEspecialDAO extends UsuarioDAO<UsuarioEspecial> {

    private static final Logger logger = Logger.getLogger(UsuarioDAO.class.getName());

    public UsuarioEspecialDAO() {
        super(UsuarioEspecial.class);
    }

    /**
     * Queries the whole Usuario hierarchy filtered on tipo 'E' and returns the first match.
     * Returns null when nothing matches; a failed query is reported as an exception.
     */
    public Usuario buscarPorCodigoCartao(String codigocartao) {

        EntityManager em = getEntityManager();

        try {

            String temp = "select user from Usuario user where (user.codigocartao=:codigocartao) and (user.tipo='E')";

            Query q = em.createQuery(temp);

            q.setParameter("codigocartao", codigocartao);

            // No ativo or deletado filter applies. When several tipo E users share the code, the
            // first row returned is used.
            List<Usuario> resultados = q.getResultList();

            if (resultados.size() <= 0) {
                return null;
            }

            return resultados.get(0);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Falha ao consultar cartão: " + codigocartao, e);
            throw new RuntimeException("Falha ao consultar cartão: " + codigocartao, e);
        } finally {
            closeEntityManager();
        }
    }
}
