/*
 * Authenticates XMPP chat logins against the application's system users. The Entity variant passes
 * the address's node part to the String variant. That variant strips any domain and asks
 * UsuarioSistemaDAO.authenticate, accepting only a SUCESSO result and logging any other outcome.
 */
package renvivik.controleacesso.xmpp;

import renvivik.controleacesso.dao.UsuarioSistemaDAO;
import renvivik.controleacesso.dto.LoginDTO;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.authorization.UserAuthorization;

public class ChatAuthorization implements UserAuthorization {

    private UsuarioSistemaDAO usuarioSistemaDAO = new UsuarioSistemaDAO();

    private static Logger logger = Logger.getLogger(ChatAuthorization.class.toString());

    @Override
    public boolean verifyCredentials(Entity entity, String s, Object o) {
        return verifyCredentials(entity.getNode(), s, o);
    }

    @Override
    public boolean verifyCredentials(String user, String password, Object o) {
        LoginDTO dto = usuarioSistemaDAO.authenticate(extractLogin(user), password);
        if (dto.getResultado() != LoginDTO.ResultadoLogin.SUCESSO) {
            logger.log(Level.WARNING, "Falha ao autenticar usuario " + user + "no chat");
        }
        return dto.getResultado() == LoginDTO.ResultadoLogin.SUCESSO;
    }

    private String extractLogin(String usuario) {
        int pos = usuario.indexOf("@");
        if (pos > 0) {
            return usuario.substring(0, pos);
        } else {
            return usuario;
        }
    }
}
