package renvivik.controleacesso.dao.estacionamento;

import renvivik.controleacesso.dto.QuantidadePgtoRegra;
import renvivik.controleacesso.dto.ResumoTransacaoDTO;
import renvivik.controleacesso.dto.ValorFormaPagamento;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.estacionamento.SessaoCaixa;
import renvivik.controleacesso.model.estacionamento.TransacaoCaixa;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

/**
 * Cash transactions. A cancellation is a transaction of tipo TIPO_CANCELADA that points at the
 * cancelled one and repeats its valor and codigoCartao.
 */
public class TransacaoCaixaDAO extends BaseDAO<TransacaoCaixa> {

	public TransacaoCaixaDAO() {
		super(TransacaoCaixa.class);
	}

	/**
	 * Sum of valor of the ticket payments of this ticket code, zero when there is none.
	 */
	public BigDecimal somarValorPago(String codigoCartao) {
		try {
			EntityManager em = getEntityManager();
			BigDecimal soma = em.createQuery("select sum(t.valor) from TransacaoCaixa t where t.codigoCartao = :codigo and t.tipo = :tipo", BigDecimal.class)
					.setParameter("codigo", codigoCartao).setParameter("tipo", TransacaoCaixa.TIPO_PAGAMENTO_TICKET).getSingleResult();
			return soma == null ? BigDecimal.ZERO : soma;
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * Sum of valor of the cancellations of ticket payments of this ticket code, zero when there is
	 * none.
	 */
	public BigDecimal somarValorCancelado(String codigoCartao) {
		try {
			EntityManager em = getEntityManager();
			BigDecimal soma = em.createQuery("select sum(t.valor) from TransacaoCaixa t where t.codigoCartao = :codigo and t.tipo = :tipo and t.transacaoCancelada.tipo = :tipoCancelada", BigDecimal.class)
					.setParameter("codigo", codigoCartao).setParameter("tipo", TransacaoCaixa.TIPO_CANCELADA)
					.setParameter("tipoCancelada", TransacaoCaixa.TIPO_PAGAMENTO_TICKET).getSingleResult();
			return soma == null ? BigDecimal.ZERO : soma;
		} finally {
			closeEntityManager();
		}
	}

	public List<TransacaoCaixa> listarPorSessao(SessaoCaixa sessao) {
		try {
			EntityManager em = getEntityManager();
			return em.createQuery("select t from TransacaoCaixa t where t.sessaoCaixa = :sessao order by t.data", TransacaoCaixa.class)
					.setParameter("sessao", sessao).getResultList();
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * One row per tipo with the sums of valor, desconto and total of the session's transactions.
	 */
	public List<ResumoTransacaoDTO> listarResumoPorSessao(SessaoCaixa sessao) {
		try {
			EntityManager em = getEntityManager();
			return em.createQuery("select new renvivik.controleacesso.dto.ResumoTransacaoDTO(t.tipo, sum(t.valor), sum(t.desconto), sum(t.total)) "
					+ "from TransacaoCaixa t where t.sessaoCaixa = :sessao group by t.tipo", ResumoTransacaoDTO.class)
					.setParameter("sessao", sessao).getResultList();
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * One row per payment method with the sum of the items of the session's transactions of these
	 * tipos.
	 */
	public List<ValorFormaPagamento> listarValoresPorFormaPagamento(SessaoCaixa sessao, Character... tipos) {
		try {
			EntityManager em = getEntityManager();
			return em.createQuery("select new renvivik.controleacesso.dto.ValorFormaPagamento(f, sum(i.valor)) "
					+ "from ItemTransacaoCaixa i join i.formaPagamento f where i.transacao.sessaoCaixa = :sessao and i.transacao.tipo in :tipos group by f", ValorFormaPagamento.class)
					.setParameter("sessao", sessao).setParameter("tipos", Arrays.asList(tipos)).getResultList();
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * One row per parking rule with the number and the sum of valor of the session's transactions
	 * of this tipo.
	 */
	public List<QuantidadePgtoRegra> listarQuantidadesPorRegra(SessaoCaixa sessao, char tipo) {
		try {
			EntityManager em = getEntityManager();
			return em.createQuery("select new renvivik.controleacesso.dto.QuantidadePgtoRegra(r, count(t), sum(t.valor)) "
					+ "from TransacaoCaixa t join t.regraEstacionamento r where t.sessaoCaixa = :sessao and t.tipo = :tipo group by r", QuantidadePgtoRegra.class)
					.setParameter("sessao", sessao).setParameter("tipo", tipo).getResultList();
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * Transaction numbers are counted per cashier; should several match, the latest is returned.
	 * Null when none matches.
	 */
	public TransacaoCaixa localizarPorNumeroTransacao(Long numeroTransacao) {
		try {
			EntityManager em = getEntityManager();
			List<TransacaoCaixa> lista = em.createQuery("select t from TransacaoCaixa t where t.numeroTransacao = :numero order by t.data desc", TransacaoCaixa.class)
					.setParameter("numero", numeroTransacao.intValue()).setMaxResults(1).getResultList();
			return lista.isEmpty() ? null : lista.get(0);
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * The cancellation of this transaction, or null when it was not cancelled.
	 */
	public TransacaoCaixa localizarCancelamento(TransacaoCaixa transacao) {
		try {
			EntityManager em = getEntityManager();
			List<TransacaoCaixa> lista = em.createQuery("select t from TransacaoCaixa t where t.transacaoCancelada = :transacao", TransacaoCaixa.class)
					.setParameter("transacao", transacao).setMaxResults(1).getResultList();
			return lista.isEmpty() ? null : lista.get(0);
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * Transactions of this ticket code made between inicio and fim, both inclusive.
	 */
	public List<TransacaoCaixa> listarPorPeriodo(Date inicio, Date fim, String codigoCartao) {
		try {
			EntityManager em = getEntityManager();
			return em.createQuery("select t from TransacaoCaixa t where t.codigoCartao = :codigo and t.data between :inicio and :fim order by t.data", TransacaoCaixa.class)
					.setParameter("codigo", codigoCartao).setParameter("inicio", inicio).setParameter("fim", fim).getResultList();
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * Cancellations of transactions of this ticket code made from inicio on.
	 */
	public List<TransacaoCaixa> listarCanceladas(Date inicio, String codigoCartao) {
		try {
			EntityManager em = getEntityManager();
			return em.createQuery("select t from TransacaoCaixa t where t.codigoCartao = :codigo and t.tipo = :tipo and t.data >= :inicio order by t.data", TransacaoCaixa.class)
					.setParameter("codigo", codigoCartao).setParameter("tipo", TransacaoCaixa.TIPO_CANCELADA).setParameter("inicio", inicio).getResultList();
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * Ids of the transactions that have selos.
	 */
	@SuppressWarnings("unchecked")
	public List<BigInteger> listarIdsComSelos() {
		try {
			EntityManager em = getEntityManager();
			return em.createNativeQuery("SELECT DISTINCT id_transacao_caixa FROM estacionamento_desconto_selo WHERE id_transacao_caixa IS NOT NULL")
					.getResultList();
		} finally {
			closeEntityManager();
		}
	}
}
