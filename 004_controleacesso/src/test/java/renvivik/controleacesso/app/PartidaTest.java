package renvivik.controleacesso.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import renvivik.controleacesso.ServidorDeTeste;

import org.junit.Test;

public class PartidaTest {

	@Test
	public void loginECrud() throws Exception {
		String cookie = ServidorDeTeste.entrar("admin", "admin");
		String r = ServidorDeTeste.chamar("GET", "/rs/usuariossistema/islogged", null, "Cookie", cookie);
		assertTrue(r, r.startsWith("200 ") && r.contains("\"login\":\"admin\""));
	}
}
