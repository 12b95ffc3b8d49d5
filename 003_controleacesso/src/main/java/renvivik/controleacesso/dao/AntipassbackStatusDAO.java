package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.Antipassback;
import renvivik.controleacesso.model.AntipassbackStatus;
import renvivik.controleacesso.model.Dispositivo;
import renvivik.controleacesso.model.PontoAcesso;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Realiza o acesso a dados da entidade AntipassbackStatus
 */
public class AntipassbackStatusDAO extends BaseDAO<AntipassbackStatus> {

    private PontoAcessoDAO pontoAcessoDAO = new PontoAcessoDAO();
    private AntipassbackDAO antipassbackDAO = new AntipassbackDAO();
    private Logger logger = Logger.getLogger(AntipassbackStatusDAO.class.getName());

    public AntipassbackStatusDAO() {
        super(AntipassbackStatus.class);
    }

    /**
     * Localiza o ponto de entrada do dispositivo, de acordo com a regra de antipassback
     *
     * @param d dispositivo
     * @return ponto de acesso de entrada
     */
    public PontoAcesso findEntryPoint(Dispositivo d) {

        // The device has two access points, looked up as index 0 and index 1. If the lookup fails,
        // the points not found stay null.
        PontoAcesso pa1 = null,
                pa2 = null,
                pontoEntrada = null;

        try {
            pa1 = pontoAcessoDAO.localizarPorDispositivoEPorta(d, 0);
            pa2 = pontoAcessoDAO.localizarPorDispositivoEPorta(d, 1);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Nao foi possivel localizar o ponto de acesso", e);
        }

        // A regra encontrada com a ordem (origem, destino) define qual ponto é a entrada
        Antipassback apb = antipassbackDAO.findByPontosAcesso(pa1, pa2);
        // The order stored in the rule decides the entry. Example: with a rule from A to B, points
        // 0=A and 1=B give entry A; a rule from B to A gives entry B. With no rule in either
        // order, the result is null.
        if (apb == null) {
            apb = antipassbackDAO.findByPontosAcesso(pa2, pa1);
            if (apb != null) {
                pontoEntrada = pa2;
            } else {
                return null;
            }
        } else {
            pontoEntrada = pa1;
        }
        return pontoEntrada;
    }

    /**
     * Localiza o ponto de saida do dispositivo, de acordo com a regra de antipassback
     *
     * @param d dispositivo
     * @return ponto de acesso de saida
     */
    public PontoAcesso findExitPoint(Dispositivo d) {
        PontoAcesso pa1 = null,
                pa2 = null,
                pontoSaida = null;

        try {
            pa1 = pontoAcessoDAO.localizarPorDispositivoEPorta(d, 0);
            pa2 = pontoAcessoDAO.localizarPorDispositivoEPorta(d, 1);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Nao foi possível localizar o ponto de acesso", e);
        }

        // Determina o ponto de saida pela ordem dos pontos na regra de antipassback
        Antipassback apb = antipassbackDAO.findByPontosAcesso(pa1, pa2);
        // This mirrors findEntryPoint. The exit is the second point of whichever rule order
        // exists, so with a rule from A to B the exit is B. With no rule, the result is null.
        if (apb == null) {
            apb = antipassbackDAO.findByPontosAcesso(pa2, pa1);
            if (apb != null) {
                pontoSaida = pa1;
            } else {
                return null;
            }
        } else {
            pontoSaida = pa2;
        }
        return pontoSaida;
    }

    /**
     * Localiza o registro do AntiPassbackStatus de acordo com o usuario e o antipassback informado
     *
     * @param idUsuario id do usuario
     * @param id        id da regra de antipassback
     * @return anti-passback status
     */
    public AntipassbackStatus findByUsuarioAndRegra(Long idUsuario, Long id) {
        EntityManager em = getEntityManager();
        AntipassbackStatus resultado;
        try {
            // When several rows match, only the first is used. No match or a query failure both
            // give null.
            String temp = "select aps from AntipassbackStatus aps where (aps.usuario.id=:usuario) AND (aps.antipassback.id=:id)";
            Query q = em.createQuery(temp);
            q.setParameter("usuario", idUsuario);
            q.setParameter("id", id);

            // só localiza um!
            List l = q.getResultList();
            resultado = l != null && l.size() > 0 ? (AntipassbackStatus) l.get(0) : null;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Falha ao localizar ap status", e);
            resultado = null;
        } finally {
            closeEntityManager();
        }
        return resultado;
    }

    /**
     * Remove o estado de antipassback referente ao usuario e regra
     *
     * @param idUsuario id do usuario
     * @param idRegra   id da regra
     */
    public void deleteByUsuarioAndRegra(Long idUsuario, Long idRegra) {
        EntityManager em = getEntityManager();
        // A bulk delete bypasses the persistence context, so already loaded AntipassbackStatus
        // entities are not updated. Failures are rolled back and printed, not thrown, so callers
        // cannot tell whether anything was removed.
        final String query = "delete AntipassbackStatus aps where aps.usuario.id=:idUsuario and aps.antipassback.id=:idRegra";

        try {
            em.getTransaction().begin();
            Query q = em.createQuery(query);
            q.setParameter("idUsuario", idUsuario);
            q.setParameter("idRegra", idRegra);
            q.executeUpdate();
            em.getTransaction().commit();
        } catch (Exception e) {
            em.getTransaction().rollback();
            e.printStackTrace();
        } finally {
            closeEntityManager();
        }
    }

    /**
     * Remove o estado de antipassback de todos os usuários que estão referenciando idRegra
     *
     * @param idRegra regra cadastrada
     */
    public void deleteByRegra(Long idRegra) {
        EntityManager em = getEntityManager();
        // Removes the state of every user under this rule in one statement. Failures are rolled
        // back and printed, not thrown.
        final String query = "delete AntipassbackStatus aps where aps.antipassback.id=:idRegra";

        try {
            em.getTransaction().begin();
            Query q = em.createQuery(query);
            q.setParameter("idRegra", idRegra);
            q.executeUpdate();
            em.getTransaction().commit();
        } catch (Exception e) {
            em.getTransaction().rollback();
            e.printStackTrace();
        } finally {
            closeEntityManager();
        }
    }

    /**
     * Localiza todos os estados de antipassback que estão associados ao idRegra
     *
     * @param idRegra id da regra
     */
    public List<AntipassbackStatus> findByRegra(Long idRegra) {
        // Returns null when the query fails and an empty list when nothing matches.
        List<AntipassbackStatus> resultado = null;
        EntityManager em = getEntityManager();
        final String query = "select aps from AntipassbackStatus aps where aps.antipassback.id=:idRegra";

        try {
            em.getTransaction().begin();
            Query q = em.createQuery(query);
            q.setParameter("idRegra", idRegra);
            resultado = q.getResultList();
        } catch (Exception e) {
            em.getTransaction().rollback();
            e.printStackTrace();
        } finally {
            closeEntityManager();
        }

        return resultado;
    }

    /**
     * Remove o estado de antipassback que tenha o id informado
     *
     * @param id id do estado de antipassback
     */
    public void deleteStatus(Long id) {
        EntityManager em = getEntityManager();
        // Deleting an id that does not exist changes nothing and raises no error.
        final String query = "delete AntipassbackStatus aps where aps.id=:id";

        try {
            em.getTransaction().begin();
            Query q = em.createQuery(query);
            q.setParameter("id", id);
            q.executeUpdate();
            em.getTransaction().commit();
        } catch (Exception e) {
            em.getTransaction().rollback();
            e.printStackTrace();
        } finally {
            closeEntityManager();
        }
    }

    /**
     * Encontra os estados de antipassback do usuario ou dos usuarios cujo pai é o usuario informado
     *
     * @param id id do usuario
     * @return estados de antipassback encontrados
     */
    public List<AntipassbackStatus> findByUsuarioOrParent(Long id) {
        EntityManager em = getEntityManager();
        // Matches the user's own states and those of users whose parent is this user. Only one
        // level of parentage is followed. Null is returned on failure.
        String query = "select aps from AntipassbackStatus aps where aps.usuario.id=:id or aps.usuario.usuariopai.id=:id";
        List<AntipassbackStatus> la = null;
        try {
            Query q = em.createQuery(query);
            q.setParameter("id", id);
            la = q.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeEntityManager();
        }
        return la;
    }
}
