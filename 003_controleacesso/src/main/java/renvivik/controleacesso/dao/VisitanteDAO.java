/*
 * Data access for Visitante, built on UsuarioDAO: it reads a visitor's destination data,
 * deactivates visitors one at a time or in bulk once expired, and purges antipassback state of
 * inactive visitors. deactivateExpiredVisitantes and removeInactiveAntipassbackStatus work as a
 * pair: calling the first before the second lets the visitors it just deactivated lose their
 * AntipassbackStatus rows in the same run. Each write runs in its own transaction and is rolled
 * back on failure. Every method closes the entity manager in finally.
 */
package renvivik.controleacesso.dao;

import renvivik.controleacesso.model.Destino;
import renvivik.controleacesso.model.Visitante;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;

public class VisitanteDAO extends UsuarioDAO<Visitante> {

    private static final Logger logger = Logger.getLogger(VisitanteDAO.class.getName());

    public VisitanteDAO() {
        super(Visitante.class);
    }

    public Destino findDestinoByVisitante(Long idVisitante) {
        EntityManager em = getEntityManager();
        Destino resultado;
        try {
            // Constructor expression: the query builds a Destino directly from six Visitante
            // fields, so no Visitante entity is returned. An unknown id makes getSingleResult
            // throw, and the method then returns null.
            String temp = "select new renvivik.controleacesso.model.Destino( v.destino, v.setor, v.andar, v.quadra, v.lote, v.idResponsavel) from Visitante v where (v.id=:id)";
            Query q = em.createQuery(temp);
            q.setParameter("id", idVisitante);
            resultado = (Destino) q.getSingleResult();
        } catch (Exception e) {
            logger.log(Level.INFO, "Usuario nao encontrado para cartao: " + idVisitante);
            resultado = null;
        } finally {
            closeEntityManager();
        }
        return resultado;
    }

    public boolean deactivateVisitante(Long idVisitante) {
        EntityManager em = getEntityManager();
        EntityTransaction transaction = em.getTransaction();
        try {
            transaction.begin();
            String temp = "update Visitante v set ativo=false where v.id=:id";
            Query q = em.createQuery(temp);
            q.setParameter("id", idVisitante);
            // false covers both an id that matches no row and a failed update, so the caller
            // cannot tell them apart.
            boolean ok = q.executeUpdate() > 0;
            transaction.commit();
            return ok;
        } catch (Exception e) {
            logger.log(Level.INFO, "Usuario nao encontrado para cartao: " + idVisitante);
            transaction.rollback();
            return false;
        } finally {
            closeEntityManager();
        }
    }

    public int deactivateExpiredVisitantes() {
        EntityManager em = getEntityManager();
        EntityTransaction transaction = em.getTransaction();
        try {
            transaction.begin();
            // Only active visitors of type 'V' whose dataexpiracao is at or before the current
            // instant are switched off. For example, one expiring at 08:00 is deactivated by a run
            // at 08:05 but not by a run at 07:55.
            String temp = "update Visitante v set ativo=false where v.tipo='V' and v.dataexpiracao<=:hoje and v.ativo=true";
            Query q = em.createQuery(temp);
            q.setParameter("hoje", new Date());
            int count = q.executeUpdate();
            transaction.commit();
            if (count > 0) {
                logger.log(Level.INFO, "Visitantes inativados por expiração: " + count);
            }
            return count;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Falha ao inativar visitantes expirados", e);
            transaction.rollback();
        } finally {
            closeEntityManager();
        }

        // -1 signals failure, distinct from 0, which means no visitor had expired.
        return -1;
    }

    public int removeInactiveAntipassbackStatus() {
        EntityManager em = getEntityManager();
        EntityTransaction transaction = em.getTransaction();
        try {
            transaction.begin();
            // The subquery selects every inactive type 'V' visitor, whether deactivated by expiry
            // or by deactivateVisitante. Their status rows are deleted for every antipassback
            // rule.
            String temp = "delete from AntipassbackStatus aps where aps.usuario.id IN (select v.id from Visitante v where v.tipo='V' and v.ativo=false)";
            Query q = em.createQuery(temp);
            int count = q.executeUpdate();
            transaction.commit();
            if (count > 0) {
                logger.log(Level.INFO, "Foram removidos " + count + " estados de antipassback de usuários inativos");
            }
            return count;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Falha ao remover antipassback status inativo", e);
            transaction.rollback();
        } finally {
            closeEntityManager();
        }

        return -1;
    }

}
