/*
 * Writes and reads HTTP cookies for the servlet layer: setCookie adds an HttpOnly cookie that
 * applies to every path on the site, and getCookie searches the request's cookies by name.
 */
package renvivik.controleacesso.helpers;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Cookies{

    public static void setCookie(HttpServletResponse response, String key, String value) {
        Cookie c1 = new Cookie(key, value);
        c1.setHttpOnly(true);
        c1.setPath("/");
        response.addCookie(c1);
    }

    public static String getCookie(HttpServletRequest request, String key) {
        String value = null;
        if (request == null || request.getCookies() == null) {
            return null;
        }
        // The loop does not stop at the first match, so when several cookies share a name the last
        // one wins; no match leaves the result null.
        for (Cookie c1: request.getCookies()) {
            if (c1.getName().equals(key)) {
                value = c1.getValue();
            }
        }
        return value;
    }

}
