/*
 * Checks LicencaDAO where the equipment serial cannot be read. getSerial and loadLicense give
 * null, and activate fails with the serial error wrapped in the validation failure text. The
 * database is created first because the DAO runs against it.
 */
package renvivik.controleacesso.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import renvivik.controleacesso.BancoDeTeste;

import org.junit.BeforeClass;
import org.junit.Test;

public class LicencaDAOTest {

	@BeforeClass
	public static void iniciarBanco() throws Exception {
		BancoDeTeste.iniciar();
	}

	@Test
	public void semHardlockNemBibliotecaNativaNaoHaLicenca() {
		LicencaDAO dao = LicencaDAO.getInstance();
		assertNull(dao.getSerial());
		assertNull(dao.loadLicense());

		LicencaDAO.ValidationResult r = dao.activate("ABCD1234-ABCD1234-ABCD1234-ABCD1234",
				"--------INICIO LICENCA--------\nQUJDRA==\n----------FIM LICENCA---------");
		assertFalse(r.isSucesso());
		assertEquals("Falha ao validar licenca: Não foi possível obter o serial do equipamento. "
				+ "A licença não poderá ser validada", r.getMessage());
		// Checked again after the failed activation to show that nothing was stored.
		assertNull(dao.loadLicense());
	}
}
