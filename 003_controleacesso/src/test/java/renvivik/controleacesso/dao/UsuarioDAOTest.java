/*
 * Exercises UsuarioDAO and the cleanup task against the test database. The tests cover card code
 * derivation on save, refusal of repeated cards and CPFs, search by name and deactivation of
 * expired visitors. The database is created once per JVM, so rows and the PREFIXAR_SENHA setting
 * from one test stay visible to the others.
 */
package renvivik.controleacesso.dao;

import renvivik.controleacesso.BancoDeTeste;
import renvivik.controleacesso.dao.condominio.ApartamentoDAO;
import renvivik.controleacesso.model.Configuracao;
import renvivik.controleacesso.model.Usuario;
import renvivik.controleacesso.model.Visitante;
import renvivik.controleacesso.model.condominio.Apartamento;
import renvivik.controleacesso.tasks.CleanupTask;

import java.util.Date;

import javax.validation.ConstraintViolationException;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class UsuarioDAOTest {

	@BeforeClass
	public static void iniciar() throws Exception {
		BancoDeTeste.iniciar();
	}

	private static Usuario usuario(String nome, String cartao, String senha, String cpf) {
		Usuario u = new Usuario();
		u.setNome(nome);
		u.setCodigocartaoexibicao(cartao);
		u.setSenha(senha);
		u.setCpf(cpf);
		return u;
	}

	@Test
	public void salvarDerivaOCodigoDoCartao() {
		new ConfiguracaoDAO().salvar(new Configuracao("PREFIXAR_SENHA", "boolean", "true"));
		Apartamento ap = new Apartamento();
		ap.setNumero("101");
		ap = new ApartamentoDAO().novo(ap);
		UsuarioDAO<Usuario> dao = new UsuarioDAO<Usuario>();

		// Leading zeros of the shown card number are dropped, so 0003093561 gives 3093561.
		Assert.assertEquals("3093561", dao.novo(usuario("Cartao", "0003093561", null, null)).getCodigocartao());
		Usuario comSenha = usuario("Senha", null, "1234", null);
		comSenha.setIdApartamento(ap.getId());
		// With PREFIXAR_SENHA true, password 1234 is prefixed with apartment number 101, giving
		// 1011234.
		Assert.assertEquals("1011234", dao.novo(comSenha).getCodigocartao());
		Usuario semCodigo = dao.novo(usuario("Sem codigo", null, null, null));
		// Without a card or a password, the code is 0x3000000 OR the new id; for example, id 5
		// gives 50331648 | 5 = 50331653.
		Assert.assertEquals(Long.toString(0x3000000 | semCodigo.getId()), semCodigo.getCodigocartao());
	}

	@Test
	public void cartaoOuCpfRepetidoERecusado() {
		UsuarioDAO<Usuario> dao = new UsuarioDAO<Usuario>();
		dao.novo(usuario("Primeiro", "4455", null, "12345678900"));
		try {
			// Called directly on an unsaved user, so validation refuses the repeated card before
			// any insert.
			dao.validarCartoesSenhasExistentes(usuario("Outro cartao", "4455", null, null));
			Assert.fail("cartão repetido aceito");
		} catch (ConstraintViolationException e) {
		}
		try {
			dao.novo(usuario("Outro CPF", "4456", null, "12345678900"));
			Assert.fail("CPF repetido aceito");
		} catch (ConstraintViolationException e) {
		}
	}

	@Test
	public void buscaTextualEncontraUsuarioPeloNome() {
		UsuarioDAO<Usuario> dao = new UsuarioDAO<Usuario>();
		Usuario u = dao.novo(usuario("Zuleica Fagundes", "8899", null, null));
		// A lower-case query against the capitalized name; only the first hit on the first page of
		// 10 is checked.
		Assert.assertEquals(u.getId(), dao.textSearch("zuleica", null, 0, 10).dados.get(0).getId());
	}

	@Test
	public void limpezaDesativaVisitanteExpirado() {
		Visitante v = new Visitante();
		v.setNome("Visitante vencido");
		// One hour (3600000 ms) in the past, so the cleanup run sees this visitor as already
		// expired.
		v.setDataexpiracao(new Date(System.currentTimeMillis() - 3600000));
		v = new VisitanteDAO().novo(v);

		new CleanupTask().run();

		// Reloaded so that the assertion sees what the task persisted.
		Assert.assertFalse(new VisitanteDAO().localizarPorId(v.getId()).isAtivo());
	}
}
