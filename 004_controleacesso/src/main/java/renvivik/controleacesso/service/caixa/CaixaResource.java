/*
 * Exposes the REST endpoints of a parking cash register: opening and closing register sessions,
 * quoting what a parking card owes, recording and cancelling cash transactions, building a session
 * statement and looking up a register's configuration. Quotes take the card's net paid amount (the
 * paid sum minus the cancelled sum from TransacaoCaixaDAO) and the discounts from selos and
 * discount ids, and pass them to the shared CalculadoraCobranca. The three transaction write paths
 * hold the static lockTransacoes while they load the session's Caixa, advance its counters,
 * persist the transaction, update the session and the Caixa, and post the session on the event
 * bus. A cancellation copies a recorded transaction into a TIPO_CANCELADA one and reverses its
 * effect on card validity, stock or invoice.
 */
package renvivik.controleacesso.service.caixa;

import renvivik.controleacesso.api.EventNotifier;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.autorizacao.SemAutorizacao;
import renvivik.controleacesso.dao.FeriadoDAO;
import renvivik.controleacesso.dao.LogEventoOperadorDAO;
import renvivik.controleacesso.dao.UsuarioAvulsoDAO;
import renvivik.controleacesso.dao.UsuarioSistemaDAO;
import renvivik.controleacesso.dao.estacionamento.CaixaDAO;
import renvivik.controleacesso.dao.estacionamento.ConfiguracoesFiscaisDAO;
import renvivik.controleacesso.dao.estacionamento.CredenciadoDAO;
import renvivik.controleacesso.dao.estacionamento.CredenciadoFaturaDAO;
import renvivik.controleacesso.dao.estacionamento.DescontoDAO;
import renvivik.controleacesso.dao.estacionamento.FormaPagamentoDAO;
import renvivik.controleacesso.dao.estacionamento.ProdutoDAO;
import renvivik.controleacesso.dao.estacionamento.RegraEstacionamentoDAO;
import renvivik.controleacesso.dao.estacionamento.SeloDAO;
import renvivik.controleacesso.dao.estacionamento.SessaoCaixaDAO;
import renvivik.controleacesso.dao.estacionamento.TransacaoCaixaDAO;
import renvivik.controleacesso.dto.EstadoCaixa;
import renvivik.controleacesso.dto.ExtratoCaixaDTO;
import renvivik.controleacesso.dto.QuantidadePgtoRegra;
import renvivik.controleacesso.dto.ResumoTransacaoDTO;
import renvivik.controleacesso.dto.RetornoValorDevido;
import renvivik.controleacesso.dto.SessaoDTO;
import renvivik.controleacesso.dto.TransacaoCaixaDTO;
import renvivik.controleacesso.dto.ValorFormaPagamento;
import renvivik.controleacesso.estacionamento.CalculadoraCobranca;
import renvivik.controleacesso.estacionamento.Cobranca;
import renvivik.controleacesso.exceptions.SeloException;
import renvivik.controleacesso.eventos.EventBusFactory;
import renvivik.controleacesso.helpers.EntityManagerHelper;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.message.Messages;
import renvivik.controleacesso.model.LogEventoOperador;
import renvivik.controleacesso.model.PerfilAcesso;
import renvivik.controleacesso.model.UsuarioAvulso;
import renvivik.controleacesso.model.estacionamento.Caixa;
import renvivik.controleacesso.model.estacionamento.ConfiguracoesFiscais;
import renvivik.controleacesso.model.estacionamento.Credenciado;
import renvivik.controleacesso.model.estacionamento.CredenciadoFatura;
import renvivik.controleacesso.model.estacionamento.Desconto;
import renvivik.controleacesso.model.estacionamento.DescontoTransacaoCaixa;
import renvivik.controleacesso.model.estacionamento.ItemTransacaoCaixa;
import renvivik.controleacesso.model.estacionamento.ItemVenda;
import renvivik.controleacesso.model.estacionamento.Produto;
import renvivik.controleacesso.model.estacionamento.RegraEstacionamento;
import renvivik.controleacesso.model.estacionamento.Selo;
import renvivik.controleacesso.model.estacionamento.SessaoCaixa;
import renvivik.controleacesso.model.estacionamento.TransacaoCaixa;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.parameters.IsoDate;
import renvivik.controleacesso.responses.ParkingServiceResponseUnique;
import renvivik.controleacesso.responses.ServiceResponseList;
import renvivik.controleacesso.responses.ServiceResponseUnique;
import renvivik.controleacesso.server.PresencaController;
import renvivik.controleacesso.service.CrudService;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.ManagedBean;
import javax.persistence.OptimisticLockException;
import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolationException;
import javax.validation.ValidationException;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

@Path("/estacionamento/caixas")
@ManagedBean
@PermissaoRequerida(permissoes = {Permissao.CAIXAS, Permissao.CAIXAESTACIONAMENTO})
public class CaixaResource extends CrudService<Caixa> {

    // Each resource instance builds its own DAO objects at construction. Nothing in this class
    // reassigns them, so every method of an instance works through the same DAO objects.
    private TransacaoCaixaDAO transacaoCaixaDAO = new TransacaoCaixaDAO();
    private UsuarioAvulsoDAO usuarioAvulsoDAO = new UsuarioAvulsoDAO();
    private CredenciadoDAO credenciadoDAO = new CredenciadoDAO();
    private SessaoCaixaDAO sessaoCaixaDAO = new SessaoCaixaDAO();
    private UsuarioSistemaDAO usuarioSistemaDAO = new UsuarioSistemaDAO();
    private RegraEstacionamentoDAO regraEstacionamentoDAO = new RegraEstacionamentoDAO();
    private CaixaDAO caixaDAO = new CaixaDAO();
    private ProdutoDAO produtoDAO = new ProdutoDAO();
    // Bus that receives the updated SessaoCaixa after each successful transaction or cancellation,
    // so listeners see the session's new totals.
    private EventNotifier sessaoPublisher = EventBusFactory.getEventBus();
    private PresencaController presencaController = new PresencaController();
    private SeloDAO seloDAO = new SeloDAO();
    private DescontoDAO descontoDAO = new DescontoDAO();
    private static Logger logger = Logger.getLogger(CaixaResource.class.getName());
    private LogEventoOperadorDAO logEventoOperadorDAO = new LogEventoOperadorDAO();
    private FeriadoDAO feriadoDAO = new FeriadoDAO();
    private FormaPagamentoDAO formaPagamentoDAO = new FormaPagamentoDAO();
    private ConfiguracoesFiscaisDAO configuracoesFiscaisDAO = new ConfiguracoesFiscaisDAO();
    private CredenciadoFaturaDAO credenciadoFaturaDAO = new CredenciadoFaturaDAO();
    
    //Utilizado para sincronizar a numeração das transações registradas
    private static Object lockTransacoes = new Object();
    
    // Shared charge calculator. Every quote, every extension of validity and calcularDesconto call
    // its calcular method with the card, a reference time, a rule, the net paid amount, discounts,
    // the holiday list and two flags.
    private CalculadoraCobranca calculadoraCobranca = CalculadoraCobranca.getInstance();

    // Supplies the Caixa DAO that the inherited CrudService operations use.
    @Override
    public BaseDAO<Caixa> getDao() {
        return caixaDAO;
    }
    
    // Updates a Caixa from client data while keeping the three stored counters (fiscal, session
    // and transaction). It is the target of the overridden atualizar. Failures come back as a
    // response with success false, never as a thrown exception: an optimistic lock conflict maps
    // to CONCURRENT_MODIFICATION, a constraint violation to the formatted violations, a validation
    // failure to its own message, and anything else to PERSIST_FAIL.
    public ServiceResponseUnique<Caixa> atualizarCaixa(Caixa caixa) {
        ServiceResponseUnique<Caixa> resp = new ServiceResponseUnique<Caixa>();
        try {
            //Contadores ausentes o modelo lê como 0 (nunca null)
            //Preserva os contadores já registrados para o caixa
            Caixa caixaAtual = caixaDAO.localizarPorId(caixa.getId());
            caixa.setContadorFiscal(caixaAtual.getContadorFiscal());
            caixa.setContadorSessao(caixaAtual.getContadorSessao());
            caixa.setContadorTransacoes(caixaAtual.getContadorTransacoes());
            // Only abrirCaixa, registrarTransacao, registrarTransacaoPagamentoProgramado and
            // cancelarTransacao advance the counters. Copying the stored values here stops a stale
            // or crafted client copy from resetting a numbering sequence. If the id lookup yields
            // null, the getter calls above throw and the generic catch reports PERSIST_FAIL.
            caixa = caixaDAO.update(caixa);
            resp.setSuccess(true);
            resp.setDados(caixa);
        } catch (OptimisticLockException e) {
            resp.setSuccess(false);
            logger.log(Level.WARNING, "Modificação concorrente", e);
            resp.setMessage(Messages.CONCURRENT_MODIFICATION.getMessage());
            resp.setErrorCode(Messages.CONCURRENT_MODIFICATION.getErrorCode());
        } catch (ConstraintViolationException e) {
            logger.log(Level.WARNING, "Violação de constraint", e);
            String message = formatViolations(e);
            resp.setMessage(message);
            resp.setSuccess(false);
        } catch (ValidationException e) {
            logger.log(Level.WARNING, "Falha de validação", e);
            resp.setMessage(e.getMessage());
            resp.setSuccess(false);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exceção Genérica", e);
            resp.setMessage(Messages.PERSIST_FAIL.getMessage());
            resp.setErrorCode(Messages.PERSIST_FAIL.getErrorCode());
            resp.setSuccess(false);
        }
        return resp;
    }
    
    // Lists every open session across all registers. A null list from the DAO is reported as
    // success false; an empty list is a success with totalCount 0.
    @GET
    @Path("/sessoesAtivas")
    public ServiceResponseList<SessaoCaixa> listarSessoesAtivas() {
        List<SessaoCaixa> sessoes = sessaoCaixaDAO.listarAtivas();
        ServiceResponseList<SessaoCaixa> resposta = new ServiceResponseList<SessaoCaixa>();
        if (sessoes != null) {
            resposta.setDados(sessoes);
            resposta.setTotalCount(Long.valueOf(sessoes.size()));
            resposta.setSuccess(true);
        } else {
            resposta.setSuccess(false);
        }
        return resposta;
    }
    
    @GET
    @Path("/sessoesAtivasPorCaixa")
    public ServiceResponseList<SessaoCaixa> listarSessoesAtivasPorCaixa(@QueryParam("caixa") Long idCaixa) {
        List<SessaoCaixa> sessoes = sessaoCaixaDAO.listarAtivasPorCaixa(caixaDAO.localizarPorId(idCaixa.longValue()));
        ServiceResponseList<SessaoCaixa> resposta = new ServiceResponseList<SessaoCaixa>();
        if (sessoes != null) {
            resposta.setDados(sessoes);
            resposta.setTotalCount(Long.valueOf(sessoes.size()));
            resposta.setSuccess(true);
        } else {
            resposta.setSuccess(false);
        }
        return resposta;
    }
    
    @GET
    @Path("/sessoesFechadas")
    public ServiceResponseList<SessaoCaixa> listarSessoesFechadas() {
        // Closed-session counterpart of listarSessoesAtivas. A null result is reported as failure
        // and an empty list as success.
        List<SessaoCaixa> sessoes = sessaoCaixaDAO.listarFechadas();
        ServiceResponseList<SessaoCaixa> resposta = new ServiceResponseList<SessaoCaixa>();
        if (sessoes != null) {
            resposta.setDados(sessoes);
            resposta.setTotalCount(Long.valueOf(sessoes.size()));
            resposta.setSuccess(true);
        } else {
            resposta.setSuccess(false);
        }
        return resposta;
    }
    
    @GET
    @Path("/sessoesFechadasPorCaixa")
    public ServiceResponseList<SessaoCaixa> listarSessoesFechadasPorCaixa(@QueryParam("caixa") Long idCaixa) {
        // Closed sessions of one register. A missing caixa parameter fails in longValue, as in
        // listarSessoesAtivasPorCaixa.
        List<SessaoCaixa> sessoes = sessaoCaixaDAO.listarFechadasPorCaixa(caixaDAO.localizarPorId(idCaixa.longValue()));
        ServiceResponseList<SessaoCaixa> resposta = new ServiceResponseList<SessaoCaixa>();
        if (sessoes != null) {
            resposta.setDados(sessoes);
            resposta.setTotalCount(Long.valueOf(sessoes.size()));
            resposta.setSuccess(true);
        } else {
            resposta.setSuccess(false);
        }
        return resposta;
    }
    
    // Quote that uses the card's default rule. It passes a null rule id, so
    // calcularValorDevidoPorRegra takes the rule of the sector of the card's access point for the
    // card's type.
    @GET
    @Path("/valorDevido")
    public RetornoValorDevido calcularValorDevido(@QueryParam("codigo") String codigoCartao,
                                                  @QueryParam("selo") List<String> selos,
                                                  @QueryParam("desconto") List<Integer> idsDescontos,
                                                  @QueryParam("cargaDescarga") @DefaultValue("false") Boolean cargaDescarga,
                                                  @QueryParam("toleranciaEntrada") @DefaultValue("true") Boolean toleranciaEntrada) {
        return calcularValorDevidoPorRegra(codigoCartao, null, selos, idsDescontos, cargaDescarga, toleranciaEntrada);
    }
    
    // Builds the quote for a card. It resolves the card, works out whether a linked Credenciado is
    // exempt from charges, picks the rule, collects the discounts, and subtracts cancelled
    // payments from the paid sum. It runs the calculator at the current time, then fills the
    // response with amounts, times and minute counts. An unknown card code or a selo that raises
    // SeloException ends the request early with sucesso false and a message, and no charge is
    // computed.
    @GET
    @Path("/valorDevidoPorRegra")
    public RetornoValorDevido calcularValorDevidoPorRegra(@QueryParam("codigo") String codigoCartao,
                                                          @QueryParam("regra") Long idRegra,
                                                          @QueryParam("selo") List<String> selos,
                                                          @QueryParam("desconto") List<Integer> idsDescontos,
                                                          @QueryParam("cargaDescarga") @DefaultValue("false") Boolean cargaDescarga,
                                                          @QueryParam("toleranciaEntrada") @DefaultValue("true") Boolean toleranciaEntrada) {
        // Starts as charged and turns false when the card's plate belongs to a Credenciado with at
        // least one profile whose isTarifado is false. It only changes the reported amounts near
        // the end of the method; the charge itself is still computed.
        boolean credenciadoTarifado = true;
        UsuarioAvulso usuarioAvulso = usuarioAvulsoDAO.buscarPorCodigo(codigoCartao, false);
        RetornoValorDevido retorno = new RetornoValorDevido();
        if (usuarioAvulso == null) {
            retorno.sucesso = false;
            retorno.mensagem = "Cartão não encontrado.";
            return retorno;
        }
        // The plate is upper-cased before the Credenciado lookup. A card without a plate, or with
        // an empty one, skips the check and stays charged.
        if (usuarioAvulso.getPlaca() != null && ! usuarioAvulso.getPlaca().isEmpty()) {
            Credenciado credenciado = credenciadoDAO.localizarPorPlaca(usuarioAvulso.getPlaca().toUpperCase());
            if (credenciado != null) {
                // The first non-charged profile decides the matter, and the loop stops there.
                // Charged profiles before it have no effect, so one exempt profile among several
                // makes the whole card exempt.
                for (PerfilAcesso p : credenciado.getPerfis()) {
                    if (! p.isTarifado()) {
                        credenciadoTarifado = p.isTarifado();
                        break;
                    }
                }
            }
        }
        RegraEstacionamento regra;
        // An explicit rule id wins. Otherwise the code reaches through getPontoAcesso().getSetor()
        // with no null checks, so a card with no access point or sector fails here with a runtime
        // exception. The null-guarded fallback further down only runs after this point.
        if (idRegra != null) {
            regra = regraEstacionamentoDAO.localizarPorId(idRegra);
        } else {
            regra = usuarioAvulso.getPontoAcesso().getSetor().regraAssoaciadaPorTipo(usuarioAvulso.getTipo());
        }
        // JAX-RS applies the @DefaultValue annotations only to HTTP requests. These guards give
        // callers that invoke the method directly the same defaults: no load/unload mode and entry
        // tolerance on.
        if (cargaDescarga == null) {
            cargaDescarga = false;
        }
        if (toleranciaEntrada == null) {
            toleranciaEntrada = true;
        }
        List<Desconto> descontos = new ArrayList<Desconto>();
        // Each selo is turned into a Desconto by SeloDAO. A single failing selo stops the whole
        // quote with the exception's message, so no partial discount is ever returned. Results are
        // added without a null check.
        if (selos != null && selos.size() > 0) {
            try {
                for (String s : selos) {
                    Desconto desconto = seloDAO.obterDescontoDoSelo(s);
                    descontos.add(desconto);
                }
            } catch (SeloException ex) {
                logger.log(Level.SEVERE, "Falha ao obter desconto do selo", ex);
                retorno.sucesso = false;
                retorno.mensagem = ex.getMessage();
                return retorno;
            }
        } 
        // Discount ids are more lenient than selos. Null ids are skipped, and ids with no stored
        // Desconto are dropped without comment, so a bad id only lowers the discount instead of
        // failing the request.
        if (idsDescontos != null && idsDescontos.size() > 0) {
            for (Integer id : idsDescontos) {
                if (id != null) {
                    Desconto desconto = descontoDAO.localizarPorId(id.intValue());
                    if (desconto != null) {
                        descontos.add(desconto);
                    }
                }
            }
        }
        // Net paid amount = somarValorPago − somarValorCancelado for the card code. For example,
        // 15.00 paid and 5.00 cancelled give 10.00, which the calculator treats as already
        // covered.
        BigDecimal valorPago = transacaoCaixaDAO.somarValorPago(usuarioAvulso.getCodigo());
        BigDecimal valorCancelado = transacaoCaixaDAO.somarValorCancelado(usuarioAvulso.getCodigo());
        valorPago = valorPago.subtract(valorCancelado);
        // A single captured timestamp feeds the calculation, calcularDesconto and both minute
        // counts. This keeps permanence and validity consistent with the quoted amount, even if
        // the DAO calls in between take time.
        Date horaCalculo = new Date();
        Cobranca cobranca = calculadoraCobranca.calcular(usuarioAvulso, horaCalculo, regra, valorPago, descontos,
                                                                      feriadoDAO.listarFeriados(), cargaDescarga, toleranciaEntrada);
        BigDecimal valorDevido = cobranca.getValorDevido();
        // The discount is reported only when selos or discount ids were sent. It is the difference
        // between a charge computed without discounts and the discounted charge. For example,
        // 20.00 without discounts and 15.00 with them give valorDesconto 5.00.
        if ((idsDescontos != null && idsDescontos.size() > 0) ||
            (selos != null && selos.size() > 0)) {
            retorno.valorDesconto = calcularDesconto(usuarioAvulso, horaCalculo, valorPago, valorDevido, regra);
        } else {
            retorno.valorDesconto = new BigDecimal(0);
        }
        retorno.sucesso = true;
        retorno.valorPagar = valorDevido;
        retorno.valorPago = valorPago;
        // For an exempt Credenciado, both the amount to pay and the amount already paid are
        // reported as 0. valorDesconto keeps the value computed above.
        if (! credenciadoTarifado) {
            retorno.valorPagar = new BigDecimal(0);
            retorno.valorPago = new BigDecimal(0);
        }
        retorno.codigoCartao = usuarioAvulso.getCodigo();
        retorno.placa = usuarioAvulso.getPlaca();
        retorno.horarioEntrada = usuarioAvulso.getEntrada();
        retorno.horarioValidade = usuarioAvulso.getValidade();
        // Whole minutes since entry, cut down by integer division. An entry at 10:00:00 and a
        // calculation at 11:29:59 give 5,399,000 ms / 60,000 = 89. The next line does the same for
        // the minutes from now until validity, which is negative once validity has passed.
        retorno.permanenciaMinutos = (horaCalculo.getTime() - retorno.horarioEntrada.getTime()) / 60000;
        //Validade no futuro
        retorno.validadeMinutos = (usuarioAvulso.getValidade().getTime() - horaCalculo.getTime()) / 60000;
        // Null-guarded fallback to the sector's rule for the card type. It covers the case where
        // an explicit rule id found no stored rule, so the response can still report a rule and
        // whether early payment is allowed.
        if (regra == null && usuarioAvulso.getPontoAcesso() != null &&
            usuarioAvulso.getPontoAcesso().getSetor() != null) {
            regra = usuarioAvulso.getPontoAcesso().getSetor().regraAssoaciadaPorTipo(usuarioAvulso.getTipo());
        }
        if (regra != null) {
            retorno.permiteAnteciparPagamento = regra.isPermitePagamentoAntecipado();
            retorno.regraEstacionamento = regra;
            retorno.regraEstacionamentoDevida = regra;
            // regraEstacionamento is the rule used for the quote. regraEstacionamentoDevida is the
            // rule the card would get by default. They differ only when a rule was chosen through
            // the regra parameter; in that case the sector default for the card's type goes into
            // the devida field.
            if (idRegra != null && usuarioAvulso.getPontoAcesso() != null && usuarioAvulso.getPontoAcesso().getSetor() != null) {
                retorno.regraEstacionamentoDevida = usuarioAvulso.getPontoAcesso().getSetor().regraAssoaciadaPorTipo(usuarioAvulso.getTipo());
            }
        }
        // A validity that has already passed is reported as 0 minutes instead of a negative count.
        if (retorno.validadeMinutos <= 0) {
            retorno.validadeMinutos = 0L;
        }
        return retorno;
    }

    // Quotes what the card will owe after a programmed extra time. tempoProgramado is added to
    // epoch milliseconds, so this endpoint reads it as milliseconds;
    // registrarTransacaoPagamentoProgramado reads its tempo parameter as minutes. The rule is
    // always the sector default for the card's type, with no null checks on the access point or
    // sector, and the credenciado exemption used by calcularValorDevidoPorRegra is not applied
    // here.
    @GET
    @Path("/valorDevidoHoraProgramada")
    public RetornoValorDevido calcularValorDevidoHoraProgramada(@QueryParam("codigo") String codigoCartao,
            @QueryParam("tempo") Long tempoProgramado,
            @QueryParam("selo") List<String> selos,
            @QueryParam("desconto") List<Integer> idsDescontos,
            @QueryParam("cargaDescarga") @DefaultValue("false") Boolean cargaDescarga,
            @QueryParam("toleranciaEntrada") @DefaultValue("true") Boolean toleranciaEntrada) {
        // horaAtual is used only for the permanence and validity minutes at the end. The charge is
        // computed at the shifted horaCalculo, so the reported minutes describe the present, not
        // the programmed moment.
        Date horaAtual = new Date();
        UsuarioAvulso usuario = usuarioAvulsoDAO.buscarPorCodigo(codigoCartao, false);
        RetornoValorDevido retorno = new RetornoValorDevido();
        if (usuario == null) {
            retorno.sucesso = false;
            retorno.mensagem = "Cartão não encontrado.";
            return retorno;
        }
        List<Desconto> descontos = new ArrayList<Desconto>();
        if (selos != null && selos.size() > 0) {
            try {
                for (String s : selos) {
                    Desconto desconto = seloDAO.obterDescontoDoSelo(s);
                    descontos.add(desconto);
                }
            } catch (SeloException ex) {
                logger.log(Level.SEVERE, "Falha ao obter desconto do selo", ex);
                retorno.sucesso = false;
                retorno.mensagem = ex.getMessage();
                return retorno;
            }
        }
        if (idsDescontos != null && idsDescontos.size() > 0) {
            for (Integer id : idsDescontos) {
                if (id != null) {
                    Desconto desconto = descontoDAO.localizarPorId(id.intValue());
                    if (desconto != null) {
                        descontos.add(desconto);
                    }
                }
            }
        }
        BigDecimal valorPago = transacaoCaixaDAO.somarValorPago(usuario.getCodigo());
        BigDecimal valorCancelado = transacaoCaixaDAO.somarValorCancelado(usuario.getCodigo());
        valorPago = valorPago.subtract(valorCancelado);
        Date horaCalculo;
        // With nothing paid, or with validity already past, the charge time is now +
        // tempoProgramado. Otherwise it works out to validity + tempoProgramado, because the
        // programmed time starts when the paid time runs out. For example, at 10:00 with validity
        // at 10:30 and tempoProgramado = 3,600,000 ms: now − validity is −30 min, so horaCalculo =
        // 10:00 + 60 min + 30 min = 11:30.
        if (valorPago.signum() == 0 || usuario.getValidade().before(new Date())) {
            horaCalculo = new Date(new Date().getTime() + tempoProgramado);
        } else {
            //Desconta o tempo de validade ainda restante
            horaCalculo = new Date(new Date().getTime() + tempoProgramado - (new Date().getTime() - usuario.getValidade().getTime()));
        }

        // Unlike the other quote, there is no regra parameter here. The rule comes straight from
        // the card's sector by card type, and a null access point or sector throws.
        RegraEstacionamento regra = usuario.getPontoAcesso().getSetor().regraAssoaciadaPorTipo(usuario.getTipo());
        Cobranca cobranca = calculadoraCobranca.calcular(usuario, horaCalculo, regra,
                valorPago, descontos, feriadoDAO.listarFeriados(), cargaDescarga, toleranciaEntrada);
        BigDecimal valorDevido = cobranca.getValorDevido();
        // calcularDesconto gets a null rule here, while the discounted charge above used the
        // sector rule. The reported discount is therefore the difference between two calculator
        // runs with different rule arguments.
        if ((idsDescontos != null && idsDescontos.size() > 0)
                || (selos != null && selos.size() > 0)) {
            retorno.valorDesconto = calcularDesconto(usuario, horaCalculo,
                    valorPago, valorDevido, null);
        } else {
            retorno.valorDesconto = new BigDecimal(0);
        }
        if (regra != null) {
            retorno.permiteAnteciparPagamento = regra.isPermitePagamentoAntecipado();
            retorno.regraEstacionamento = regra;
        }
        retorno.sucesso = true;
        retorno.valorPagar = valorDevido;
        retorno.valorPago = valorPago;
        retorno.codigoCartao = usuario.getCodigo();
        retorno.placa = usuario.getPlaca();
        retorno.horarioEntrada = usuario.getEntrada();
        retorno.horarioValidade = usuario.getValidade();
        // Minute counts use the real current time, not horaCalculo, and truncate by integer
        // division. A negative validity count is clamped to 0 below.
        retorno.permanenciaMinutos = (horaAtual.getTime() - usuario.getEntrada().getTime()) / 60000;
        retorno.validadeMinutos = (usuario.getValidade().getTime() - horaAtual.getTime()) / 60000;
        if (retorno.validadeMinutos <= 0) {
            retorno.validadeMinutos = 0L;
        }
        return retorno;
    }

    // Lists a session's transactions. The session lookup and the list query run before the try, so
    // an error there propagates out of the method instead of becoming a failure response; the try
    // only guards the response setters.
    @GET
    @Path("/transacoesDaSessao")
    public ServiceResponseList<TransacaoCaixa> listarTransacoesDaSessao(@QueryParam("sessao") Long idSessao) {
        ServiceResponseList<TransacaoCaixa> resultado = new ServiceResponseList<TransacaoCaixa>();
        SessaoCaixa sessaoDao = sessaoCaixaDAO.localizarPorId(idSessao);
        List<TransacaoCaixa> daoResult = transacaoCaixaDAO.listarPorSessao(sessaoDao);
        try {
            resultado.setDados(daoResult);
            resultado.setSuccess(true);
            resultado.setMessage("");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Falha ao obter transações", e);
            resultado.setSuccess(false);
            resultado.setMessage(e.getMessage());
        }
        return resultado;
    }

    // Opens a new session on the register named by identificadorCaixa. It advances the register's
    // session counter, uses the new value as the session number, stamps the opening time and
    // amount, starts the closing amount at zero, and stores the opening operator. This path does
    // not take lockTransacoes; a conflicting concurrent change is reported only when update raises
    // OptimisticLockException.
    @POST
    @Path("/abrir")
    @Consumes(MediaType.APPLICATION_JSON)
    public ParkingServiceResponseUnique<SessaoDTO> abrirCaixa(EstadoCaixa abertura) {
        ParkingServiceResponseUnique<SessaoDTO> sr = new ParkingServiceResponseUnique<SessaoDTO>();
        SessaoDTO sessaoDTO = new SessaoDTO();
        Caixa caixa = caixaDAO.localizarPorIdentificadorCaixa(abertura.identificadorCaixa);
        if (caixa == null) {
            sr.setDados(null);
            sr.setSuccess(false);
            sr.setMessage("O identificador de caixa fornecido não é valido.");
        } else {
            // The counter is advanced in memory first, so the number given to the session is the
            // incremented value. A register at contadorSessao 41 opens session 42.
            caixa.setContadorSessao(caixa.getContadorSessao() + 1);
            SessaoCaixa sessao = new SessaoCaixa();
            sessao.setHorarioAbertura(new Date());
            sessao.setValorAbertura(abertura.valor);
            sessao.setValorFechamento(BigDecimal.ZERO);
            sessao.setNumeroSessao(caixa.getContadorSessao());
            sessao.setCaixa(caixa);
            // A fresh local DAO shadows the instance field of the same name. The lookup behaves
            // the same, but maintainers should not expect changes to the field to affect this
            // method.
            UsuarioSistemaDAO usuarioSistemaDAO = new UsuarioSistemaDAO();
            sessao.setOperadorAbertura(usuarioSistemaDAO.localizarPorId(abertura.identificadorOperador));
            try {
                //Atualiza o contador de sessoes do caixa e atualiza o caixa
                caixaDAO.update(caixa);
                // The Caixa is updated before the session is inserted, so a failure in the insert
                // can leave the counter already advanced in the database, which skips a session
                // number. The session id read next exists only after novo has persisted the
                // session.
                sessaoCaixaDAO.novo(sessao);
                sessaoDTO.setIdSessao(sessao.getId());
                sessaoDTO.setSessaoCaixa(sessao.getNumeroSessao());
                sessaoDTO.setData(sessao.getHorarioAbertura());
                sr.setDados(sessaoDTO);
                sr.setData(sessao.getHorarioAbertura());
                sr.setSuccess(true);
            } catch (OptimisticLockException e) {
                sr.setSuccess(false);
                Logger.getLogger(CaixaResource.class.getName()).log(Level.WARNING,
                        "Modificação concorrente", e);
                sr.setMessage(Messages.CONCURRENT_MODIFICATION.getMessage());
            } catch (ConstraintViolationException e) {
                Logger.getLogger(CaixaResource.class.getName()).log(Level.WARNING,
                        "Ocorreu uma violacão de constraint ao persistir o registro", e);

                ConstraintViolationException ex = e;
                String message = formatViolations(ex);

                sr.setMessage(message);
            } catch (Exception e) {
                Logger.getLogger(CaixaResource.class.getName()).log(Level.WARNING,
                        "Ocorreu uma falha ao persistir o registro", e);
                sr.setMessage(Messages.PERSIST_FAIL.getMessage());
                sr.setSuccess(false);
            }
        }
        return sr;
    }

    // Closes a session by id. It records the closing operator, the current time and the counted
    // closing amount. An unknown id, or a session that already has a closing time, returns success
    // false without touching the database.
    @POST
    @Path("/fechar")
    @Consumes(MediaType.APPLICATION_JSON)
    public ParkingServiceResponseUnique<Long> fecharCaixa(EstadoCaixa fechamento) {
        ParkingServiceResponseUnique<Long> sr = new ParkingServiceResponseUnique<Long>();
        UsuarioSistemaDAO usuarioSistemaDAO = new UsuarioSistemaDAO();
        try {
            SessaoCaixa sessao = sessaoCaixaDAO.localizarPorId(fechamento.identificadorSessao);
            if (sessao == null) {
                sr.setSuccess(false);
                sr.setMessage("A sessão não existe");
                return sr;
            }
            // A non-null closing time is the marker of a closed session, so this check makes a
            // second close request fail instead of overwriting the first closing time and amount.
            if (sessao.getHorarioFechamento() != null) {
                sr.setSuccess(false);
                sr.setMessage("A sessão já foi fechada");
                return sr;
            }
            sessao.setOperadorFechamento(usuarioSistemaDAO.localizarPorId(fechamento.identificadorOperadorFechamento));
            sessao.setHorarioFechamento(new Date());
            sessao.setValorFechamento(fechamento.valor);
            sessaoCaixaDAO.update(sessao);
            sr.setDados(sessao.getId());
            sr.setData(sessao.getHorarioFechamento());
            sr.setSuccess(true);
        } catch (OptimisticLockException e) {
            sr.setSuccess(false);
            logger.log(Level.SEVERE, "Modificação concorrente", e);
            sr.setMessage(Messages.CONCURRENT_MODIFICATION.getMessage());
        } catch (ConstraintViolationException e) {
            logger.log(Level.SEVERE, "Violacao Constraint", e);
            ConstraintViolationException ex = e;
            String message = formatViolations(ex);
            sr.setMessage(message);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Falha ao fechar caixa", e);
            sr.setMessage(Messages.PERSIST_FAIL.getMessage());
            sr.setSuccess(false);
        }
        return sr;
    }
    
    // Builds the statement of a session. It totals withdrawals (sangria), top-ups (suprimento),
    // sale and payment values, and discounts from the per-type summary rows, then nets cancelled
    // amounts out of the totals per payment form and per rule. Any exception, including an unknown
    // session id, is returned as success false with the exception message.
    @GET
    @Path("/extratoSessao")
    public ParkingServiceResponseUnique<ExtratoCaixaDTO> obterExtratoSessao(@QueryParam("sessaoId") Long idSessao) {
        ParkingServiceResponseUnique<ExtratoCaixaDTO> response = new ParkingServiceResponseUnique<ExtratoCaixaDTO>();
        try {
            SessaoCaixa sessao = sessaoCaixaDAO.localizarPorId(idSessao);
            BigDecimal valorSangria = BigDecimal.ZERO;
            BigDecimal valorSuprimento = BigDecimal.ZERO;
            BigDecimal valorTransacoes = BigDecimal.ZERO;
            BigDecimal valorDesconto = BigDecimal.ZERO;

            formaPagamentoDAO.listar();
            // Five queries feed the statement: the summary rows, the per-payment-form totals for
            // ticket, sale and monthly-fee types, the cancelled per-payment-form totals, the
            // ticket quantities per rule, and the cancelled quantities per rule. The non-cancelled
            // lists are modified in place below and then returned as they are.
            List<ResumoTransacaoDTO> listTransacaoCaixa = transacaoCaixaDAO.listarResumoPorSessao(sessao);
            //Uma linha por forma de pagamento (ticket, venda e mensalidade), para o cancelado ser subtraido uma vez
            List<ValorFormaPagamento> listTotalFormasPagamento = transacaoCaixaDAO.listarValoresPorFormaPagamento(sessao, TransacaoCaixa.TIPO_PAGAMENTO_TICKET,
                    TransacaoCaixa.TIPO_VENDA, TransacaoCaixa.TIPO_PAGAMENTO_MENSALIDADE);
            List<ValorFormaPagamento> listValoresCanceladosFormaPagamento = transacaoCaixaDAO.listarValoresPorFormaPagamento(sessao, TransacaoCaixa.TIPO_CANCELADA);
            List<QuantidadePgtoRegra> listQuantidadePgtoRegra = transacaoCaixaDAO.listarQuantidadesPorRegra(sessao, TransacaoCaixa.TIPO_PAGAMENTO_TICKET);
            List<QuantidadePgtoRegra> listQuantidadeCanceladaPgtoRegra = transacaoCaixaDAO.listarQuantidadesPorRegra(sessao, TransacaoCaixa.TIPO_CANCELADA);
            
            // Top-ups and withdrawals use the row's total, while ticket, sale and monthly-fee rows
            // add their value and discount. A TIPO_CANCELADA row subtracts its value from the
            // transaction total, so a 30.00 payment later cancelled nets to 0.00.
            for (ResumoTransacaoDTO transacaoCaixa : listTransacaoCaixa) {
                if (transacaoCaixa.getTipo() == TransacaoCaixa.TIPO_APORTE) {
                    valorSuprimento = valorSuprimento.add(transacaoCaixa.getTotal());
                }
                if (transacaoCaixa.getTipo() == TransacaoCaixa.TIPO_PAGAMENTO_TICKET || transacaoCaixa.getTipo() == TransacaoCaixa.TIPO_VENDA
                        || transacaoCaixa.getTipo() == TransacaoCaixa.TIPO_PAGAMENTO_MENSALIDADE) {
                    valorTransacoes = valorTransacoes.add(transacaoCaixa.getValor());
                    valorDesconto = valorDesconto.add(transacaoCaixa.getDesconto());
                }
                if (transacaoCaixa.getTipo() == TransacaoCaixa.TIPO_RETIRADA) {
                    valorSangria = valorSangria.add(transacaoCaixa.getTotal());
                }
                // The nested adjustments sit inside the branch for cancelled rows, so they run
                // when a cancelled summary row is met. A session without cancelled summary rows
                // leaves the per-form and per-rule lists untouched.
                if (transacaoCaixa.getTipo() == TransacaoCaixa.TIPO_CANCELADA) {
                    valorTransacoes = valorTransacoes.subtract(transacaoCaixa.getValor());
                    //Sottraio do total das formas de pagamentos os valores cancelados
                    for (ValorFormaPagamento valorFormaCancelado : listValoresCanceladosFormaPagamento) {
                        for (ValorFormaPagamento valorForma : listTotalFormasPagamento) {
                            // Rows are matched by payment form id. A form with 100.00 received and
                            // 20.00 cancelled is reported as 80.00. A cancelled form with no
                            // matching received row changes nothing.
                            if (valorForma.getFormaPagamento().getId().equals(valorFormaCancelado.getFormaPagamento().getId())) {
                                valorForma.setValor(valorForma.getValor().subtract(valorFormaCancelado.getValor()));
                            }
                        }
                    }
                    //Sottraio do total da quantidade cada regra as quantidades canceladas
                    for (QuantidadePgtoRegra qtdePagtoRegraCancelado : listQuantidadeCanceladaPgtoRegra) {
                        for (QuantidadePgtoRegra qtdePgtoRegra : listQuantidadePgtoRegra) {
                            // Rows are matched by rule id, and both quantity and value go down. A
                            // rule with 10 tickets worth 50.00 and 2 cancelled worth 10.00 ends as
                            // 8 tickets and 40.00.
                            if (qtdePgtoRegra.getRegraEstacionamento().getId().equals(qtdePagtoRegraCancelado.getRegraEstacionamento().getId())) {
                                qtdePgtoRegra.setQuantidade(qtdePgtoRegra.getQuantidade() - qtdePagtoRegraCancelado.getQuantidade());
                                qtdePgtoRegra.setValor(qtdePgtoRegra.getValor().subtract(qtdePagtoRegraCancelado.getValor()));
                            }
                        }
                    }
                }
            }
            // The DTO carries the four totals and the two adjusted lists that the loop above
            // modified in place.
            ExtratoCaixaDTO extrato = new ExtratoCaixaDTO();
            extrato.setValorDesconto(valorDesconto);
            extrato.setValorSangria(valorSangria);
            extrato.setValorSuprimento(valorSuprimento);
            extrato.setValorTransacoes(valorTransacoes);
            extrato.setValoresPorFormaPagamento(listTotalFormasPagamento);
            extrato.setQuantidadePgtoRegra(listQuantidadePgtoRegra);
            response.setDados(extrato);
            response.setSuccess(true);
        } catch (Exception e) {
            response.setSuccess(false);
            response.setMessage(e.getMessage());
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        return response;
    }

    // Cancels a transaction by creating an opposite TIPO_CANCELADA transaction, never by deleting
    // the original. It finds the target by id or number, rejects non-cancellable types,
    // duplicates, cards already out of the lot and past-day payments. Then, under lockTransacoes,
    // it numbers the reversal, reverses the effect on the card, stock or invoice, and persists it.
    // Most refusals return success true with an explanatory message, so clients must read the
    // message, not just the success flag.
    @POST
    @Path("/cancelar")
    public ParkingServiceResponseUnique<TransacaoCaixa> cancelarTransacao(@QueryParam("id") Long idTransacao,
            @QueryParam("numeroTransacao") Long numeroTransacao,
            @QueryParam("sessao") Long idSessao,
            @QueryParam("operador") Long idOperador) {

        ParkingServiceResponseUnique<TransacaoCaixa> response = new ParkingServiceResponseUnique<TransacaoCaixa>();
        TransacaoCaixa transacao = null;
        UsuarioAvulso ua = null;

        // The id takes precedence. When both id and number are given, they must agree, or the
        // request is refused. Only the number means a lookup by transaction number. Neither means
        // success false.
        if (idTransacao != null) {
            transacao = transacaoCaixaDAO.localizarPorId(idTransacao);
            // A mismatch returns the transaction found by id, with success true and a message, and
            // cancels nothing.
            if(numeroTransacao != null && transacao.getNumeroTransacao() != numeroTransacao.intValue()){
                response.setDados(transacao);
                response.setSuccess(true);
                response.setMessage("ID da Transação não corresponde com o número da transação");
                return response;
            }
        } else if(numeroTransacao != null){
            transacao = transacaoCaixaDAO.localizarPorNumeroTransacao(numeroTransacao);
        } else{
            response.setSuccess(false);
            response.setMessage("Nenhum parâmetro fornecido");
            return response;
        }
        
        // Cancellations, top-ups, debits and withdrawals cannot be cancelled. The remaining types,
        // such as ticket payment, sale and monthly fee, go on to the duplicate check.
        if (transacao.getTipo() != TransacaoCaixa.TIPO_CANCELADA 
                && transacao.getTipo() != TransacaoCaixa.TIPO_APORTE
                && transacao.getTipo() != TransacaoCaixa.TIPO_DEBITO
                && transacao.getTipo() != TransacaoCaixa.TIPO_RETIRADA) {

            // localizarCancelamento finds an existing reversal that points to this transaction. If
            // one exists, the request ends with "already cancelled", so a transaction is reversed
            // at most once through this method.
            TransacaoCaixa transacaoCancelada = transacaoCaixaDAO.localizarCancelamento(transacao);

            if (transacaoCancelada == null) {

                // A ticket payment can only be undone while its card is still active. After the
                // exit has deactivated it, rolling back its validity would be meaningless, so the
                // request is refused. The loaded card is kept in ua for the rollback below.
                if (transacao.getTipo() == TransacaoCaixa.TIPO_PAGAMENTO_TICKET) {
                    ua = usuarioAvulsoDAO.buscarPorIdentificador(transacao.getCodigoCartao());
                    if(!ua.isAtivo()){
                        response.setDados(transacao);
                        response.setSuccess(true);
                        response.setMessage("A transação não pode ser cancelada, o usuário já saiu do pátio");
                        return response;
                    }
                }
                
                if (transacao.getTipo() == TransacaoCaixa.TIPO_PAGAMENTO_TICKET 
                        || transacao.getTipo() == TransacaoCaixa.TIPO_VENDA
                        || transacao.getTipo() == TransacaoCaixa.TIPO_PAGAMENTO_MENSALIDADE) {
                    //Não realizar cancelamento em transações de dias anteriores
                    Date hoje = inicioDoDia(new Date());
                    if (transacao.getData().before(hoje)) {
                        response.setDados(null);
                        response.setSuccess(true);
                        response.setMessage("Transação não cancelável, data de pagamento anterior a data de hoje!");
                        return response;
                    }
                }

                try {
                    // Same lock as the two registration methods, so reading and advancing the
                    // Caixa counters cannot interleave with another transaction in this JVM. The
                    // lock is static, so all instances of the resource share it.
                    synchronized (lockTransacoes) {
                        SessaoCaixa sessaoCaixa = sessaoCaixaDAO.localizarPorId(idSessao);
                        // Reversals are not recorded in a session that began on an earlier
                        // calendar day. The operator must close it and open a new one; the
                        // response is success true with that message.
                        if (sessaoAbertaDiaAnterior(sessaoCaixa.getHorarioAbertura())) {
                            response.setMessage("Sessão aberta no dia anterior, finalize a sessão atual e inicie uma nova para realizar transações");
                            response.setSuccess(true);
                            return response;
                        }
                        Caixa caixa = sessaoCaixa.getCaixa();

                        // The reversal copies the rules, value, total and card code of the
                        // original, records the current session, operator and time, and carries no
                        // discount of its own. setTransacaoCancelada links it to the original,
                        // which is how localizarCancelamento and obterTransacoesDoUsuario later
                        // recognise the pair.
                        TransacaoCaixa transacaoCancelamento = new TransacaoCaixa();
                        if (transacao.getRegraEstacionamento() != null) {
                            transacaoCancelamento.setRegraEstacionamento(transacao.getRegraEstacionamento());
                        }
                        if (transacao.getRegraEstacionamentoDevida() != null) {
                            transacaoCancelamento.setRegraEstacionamentoDevida(transacao.getRegraEstacionamentoDevida());
                        }

                        transacaoCancelamento.setNumeroSessao(sessaoCaixa.getNumeroSessao());
                        transacaoCancelamento.setSessaoCaixa(sessaoCaixa);
                        transacaoCancelamento.setUsuarioSistema(usuarioSistemaDAO.localizarPorId(idOperador));
                        transacaoCancelamento.setData(new Date());
                        transacaoCancelamento.setTipo(TransacaoCaixa.TIPO_CANCELADA);
                        transacaoCancelamento.setDesconto(BigDecimal.ZERO);
                        // The reversal takes the next transaction number of the register whose
                        // session is current, which is not necessarily the register that recorded
                        // the original.
                        caixa.setContadorTransacoes(caixa.getContadorTransacoes() + 1);
                        transacaoCancelamento.setNumeroTransacao(caixa.getContadorTransacoes());
                        
                        // A fiscal number is consumed only when the original value is positive,
                        // the same condition the registration paths use. A zero-value
                        // transaction's reversal has no fiscal number.
                        if (transacao.getValor().doubleValue() > 0) {
                            caixa.setContadorFiscal(caixa.getContadorFiscal() + 1);
                            transacaoCancelamento.setNumeroFiscal(caixa.getContadorFiscal());
                        }
                        
                        transacaoCancelamento.setTransacaoCancelada(transacao);
                        transacaoCancelamento.setValor(transacao.getValor());
                        transacaoCancelamento.setTotal(transacao.getTotal());
                        transacaoCancelamento.setCodigoCartao(transacao.getCodigoCartao());
                        
                        // New item rows are built instead of the original ones being attached, so
                        // the reversal owns its own payment-form breakdown with the same forms and
                        // values. The statement sums these per form as cancelled amounts.
                        if (!transacao.getItensTransacao().isEmpty()) {
                            for (ItemTransacaoCaixa itc : transacao.getItensTransacao()) {
                                ItemTransacaoCaixa itemTransacaoCaixa = new ItemTransacaoCaixa();
                                itemTransacaoCaixa.setFormaPagamento(itc.getFormaPagamento());
                                itemTransacaoCaixa.setValor(itc.getValor());
                                transacaoCancelamento.adicionaItemTransacaoCaixa(itemTransacaoCaixa);
                            }
                        }
                        
                        // Discount rows are copied field by field into new DescontoTransacaoCaixa
                        // objects for the same reason as the items: the reversal gets its own rows
                        // and the original's rows stay attached to the original.
                        if (!transacao.getDescontosTransacao().isEmpty()) {
                            for (DescontoTransacaoCaixa dtc : transacao.getDescontosTransacao()) {
                                DescontoTransacaoCaixa descontoTransacaoCaixa = new DescontoTransacaoCaixa();
                                descontoTransacaoCaixa.setDadosSegurado(dtc.getDadosSegurado());
                                descontoTransacaoCaixa.setDesconto(dtc.getDesconto());
                                descontoTransacaoCaixa.setJustificativa(dtc.getJustificativa());
                                descontoTransacaoCaixa.setQuantidade(dtc.getQuantidade());
                                descontoTransacaoCaixa.setValor(dtc.getValor());
                                transacaoCancelamento.adicionaDescontoTransacaoCaixa(descontoTransacaoCaixa);
                            }
                        }

                        // For a ticket payment, the card's validity is moved back by the minutes
                        // the payment added. registrarTransacao stores those minutes in
                        // tempoAdicionado only on its non-exit path, so a payment without that
                        // value leaves the card's validity untouched. A null result from update
                        // aborts the reversal through the generic catch.
                        if (transacao.getTipo() == TransacaoCaixa.TIPO_PAGAMENTO_TICKET) {
                            if (ua != null) {
                                if (transacao.getTempoAdicionado() != null) {
                                    ua.setValidade(ua.getHorarioValidadeMenosTempoAdicionadoNaTransacao(transacao.getTempoAdicionado()));
                                    ua = usuarioAvulsoDAO.update(ua);
                                    if (ua == null) {
                                        response.setSuccess(false);
                                        throw new Exception("Falha ao atualizar o usuario no cancelamento");
                                    }
                                }
                            }
                        } else if (transacao.getTipo() == TransacaoCaixa.TIPO_VENDA) {
                            //return items on stock
                            for (ItemVenda iv : transacao.getVenda().getItensVenda()) {
                                // Units sold are added back to stock only for products that
                                // control stock, the inverse of the subtraction in
                                // registrarTransacao. Selling 3 from a stock of 10 leaves 7, and
                                // cancelling returns it to 10.
                                if (iv.getProduto().getControlarEstoque()) {
                                    Produto produto = iv.getProduto();
                                    BigDecimal quantidadeEstoque = produto.getEstoque().add(iv.getQuantidade());
                                    iv.getProduto().setEstoque(quantidadeEstoque);
                                    produto = produtoDAO.update(produto);
                                    if (produto == null) {
                                        response.setSuccess(false);
                                        throw new Exception("Falha ao atualizar o produto no cancelamento");
                                    }
                                }
                            }
                        } else if (transacao.getTipo() == TransacaoCaixa.TIPO_PAGAMENTO_MENSALIDADE) {
                            //Atualiza a fatura vinculada a esta transacao, correspondente a esta fatura, e habilita o pagamento da fatura novamente,
                            //removendo o vinculo de pagamento daquela fatura
                            CredenciadoFatura credenciadoFatura = credenciadoFaturaDAO.localizarPorTransacao(transacao.getId().longValue());
                            if (credenciadoFatura != null) {
                                try {
                                    credenciadoFatura.setPagamento(null);
                                    credenciadoFatura.setTransacaoCaixa(null);
                                    if (credenciadoFaturaDAO.update(credenciadoFatura) == null) {
                                        throw new Exception("Falha ao atualizar a fatura do credenciado no cancelamento");
                                    }
                                } catch (Exception e) {
                                    logger.info("Falha ao atualizar a fatura do credenciado!");
                                    logger.info(e.getMessage());
                                    response.setSuccess(false);
                                    throw e;
                                }
                            }
                        }

                        // The reversal is persisted only after all reverse side effects have
                        // succeeded. The session's collected amount then goes down by the reversed
                        // value, and the Caixa with its advanced counters is saved last.
                        transacaoCancelamento = transacaoCaixaDAO.novo(transacaoCancelamento);
                        if (transacaoCancelamento == null) {
                            response.setSuccess(false);
                            throw new Exception("Falha ao realizar transação de cancelamento");
                        }

                        // The session total goes down by the full reversed value. For example,
                        // 120.00 collected less a cancelled 20.00 leaves 100.00.
                        sessaoCaixa.decrementarArrecadacao(transacaoCancelamento.getValor());
                        sessaoCaixa = sessaoCaixaDAO.update(sessaoCaixa);
                        if (sessaoCaixa == null) {
                            response.setSuccess(false);
                            throw new Exception("Falha ao atualizar a sessão do caixa no cancelamento");
                        }
                        // Advanced counters reach the database only here. An exception thrown
                        // earlier in the block skips this call, so the Caixa's stored counters do
                        // not advance.
                        caixa = caixaDAO.update(caixa);
                        sessaoPublisher.post(sessaoCaixa);
                        if (caixa == null) {
                            response.setSuccess(false);
                            throw new Exception("Falha ao atualizar o caixa na transação de cancelamento");
                        }
                        response.setDados(transacaoCancelamento);
                        response.setData(transacaoCancelamento.getData());
                        response.setSuccess(true);
                    }
                } catch (OptimisticLockException e) {
                    response.setSuccess(false);
                    logger.log(Level.WARNING, "Modificação concorrente", e);
                    response.setMessage(Messages.CONCURRENT_MODIFICATION.getMessage());
                } catch (ConstraintViolationException e) {
                    logger.log(Level.WARNING, "Violação constraint", e);
                    ConstraintViolationException ex = e;
                    String message = formatViolations(ex);
                    response.setMessage(message);
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Falha ao realizar transação", e);
                    response.setMessage(Messages.PERSIST_FAIL.getMessage());
                    response.setSuccess(false);
                }
            } else {
                response.setDados(null);
                response.setSuccess(true);
                response.setMessage("A transação já foi cancelada");
            }
        } else {
            response.setDados(transacao);
            response.setSuccess(true);
            response.setMessage("Transação não cancelável");
        }

        return response;
    }
    
    // Records a cash transaction in a session under lockTransacoes. It numbers the transaction
    // from the session's Caixa, then applies effects by type. A ticket payment logs tariff
    // changes, then either lets the car out or extends the card's validity, stamps selos, takes a
    // fiscal number and computes taxes. A sale lowers stock. A withdrawal or top-up updates the
    // session totals. A monthly fee takes a fiscal number, computes taxes and afterwards marks the
    // invoice paid. Transaction, session and Caixa are then saved, and the session is posted.
    @POST
    @Path("/transacao")
    @Consumes(MediaType.APPLICATION_JSON)
    public ParkingServiceResponseUnique<TransacaoCaixa> registrarTransacao(@QueryParam("sessao") Long idSessao,
            @QueryParam("operador") Long idOperador, TransacaoCaixa transacao, @QueryParam("saida") boolean saida, 
            @QueryParam("regra") Long idRegra,
            @QueryParam("fatura") Long idFatura) {

        ParkingServiceResponseUnique<TransacaoCaixa> sr = new ParkingServiceResponseUnique<TransacaoCaixa>();
        try {
            // The whole read–increment–persist sequence runs inside the lock. Without it, two
            // requests reading the same contadorTransacoes could give two transactions the same
            // number.
            synchronized (lockTransacoes) {
                SessaoCaixa sessaoCaixa = sessaoCaixaDAO.localizarPorId(idSessao);
                ConfiguracoesFiscais configuracoesFiscais = configuracoesFiscaisDAO.buscarConfiguracoes();
                
                // Checked before any change, so a session from an earlier day leaves the Caixa
                // counters and the card untouched. The refusal still reports success true.
                if (sessaoAbertaDiaAnterior(sessaoCaixa.getHorarioAbertura())) {
                    sr.setMessage("Sessão aberta no dia anterior, finalize a sessão atual e inicie uma nova para realizar transações");
                    sr.setSuccess(true);
                    return sr;
                }
                Caixa caixa = sessaoCaixa.getCaixa();
                transacao.setNumeroSessao(sessaoCaixa.getNumeroSessao());
                transacao.setSessaoCaixa(sessaoCaixa);
                transacao.setUsuarioSistema(usuarioSistemaDAO.localizarPorId(idOperador));
                transacao.setData(new Date());
                // For example, a register at contadorTransacoes 500 gives this transaction number
                // 501, and the new value is saved with the Caixa near the end of the method.
                caixa.setContadorTransacoes(caixa.getContadorTransacoes() + 1);
                transacao.setNumeroTransacao(caixa.getContadorTransacoes());

                // Ticket payments are the only type that touches the card. buscarPorCodigo is
                // called with false here as in the quotes, and the branches below assume it found
                // a card.
                if (transacao.getTipo() == TransacaoCaixa.TIPO_PAGAMENTO_TICKET) {
                    UsuarioAvulso ua = usuarioAvulsoDAO.buscarPorCodigo(transacao.getCodigoCartao(), false);
                    //adiciona ao log de eventos
                    if (transacao.getAlteracaoTarifa()) {
                        LogEventoOperador log = new LogEventoOperador();
                        log.setHorario(transacao.getData());
                        log.setTipo(LogEventoOperador.TipoEventoOperador.ALTERACAO_TARIFA);
                        log.setOperador(EntityManagerHelper.obterUsuarioLogado());
                        log.setObs("Transação: " + transacao.getNumeroTransacao() + ". Tarifa alterada para: " + transacao.getRegraEstacionamento().getNome() + ".");
                        logEventoOperadorDAO.novo(log);
                    }

                    // On exit the card's validity ends now, the card is deactivated and
                    // PresencaController records the exit. No extension is computed and
                    // tempoAdicionado is not set, which also means cancelarTransacao will not roll
                    // validity back for such a payment.
                    if (saida) {
                        ua.setValidade(new Date());
                        ua.setAtivo(false);
                        usuarioAvulsoDAO.update(ua);
                        presencaController.registrarSaida(ua);
                    } else {
                        // Validity is extended from the transaction's own timestamp, not from a
                        // fresh clock reading. The net paid amount and the chosen rule match the
                        // quote, but no discounts are passed and entry tolerance is off.
                        // Load/unload mode is on whenever the transaction carries any non-null
                        // getCargaDescarga value.
                        Cobranca cobranca = null;
                        BigDecimal valorPago = transacaoCaixaDAO.somarValorPago(ua.getCodigo());
                        BigDecimal valorCancelado = transacaoCaixaDAO.somarValorCancelado(ua.getCodigo());
                        valorPago = valorPago.subtract(valorCancelado);
                        RegraEstacionamento regra = null;
                        if (idRegra != null) {
                            regra = regraEstacionamentoDAO.localizarPorId(idRegra);
                        } else {
                            regra = ua.getPontoAcesso().getSetor().regraAssoaciadaPorTipo(ua.getTipo());
                        }
                        //Nao considera descontos vinculados ao pagamento
                        //utiliza a hora registrada na transacao, e nao a horario atual, para calcular o tempo restante
                        cobranca = calculadoraCobranca.calcular(ua, transacao.getData(), regra,
                                valorPago, null, feriadoDAO.listarFeriados(), (transacao.getCargaDescarga() != null), false);
                        
                        //Recupera a validade do usuario, antes de efetuar a liberacao
                        DateTime validadeAntesLiberacao = new DateTime(ua.getValidade());
                        // The minutes added are measured as the difference in validity before and
                        // after estenderValidade, so they reflect what the DAO actually applied.
                        // For example, a validity moving from 10:00 to 11:30 records 90. A move
                        // backwards records 0. cancelarTransacao uses this number to roll validity
                        // back.
                        usuarioAvulsoDAO.estenderValidade(ua, transacao.getData(), cobranca.getTempoLiberado());
                        //Recupera validade do usuario, depois da liberacao e calcula a diferenca
                        DateTime validadeDepoisLiberacao = new DateTime(ua.getValidade());
                        //e armazena na transacao de pagamento
                        Integer tempoAdicionado = Minutes.minutesBetween(validadeAntesLiberacao,
                                validadeDepoisLiberacao).getMinutes();
                        //Tempo adicionado negativo e registrado como zero
                        transacao.setTempoAdicionado(tempoAdicionado < 0 ? 0 : tempoAdicionado);
                    }

                    //atualiza lista de selos
                    if (transacao.getSelosTransacao().size() > 0) {
                        // Every selo sent with the transaction is marked as used now and placed
                        // into a new HashSet, which replaces the transaction's selo collection
                        // before it is persisted.
                        Set<Selo> selosAtualizados = new HashSet<Selo>();
                        for (Selo s : transacao.getSelosTransacao()) {
                            s.setDataUtilizacao(new Date());
                            selosAtualizados.add(s);
                        }
                        transacao.setSelosTransacao(selosAtualizados);
                    }
                    
                    // Zero-value ticket payments use no fiscal number and do not count toward the
                    // session's collected amount. For example, a 12.00 payment on a register at
                    // fiscal counter 80 gets fiscal number 81.
                    if (transacao.getValor().doubleValue() > 0.0) {
                        caixa.setContadorFiscal(caixa.getContadorFiscal().intValue() + 1);
                        transacao.setNumeroFiscal(caixa.getContadorFiscal());
                        sessaoCaixa.incrementarArrecadacao(transacao.getValor());
                    }
                    
                    // Each tax is value × rate / 100, and the rates and the service description
                    // are copied onto the transaction. For example, 10.00 at a rate of 2.00 gives
                    // 20.0000 / 100 = 0.2000. Dividing by 100 always yields an exact decimal, so
                    // the plain BigDecimal divide cannot throw here. Without stored fiscal
                    // settings, no tax fields are set.
                    if (configuracoesFiscais != null) {
                        transacao.setValorIss(transacao.getValor().multiply(configuracoesFiscais.getAliquotaIss()).divide(new BigDecimal(100)));
                        transacao.setValorPis(transacao.getValor().multiply(configuracoesFiscais.getAliquotaPis()).divide(new BigDecimal(100)));
                        transacao.setValorCofins(transacao.getValor().multiply(configuracoesFiscais.getAliquotaCofins()).divide(new BigDecimal(100)));
                        transacao.setValorIr(transacao.getValor().multiply(configuracoesFiscais.getAliquotaIr()).divide(new BigDecimal(100)));
                        transacao.setValorInss(transacao.getValor().multiply(configuracoesFiscais.getAliquotaInss()).divide(new BigDecimal(100)));
                        transacao.setValorCsll(transacao.getValor().multiply(configuracoesFiscais.getAliquotaCsll()).divide(new BigDecimal(100)));
                        transacao.setAliquotaCofins(configuracoesFiscais.getAliquotaCofins());
                        transacao.setAliquotaCsll(configuracoesFiscais.getAliquotaCsll());
                        transacao.setAliquotaInss(configuracoesFiscais.getAliquotaInss());
                        transacao.setAliquotaIss(configuracoesFiscais.getAliquotaIss());
                        transacao.setAliquotaIr(configuracoesFiscais.getAliquotaIr());
                        transacao.setAliquotaPis(configuracoesFiscais.getAliquotaPis());
                        transacao.setDescricaoServico(configuracoesFiscais.getDescricaoServico());
                    }
                    
                } else if (transacao.getTipo() == TransacaoCaixa.TIPO_VENDA) {
                    //subtract items on stock
                    for (ItemVenda iv : transacao.getVenda().getItensVenda()) {
                        // Stock goes down by the sold quantity only for products that control
                        // stock. Each product is saved right away, before the transaction itself
                        // is persisted.
                        if (iv.getProduto().getControlarEstoque()) {
                            Produto produto = iv.getProduto();
                            BigDecimal quantidadeEstoque = produto.getEstoque().subtract(iv.getQuantidade());
                            iv.getProduto().setEstoque(quantidadeEstoque);
                            produtoDAO.update(produto);
                        }
                    }
                    // A sale takes a fiscal number only when its value is positive, but its value
                    // is added to the session's collected amount unconditionally, zero included.
                    if (transacao.getValor().doubleValue() > 0.0) {
                        caixa.setContadorFiscal(caixa.getContadorFiscal().intValue() + 1);
                        transacao.setNumeroFiscal(caixa.getContadorFiscal());
                    }
                    // Withdrawals and top-ups below use getTotal instead of getValor. They take no
                    // fiscal number and do not change the collected amount; they only move the
                    // session's withdrawal or top-up totals.
                    sessaoCaixa.incrementarArrecadacao(transacao.getValor());
                } else if (transacao.getTipo() == TransacaoCaixa.TIPO_RETIRADA) {
                    sessaoCaixa.incrementarTotalSangria(transacao.getTotal());
                } else if (transacao.getTipo() == TransacaoCaixa.TIPO_APORTE) {
                    sessaoCaixa.incrementarTotalAporte(transacao.getTotal());
                } else if (transacao.getTipo() == TransacaoCaixa.TIPO_PAGAMENTO_MENSALIDADE) {
                    
                    // A monthly fee follows the ticket rules for fiscal numbering, collected
                    // amount and taxes, but leaves every card untouched. The invoice is linked
                    // only after the transaction is persisted.
                    if (transacao.getValor().doubleValue() > 0.0) {
                        caixa.setContadorFiscal(caixa.getContadorFiscal().intValue() + 1);
                        transacao.setNumeroFiscal(caixa.getContadorFiscal());
                        sessaoCaixa.incrementarArrecadacao(transacao.getValor());
                    }
                    
                    if (configuracoesFiscais != null) {
                        transacao.setValorIss(transacao.getValor().multiply(configuracoesFiscais.getAliquotaIss()).divide(new BigDecimal(100)));
                        transacao.setValorPis(transacao.getValor().multiply(configuracoesFiscais.getAliquotaPis()).divide(new BigDecimal(100)));
                        transacao.setValorCofins(transacao.getValor().multiply(configuracoesFiscais.getAliquotaCofins()).divide(new BigDecimal(100)));
                        transacao.setValorIr(transacao.getValor().multiply(configuracoesFiscais.getAliquotaIr()).divide(new BigDecimal(100)));
                        transacao.setValorInss(transacao.getValor().multiply(configuracoesFiscais.getAliquotaInss()).divide(new BigDecimal(100)));
                        transacao.setValorCsll(transacao.getValor().multiply(configuracoesFiscais.getAliquotaCsll()).divide(new BigDecimal(100)));
                        transacao.setAliquotaCofins(configuracoesFiscais.getAliquotaCofins());
                        transacao.setAliquotaCsll(configuracoesFiscais.getAliquotaCsll());
                        transacao.setAliquotaInss(configuracoesFiscais.getAliquotaInss());
                        transacao.setAliquotaIss(configuracoesFiscais.getAliquotaIss());
                        transacao.setAliquotaIr(configuracoesFiscais.getAliquotaIr());
                        transacao.setAliquotaPis(configuracoesFiscais.getAliquotaPis());
                        transacao.setDescricaoServico(configuracoesFiscais.getDescricaoServico());
                    }
                    
                }
                
                // The order is transaction, then session, then Caixa. A null return from any DAO
                // call is turned into an exception and reported as PERSIST_FAIL. Effects already
                // written earlier in this method, such as stock, card validity or the operator
                // log, are not reversed here.
                transacao = transacaoCaixaDAO.novo(transacao);
                if (transacao == null) {
                    throw new Exception("Falha ao realizar transação");
                }
                sessaoCaixa = sessaoCaixaDAO.update(sessaoCaixa);
                if (sessaoCaixa == null) {
                    throw new Exception("Falha ao atualizar a sessão na transação");
                }
                caixa = caixaDAO.update(caixa);
                if (caixa == null) {
                    throw new Exception("Falha ao atualizar o caixa na transação");
                }
                
                // The invoice can only point to the transaction once the transaction has been
                // persisted. It gets the transaction and the transaction's timestamp as its
                // payment date. An idFatura with no stored invoice skips the link without an
                // error.
                if (transacao.getTipo() == TransacaoCaixa.TIPO_PAGAMENTO_MENSALIDADE) {
                    CredenciadoFatura f = credenciadoFaturaDAO.localizarPorId(idFatura);
                    if (f != null) {
                        f.setTransacaoCaixa(transacao);
                        f.setPagamento(transacao.getData());
                        f = credenciadoFaturaDAO.update(f);
                        if (f == null) {
                            throw new Exception("Falha ao atualizar a fatura na transação");
                        }
                    }
                }
                
                // The session is published only after the transaction, session, Caixa and any
                // invoice were saved, so listeners see committed totals.
                sessaoPublisher.post(sessaoCaixa);
                sr.setDados(transacao);
                sr.setData(transacao.getData());
                sr.setSuccess(true);
            }
        } catch (OptimisticLockException e) {
            sr.setSuccess(false);
            logger.log(Level.WARNING, "Modificação concorrente", e);
            sr.setMessage(Messages.CONCURRENT_MODIFICATION.getMessage());
        } catch (ConstraintViolationException e) {
            sr.setSuccess(false);
            logger.log(Level.WARNING, "Violação constraint", e);
            ConstraintViolationException ex = e;
            String message = formatViolations(ex);
            sr.setMessage(message);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Falha ao realizar transação", e);
            sr.setMessage(Messages.PERSIST_FAIL.getMessage());
            sr.setSuccess(false);
        }
        return sr;
    }

    // Open lookup, exempt from authorization, that returns the Caixa registered under an
    // identifier string. An unknown identifier gives success false and a message that includes it.
    @GET
    @Path("/obterConfiguracoes")
    @Produces("application/json")
    @SemAutorizacao
    public ServiceResponseUnique<Caixa> obterConfiguracoes(@QueryParam("identificador") String identificador) {
        Caixa caixa = caixaDAO.localizarPorIdentificadorCaixa(identificador);
        ServiceResponseUnique<Caixa> resp = new ServiceResponseUnique<Caixa>();
        if (caixa != null) {
            resp.setSuccess(true);
            resp.setDados(caixa);
        } else {
            resp.setSuccess(false);
            resp.setMessage("Não foi encontrado um caixa configurado para o identificador " + identificador);
        }
        return resp;
    }
    
    // Uses the requesting client's address from getRemoteAddr as the register identifier. A
    // register is found only if it was configured with the address that reaches the server as the
    // peer address.
    @GET
    @Path("/obterConfiguracoesPorIP")
    @Produces("application/json")
    @SemAutorizacao
    public ServiceResponseUnique<Caixa> obterConfiguracoesPorIP(@Context HttpServletRequest request) {
        String ipCaixa = request.getRemoteAddr();
        return obterConfiguracoes(ipCaixa);
    }

    // Records a payment for a programmed stay, under the same lock, day check and numbering as
    // registrarTransacao. Here tempo is in minutes and the card's tolerance is subtracted from it.
    // Only ticket payments get extra handling (charge, fiscal number, exit or extension); other
    // types are just numbered and saved. Fiscal taxes, selos, the tariff log and invoices are not
    // handled here.
    @POST
    @Path("/transacaoPagamentoProgramado")
    @Consumes(MediaType.APPLICATION_JSON)
    public ParkingServiceResponseUnique<TransacaoCaixa> registrarTransacaoPagamentoProgramado(
            @QueryParam("sessao") Long idSessao, @QueryParam("operador") Long idOperador,
            TransacaoCaixa t, @QueryParam("tempo") int tempoProgramado, @QueryParam("saida") boolean saida,
            @QueryParam("regra") Long idRegra) {

        int qtdeFracoes = 1;

        ParkingServiceResponseUnique<TransacaoCaixa> sr = new ParkingServiceResponseUnique<TransacaoCaixa>();
        try {
            synchronized (lockTransacoes) {
                SessaoCaixa sessaoCaixa = sessaoCaixaDAO.localizarPorId(idSessao);
                if (sessaoAbertaDiaAnterior(sessaoCaixa.getHorarioAbertura())) {
                    sr.setMessage("Sessão aberta no dia anterior, finalize a sessão atual e inicie uma nova para realizar transações");
                    sr.setSuccess(true);
                    return sr;
                }
                Caixa caixa = sessaoCaixa.getCaixa();
                t.setNumeroSessao(sessaoCaixa.getNumeroSessao());
                t.setSessaoCaixa(sessaoCaixa);
                t.setUsuarioSistema(usuarioSistemaDAO.localizarPorId(idOperador));
                t.setData(new Date());

                // Numbering works as in registrarTransacao: increment the Caixa counter in memory
                // and copy it onto the transaction.
                caixa.setContadorTransacoes(caixa.getContadorTransacoes() + 1);
                t.setNumeroTransacao(caixa.getContadorTransacoes());

                if (t.getTipo() == TransacaoCaixa.TIPO_PAGAMENTO_TICKET) {
                    UsuarioAvulso u = usuarioAvulsoDAO.buscarPorCodigo(t.getCodigoCartao(), false);
                    
                    // Net paid amount as in the quotes. A zero net amount, or a validity already
                    // past, makes the programmed time start now; otherwise it starts when the
                    // current validity ends.
                    BigDecimal valorPago = transacaoCaixaDAO.somarValorPago(u.getCodigo());
                    BigDecimal valorCancelado = transacaoCaixaDAO.somarValorCancelado(u.getCodigo());
                    valorPago = valorPago.subtract(valorCancelado);
                    Date horaCalculo;
                    // The time is counted in minutes: (tempo − tolerância) × 60,000 ms, shifted by
                    // the remaining validity when there is any. For example, at 10:00 with
                    // validity at 10:20, tempo 60 and tolerance 15: 10:00 + 45 min + 20 min =
                    // 11:05, which is validity + 45 min.
                    if (valorPago.signum() == 0 || u.getValidade().before(new Date())) {
                        horaCalculo = new Date(new Date().getTime() + (tempoProgramado - u.getTolerancia()) * 60 * 1000);
                    } else {
                        horaCalculo = new Date(new Date().getTime() + (tempoProgramado - u.getTolerancia()) * 60 * 1000 - (new Date().getTime() - u.getValidade().getTime()));
                    }

                    // An explicit rule id wins over the card's sector default, as in
                    // registrarTransacao. The calculator runs without discounts and without entry
                    // tolerance.
                    RegraEstacionamento regra = null;
                    if (idRegra != null) {
                        regra = regraEstacionamentoDAO.localizarPorId(idRegra);
                    } else {
                        regra = u.getPontoAcesso().getSetor().regraAssoaciadaPorTipo(u.getTipo());
                    }
                    //Nao leva em conta os descontos já concedidos
                    Cobranca cobranca = calculadoraCobranca.calcular(u, horaCalculo, regra,
                            valorPago, null, feriadoDAO.listarFeriados(), (t.getCargaDescarga() != null), false);
                    
                    // The fiscal number here depends on getTotal being positive, while the
                    // collected amount grows by getValor. registrarTransacao uses getValor for
                    // both decisions.
                    if (t.getTotal().doubleValue() > 0) {
                        caixa.setContadorFiscal(caixa.getContadorFiscal().intValue() + 1);
                        t.setNumeroFiscal(caixa.getContadorFiscal());
                        sessaoCaixa.incrementarArrecadacao(t.getValor());
                    }
                    
                    // Exit ends validity now, deactivates the card and records the exit. No
                    // tempoAdicionado is stored, so a later cancellation does not roll the card
                    // back.
                    if (saida) {
                        //Atualiza para horário atual
                        u.setValidade(new Date());
                        //Usuario e retirado do sistema
                        u.setAtivo(false);
                        usuarioAvulsoDAO.update(u);
                        presencaController.registrarSaida(u);
                    } else {
                        // Validity is extended from horaCalculo, not from the transaction time.
                        // The minutes added are measured as in registrarTransacao and stored with
                        // negatives recorded as 0.
                        DateTime validadeAntesLiberacao = new DateTime(u.getValidade());
                        usuarioAvulsoDAO.estenderValidade(u, horaCalculo, cobranca.getTempoLiberado());
                        DateTime validadeDepoisLiberacao = new DateTime(u.getValidade());
                        Integer tempoAdicionado = Minutes.minutesBetween(validadeAntesLiberacao, validadeDepoisLiberacao).getMinutes();
                        t.setTempoAdicionado(tempoAdicionado < 0 ? 0 : tempoAdicionado);
                    }

                }
                // The DAO return values are not inspected here. Failures surface only as
                // exceptions, caught below; a failed insert does not stop the session and Caixa
                // updates.
                transacaoCaixaDAO.novo(t);
                sessaoCaixaDAO.update(sessaoCaixa);
                caixaDAO.update(caixa);
                sessaoPublisher.post(sessaoCaixa);
                sr.setDados(t);
                sr.setData(t.getData());
                sr.setSuccess(true);
            }
        } catch (OptimisticLockException e) {
            sr.setSuccess(false);
            logger.log(Level.WARNING, "Modificação concorrente", e);
            sr.setMessage(Messages.CONCURRENT_MODIFICATION.getMessage());
        } catch (ConstraintViolationException e) {
            logger.log(Level.WARNING, "Violação constraint", e);
            ConstraintViolationException ex = e;
            String message = formatViolations(ex);
            sr.setMessage(message);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Falha ao fechar caixa", e);
            e.printStackTrace();
            sr.setMessage(Messages.PERSIST_FAIL.getMessage());
            sr.setSuccess(false);
        }
        return sr;
    }
    
    // Lists a card holder's valid transactions in a date range. Matching is by card identifier,
    // first as a single user and then as a list of users. Cancellation rows, and transactions that
    // have a cancellation, are removed before conversion to DTOs. The range runs from the start of
    // the first day to the end of the last day.
    @GET
    @Path("/obterTransacoesDoUsuario")
    public ServiceResponseList<TransacaoCaixaDTO> obterTransacoesDoUsuario(@QueryParam("datainicio") @IsoDate Date dataInicio, 
            @QueryParam("datatermino") @IsoDate Date dataTermino, @QueryParam("identificador") String identificador) {
        
        ServiceResponseList<TransacaoCaixaDTO> resultado = new ServiceResponseList<TransacaoCaixaDTO>();
        List<TransacaoCaixa> transacoesDoUsuario = new ArrayList<TransacaoCaixa>();
        List<TransacaoCaixa> transacoesCanceladasDoUsuario = new ArrayList<TransacaoCaixa>();
        List<UsuarioAvulso> usuariosAvulsos = null;
        UsuarioAvulso usuario;
        
        // A non-empty identifier that matches neither a single user nor any listed user ends with
        // "Usuário não encontrado". A missing or empty identifier uses a blank UsuarioAvulso,
        // whose getCodigo result is passed to the queries.
        if (identificador != null && !identificador.equals("")) {
            usuario = usuarioAvulsoDAO.buscarPorIdentificador(identificador);
            if (usuario == null) {
                usuariosAvulsos = usuarioAvulsoDAO.listarPorIdentificador(identificador);
                if (usuariosAvulsos == null || usuariosAvulsos.size() == 0) {
                    resultado.setSuccess(false);
                    resultado.setMessage("Usuário não encontrado");
                    return resultado;
                }
            } 
        } else {
            usuario = new UsuarioAvulso();
        }

        // When several users share the identifier, their transactions and cancellations are
        // gathered into one list each, so the filter below compares across all of them.
        if (usuariosAvulsos != null) {
            for (UsuarioAvulso ua : usuariosAvulsos) {
                transacoesDoUsuario.addAll(transacaoCaixaDAO.listarPorPeriodo(inicioDoDia(dataInicio), fimDoDia(dataTermino), ua.getCodigo()));
                // Cancellations are fetched from the start date only, with no end bound. A
                // transaction inside the range that was cancelled after the end date is still
                // recognised as cancelled.
                transacoesCanceladasDoUsuario.addAll(transacaoCaixaDAO.listarCanceladas(inicioDoDia(dataInicio), ua.getCodigo()));
            }
        } else {
            transacoesDoUsuario = transacaoCaixaDAO.listarPorPeriodo(inicioDoDia(dataInicio), fimDoDia(dataTermino), usuario.getCodigo());
            transacoesCanceladasDoUsuario = transacaoCaixaDAO.listarCanceladas(inicioDoDia(dataInicio), usuario.getCodigo());
        }

        List<TransacaoCaixa> transacoesValidas = new ArrayList<TransacaoCaixa>();
        // A transaction is kept when it is not itself a cancellation and no fetched cancellation
        // points to its id. Ids are compared as ints. The check is a nested scan, so its cost
        // grows with transactions × cancellations.
        for (TransacaoCaixa tc : transacoesDoUsuario) {
            boolean cancelada = false;
            if (tc.getTipo() != TransacaoCaixa.TIPO_CANCELADA) {
                for (TransacaoCaixa tcc : transacoesCanceladasDoUsuario) {
                    if (tc.getId().intValue() == tcc.getTransacaoCancelada().getId().intValue()) {
                        cancelada = true;
                        break;
                    }
                }
                if (!cancelada) {
                    transacoesValidas.add(tc);
                }
            }
        }

        List<TransacaoCaixaDTO> transacoesDTO = TransacaoCaixaDTO.fromTransacaoCaixaDTOList(transacoesValidas);

        resultado.setSuccess(true);
        resultado.setDados(transacoesDTO);
        resultado.setTotalCount(Long.valueOf(transacoesDTO.size()));

        return resultado;
    }
    
    // Open lookup of a register's open session. Both outcomes return success true and error code
    // 0; only the data (null when there is none) and the message differ, so callers must test the
    // data.
    @GET
    @Path("/obterSessaoAbertaPorIdDoCaixa")
    @SemAutorizacao
    public ServiceResponseUnique<SessaoCaixa> obterSessaoAbertaPorIdDoCaixa(@QueryParam("idCaixa") Long idCaixa){
        ServiceResponseUnique<SessaoCaixa> resultado = new ServiceResponseUnique<SessaoCaixa>();
        SessaoCaixa sessaoCaixa = sessaoCaixaDAO.localizarAbertaPorCaixa(caixaDAO.localizarPorId(idCaixa));
        
        if(sessaoCaixa != null){
            resultado.setSuccess(true);
            resultado.setDados(sessaoCaixa);
            resultado.setMessage("Sessão encontrada com sucesso");
            resultado.setErrorCode(0);
        }else{
            resultado.setMessage("Não existe sessão aberta");
            resultado.setSuccess(true);
            resultado.setErrorCode(0);
        }
        return resultado;
    }
    
    // Closed sessions of one register whose dates fall between the start of dataInicio and the end
    // of dataTermino. A missing caixa parameter throws in longValue before the query runs.
    @GET
    @Path("/sessoesFechadasPorCaixaNoPeriodo")
    public ServiceResponseList<SessaoCaixa> listarSessoesFechadasPorCaixaNoPeriodo(@QueryParam("datainicio") @IsoDate Date dataInicio, 
            @QueryParam("datatermino") @IsoDate Date dataTermino, @QueryParam("caixa") Long idCaixa) {
        
        ServiceResponseList<SessaoCaixa> resposta = new ServiceResponseList<SessaoCaixa>();
        List<SessaoCaixa> sessoes = sessaoCaixaDAO.listarFechadasPorCaixaNoPeriodo(caixaDAO.localizarPorId(idCaixa.longValue()), 
                inicioDoDia(dataInicio), fimDoDia(dataTermino));
        
        if (sessoes != null) {
            resposta.setDados(sessoes);
            resposta.setTotalCount(Long.valueOf(sessoes.size()));
            resposta.setSuccess(true);
        } else {
            resposta.setSuccess(false);
        }
        return resposta;
    }
    
    // True once the current time is past 23:59:59.999 of the opening day in the server's default
    // time zone. A session opened at 22:00 makes this true at 00:05 the next day, which blocks all
    // three transaction write paths.
    private Boolean sessaoAbertaDiaAnterior(Date dataAbertura) {

        Date dataAtual = new Date();
        if (dataAtual.after(fimDoDia(dataAbertura))) {
            return true;
        } else {
            return false;
        }
    }
    
    // Returns midnight of the given date's day, with hours, minutes, seconds and milliseconds
    // zeroed in the JVM default time zone, as a Timestamp for the DAO range queries. A null date
    // throws in setTime.
    private Timestamp inicioDoDia(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new Timestamp(calendar.getTime().getTime());
    }
    
    // Returns the last millisecond of the given date's day (23:59:59.999, default time zone). Used
    // as the inclusive upper bound of day ranges and by sessaoAbertaDiaAnterior.
    private Timestamp fimDoDia(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return new Timestamp(calendar.getTime().getTime());
    }  
    
    // Measures a discount by rerunning the calculator at the same time and with the same net paid
    // amount, but with null discounts. The result is that charge minus the discounted valorDevido:
    // 20.00 − 15.00 gives 5.00. Both flags are passed as false regardless of the caller's flags,
    // and the rule argument is whatever the caller supplies, null included.
    private BigDecimal calcularDesconto(UsuarioAvulso usuario, Date horaCalculo,
            BigDecimal valorPago, BigDecimal valorDevido,
            RegraEstacionamento regra) {
        Cobranca valorSemDesconto = calculadoraCobranca.calcular(usuario, horaCalculo,
                regra, valorPago, null, feriadoDAO.listarFeriados(), false, false);
        BigDecimal desconto = valorSemDesconto.getValorDevido().subtract(valorDevido);
        return desconto;
    }

    // This override is the one /update route, so the stored counters are kept on every update.
    @POST
    @Path("/update")
    @Consumes(MediaType.APPLICATION_JSON)
    @Override
    public ServiceResponseUnique<Caixa> atualizar(Caixa model) {
        // Delegating keeps /update under atualizarCaixa's counter preservation and error mapping
        // instead of the inherited behaviour.
        return atualizarCaixa(model);
    }
    
}
