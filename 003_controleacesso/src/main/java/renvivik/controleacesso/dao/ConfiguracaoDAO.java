package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.Configuracao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;

/**
 * Acesso às configurações, identificadas pela chave. Os valores são lidos conforme o tipo de cada
 * configuração; uma chave inexistente lê como false, 0, null.
 */
public class ConfiguracaoDAO extends BaseDAO<Configuracao> {

	private static final Logger logger = Logger.getLogger(ConfiguracaoDAO.class.getName());

	public ConfiguracaoDAO() {
		super(Configuracao.class);
	}

	public boolean existe(String chave) {
		return localizarPorId(chave) != null;
	}

	/**
	 * Texto gravado da configuração, ou null quando a chave não existe.
	 */
	public String localizarValor(String chave) {
		Configuracao c = localizarPorId(chave);
		return c == null ? null : c.getValor();
	}

	/**
	 * True só para uma configuração do tipo boolean com valor "true".
	 */
	public boolean obterValorBooleano(String chave) {
		Configuracao c = localizarPorId(chave);
		return c != null && c.getValorBoolean();
	}

	public int getInt(String chave) {
		Configuracao c = localizarPorId(chave);
		return c == null ? 0 : c.getValorInt();
	}

	public Long getLongValue(String chave) {
		Configuracao c = localizarPorId(chave);
		return c == null ? null : c.getValorLong();
	}

	/**
	 * Chave e valor de cada configuração visível, com o valor já no seu tipo.
	 */
	public Map<String, Object> getConfiguracoes() {
		EntityManager em = getEntityManager();
		try {
			List<Configuracao> lista = em.createQuery("select c from Configuracao c where c.visivel = true", Configuracao.class).getResultList();
			Map<String, Object> configuracoes = new HashMap<String, Object>();
			for (Configuracao c : lista) {
				configuracoes.put(c.getChave(), c.getValorObject());
			}
			return configuracoes;
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * Grava a configuração só quando a chave ainda não existe; uma configuração existente mantém
	 * o seu valor. Assim os valores padrão podem ser gravados a cada início.
	 */
	public void salvar(Configuracao configuracao) {
		EntityManager em = getEntityManager();
		try {
			em.getTransaction().begin();
			if (em.find(Configuracao.class, configuracao.getChave()) == null) {
				em.persist(configuracao);
			}
			em.getTransaction().commit();
		} catch (RuntimeException e) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			logger.log(Level.SEVERE, "Falha ao gravar a configuração " + configuracao.getChave(), e);
			throw e;
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * Grava o valor da chave, criando a configuração quando ela não existe.
	 */
	public void salvar(String chave, String valor) {
		Map<String, Object> configuracao = new HashMap<String, Object>();
		configuracao.put(chave, valor);
		salvarConfiguracoes(configuracao);
	}

	/**
	 * Grava todos os valores numa transação; uma falha desfaz todos e é relançada.
	 */
	public void salvarConfiguracoes(Map<String, Object> configuracoes) {
		EntityManager em = getEntityManager();
		try {
			em.getTransaction().begin();
			for (Map.Entry<String, Object> e : configuracoes.entrySet()) {
				String valor = e.getValue() == null ? null : e.getValue().toString();
				Configuracao c = em.find(Configuracao.class, e.getKey());
				if (c == null) {
					em.persist(new Configuracao(e.getKey(), valor));
				} else {
					c.setValor(valor);
				}
			}
			em.getTransaction().commit();
		} catch (RuntimeException e) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			throw e;
		} finally {
			closeEntityManager();
		}
	}
}
