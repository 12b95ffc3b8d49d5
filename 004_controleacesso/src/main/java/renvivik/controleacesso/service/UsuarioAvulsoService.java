/*
 * Serves REST endpoints under /uavulsos for UsuarioAvulso records: lookup by identifier, listing,
 * releasing an exit, flagging a lost ticket, registering a vehicle entry, rendering the damage
 * image and emptying a sector's yard. Every endpoint reads or writes through the shared
 * UsuarioAvulsoDAO. All endpoints except the PNG one report the outcome in a ServiceResponseUnique
 * or ServiceResponseList with a success flag and message instead of an HTTP error status. Entry
 * registration combines the cash session, an access point and that point's sector rule to derive
 * tolerance and validity, stores the record, then passes it to PresencaController. Yard cleanup
 * ends by posting a counter to the event bus.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.api.EventNotifier;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.dao.DispositivoDAO;
import renvivik.controleacesso.dao.FeriadoDAO;
import renvivik.controleacesso.dao.PontoAcessoDAO;
import renvivik.controleacesso.dao.SetorDAO;
import renvivik.controleacesso.dao.UsuarioAvulsoDAO;
import renvivik.controleacesso.dao.UsuarioDAO;
import renvivik.controleacesso.dao.estacionamento.ContadorDAO;
import renvivik.controleacesso.dao.estacionamento.CorVeiculoDAO;
import renvivik.controleacesso.dao.estacionamento.MarcaVeiculoDAO;
import renvivik.controleacesso.dao.estacionamento.SessaoCaixaDAO;
import renvivik.controleacesso.dto.AvariasDTO;
import renvivik.controleacesso.eventos.EventBusFactory;
import renvivik.controleacesso.helpers.SessionManager;
import renvivik.controleacesso.helpers.bitmap.DamageImages;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.Dispositivo;
import renvivik.controleacesso.model.PontoAcesso;
import renvivik.controleacesso.model.Usuario;
import renvivik.controleacesso.model.UsuarioAvulso;
import renvivik.controleacesso.model.estacionamento.Contador;
import renvivik.controleacesso.model.estacionamento.CorVeiculo;
import renvivik.controleacesso.model.estacionamento.ItemRegraEstacionamento;
import renvivik.controleacesso.model.estacionamento.MarcaVeiculo;
import renvivik.controleacesso.model.estacionamento.RegraEstacionamento;
import renvivik.controleacesso.model.estacionamento.SessaoCaixa;
import renvivik.controleacesso.model.estacionamento.Setor;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;
import renvivik.controleacesso.parameters.IsoDate;
import renvivik.controleacesso.responses.ServiceResponseList;
import renvivik.controleacesso.responses.ServiceResponseUnique;
import renvivik.controleacesso.server.PresencaController;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.ManagedBean;
import javax.ws.rs.CookieParam;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Response;

import org.joda.time.DateTime;

@Path("/uavulsos")
@ManagedBean
@PermissaoRequerida(permissoes=Permissao.UAVULSOS)
public class UsuarioAvulsoService extends CrudService<UsuarioAvulso>{
	/**
	 * Only identifiers of exactly this length lose their last character before lookup in
	 * liberarSaida and consultarPorIdentificador; identifiers of any other length are looked up
	 * unchanged.
	 */
	private static final int IDENTIFIER_LENGTH = 13;

	/**
	 * Also handed to CrudService through getDao, so the inherited operations and the endpoints
	 * below share this one instance.
	 */
	private UsuarioAvulsoDAO usuarioAvulsoDAO = new UsuarioAvulsoDAO();
	private SessaoCaixaDAO sessaoCaixaDAO = new SessaoCaixaDAO();
	private PontoAcessoDAO pontoAcessoDAO = new PontoAcessoDAO();
	private DispositivoDAO dispositivoDAO = new DispositivoDAO();
	private MarcaVeiculoDAO marcaVeiculoDAO = new MarcaVeiculoDAO();
	private CorVeiculoDAO corVeiculoDAO = new CorVeiculoDAO();
	private FeriadoDAO feriadoDAO = new FeriadoDAO();
	private UsuarioDAO<Usuario> usuarioDAO = new UsuarioDAO<Usuario>();
	/**
	 * Called only after the new record has been stored, to register a credentialed or an avulso
	 * entry.
	 */
	private PresencaController presencaController = new PresencaController();
	private SetorDAO setorDAO = new SetorDAO();
	private ContadorDAO contadorDAO = new ContadorDAO();
	
	private static Logger logger = Logger.getLogger(UsuarioAvulsoService.class.getName());
	
	/**
	 * Receives the reloaded counter after each yard cleanup that does not throw.
	 */
	private EventNotifier eventNotifier = EventBusFactory.getEventBus();
	
	/**
	 * Overrides the CrudService hook and returns this service's UsuarioAvulsoDAO.
	 */
	@Override
	public BaseDAO<UsuarioAvulso> getDao() {
		return usuarioAvulsoDAO;
	}
	
	/**
	 * Retorna imagem png com indicação de avarias
	 * @param identificador
	 * @return
	 */
	@GET
	@Path("avarias-{id}.png")
	@Produces("image/png")
	@PermissaoRequerida(permissoes=Permissao.CAIXAESTACIONAMENTO)
	public Response getAvariasImage(@PathParam("id") final String identificador) {
		// Returns 404 both when the identifier is unknown and when the record has no damage data,
		// so the renderer only runs when avarias is present.
		UsuarioAvulso u = usuarioAvulsoDAO.buscarPorIdentificador(identificador);
		if(u!=null && u.getAvarias()!=null) {
			byte[] image;
			try {
				image = DamageImages.renderDamage(u);
				// The PNG is rendered from the current record on every request, and these headers
				// make clients revalidate rather than reuse a stored copy after the damage data
				// changes.
				CacheControl cc = new CacheControl();
				cc.setNoTransform(true);
				cc.setMustRevalidate(true);
				cc.setNoCache(true);
				  
				Response.ResponseBuilder response = Response.ok();
				response.cacheControl(cc);
				response.entity(image);
				return response.build();
			} catch (IOException e) {
				// A rendering failure yields a bare 500 with no body.
				return Response.status(500).build();
			}
		} else {
			return Response.status(404).build();
		}
	}
	
	/** 
	 * Consulta avarias do Usuario
	 * @param identificador
	 * @return
	 */
	@GET
	@Path("/obterAvarias")
	@PermissaoRequerida(permissoes = Permissao.CAIXAESTACIONAMENTO)
	public ServiceResponseUnique<AvariasDTO> getAvarias(@QueryParam("identificador") final String identificador) {
		ServiceResponseUnique<AvariasDTO> resposta = new ServiceResponseUnique<AvariasDTO>();
		try {
			final UsuarioAvulso u = usuarioAvulsoDAO.buscarPorIdentificador(identificador);
			if(u!=null) {
				AvariasDTO avarias = new AvariasDTO();
				avarias.setCodigo(u.getCodigo());
				avarias.setObservacoes(u.getObservacoes());
				// The flag is true whenever avarias is non-null. The URL points at getAvariasImage
				// and is filled in either way; for example identifier X1 gives
				// /rs/uavulsos/avarias-X1.png, which answers 404 when the flag is false.
				avarias.setPossuiIndicacaoAvarias(u.getAvarias()!=null);
				avarias.setUrlAvarias("/rs/uavulsos/avarias-"+identificador+".png");
				
				resposta.setDados(avarias);
				resposta.setSuccess(true);
			} else {
				resposta.setMessage("Identificador não localizado.");
				resposta.setSuccess(false);
			}
		} catch (final Exception e) {
			resposta.setMessage("Falha na consulta.");
			resposta.setSuccess(false);
		}
		return resposta;
	}

	/**
	 * Metodo que retorna todos os usuarios avulsos ainda no pátio.
	 * @return
	 */
	@GET
	@Path("/consultaUsuariosAvulsos")
	@PermissaoRequerida(permissoes={Permissao.CAIXAESTACIONAMENTO, Permissao.ESTACIONAMENTO})
	public ServiceResponseList<UsuarioAvulso> listUsuariosAvulsos() {
		ServiceResponseList<UsuarioAvulso> resposta = new ServiceResponseList<UsuarioAvulso>();
		try {
			final List<UsuarioAvulso> usuariosAvulsos = usuarioAvulsoDAO.listarTodos(false);
			
			// Only a null list counts as failure; an empty list is returned as a success.
			if(usuariosAvulsos!=null) {
				resposta.setDados(usuariosAvulsos);
				resposta.setSuccess(true);
				resposta.setMessage("Usuários encontrados com sucesso.");
			} else {
				resposta.setSuccess(false);
				resposta.setMessage("Não foi possível localizar o usuários no pátio.");
			}
			
		} catch (final Exception e) {
			resposta.setSuccess(false);
			resposta.setMessage(e.getMessage());
		}
		return resposta;
	}
	
	/**
	 * Lists records in a period widened to whole days: a start at 14:30 becomes 00:00:00.000 of
	 * that day and an end at 09:00 becomes 23:59:59.999 of its day, so both boundary days are
	 * fully included. acessosComLPR picks the LPR query, and inativos is passed to either query.
	 */
	@GET
	@Path("/consultaUsuariosAvulsosPorData")
	@PermissaoRequerida(permissoes={Permissao.CAIXAESTACIONAMENTO, Permissao.ESTACIONAMENTO})
	public ServiceResponseList<UsuarioAvulso> listUsuariosAvulsosPorData(
			@QueryParam("datainicio") @IsoDate final Date dataInicio,
			@QueryParam("datatermino") @IsoDate final Date dataTermino,
			@QueryParam("inativos") boolean inativos,
			@QueryParam("acessosComLPR") boolean acessosComLPR
			) {
		ServiceResponseList<UsuarioAvulso> resposta = new ServiceResponseList<UsuarioAvulso>();
		try {
			final List<UsuarioAvulso> usuariosAvulsos; 
			if (acessosComLPR) {
				usuariosAvulsos = usuarioAvulsoDAO.listarPorPeriodoComLPR(inicioDoDia(dataInicio), fimDoDia(dataTermino), inativos);
			} else {
				usuariosAvulsos = usuarioAvulsoDAO.listarPorPeriodo(inicioDoDia(dataInicio), fimDoDia(dataTermino), inativos);
			}
			
			if(usuariosAvulsos!=null) {
				resposta.setDados(usuariosAvulsos);
				resposta.setSuccess(true);
				resposta.setMessage("Usuários encontrados com sucesso.");
			} else {
				resposta.setSuccess(false);
				resposta.setMessage("Não foi possível localizar o usuários no pátio.");
			}
			
		} catch (final Exception e) {
			resposta.setSuccess(false);
			// The exception's own message is sent to the client as is.
			resposta.setMessage(e.getMessage());
		}
		return resposta;
	}

	/**
	 * Metodo que libera a saída do usuário avulso no pátio.
	 * @param identificador
	 * @return
	 */
	@POST
	@Path("/liberarSaida")
	@PermissaoRequerida(permissoes={Permissao.LIBERAUSUARIOESTACIONAMENTO})
	public ServiceResponseUnique<UsuarioAvulso> liberarSaida(@FormParam("identificador") String identificador) { 
		
		// With IDENTIFIER_LENGTH 13, a 13-character identifier keeps its first 12 characters; a
		// 12-character one is used unchanged.
		if (identificador.length()==IDENTIFIER_LENGTH) {
			identificador = identificador.substring(0,identificador.length()-1);
		}
		
		ServiceResponseUnique<UsuarioAvulso> resposta = new ServiceResponseUnique<UsuarioAvulso>();
		try {
			UsuarioAvulso u = usuarioAvulsoDAO.buscarPorIdentificador(identificador);
			if(u!=null) {
				// The response carries the entity returned by renovarValidade, not the one found
				// by the lookup.
				u = usuarioAvulsoDAO.renovarValidade(u);
				
				resposta.setDados(u);
				resposta.setSuccess(true);
				resposta.setMessage("Usuário liberado com sucesso.");
			} else {
				resposta.setSuccess(false);
				resposta.setMessage("Não foi possível localizar o usuário pelo identificador fornecido.");
			}
		} catch (Exception e) {
			resposta.setSuccess(false);
			resposta.setMessage(e.getMessage());
		}
		return resposta;
	}
	
	/**
	 * Metodo que localiza um usuario avulso no pátio atraves do identificador.
	 * @param identificador
	 * @return
	 */
	@POST
	@Path("/consultarUsuarioAvulsoPorIdentificador")
	@PermissaoRequerida(permissoes={Permissao.UAVULSOS, Permissao.ESTACIONAMENTO, Permissao.CAIXAESTACIONAMENTO})			
	public ServiceResponseUnique<UsuarioAvulso> consultarPorIdentificador(@QueryParam("identificador") String identificador) {
		//Retira o digito verificador.
		if (identificador.length()==IDENTIFIER_LENGTH) {
			// For example, a 13-character identifier ending in 7 is searched without that 7.
			identificador = identificador.substring(0,identificador.length()-1);
		}
		
		ServiceResponseUnique<UsuarioAvulso> resposta = new ServiceResponseUnique<UsuarioAvulso>();
		try {
			UsuarioAvulso u = usuarioAvulsoDAO.buscarPorIdentificador(identificador);
			if(u!=null) {
				resposta.setDados(u);
				resposta.setSuccess(true);
				resposta.setMessage("Usuário encontrado com sucesso.");
			} else {
				resposta.setSuccess(false);
				resposta.setMessage("Não foi possível localizar o usuário pelo identificador fornecido.");
			}
		} catch (Exception e) {
			resposta.setSuccess(false);
			resposta.setMessage(e.getMessage());
		}
		return resposta;
	}
	
	/**
	 * Modifica o flag de ticket perdido do Usuario Avulso.
	 * @param id
	 * @return
	 */
	@POST
	@Path("/atualizarUsuarioTicketPerdido")
	@PermissaoRequerida(permissoes={Permissao.UAVULSOS, Permissao.ESTACIONAMENTO, Permissao.CAIXAESTACIONAMENTO})			
	public ServiceResponseUnique<UsuarioAvulso> atualizarTicketPerdido(@QueryParam("id") Long id) {
		
		ServiceResponseUnique<UsuarioAvulso> resposta = new ServiceResponseUnique<UsuarioAvulso>();
		try {
			// Looks up by numeric id, not by identifier. This endpoint only ever sets the flag to
			// true.
			UsuarioAvulso u = usuarioAvulsoDAO.localizarPorId(id);
			if(u!=null) {
				u.setTicketPerdido(true);
				UsuarioAvulso ua = usuarioAvulsoDAO.update(u);
				// A null result from update is reported as a failure even though the lookup
				// succeeded.
				if (ua!=null){
					resposta.setDados(ua);
					resposta.setSuccess(true);
					resposta.setMessage("Usuário atualizado com sucesso.");
				} else {
					resposta.setSuccess(false);
					resposta.setMessage("Não foi possível atualizar o usuário.");
				}
			} else {
				resposta.setSuccess(false);
				resposta.setMessage("Não foi possível localizar o usuário pelo identificador fornecido.");
			}
		} catch (Exception e) {
			resposta.setSuccess(false);
			resposta.setMessage(e.getMessage());
		}
		return resposta;
	}

	/**
	 * Registers a new entry and returns its entry time. A session must exist, and the access point
	 * must be resolvable, before anything is stored. The client-supplied entrada is used only for
	 * lost tickets or manual ticket books.
	 */
	@POST
	@Path("/inserirUsuarioAvulso")
	@PermissaoRequerida(permissoes={Permissao.UAVULSOS, Permissao.ESTACIONAMENTO, Permissao.CAIXAESTACIONAMENTO})			
	public ServiceResponseUnique<Date> inserirUsuarioAvulso(
			@QueryParam("idSessao") long idSessao,
			@QueryParam("codigo") String codigo, 
			@QueryParam("placa") String placa,
			@QueryParam("prisma") String prisma,
			@QueryParam("tipo") String tipo,
			@QueryParam("idCor") Long idCor,
			@QueryParam("idMarca") Long idMarca,
			@QueryParam("avarias") String avarias,
			@QueryParam("avariasObs") String observacoes,
			@QueryParam("objetoDeValor") boolean objetoDeValor,
			@QueryParam("comAvarias") boolean comAvarias,
			@QueryParam("ticketPerdido") boolean ticketPerdido,
			@QueryParam("entrada") Long entrada,
			@QueryParam("codigoManobrista") String codigoManobrista,
			@QueryParam("talaoManual") boolean talaoManual,
			@QueryParam("codigoTalaoManual") String codigoTalaoManual,
			@QueryParam("credenciado") Long idUsuario,
			@QueryParam("dispositivo") Long idDispositivo,
			@QueryParam("placaReconhecidaLPR") String placaReconhecidaLPR,
			@QueryParam("idReconhecimentoLPR") String idReconhecimentoLPR ) {
		
		//Cria variável de tolerância temporária
		int tolerancia = 0;
		
		ServiceResponseUnique<Date> resposta = new ServiceResponseUnique<Date>();
		UsuarioAvulso ua = new UsuarioAvulso(); 
		
		// Without a matching session nothing is created and the response says the session was not
		// found.
		SessaoCaixa sessao = sessaoCaixaDAO.localizarPorId(idSessao);
		
		if(sessao!=null) {
			PontoAcesso pontoAcesso = null;
			
			//Usa o primeiro ponto de acesso do dispositivo; sem dispositivo, o ponto do caixa da sessão
			if(idDispositivo!=null) {
				Dispositivo dispositivo = dispositivoDAO.localizarPorId(idDispositivo);
				if(dispositivo!=null) {
					// Takes the first non-null point of the device. If the device exists but has
					// no non-null point, pontoAcesso stays null and the request fails; the cash
					// desk's point is used only when no device id is given or the id matches no
					// device.
					for(final PontoAcesso ponto: dispositivo.getPontos()) {
						if(ponto!=null) {
							pontoAcesso = ponto;
							break;
						}
					}
				} else {
					pontoAcesso = pontoAcessoDAO.localizarPorId(sessao.getCaixa().getPontoAcesso().getId());
				}
			} else {
				pontoAcesso = pontoAcessoDAO.localizarPorId(sessao.getCaixa().getPontoAcesso().getId());
			}
			
			if(pontoAcesso != null) {
				ua.setCodigo(codigo);
				// Lost tickets and manual ticket books take the entry time sent by the client;
				// every other entry is stamped with the server's current time.
				if (ticketPerdido || talaoManual){
					ua.setEntrada(new Date(entrada));
				} else {
					ua.setEntrada(new Date());
				}
				
				if (tipo != null) {
					// Only the first character of tipo is kept; without tipo the type defaults to
					// 'C', and that type selects the sector rule below.
					ua.setTipo(tipo.charAt(0));
				} else {
					ua.setTipo('C');
				}
				// The rule comes from the access point's sector for this type, and the policy is
				// the one valid at the entry time, with the holiday list taken into account. With
				// no rule or no valid policy, the tolerance stays 0.
				RegraEstacionamento regra = pontoAcesso.getSetor().regraAssoaciadaPorTipo(ua.getTipo());
				if(regra!=null) {
					ItemRegraEstacionamento item;
					if (ticketPerdido || talaoManual){
						item = regra.obterPoliticaValidaEm(new Date(entrada), feriadoDAO.listarFeriados()); 
					} else {
						item = regra.obterPoliticaValidaEm(new Date(), feriadoDAO.listarFeriados());
					}
					if(item!=null) {
						tolerancia = item.getPoliticaestacionamento().getToleranciaEntrada();
					}
				}
				ua.setTolerancia(tolerancia);
				ua.setAtivo(true);
				// Validity is entry plus tolerance in minutes: a tolerance of 15 adds 15*60*1000 =
				// 900000 ms, and a tolerance of 0 makes validity equal to entry.
				ua.setValidade(new Date(ua.getEntrada().getTime() + (tolerancia*60*1000)));
				ua.setPontoAcesso(pontoAcesso);
				// Plate and prism are stored in lower case; when absent they are left unset.
				if (placa != null)
					ua.setPlaca(placa.toLowerCase());
				if (prisma != null)
					ua.setPrisma(prisma.toLowerCase());
				if (codigoTalaoManual != null)
					ua.setCodigoTalaoManual(codigoTalaoManual);
				// Damage data and notes are stored as received, null included; avarias later
				// drives getAvariasImage.
				ua.setAvarias(avarias);
				ua.setObservacoes(observacoes);
				ua.setObjetoDeValor(objetoDeValor);
				ua.setComAvarias(comAvarias);
				ua.setTicketPerdido(ticketPerdido);
				ua.setTalaoManual(talaoManual);
				if(placaReconhecidaLPR!=null) {
					ua.setPlacaReconhecidaLPR(placaReconhecidaLPR);
				}
				if(idReconhecimentoLPR!=null) {
					ua.setIdReconhecimentoLPR(idReconhecimentoLPR);
				}
				if(codigoManobrista!=null) {
					ua.setCodigoManobrista(codigoManobrista);
				}
				if(idMarca!=null) {
					// Brand and colour are set to whatever the lookup returns, and only when an id
					// was given.
					MarcaVeiculo marca = marcaVeiculoDAO.localizarPorId(idMarca);
					ua.setMarcaVeiculo(marca);
				}
				if(idCor!=null) {
					CorVeiculo cor = corVeiculoDAO.localizarPorId(idCor);
					ua.setCorVeiculo(cor);
				}
				
				try {
					// The record is stored first, so PresencaController receives an entity that
					// has already been persisted. An exception in either step gives the same
					// generic error with no data.
					usuarioAvulsoDAO.novo(ua);
	
					if(idUsuario!=null) {
						// The credenciado parameter selects the credentialed path for the
						// looked-up user; without it, the entry is registered as avulso.
						Usuario usuario = usuarioDAO.localizarPorId(idUsuario);
						presencaController.registrarEntradaCredenciado(usuario, ua);
					}
					else {
						presencaController.registrarEntradaAvulso(ua);
					}
	
					// On success the response data is the entry time actually used, either the
					// client's or the server's.
					resposta.setDados(ua.getEntrada());
					resposta.setSuccess(true);
					resposta.setMessage("Usuário avulso adicionado");
				} catch (Exception e) {
					resposta.setDados(null);
					resposta.setSuccess(false);
					resposta.setMessage("Erro ao adicionar o usuário avulso");
				}
			} else {
				resposta.setDados(null);
				resposta.setMessage("Ponto de acesso não encontrado");
				resposta.setSuccess(false);
			}
		} else {
			resposta.setDados(null);
			resposta.setMessage("Sessão não encontrada");
			resposta.setSuccess(false);
		}
		
		return resposta;
	}
	/**
	 * Esvazia o pátio do setor para a data informada.
	 * @param sessionid
	 * @param horario
	 * @param idSetor
	 * @return
	 */
	@POST
	@Path("/limpar")
	@PermissaoRequerida(permissoes={Permissao.LIMPEZAPATIO})
	public ServiceResponseList<Void> limpar(
			@CookieParam("session_id") String sessionid,
			@FormParam("horario") @IsoDate Date horario, 
			@FormParam("idSetor") Long idSetor) {
		
		ServiceResponseList<Void> retorno = new ServiceResponseList<Void>();
		
		// The system user tied to the session cookie is passed to limparPatio.
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		
		try {
			Setor setor = setorDAO.localizarPorId(idSetor);
			if (setor == null){
				// Throwing here sends a missing sector through the catch below, so it is logged
				// and its message returned.
				throw new Exception("Setor não encontrado.");
			}
			
			DateTime hoje = new DateTime();
			// Midnight today is the cutoff: a horario of exactly 00:00:00.000 today is allowed
			// because the test is strictly greater, while 00:00:00.001 today is rejected.
			hoje = hoje.withTime(0, 0, 0, 0);
			
			if (horario.getTime() > hoje.toDate().getTime()){
				retorno.setMessage("A limpeza do pátio não pode ser realizada no dia atual.");
				retorno.setSuccess(false);
				return retorno;
			}
			
			boolean sucesso = usuarioAvulsoDAO.limparPatio(us, setor, horario);
			
			retorno.setMessage("Limpeza do pátio realizada com sucesso.");
			// The success flag is whatever limparPatio returns.
			retorno.setSuccess(sucesso);
			
			// The counter with id PRINCIPAL is reloaded and posted after every cleanup that does
			// not throw, whatever the value of sucesso.
			Contador c = contadorDAO.localizarPorId("PRINCIPAL");
			eventNotifier.post(c);
			
		} catch (Exception e){
			// Logged at SEVERE with the stack trace; the client gets only the message.
			logger.log(Level.SEVERE,"Excecao ao limpar usuarios avulsos",e);
			retorno.setMessage(e.getMessage());
			retorno.setSuccess(false);
		}
		
		return retorno;
	}

	/**
	 * Truncates to 00:00:00.000 in the JVM's default time zone, because Calendar.getInstance uses
	 * that zone.
	 */
	private Timestamp inicioDoDia(Date date) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return new Timestamp(calendar.getTime().getTime());
	}

	/**
	 * Moves to 23:59:59.999 of the same day in the default time zone, the last millisecond before
	 * the next day.
	 */
	private Timestamp fimDoDia(Date date) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		return new Timestamp(calendar.getTime().getTime());		
	}
}
