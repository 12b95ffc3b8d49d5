/*
 * Generic JAX-RS base that turns a subclass's DAO into endpoints for paged listing, field and text
 * search, create, update, delete and lookup by id for one entity type. Subclasses supply only
 * getDao, which every endpoint calls per request, so the DAO is the only shared state. Most
 * results are wrapped in ServiceResponseList or ServiceResponseUnique with a success flag. The
 * write endpoints convert failures into messages and error codes instead of letting them
 * propagate. searchByField reuses search2 and then trims each record to the requested fields
 * through toFieldMaps.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.annotation.MethodAnnotation;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.jpa.BaseModel;
import renvivik.controleacesso.jpa.QueryFilters;
import renvivik.controleacesso.jpa.ResultadoConsulta;
import renvivik.controleacesso.message.Messages;
import renvivik.controleacesso.responses.ServiceResponseList;
import renvivik.controleacesso.responses.ServiceResponseUnique;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.OptimisticLockException;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.ValidationException;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.WrapDynaBean;

public abstract class CrudService<T extends BaseModel> {
	public abstract BaseDAO<T> getDao();

	@GET
    @Path("/list")
	@Produces("application/json; charset=UTF-8")
	public ServiceResponseList<T> list(
	@QueryParam("start") int start,
	@QueryParam("limit") int limit) {
		
		// An absent limit query parameter binds to 0 for an int, so 0 means the default page of
		// 10; start is passed through unchanged.
		if (limit == 0) limit = 10;
				
		ResultadoConsulta<T> resultado = getDao().listar(start, limit);
		ServiceResponseList<T> resp = new ServiceResponseList<T>();
		
		// Success reflects only whether the DAO returned a data list; totalCount is copied as is,
		// even when dados is null.
		if (resultado.dados == null) {
			resp.setSuccess(false);
		} else {
			resp.setSuccess(true);
		}
		
		resp.setDados(resultado.dados);
		resp.setTotalCount(resultado.count);
		return resp;
	}

	/** Método que retorna apenas os campos selecionados na busca */
	private List<Map<String, Object>> toFieldMaps(String[] returnFields, List<T> resultados) {
		// Each record becomes a map holding id plus every requested field, read by property name
		// through WrapDynaBean. For example, returnFields {nome, email} gives maps keyed id, nome
		// and email, in result order.
		List<Map<String,Object>> dados = new ArrayList<>();
		
		for (T registro : resultados) {
			Map<String, Object> campos = new HashMap<>();
			DynaBean wrapper = new WrapDynaBean(registro);
			campos.put("id", wrapper.get("id"));
			for (String field : returnFields) {
				campos.put(field, wrapper.get(field));
			}
			
			dados.add(campos);
		}
		
		return dados;
	}

	@GET
    @Path("/searchByField")
	@Produces("application/json; charset=UTF-8")
	public ServiceResponseList<Map<String,Object>> searchByField(
		@QueryParam("queryFields") String queryFields, 
		@QueryParam("q") String query, 
		@QueryParam("field") String field,
		@QueryParam("filter") QueryFilters filters, 
		@QueryParam("start") int start, 
		@QueryParam("limit") int limit,
		@QueryParam("id") Long id) {
			
			// queryFields is a comma-separated list of property names, so "nome,email" splits into
			// two fields; the parts are not trimmed, so spaces stay in the names.
			String[] campos = queryFields.split(",");
			
			// The search is delegated to search2 with the same paging and id rules. Its message,
			// success flag and total are copied so the trimmed response reports the same outcome.
			ServiceResponseList<T> resultados = search2(query, field, filters, start, limit, id);
			ServiceResponseList<Map<String,Object>> retorno = new ServiceResponseList<Map<String,Object>>();
			retorno.setMessage(resultados.getMessage());
			retorno.setSuccess(resultados.isSuccess());
			retorno.setTotalCount(resultados.getTotalCount());
			
			// Data is mapped only on success, because search2 reports failure only when its data
			// list is null.
			if (resultados.isSuccess()) 
				retorno.setDados( toFieldMaps(campos, resultados.getDados()));
				
			return retorno;
		}
	
	@GET
    @Path("/search")
	@Produces("application/json; charset=UTF-8")
	public ServiceResponseList<T> search2(
		@QueryParam("q") String query, 
		@QueryParam("field") String field,
		@QueryParam("filter") QueryFilters filters,
		@QueryParam("start") int start, 
		@QueryParam("limit") int limit,
		@QueryParam("id") Long id) {
			
		if (limit == 0) limit = 10;
		
		ResultadoConsulta<T> resultado = new ResultadoConsulta<T>();
		
		// With an id, the query, field, filters and paging are ignored, and the result holds that
		// one record or nothing, so count is 1 or 0. Without an id, the DAO performs the filtered,
		// paged search.
		if (id == null) {
			resultado = getDao().search(field, query, filters, start, limit);
		} else {
			T d = getDao().localizarPorId(id);
			if (d != null) resultado.dados.add(d);
			resultado.count = resultado.dados.size();
		}
		
		ServiceResponseList<T> resp = new ServiceResponseList<T>();
		
		if (resultado.dados == null) {
			resp.setSuccess(false);
		} else {
			resp.setSuccess(true);
		}
		
		resp.setDados(resultado.dados);
		resp.setTotalCount(resultado.count);
		return resp;
	}
	
	@GET
    @Path("/textSearch")
	@Produces("application/json; charset=UTF-8")
	public ServiceResponseList<Object> textSearch2(
		@QueryParam("q") String query, 
		@QueryParam("field") String field,
		@QueryParam("onlyIndexedFields") @DefaultValue("false") Boolean onlyIndexed,
		@QueryParam("start") int start, 
		@QueryParam("limit") int limit) {
			
		// Text search pages default to 15 rows, not the 10 used by list and search2.
		if (limit == 0) limit = 15;
		
		// The value ALL becomes a null field before reaching the DAO; any other value, including
		// null, passes through as given.
		if (field != null && field.equals("ALL")) {
			field = null;
		}
		
		ResultadoConsulta<?> resultado;
		
		// An absent onlyIndexedFields parameter arrives as false through DefaultValue. True
		// selects the indexed-field search, which is called with null filters.
		if (onlyIndexed) {
			resultado = getDao().textSearchByIndexedFields(query, field, null, start, limit);
		} else {
			resultado = getDao().textSearch(query, field, start, limit);
		}
		
		ServiceResponseList<Object> resp = new ServiceResponseList<Object>();
		
		// A null result or null data still answers with success and a total of 0, leaving dados
		// unset, so clients see an empty search rather than an error.
		if (resultado == null || resultado.dados == null) {
			resp.setSuccess(true);
			resp.setTotalCount(0L);
		} else {
			resp.setSuccess(true);
			resp.setDados(resultado.dados);
			resp.setTotalCount(resultado.count);
		}
		
		return resp;
	}
	
	@POST
    @Path("/create")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces("application/json; charset=UTF-8")
	public ServiceResponseList<T> create(T entity) {
		ServiceResponseList<T> sr = new ServiceResponseList<>();

		// Catch order matters: ConstraintViolationException extends ValidationException, so it
		// must be caught first to build the per-violation message. Anything unmatched is logged
		// and reported as PERSIST_FAIL.
		try {
			// The DAO's returned instance replaces the argument, so the response carries what was
			// persisted, wrapped in a one-element list.
			entity = getDao().novo(entity);
			
			sr.setSuccess(true);
			List<T> lista = new ArrayList<>();
			lista.add(entity);
			sr.setDados(lista);
		} catch (OptimisticLockException e) {
			// A concurrent change maps to CONCURRENT_MODIFICATION with its error code, while the
			// validation branches set only a message and no error code.
			sr.setSuccess(false);
			Logger.getLogger(CrudService.class.getName()).log(Level.WARNING,
					"Modificação concorrente", e);
			sr.setMessage(Messages.CONCURRENT_MODIFICATION.getMessage());
			sr.setErrorCode(Messages.CONCURRENT_MODIFICATION.getErrorCode());
		} catch (ConstraintViolationException e) {
			sr.setSuccess(false);
			String message = formatViolations(e);
			sr.setMessage(message);
		} catch (ValidationException e) {
			sr.setMessage(e.getMessage());
			sr.setSuccess(false);
		} catch (Exception e) {
			Logger.getLogger(CrudService.class.getName()).log(Level.WARNING, "Exceção Genérica", e);
			sr.setMessage(Messages.PERSIST_FAIL.getMessage());
			sr.setErrorCode(Messages.PERSIST_FAIL.getErrorCode());
			sr.setSuccess(false);
		}
		
		return sr;
	}
	
	@POST
    @Path("/update")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces("application/json; charset=UTF-8")
	public ServiceResponseUnique<T> atualizar(T entity) {
		ServiceResponseUnique<T> resp = new ServiceResponseUnique<>();
		
		try {
			// Failures map to outcomes exactly as in create, but the updated entity is returned
			// alone in a ServiceResponseUnique.
			entity = getDao().update(entity);
			resp.setSuccess(true);
			resp.setDados(entity);
		} catch (OptimisticLockException e) {
			resp.setSuccess(false);
			Logger.getLogger(CrudService.class.getName()).log(Level.WARNING, "Modificação concorrente", e);
			resp.setMessage(Messages.CONCURRENT_MODIFICATION.getMessage());
			resp.setErrorCode(Messages.CONCURRENT_MODIFICATION.getErrorCode());
		} catch (ConstraintViolationException e) {
			String message = formatViolations(e);
			resp.setMessage(message);
			resp.setSuccess(false);
		} catch (ValidationException e) {
			resp.setMessage(e.getMessage());
			resp.setSuccess(false);
		} catch (Exception e) {
			Logger.getLogger(CrudService.class.getName()).log(Level.WARNING, "Exceção Genérica", e);
			resp.setMessage(Messages.PERSIST_FAIL.getMessage());
			resp.setErrorCode(Messages.PERSIST_FAIL.getErrorCode());
			resp.setSuccess(false);
		}
		
		return resp;
	}
	
	@POST
    @Path("/delete")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces("application/json; charset=UTF-8")
	@MethodAnnotation
	public ServiceResponseUnique<T> delete(T entity) {
		ServiceResponseUnique<T> resp = new ServiceResponseUnique<>();
		
		try {
			// Only the id of the posted entity is used. Any failure, whatever its cause, is logged
			// and reported with the CONSTRAINT_VIOLATION message and no error code.
			getDao().delete(entity.getId());
			resp.setSuccess(true);
		} catch (Exception e) {
			Logger.getLogger(CrudService.class.getName()).log(Level.SEVERE, "Exceção Genérica", e);
			resp.setMessage(Messages.CONSTRAINT_VIOLATION.getMessage());
			resp.setSuccess(false);
		}
		
		return resp;
	}
	
	@GET
    @Path("/get/{id}")
	@Produces("application/json; charset=UTF-8")
	public T findById(@PathParam("id") Long id) {
		// Unlike the other endpoints, the result is returned unwrapped, so whatever the DAO gives
		// for an unknown id reaches the client directly.
		return getDao().localizarPorId(id);
	}
	
	protected String formatViolations(ConstraintViolationException ex) {
		
		// Each violation message is followed by a newline, so violations "a" and "b" yield
		// "a\nb\n", in the Set's iteration order. When the set is null or empty, the exception's
		// own message is returned instead.
		String message="";
		
		Set<ConstraintViolation<?>> constraints = ex.getConstraintViolations();
		if (constraints != null && !constraints.isEmpty()) {
			for (ConstraintViolation cv : constraints ) {
				message += cv.getMessage()+"\n";
			}
		} else {
			return ex.getMessage();
		}
		return message;
	}
}
