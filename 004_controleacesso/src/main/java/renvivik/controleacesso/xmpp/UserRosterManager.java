/*
 * Supplies the Vysper roster for each chat user by listing every system user except the requester
 * as a contact. Each contact has the address login@estacionamento, the user's name and the BOTH
 * subscription. Creating a roster and retrieving one both rebuild it from
 * UsuarioSistemaDAO.listar() on every call. As a result, the roster always follows the current
 * user list, and nothing added at runtime is kept.
 */
package renvivik.controleacesso.xmpp;

import renvivik.controleacesso.dao.UsuarioSistemaDAO;
import renvivik.controleacesso.jpa.ResultadoConsulta;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;

import java.util.HashMap;
import java.util.Map;

import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.modules.roster.AskSubscriptionType;
import org.apache.vysper.xmpp.modules.roster.MutableRoster;
import org.apache.vysper.xmpp.modules.roster.Roster;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.AbstractRosterManager;

public class UserRosterManager extends AbstractRosterManager {

    private Map<Entity, MutableRoster> rosters = new HashMap<>();

    private UsuarioSistemaDAO usuarioSistemaDAO = new UsuarioSistemaDAO();

    public MutableRoster buildRoster(String usuario) {
        MutableRoster mutableRoster = new MutableRoster();

        ResultadoConsulta<UsuarioSistema> resultado = usuarioSistemaDAO.listar();
        for (UsuarioSistema us : resultado.dados) {
            // The login is compared against the node part only, so requester "op1" is skipped
            // whatever its domain. Each login must be non-null for the equals call.
            if (us.getLogin().equals(usuario)) {
                continue;
            }
            mutableRoster.addItem(new RosterItem(
                    EntityImpl.parseUnchecked(us.getLogin() + "@estacionamento"),
                    us.getNome(),
                    SubscriptionType.BOTH,
                    AskSubscriptionType.ASK_SUBSCRIBED));
        }
        return mutableRoster;
    }

    @Override
    protected Roster addNewRosterInternal(Entity jid) {
        return buildRoster(jid.getNode());
    }

    @Override
    protected Roster retrieveRosterInternal(Entity bareJid) {
        return buildRoster(bareJid.getNode());
    }

}
