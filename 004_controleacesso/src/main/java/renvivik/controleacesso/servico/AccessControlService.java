/*
 * Runs the operators' XMPP chat server as a singleton, with a startup method and a shutdown
 * method. applicationStartup registers the login check and contact providers, loads the TLS
 * keystore from the class path, adds a TCP endpoint and starts the server. If start fails, the
 * error is logged and the field is left null, so applicationShutdown does nothing. Neither method
 * reports failure to its caller.
 */
package renvivik.controleacesso.servico;

import renvivik.controleacesso.xmpp.ChatAuthorization;
import renvivik.controleacesso.xmpp.UserRosterManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.vysper.mina.TCPEndpoint;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xmpp.server.XMPPServer;

/**
 * Servidor de chat XMPP (Apache Vysper) dos operadores, no domínio "estacionamento", porta 5222:
 * o login é verificado por ChatAuthorization e os contatos vêm de UserRosterManager. O Vysper exige
 * TLS; o certificado autoassinado vem do recurso xmpp/certificado-chat.jks.
 */
public class AccessControlService {

	private static final Logger logger = Logger.getLogger(AccessControlService.class.getName());

	private static final String CERTIFICADO = "xmpp/certificado-chat.jks";
	private static final String SENHA_CERTIFICADO = "estacionamento";

	/**
	 * Created eagerly; getInstance always returns this one instance.
	 */
	private static AccessControlService instance = new AccessControlService();

	private XMPPServer server;

	public static AccessControlService getInstance() {
		return instance;
	}

	private AccessControlService() {
	}

	public void applicationStartup() {
		logger.info("Iniciando servidor de chat");
		// The authorization and roster providers must be registered before the registry is handed
		// to the server.
		OpenStorageProviderRegistry registro = new OpenStorageProviderRegistry();
		registro.add(new ChatAuthorization());
		registro.add(new UserRosterManager());

		server = new XMPPServer("estacionamento");
		server.setStorageProviderRegistry(registro);
		// The keystore is read from the class path of this class's loader.
		server.setTLSCertificateInfo(AccessControlService.class.getClassLoader().getResourceAsStream(CERTIFICADO), SENHA_CERTIFICADO);
		// A TCPEndpoint with no settings listens on the server's default client port.
		server.addEndpoint(new TCPEndpoint());
		try {
			server.start();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Falha ao iniciar o servidor de chat", e);
			// Clearing the field means a later applicationShutdown won't call stop() on a server
			// that never started.
			server = null;
		}
	}

	public void applicationShutdown() {
		logger.info("Finalizando servidor de chat");
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
