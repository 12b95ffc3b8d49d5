package renvivik.controleacesso.servlet;

import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.dao.ConfiguracoesVideoDAO;
import renvivik.controleacesso.model.ConfiguracoesVideo;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.helpers.Base64Codec;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;

import javax.naming.ConfigurationException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "VideoServlet",  urlPatterns = "/www/app/video/*")
@PermissaoRequerida(permissoes = Permissao.VISUALIZACAOCFTV)
public class VideoServlet extends HttpServlet {

    private ConfiguracoesVideoDAO configuracoesVideoDAO;

    public VideoServlet() {
        configuracoesVideoDAO = new ConfiguracoesVideoDAO();
    }

    public void doGet(HttpServletRequest req, HttpServletResponse resp) {
        forwardRequest("GET", req, resp);
    }

    public void doPost(HttpServletRequest req, HttpServletResponse resp) {
        forwardRequest("POST", req, resp);
    }

    private void forwardRequest(String method, HttpServletRequest req, HttpServletResponse resp) {

        // Only POST carries a request body; this flag drives both setDoOutput and the body copy
        // loop.
        boolean hasoutbody = (method.equals("POST"));

        try {

            // Removes the context path and servlet prefix, e.g. context "/app" and URI
            // "/app/www/app/video/cam1/snap.jpg" leave "/cam1/snap.jpg".
            String relativeURI = req.getRequestURI().substring(req.getContextPath().length() + "/www/app/video".length());

            // An empty remainder or a lone "/" names no upstream resource, so the bare servlet
            // root is answered with 403.
            if (relativeURI.length() > 1) {

                ConfiguracoesVideo configuracoesVideo = configuracoesVideoDAO.buscarConfiguracoes();
                // No stored configuration is turned into ConfigurationException so the catch below
                // answers 503.
                if (configuracoesVideo == null) {
                    throw new ConfigurationException();
                }

                URL url = new URL("http://" + configuracoesVideo.getUrlServidor() + ":" + configuracoesVideo.getPortaServidor() + relativeURI + (req.getQueryString() != null ? "?" + req.getQueryString() : ""));
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setRequestMethod(method);

                // Upstream credentials come from the configuration, and the client's own
                // Authorization header is skipped in the copy loop so this one is the only one
                // sent.
                String userpassword = configuracoesVideo.getUsername() + ":" + configuracoesVideo.getPassword();
                String encodedAuthorization = Base64Codec.encode(userpassword.getBytes());
                urlConn.setRequestProperty("Authorization", "Basic " + encodedAuthorization);

                // copy the client's headers, except cookies and credentials, to the upstream request, capitalizing the first letter
                Enumeration<String> headers = req.getHeaderNames();
                while (headers.hasMoreElements()) {
                    String header = headers.nextElement();
                    if (header.equalsIgnoreCase("Cookie") || header.equalsIgnoreCase("Authorization")) {
                        continue;
                    }
                    Enumeration<String> values = req.getHeaders(header);
                    while (values.hasMoreElements()) {
                        String value = values.nextElement();
                        // Single-character header names are left as they are; longer ones get only
                        // their first letter upper-cased.
                        if (header.length() >= 2) {
                            header = header.substring(0, 1).toUpperCase() + header.substring(1);
                        }
                        urlConn.addRequestProperty(header, value);
                    }
                }
                urlConn.setUseCaches(false);
                urlConn.setDoInput(true);
                urlConn.setDoOutput(hasoutbody);

                // Connect waits up to 2000 ms and reads up to 1000 ms; a refused connection lands
                // in the ConnectException handler (504), a read timeout in the generic handler,
                // which also maps it to 504.
                urlConn.setConnectTimeout(2000);
                urlConn.setReadTimeout(1000);

                urlConn.connect();

                byte[] buffer = new byte[16384];
                int read;
                // The body is copied only after connect; the loop ends when the client stream
                // returns 0 or -1.
                while (hasoutbody && (read = req.getInputStream().read(buffer)) > 0) {
                    urlConn.getOutputStream().write(buffer, 0, read);
                }

                // The upstream status is relayed for every outcome, including errors, before any
                // headers or body are written.
                resp.setStatus(urlConn.getResponseCode());

                if (urlConn.getResponseCode() == HttpServletResponse.SC_OK) {

                    // HttpURLConnection lists the status line under a null key, which is skipped;
                    // getHeaderField returns one value per name, so repeated headers reach the
                    // client once.
                    for (String key : urlConn.getHeaderFields().keySet()) {
                        if (key != null) {
                            resp.setHeader(key, urlConn.getHeaderField(key));
                        }
                    }

                    while ((read = urlConn.getInputStream().read(buffer)) > 0) {
                        resp.getOutputStream().write(buffer, 0, read);
                    }
                    return;

                } else {
                    // For non-200 answers the client gets only the upstream reason phrase as plain
                    // text, not the upstream body.
                    resp.setHeader("Content-Type", "text/plain;charset=ISO-8859-1");
                    resp.getOutputStream().write(urlConn.getResponseMessage().getBytes());
                }
            } else {
                resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
                resp.setHeader("Content-Type", "text/plain;charset=ISO-8859-1");
                resp.getOutputStream().write("Forbidden".getBytes());
            }



        } catch (ConnectException ce) {
            try {
                resp.setStatus(HttpServletResponse.SC_GATEWAY_TIMEOUT);
                resp.setHeader("Content-Type", "text/plain;charset=ISO-8859-1");
                resp.getOutputStream().write("Gateway Timeout".getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (ConfigurationException e) {
            try {
                resp.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
                resp.setHeader("Content-Type", "text/plain;charset=ISO-8859-1");
                resp.getOutputStream().write("Service Unavailable".getBytes());
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Once streaming has committed the response its status can no longer change, so the
            // client just sees the body end early.
            if (!resp.isCommitted()) {
                resp.reset();
                resp.setStatus(e instanceof SocketTimeoutException ? HttpServletResponse.SC_GATEWAY_TIMEOUT : HttpServletResponse.SC_BAD_GATEWAY);
            }

        }

    }

}
