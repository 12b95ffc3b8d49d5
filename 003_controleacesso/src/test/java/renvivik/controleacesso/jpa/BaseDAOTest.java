/*
 * Integration tests run the shown DAOs against the test database, which BancoDeTeste sets up once
 * for the class. The first test covers soft deletion: a deleted PontoAcesso disappears from search
 * and from listar, but localizarPorId still finds it, flagged as deleted. The second test saves a
 * device together with its two points. It then reloads the points by device and port, links them
 * through an antipassback rule, and checks that AntipassbackStatusDAO returns the rule's entry and
 * exit points for that device.
 */
package renvivik.controleacesso.jpa;

import renvivik.controleacesso.BancoDeTeste;
import renvivik.controleacesso.dao.AntipassbackDAO;
import renvivik.controleacesso.dao.AntipassbackStatusDAO;
import renvivik.controleacesso.dao.DispositivoDAO;
import renvivik.controleacesso.dao.PontoAcessoDAO;
import renvivik.controleacesso.model.Antipassback;
import renvivik.controleacesso.model.AntipassbackEntrada;
import renvivik.controleacesso.model.AntipassbackSaida;
import renvivik.controleacesso.model.Dispositivo;
import renvivik.controleacesso.model.PontoAcesso;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class BaseDAOTest {

	@BeforeClass
	public static void iniciar() throws Exception {
		BancoDeTeste.iniciar();
	}

	/**
	 * Builds an unsaved point with only a name and a port; each caller persists it.
	 */
	private static PontoAcesso ponto(String nome, int porta) {
		PontoAcesso p = new PontoAcesso();
		p.setNome(nome);
		p.setPorta(porta);
		return p;
	}

	@Test
	public void deleteOcultaModelNaoDeletavelEMantemALinha() {
		PontoAcessoDAO dao = new PontoAcessoDAO();
		// novo returns the saved instance; its id is needed for the delete and the lookup below.
		PontoAcesso p = dao.novo(ponto("Portaria apagada", 0));
		Assert.assertEquals(1, dao.search("nome", "Portaria apagada", null, 0, 10).count);

		dao.delete(p.getId());

		Assert.assertEquals(0, dao.search("nome", "Portaria apagada", null, 0, 10).count);
		// listar() must also leave the deleted row out, not just search().
		Assert.assertFalse(dao.listar().dados.contains(p));
		// The row still exists and can be loaded by id; only its deleted flag changed.
		Assert.assertTrue(dao.localizarPorId(p.getId()).isDeletado());
	}

	@Test
	public void regraDeAntipassbackDefineEntradaESaidaDoDispositivo() {
		Dispositivo d = new Dispositivo();
		d.setIdestacao("APB");
		d.getPontos().add(ponto("A", 0));
		d.getPontos().add(ponto("B", 1));
		// The points are saved only through the device, so they are reloaded by device and port to
		// get their ids.
		d = new DispositivoDAO().novo(d);
		PontoAcesso a = new PontoAcessoDAO().localizarPorDispositivoEPorta(d, 0);
		PontoAcesso b = new PontoAcessoDAO().localizarPorDispositivoEPorta(d, 1);

		// regra de B para A: entrada B, saída A
		Antipassback regra = new Antipassback();
		regra.setNome("B para A");
		AntipassbackEntrada entrada = new AntipassbackEntrada();
		entrada.setPonto(b);
		regra.adicionaItemEntrada(entrada);
		AntipassbackSaida saida = new AntipassbackSaida();
		saida.setPonto(a);
		regra.adicionaItemSaida(saida);
		new AntipassbackDAO().cadastrar(regra);

		AntipassbackStatusDAO dao = new AntipassbackStatusDAO();
		// Point b is the rule's entry point and a is its exit point, the reverse of their port
		// order (0 and 1).
		Assert.assertEquals(b.getId(), dao.findEntryPoint(d).getId());
		Assert.assertEquals(a.getId(), dao.findExitPoint(d).getId());
	}
}
