/*
 * Registers visits and lists them over REST, with the inherited CRUD operations working on
 * VisitaDAO. createVisita resolves the visitor and destination and turns the requested stay into
 * an expiration date and a duration in minutes. It then copies the destination's details, access
 * profiles and the chosen card or password onto the visitor and saves it. Only after that does it
 * create the Visita record pointing to the saved visitor. listVisitas resolves optional visitor
 * and destination ids into entities and returns one page of matches, while the private helpers
 * compute expiration dates from now and the minutes left until them.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.dao.LocalDAO;
import renvivik.controleacesso.dao.VisitaDAO;
import renvivik.controleacesso.dao.VisitanteDAO;
import renvivik.controleacesso.dto.VisitaDTO;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.helpers.CodigoCartaoHelper;
import renvivik.controleacesso.helpers.SessionManager;
import renvivik.controleacesso.parameters.IsoDate;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.jpa.ResultadoConsulta;
import renvivik.controleacesso.model.Local;
import renvivik.controleacesso.model.Visita;
import renvivik.controleacesso.model.Visitante;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;
import renvivik.controleacesso.responses.ServiceResponse;
import renvivik.controleacesso.responses.ServiceResponseList;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;

import javax.annotation.ManagedBean;
import javax.ws.rs.Consumes;
import javax.ws.rs.CookieParam;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

@Path("/visita")
@ManagedBean
@PermissaoRequerida(permissoes=Permissao.VISITAS)
public class VisitaService extends CrudService<Visita> {

    private VisitaDAO visitaDAO = new VisitaDAO();
    private LocalDAO localDAO = new LocalDAO();
    private VisitanteDAO visitanteDAO = new VisitanteDAO();

    @Override
    public BaseDAO<Visita> getDao() {
        return (BaseDAO<Visita>) visitaDAO;
    }

    @POST
    @Path("/novaVisita")
    @Consumes("application/x-www-form-urlencoded")
    public ServiceResponse createVisita(@CookieParam("session_id") String sessionid,
                                        @FormParam("visitante") String idVisitante,
                                        @FormParam("destinoVisita") String idDestinoVisita,
                                        @FormParam("tempoPermanencia") String tempoPermanencia,
                                        @FormParam("tipoPermanencia") String tipoPermanencia,
                                        @FormParam("codigocartaoexibicao") String cartao,
                                        @FormParam("senha") String senha) {

        // The logged-in system user is stored on the new Visita.
        UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);

        // The ids and the stay length are parsed outside both try blocks, so a non-numeric or
        // missing value throws out of the method instead of returning a failed ServiceResponse.
        Visitante visitante = visitanteDAO.localizarPorId(Long.parseLong(idVisitante));
        Local destinoVisita = localDAO.localizarPorId(Long.parseLong(idDestinoVisita));
        Integer tempoPerm = Integer.parseInt(tempoPermanencia);

        Date novaDataExpiracao;

        // Minute and hour stays keep tempoPerm as the requested length in minutes, while the
        // expiration date gets one extra day. E.g. HORAS with 2 gives tempoPerm 120 and an
        // expiration of now plus 2 hours plus 1 day.
        if(tipoPermanencia.equals(Visita.TipoPermanencia.MINUTOS.toString())) {
            novaDataExpiracao = expirationFromMinutes(tempoPerm.longValue());
        } else if(tipoPermanencia.equals(Visita.TipoPermanencia.HORAS.toString())) {
            tempoPerm = tempoPerm * 60;
            novaDataExpiracao = expirationFromMinutes(tempoPerm.longValue());
        } else { // Tipo de período - dias, semanas ou meses
            // For the other types the expiration is computed first and the duration is then
            // measured back from it, so the extra day is included. E.g. DIAS with 2 expires in 3
            // days and tempoPerm becomes about 4320.
            novaDataExpiracao = expirationFromPeriod(tempoPerm, tipoPermanencia);
            tempoPerm = minutesUntil(novaDataExpiracao);
        }

        Visitante v = null;
        try {
            // A null visitor from the lookup leaves v null, which skips the update and makes the
            // second block answer "Falha ao salvar visita."
            if (visitante != null) {
                visitante.setAtivo(true);
                visitante.setDataexpiracao(novaDataExpiracao);
                // Each destination field overwrites the visitor's only when it is set, so values
                // already on the visitor survive where the destination has none.
                if (destinoVisita.getResponsavel() != null) {
                    visitante.setResponsavel(destinoVisita.getResponsavel());
                }
                if (destinoVisita.getSetor() != null) {
                    visitante.setSetor(destinoVisita.getSetor());
                }
                if (destinoVisita.getNome() != null) {
                    visitante.setDestino(destinoVisita.getNome());
                }
                if (destinoVisita.getQuadra() != null) {
                    visitante.setQuadra(destinoVisita.getQuadra());
                }
                if (destinoVisita.getAndar() != null) {
                    visitante.setAndar(destinoVisita.getAndar());
                }
                if (destinoVisita.getLote() != null) {
                    visitante.setLote(destinoVisita.getLote());
                }
                if (visitante.getTipo().equals("P")) {
                    visitante.setEntradaComoVisitante(true);
                }

                // The profiles are replaced, not merged: the current set is cleared and a new
                // HashSet copied from the destination's profiles is assigned.
                visitante.getPerfis().clear();
                visitante.setPerfis(new HashSet<>(destinoVisita.getPerfis()));
                visitante.setDuracaoEstadia(tempoPerm);

                // An empty card field means password access, so the password is converted into the
                // stored card code and also kept. Otherwise the card text is converted for the
                // card code and kept as the display code.
                if(cartao.equals("") || cartao.isEmpty()) {
                    // Sem código de cartão, utilizando a senha.
                    visitante.setCodigocartao(CodigoCartaoHelper.converterSenha(senha));
                    visitante.setSenha(senha);
                } else {
                    // utilizando o cartao
                    visitante.setCodigocartao(CodigoCartaoHelper.convert(cartao));
                    visitante.setCodigocartaoexibicao(cartao);
                }

                // update returns the saved visitor, which the Visita then references. Any
                // exception in this block, including a null destination, returns "Falha ao salvar
                // visitante." before a visit is created.
                v = visitanteDAO.update(visitante);
            }
        } catch (Exception e) {
            return new ServiceResponse(false, "Falha ao salvar visitante.");
        }

        try {
            if (v != null) {
                Visita visita = new Visita();
                visita.setUsuarioSistema(us);
                visita.setVisitante(v);
                visita.setDataInicioVisita(new Date());
                // The visit copies the expiration just saved on the visitor, so both carry the
                // same date.
                visita.setDataExpiracaoVisita(v.getDataexpiracao());
                visita.setDestinoVisita(destinoVisita);
                visita.setDuracaoEstadia(tempoPerm);
                // If creating the visit fails, this method does not revert the visitor changes
                // saved in the first block.
                visitaDAO.novo(visita);

                return new ServiceResponse(true, "Visita salva com sucesso!");
            } else {
                return new ServiceResponse(false, "Falha ao salvar visita.");
            }
        } catch (Exception e) {
            return new ServiceResponse(false, "Falha ao salvar visita.");
        }
    }

    @GET
    @Path("/consulta")
    public ServiceResponseList<VisitaDTO> listVisitas(@QueryParam("visitante") Long idVisitante,
                                              @QueryParam("destino") Long idDestino,
                                              @QueryParam("inicio") @IsoDate Date inicio,
                                              @QueryParam("fim") @IsoDate Date termino,
                                              @QueryParam("start") int start,
                                              @QueryParam("limit") int limit) {


        // Absent ids leave the filters null, and they are passed to searchVisitas that way; start
        // and limit default to 0 when absent.
        Visitante visitante = null;
        Local destinoVisita = null;
        if(idVisitante != null) {
            visitante = visitanteDAO.localizarPorId(idVisitante);
        }
        if(idDestino != null) {
            destinoVisita = localDAO.localizarPorId(idDestino);
        }

        ResultadoConsulta<Visita> retorno = visitaDAO.searchVisitas(visitante, destinoVisita, inicio, termino,start,limit);

        ServiceResponseList<VisitaDTO> resultado = new ServiceResponseList<VisitaDTO>();

        // A null DAO result is reported as success false rather than as an empty page.
        if(retorno!=null){
            resultado.setSuccess(Boolean.TRUE);
            resultado.setTotalCount(retorno.count);
            resultado.setDados(VisitaDTO.fromVisitaList(retorno.dados));
        } else {
            resultado.setSuccess(Boolean.FALSE);
        }

        return resultado;
    }

    /**
     * Adds the minutes to the current time, then one more calendar day; e.g. 30 minutes gives now
     * plus 1 day and 30 minutes. The product is computed in long arithmetic because the Long
     * argument is unboxed.
     */
    private Date expirationFromMinutes(Long tempoEmMinutos) {
        Date dataBase = new Date(new Date().getTime() + (tempoEmMinutos*60*1000));
        Calendar dataFinal = new GregorianCalendar();
        dataFinal.setTime(dataBase);
        dataFinal.add(Calendar.DAY_OF_MONTH, 1);
        return dataFinal.getTime();
    }

    private Date expirationFromPeriod(Integer tempo, String tipoPermanencia) {
        Date dataBase = new Date((new Date()).getTime());
        Calendar dataFinal = new GregorianCalendar();
        dataFinal.setTime(dataBase);
        // Every period starts one day ahead of now, and a type that matches none of the branches
        // below gets only that one day.
        dataFinal.add(Calendar.DAY_OF_MONTH, 1);

        if(tipoPermanencia.equals(Visita.TipoPermanencia.DIAS.toString())) {
            dataFinal.add(Calendar.DAY_OF_MONTH, tempo);
        } else if(tipoPermanencia.equals(Visita.TipoPermanencia.SEMANAS.toString())) {
            // Adding to WEEK_OF_MONTH moves the date seven days per unit, so SEMANAS with 2 gives
            // now plus 15 days.
            dataFinal.add(Calendar.WEEK_OF_MONTH, tempo);
        } else if(tipoPermanencia.equals(Visita.TipoPermanencia.MESES.toString())) {
            // Months are calendar months, so the number of days varies, and GregorianCalendar
            // clamps to the last day when the target month is shorter.
            dataFinal.add(Calendar.MONTH, tempo);
        }

        return dataFinal.getTime();
    }


    /**
     * Counts whole minutes from now to the given date with Joda-Time, dropping any partial minute.
     * Because a little time passes after the date was built, a 3-day expiration may yield 4319
     * rather than 4320.
     */
    private Integer minutesUntil(Date dataExpiracao) {
        org.joda.time.DateTime dtAtual = new org.joda.time.DateTime(new Date());
        org.joda.time.DateTime dtExpiracao = new org.joda.time.DateTime(dataExpiracao);

        return org.joda.time.Minutes.minutesBetween(dtAtual, dtExpiracao).getMinutes();
    }
}
