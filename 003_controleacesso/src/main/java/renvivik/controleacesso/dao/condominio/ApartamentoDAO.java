package renvivik.controleacesso.dao.condominio;

import renvivik.controleacesso.dto.ApartamentoVagasDTO;
import renvivik.controleacesso.dto.ApartamentoValidacaoDTO;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.GrupoVagas;
import renvivik.controleacesso.model.PerfilAcesso;
import renvivik.controleacesso.model.condominio.Apartamento;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;

/**
 * Acesso aos dados dos apartamentos: a visão usada na validação de acesso e os contadores de
 * vagas.
 */
public class ApartamentoDAO extends BaseDAO<Apartamento> {

	private static final Logger logger = Logger.getLogger(ApartamentoDAO.class.getName());

	public ApartamentoDAO() {
		super(Apartamento.class);
	}

	/**
	 * Apartamento com seus perfis e grupo de vagas, ou null quando não há apartamento com o id
	 * (também para id nulo) ou a consulta falha.
	 */
	public ApartamentoValidacaoDTO buscarApartamento(Long id) {
		EntityManager em = getEntityManager();
		ApartamentoValidacaoDTO resultado = null;
		try {
			String temp = "select new renvivik.controleacesso.dto.ApartamentoValidacaoDTO( "
					+ "a.id, a.nome, a.ativo, a.numerovagas, a.numerovagasatual, a.numeroVagasMotocicletas, a.numeroVagasAtualMotocicletas, "
					+ "a.possuiVagasMotocicleta, a.alertaAtivo, a.mensagemAlerta) "
					+ "from Apartamento a where (a.id=:id)";
			Query q = em.createQuery(temp);
			q.setParameter("id", id);
			resultado = (ApartamentoValidacaoDTO) q.getSingleResult();

			q = em.createQuery("select p from Apartamento a join a.perfis p where (a.id=:id)");
			q.setParameter("id", id);
			List<PerfilAcesso> perfis = q.getResultList();
			resultado.setPerfis(perfis);

			q = em.createQuery("select gv from Apartamento a join a.grupovagas gv where (a.id=:id)");
			q.setParameter("id", id);
			List<GrupoVagas> grupos = q.getResultList();
			if (!grupos.isEmpty()) {
				resultado.setGrupovagas(grupos.get(0));
			}
		} catch (Exception e) {
			logger.log(Level.FINE, "Apartamento não encontrado: " + id);
			resultado = null;
		} finally {
			closeEntityManager();
		}
		return resultado;
	}

	/**
	 * Grava as vagas ocupadas no contador de motocicletas quando motocicleta é true e o
	 * apartamento tem vagas de motocicleta; senão no contador geral. False quando nenhuma linha foi
	 * alterada ou a gravação falhou.
	 */
	public boolean atualizarVagasApartamento(Long idApartamento, Integer contagemDeVagas, boolean motocicleta) {
		EntityManager em = getEntityManager();
		EntityTransaction transaction = em.getTransaction();
		try {
			transaction.begin();
			int alterados = 0;
			if (motocicleta) {
				Query q = em.createQuery("update Apartamento a set a.numeroVagasAtualMotocicletas=:vagas where a.id=:id and a.possuiVagasMotocicleta=true");
				q.setParameter("id", idApartamento);
				q.setParameter("vagas", contagemDeVagas);
				alterados = q.executeUpdate();
			}
			if (alterados == 0) {
				Query q = em.createQuery("update Apartamento a set a.numerovagasatual=:vagas where a.id=:id");
				q.setParameter("id", idApartamento);
				q.setParameter("vagas", contagemDeVagas);
				alterados = q.executeUpdate();
			}
			transaction.commit();
			return alterados > 0;
		} catch (Exception e) {
			transaction.rollback();
			logger.log(Level.SEVERE, "Falha ao atualizar as vagas do apartamento: " + idApartamento, e);
			return false;
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * Vagas de cada apartamento não deletado, em ordem de nome. Null quando a consulta falha.
	 */
	public List<ApartamentoVagasDTO> listarVagasPorApartamento() {
		EntityManager em = getEntityManager();
		try {
			String temp = "select new renvivik.controleacesso.dto.ApartamentoVagasDTO( "
					+ "a.id, a.nome, a.ativo, a.numerovagas, a.numerovagasatual, a.numeroVagasMotocicletas, a.numeroVagasAtualMotocicletas, "
					+ "a.possuiVagasMotocicleta, a.alertaAtivo, a.mensagemAlerta, a.bloco, a.numero, a.torre, a.quadra, a.andar) "
					+ "from Apartamento a where (a.deletado=false) order by a.nome";
			Query q = em.createQuery(temp);
			return q.getResultList();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Falha ao listar as vagas dos apartamentos", e);
			return null;
		} finally {
			closeEntityManager();
		}
	}
}
