/*
 * Reads the whole file as UTF-8 and passes it in a single execute call on a new pool connection
 * with autocommit on. Try-with-resources closes the statement and the connection afterwards, also
 * on failure.
 */
package renvivik.controleacesso.jpa;

import renvivik.controleacesso.helpers.EntityManagerHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Executa um arquivo de comandos SQL pela conexão JDBC da unidade de persistência.
 */
public class ExecuteSqlScript {

	public static void execute(File arquivo) throws IOException, SQLException {
		String script = new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8);
		try (Connection conexao = EntityManagerHelper.getConnection(); Statement st = conexao.createStatement()) {
			conexao.setAutoCommit(true);
			st.execute(script);
		}
	}
}
