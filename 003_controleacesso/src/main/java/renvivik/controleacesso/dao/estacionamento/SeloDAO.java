package renvivik.controleacesso.dao.estacionamento;

import renvivik.controleacesso.dto.SeloUtilizadoDTO;
import renvivik.controleacesso.exceptions.SeloException;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.estacionamento.ConfiguracoesEstacionamento;
import renvivik.controleacesso.model.estacionamento.Desconto;
import renvivik.controleacesso.model.estacionamento.Selo;

import estacionamento.exceptions.ValidacaoException;
import estacionamento.selo.ValidadorSelo;
import estacionamento.selo.ValorSelo;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;

import org.joda.time.DateTime;

public class SeloDAO extends BaseDAO<Selo> {

	private static final Logger logger = Logger.getLogger(SeloDAO.class.getName());

	public SeloDAO() {
		super(Selo.class);
	}

	/**
	 * Value and sale value of every selo used in the transaction with this id.
	 */
	public List<SeloUtilizadoDTO> listarUtilizadosPorTransacao(long idTransacao) {
		try {
			EntityManager em = getEntityManager();
			return em.createQuery("select new renvivik.controleacesso.dto.SeloUtilizadoDTO(s.valorSelo, s.valorVenda) from Selo s where s.transacao.id = :id", SeloUtilizadoDTO.class)
					.setParameter("id", idTransacao).getResultList();
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * Marks the selo as the one whose discount counts for its transaction (menorDescontoTransacao),
	 * or clears that mark.
	 */
	public void atualizarUtilizado(String valorSelo, boolean utilizado) {
		EntityManager em = getEntityManager();
		try {
			em.getTransaction().begin();
			em.createQuery("update Selo s set s.menorDescontoTransacao = :utilizado where s.valorSelo = :valorSelo")
					.setParameter("utilizado", utilizado).setParameter("valorSelo", valorSelo).executeUpdate();
			em.getTransaction().commit();
		} catch (Exception e) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			logger.log(Level.SEVERE, "Falha ao atualizar o selo " + valorSelo, e);
			throw new RuntimeException("Falha ao atualizar o selo " + valorSelo, e);
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * Valida o selo com a senha e o código da garagem das configurações do estacionamento e o
	 * devolve como um Desconto do mesmo tipo e valor. Recusa o selo falso, o vencido (vale até o
	 * fim do dia de vencimento) e o já utilizado (guardado como Selo).
	 */
	public Desconto obterDescontoDoSelo(String valorSelo) throws SeloException {
		ConfiguracoesEstacionamento configuracoes = new ConfiguracoesEstacionamentoDAO().obterConfiguracoes();
		if (configuracoes == null || configuracoes.getSenhaSelo() == null) {
			throw new SeloException("A senha dos selos não está configurada.");
		}
		ValorSelo valor;
		try {
			valor = new ValidadorSelo(configuracoes.getSenhaSelo(), configuracoes.getCodigoEstacionamento()).validar(valorSelo);
		} catch (ValidacaoException e) {
			throw new SeloException("Selo inválido: " + valorSelo, e);
		}
		if (valor.getExpiracao() != null && !new DateTime(valor.getExpiracao()).plusDays(1).isAfterNow()) {
			throw new SeloException("Selo vencido: " + valorSelo);
		}
		if (localizarPorId(valorSelo) != null) {
			throw new SeloException("Selo já utilizado: " + valorSelo);
		}
		Desconto desconto = new Desconto();
		desconto.setNome("Selo " + valor.getSerial());
		desconto.setTipoDesconto(Desconto.TipoDesconto.valueOf(valor.getTipoDesconto().name()));
		desconto.setValor(valor.getValorDesconto());
		return desconto;
	}
}
