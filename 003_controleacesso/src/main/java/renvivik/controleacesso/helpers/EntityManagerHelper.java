/*
 * Lazily builds one shared EntityManagerFactory and keeps one EntityManager per thread on top of
 * it. Every system property whose name starts with javax.persistence. or hibernate. is passed to
 * the factory as an override. getEntityManager creates the thread's manager on first use or after
 * it was closed. commit and rollback act on that manager's transaction, so the caller must already
 * have begun a transaction on it. The logged-in user sits in a separate ThreadLocal that
 * closeEntityManager does not clear. encerrarConexoes closes the caller's manager and the factory,
 * and the next call builds a new factory.
 */
package renvivik.controleacesso.helpers;

import renvivik.controleacesso.model.permissoes.UsuarioSistema;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.hibernate.engine.jdbc.connections.spi.ConnectionProvider;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.jpa.HibernateEntityManagerFactory;

/**
 * EntityManager por thread, compartilhado pelos DAOs e pelo filtro das requisições, e o operador
 * logado na thread. As propriedades de sistema javax.persistence.* e hibernate.* sobrepõem as do
 * persistence.xml (por exemplo javax.persistence.jdbc.url).
 */
public class EntityManagerHelper {

	public static final String UNIDADE_PERSISTENCIA = "controleacesso";

	private static EntityManagerFactory emf;
	private static final ThreadLocal<EntityManager> entityManager = new ThreadLocal<EntityManager>();
	private static final ThreadLocal<UsuarioSistema> usuarioLogado = new ThreadLocal<UsuarioSistema>();

	public static synchronized EntityManagerFactory getEntityManagerFactory() {
		// A factory that was closed is rebuilt the same way as a missing one.
		if (emf == null || !emf.isOpen()) {
			Map<String, String> propriedades = new HashMap<String, String>();
			for (String nome : System.getProperties().stringPropertyNames()) {
				if (nome.startsWith("javax.persistence.") || nome.startsWith("hibernate.")) {
					propriedades.put(nome, System.getProperty(nome));
				}
			}
			emf = Persistence.createEntityManagerFactory(UNIDADE_PERSISTENCIA, propriedades);
		}
		return emf;
	}

	public static EntityManager getEntityManager() {
		EntityManager em = entityManager.get();
		if (em == null || !em.isOpen()) {
			em = getEntityManagerFactory().createEntityManager();
			entityManager.set(em);
		}
		return em;
	}

	public static void closeEntityManager() {
		EntityManager em = entityManager.get();
		// The ThreadLocal entry is removed before close, so the thread drops the manager even if
		// close throws.
		entityManager.remove();
		if (em != null && em.isOpen()) {
			em.close();
		}
	}

	/**
	 * Reads the ThreadLocal directly instead of calling getEntityManager, so the check never
	 * creates a manager.
	 */
	public static boolean isTransactionActive() {
		EntityManager em = entityManager.get();
		return em != null && em.isOpen() && em.getTransaction().isActive();
	}

	public static void commit() {
		getEntityManager().getTransaction().commit();
	}

	public static void rollback() {
		getEntityManager().getTransaction().rollback();
	}

	public static UsuarioSistema obterUsuarioLogado() {
		return usuarioLogado.get();
	}

	public static void setUsuarioSistema(UsuarioSistema usuarioSistema) {
		usuarioLogado.set(usuarioSistema);
	}

	/**
	 * Nova conexão JDBC do pool da unidade de persistência; quem a recebe a fecha.
	 */
	public static Connection getConnection() throws SQLException {
		// Unwraps the JPA factory to Hibernate's SessionFactoryImplementor to reach the
		// ConnectionProvider. The casts hold only while Hibernate is the JPA provider.
		SessionFactoryImplementor sf = (SessionFactoryImplementor) ((HibernateEntityManagerFactory) getEntityManagerFactory()).getSessionFactory();
		return sf.getServiceRegistry().getService(ConnectionProvider.class).getConnection();
	}

	/**
	 * Only the calling thread's manager is closed; managers held by other threads stay in their
	 * ThreadLocals.
	 */
	public static synchronized void encerrarConexoes() {
		closeEntityManager();
		if (emf != null && emf.isOpen()) {
			emf.close();
		}
		emf = null;
	}
}
