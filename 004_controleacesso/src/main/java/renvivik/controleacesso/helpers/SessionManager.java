/*
 * Keeps login sessions in the shared Ehcache cache "sessoes", keyed by a random UUID that the
 * client holds in the session_id cookie. createSession makes the key, sends it as a cookie and
 * stores a SessionEntry with the user and the caller's remote address. getSession and
 * getSessionKey go the other way: they read that cookie and look up the key. The cache is static
 * and is fetched once when the class loads, so every method works on the same store.
 */
package renvivik.controleacesso.helpers;

import renvivik.controleacesso.model.permissoes.UsuarioSistema;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

public class SessionManager {

    private static Ehcache cache;
    public final static String SESSION_COOKIE_NAME="session_id";

    static{
        CacheManager manager = CacheManager.getInstance();
        cache = manager.getEhcache("sessoes");
    }

    /**
     * Value stored under each session key; loginTime is filled only by the three-argument
     * constructor or by setLoginTime.
     */
    public static class SessionEntry {

        private String ip;
        private Date loginTime;
        private UsuarioSistema usuarioSistema;

        public SessionEntry(String ip, Date horarioLogin, UsuarioSistema usuarioSistema) {
            this.ip = ip;
            this.loginTime = horarioLogin;
            this.usuarioSistema = usuarioSistema;
        }

        public SessionEntry(UsuarioSistema usuarioSistema, String ip) {
            this.usuarioSistema = usuarioSistema;
            this.ip = ip;
        }

        public SessionEntry() {

        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public Date getLoginTime() {
            return loginTime;
        }

        public void setLoginTime(Date horarioLogin) {
            this.loginTime = horarioLogin;
        }

        public UsuarioSistema getUsuarioSistema() {
            return usuarioSistema;
        }

        public void setUsuarioSistema(UsuarioSistema usuarioSistema) {
            this.usuarioSistema = usuarioSistema;
        }
    }

    private SessionManager() {
    }

    public static void set(String key, Object value) {
        cache.put(new Element(key, value));
    }

    public static SessionEntry findSession(String key) {
        Element e = cache.get(key);
        if (e != null) {
            // The cast assumes that only SessionEntry values are stored, although set accepts any
            // Object, so any other value here throws ClassCastException.
            return (SessionEntry)e.getObjectValue();
        }
        return null;
    }

    public static UsuarioSistema getUsuarioSistema(String key) {
        Element e = cache.get(key);
        if (e != null) {
            SessionEntry sessaoSistema = (SessionEntry) e.getObjectValue();
            if (sessaoSistema != null) {
                return sessaoSistema.getUsuarioSistema();
            }
        }
        return null;
    }

    public static void remove(String key) {
        cache.remove(key);
    }

    public static String generateKey() {
        return UUID.randomUUID().toString();
    }

    public static String getSessionKey(HttpServletRequest req) {
        // The key is null when the request or its cookies are absent, and getSession then returns
        // null without touching the cache.
        String key = Cookies.getCookie(req,SESSION_COOKIE_NAME);
        return key;
    }

    public static SessionEntry getSession(HttpServletRequest req) {
        String key = getSessionKey(req);
        if (key != null) {
            return findSession(key);
        }
        return null;
    }

    public static int countSessions() {
        return cache.getKeys().size();
    }

    /**
     * Removes at most one session, the first key whose entry matches both the user id and the IP.
     * It returns false when either argument is null or when nothing matches.
     */
    public static boolean removeSessionFor(UsuarioSistema usuarioSistema,  String ip) {
        List keys = cache.getKeys();
        if (usuarioSistema != null && ip != null) {
            for (Object key : keys) {
                SessionEntry ss = findSession((String)key);
                if (ss != null && ss.usuarioSistema.getId().equals(usuarioSistema.getId()) && ss.getIp().equals(ip)) {
                    remove((String)key);
                    return true;
                }
            }
        }
        return false;
    }

    public static void createSession(HttpServletRequest request,HttpServletResponse response,UsuarioSistema user){
        String key = SessionManager.generateKey();
        Cookies.setCookie(response, SessionManager.SESSION_COOKIE_NAME, key);
        // The remote address stored here is the IP that removeSessionFor later compares; no login
        // time is recorded on this path.
        SessionManager.set(key, new SessionEntry(user, request.getRemoteAddr()));
    }
}
