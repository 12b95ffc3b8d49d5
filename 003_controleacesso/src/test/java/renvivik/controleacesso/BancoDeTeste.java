package renvivik.controleacesso;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Cria, uma vez por JVM, o banco de testes no PostgreSQL local (nome na propriedade banco.teste) e
 * aponta a unidade de persistência para ele, com um índice do Hibernate Search novo.
 */
public class BancoDeTeste {

	private static boolean iniciado = false;

	public static synchronized void iniciar() throws Exception {
		if (iniciado) {
			return;
		}
		String nome = System.getProperty("banco.teste", "controleacesso_teste");
		String usuario = System.getProperty("javax.persistence.jdbc.user", "postgres");
		String senha = System.getProperty("javax.persistence.jdbc.password", "postgres");
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", usuario, senha); Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + nome);
			st.execute("CREATE DATABASE " + nome);
		}
		System.setProperty("javax.persistence.jdbc.url", "jdbc:postgresql://127.0.0.1:5432/" + nome);
		System.setProperty("hibernate.search.default.indexBase", Files.createTempDirectory("indice").toString());
		iniciado = true;
	}
}
