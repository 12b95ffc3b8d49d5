/*
 * Handles Foto records: the generic CRUD endpoints come from CrudService through a FotoDAO, plus
 * an update endpoint that reports failures in the response body instead of throwing. GET
 * /fotos/{id}.png returns the stored image bytes, or a bundled placeholder image when there are
 * none. The class is annotated with the USUARIOS, VISITANTES and CONSULTADADOSUSUARIO permissions.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.dao.FotoDAO;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.message.Messages;
import renvivik.controleacesso.model.Foto;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.responses.ServiceResponseUnique;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.ManagedBean;
import javax.persistence.OptimisticLockException;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

@Path("/fotos")
@ManagedBean
@PermissaoRequerida(permissoes = {Permissao.USUARIOS, Permissao.VISITANTES, Permissao.CONSULTADADOSUSUARIO})
public class FotoService extends CrudService<Foto> {

    private FotoDAO fotoDAO = new FotoDAO();

    @Override
    public BaseDAO<Foto> getDao() {
        return fotoDAO;
    }
	
	
	@POST
    @Path("/change")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({"application/json; charset=UTF-8"})
    public ServiceResponseUnique<Foto> alterarFoto(Foto u) {
        ServiceResponseUnique<Foto> sr = new ServiceResponseUnique<Foto>();
        // The cast to FotoDAO holds because getDao returns the fotoDAO field.
        try {
            ((FotoDAO)getDao()).update(u);
            sr.setSuccess(true);
        }
        catch (OptimisticLockException e) {
            // An optimistic-lock conflict gets its own message and error code, so a client can
            // tell a concurrent change apart from other save failures.
            Logger.getLogger(FotoService.class.getName()).log(Level.WARNING, "Modificação concorrente", e);
            sr.setSuccess(false);
            sr.setMessage(Messages.CONCURRENT_MODIFICATION.getMessage());
            sr.setErrorCode(Messages.CONCURRENT_MODIFICATION.getErrorCode());
        }
        catch (Exception e) {
            // Any other exception maps to the generic persist-failure message and code; the
            // exception itself is only logged.
            Logger.getLogger(FotoService.class.getName()).log(Level.WARNING, "Falha ao salvar ou alterar a foto", e);
            sr.setMessage(Messages.PERSIST_FAIL.getMessage());
            sr.setErrorCode(Messages.PERSIST_FAIL.getErrorCode());
            sr.setSuccess(false);
        }
        return sr;
    }
    
    @GET
    @Path("{id}.png")
    public Response getFotoPng(@PathParam("id") Long id) {
    	// A null id gets a 500 with no body, before any lookup or header setup.
    	if (id == null) {
    		return Response.serverError().build();	
    	}
    	
    	Foto foto = fotoDAO.localizarPorId(id);
    	// With no-cache, must-revalidate and no-transform, clients revalidate on every request and
    	// do not alter the bytes. These headers also go on the placeholder and error replies.
    	CacheControl cc = new CacheControl();
    	cc.setNoTransform(true);
    	cc.setMustRevalidate(true);
    	cc.setNoCache(true);
    	
    	ResponseBuilder response = Response.ok();
    	response.cacheControl(cc);
    	
    	// A missing record and a record with null photo bytes are handled the same way: status 200
    	// with the classpath image images/noimg.png.
    	if (foto == null || foto.getFotografia() == null) {
    		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream("images/noimg.png");
    		try {
				int size = is.available();
				byte[] buf = new byte[size];
				is.read(buf, 0, size);
				is.close();
				response.type(MediaType.valueOf("image/png"));
				response.entity(buf);
			} catch (IOException ex) {
				// A read failure keeps the cache headers but turns the reply into a 500 with no
				// entity.
				response.status(Response.Status.INTERNAL_SERVER_ERROR);
			}
    	} else {
    		// The content type comes from the stored record, not from the .png in the path, when it is a raster image type.
    		String tipo = foto.getContentType();
    		// A null type becomes an empty string, which fails the image test and so yields
    		// octet-stream. Trimming and lowercasing with Locale.ROOT make the test independent of
    		// the default locale, e.g. " IMAGE/JPEG" becomes "image/jpeg".
    		String tipoMinusculo = tipo == null ? "" : tipo.trim().toLowerCase(Locale.ROOT);
    		// Only image types without "svg" are sent as images. For example, image/png passes,
    		// while image/svg+xml and text/html are sent as application/octet-stream.
    		boolean imagem = tipoMinusculo.startsWith("image/") && !tipoMinusculo.contains("svg");
    		response.type(imagem ? MediaType.valueOf(tipo) : MediaType.APPLICATION_OCTET_STREAM_TYPE);
    		// nosniff tells browsers to keep the declared type instead of guessing one from the
    		// bytes.
    		response.header("X-Content-Type-Options", "nosniff");
    		response.entity(foto.getFotografia());
    	}
    	return response.build();
    }
}
