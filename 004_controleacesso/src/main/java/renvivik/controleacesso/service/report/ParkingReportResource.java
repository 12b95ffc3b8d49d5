package renvivik.controleacesso.service.report;

import renvivik.controleacesso.helpers.SessionManager;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;
import renvivik.controleacesso.parameters.IsoDate;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;

import java.util.Date;
import java.util.HashMap;

import javax.annotation.ManagedBean;
import javax.ws.rs.CookieParam;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/estacionamento/relatorio")
@ManagedBean
@PermissaoRequerida(permissoes = Permissao.RELATORIOS)
public class ParkingReportResource extends BaseReportService
{
	
	/**
	 * Gera o relat%oacute;rio de movimenta%ccedil;%atilde;o financeira do estacionamento em um
	 * per%iacute;odo
	 * 
	 * @param sessionid
	 *            id da sess&atilde;o do usu&aacute;rio
	 * @param inicio
	 *            data inicial do per&iacute;odo
	 * @param fim
	 *            data final do per&iacute;odo
	 * @return um arquivo do tipo PDF do relat%oacute;rio financeiro do estacionamento em um
	 *         per%iacute;odo
	 * @throws Exception
	 *             quando a data inicial e final do per%iacute;odo n&atilde;o s&atilde;o
	 *             informadas
	 */
	@GET
	@Path("/financeiroPorPeriodo")
	public Response getFinancialReportByPeriod(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio Financeiro do Per\u00EDodo de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/relatoriofinanceiroporperiodo"), createConnection(), params,
					Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat%oacute;rio de todas as transa%ccedil;%otilde;es do estacionamento em um
	 * per%iacute;odo
	 * 
	 * @param sessionid
	 *            id da sess&atilde;o do usu&aacute;rio
	 * @param inicio
	 *            data inicial do per&iacute;odo
	 * @param fim
	 *            data final do per&iacute;odo
	 * @return um arquivo do tipo PDF do relat%oacute;rio de todas as transa%ccedil;%otilde;es do
	 *         estacionamento em um per%iacute;odo
	 * @throws Exception
	 *             Exce%ccedil;%atilde;o lan%ccedil;ada ao n%atilde;o informar o per%iacute;odo
	 *             inicial e final
	 */
	@GET
	@Path("/transacoesPorPeriodo")
	public Response getTransactionsReportByPeriod(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Transa\u00E7\u00F5es do Per\u00EDodo de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/relatoriotransacoesporperiodo"), createConnection(), params,
					Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat%oacute;rio das transa%ccedil;%otilde;es com TEF do estacionamento em um
	 * per%iacute;odo
	 * 
	 * @param sessionid
	 *            id da sess&atilde;o do usu&aacute;rio
	 * @param inicio
	 *            data inicial do per&iacute;odo
	 * @param fim
	 *            data final do per&iacute;odo
	 * @return um arquivo do tipo PDF do relat%oacute;rio das transa%ccedil;%otilde;es com TEF do
	 *         estacionamento em um per%iacute;odo
	 * @throws Exception
	 *             Exce%ccedil;%atilde;o lan%ccedil;ada ao n%atilde;o informar o per%iacute;odo
	 *             inicial e final
	 */
	@GET
	@Path("/transacoesTEFPorPeriodo")
	public Response getTefTransactionsReportByPeriod(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Transa\u00E7\u00F5es com TEF do Per\u00EDodo de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
			logReportEmission(us, obs);
			
			return super.fillReportWithConnection(openReportStream("estacionamento/relatoriotransacoestefporperiodo"), createConnection(),
					params, Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Lista todos os ve%iacute;culos que est%atilde;o no p%aacute;tio, no formato de um relat%oacute;rio
	 * de 40 colunas
	 * 
	 * @param usuario
	 *            usu%aacute;rio solicitante
	 * @param inicio
	 *            data inicial do per&iacute;odo
	 * @param fim
	 *            data final do per&iacute;odo
	 * @return uma string contendo a listagem de ve%iacute;culos que est%atilde;o no p%aacute;tio no
	 *         formato de um relat%oacute;rio de 40 colunas
	 * @throws Exception
	 *             erro ao gerar o relat%oacute;rio
	 */
	@GET
	@Path("/veiculosNoPatio40col")
	public Response getParkedVehiclesReport40col(@QueryParam("usuario") String usuario, @QueryParam("inicio") @IsoDate Date inicio,
			@QueryParam("fim") @IsoDate Date fim) throws Exception
{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("PATH_ICONE", getIconPath());
		params.put("USUARIO", usuario);
		params.put("DATA_INICIAL", startOfDay(inicio));
		params.put("DATA_FINAL", endOfDay(fim));
		
		return super.fillTextReportWithConnection(openReportStream("estacionamento/caixa/veiculosnopatio40col"), createConnection(), params,
				Format.TXT);
	}
	
	/**
	 * Gera o relat%oacute;rio parcial do caixa no formado de 40 colunas
	 * 
	 * @param usuario
	 *            usu%aacute;rio solicitante do relat%oacute;rio
	 * @param idSessao
	 *            identifica%ccedil;%atilde;o da sess%atilde;o do caixa
	 * @return uma string contendo o fechamento parcial do caixa em um formato de um relat%oacute;rio
	 *         de 40 colunas
	 * @throws Exception
	 *             erro ao gerar o relat%oacute;rio
	 */
	@GET
	@Path("/relatorioParcialCaixas40col")
	public Response getPartialCashierReport40col(@QueryParam("usuario") String usuario, @QueryParam("sessao") long idSessao)
			throws Exception
{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("PATH_ICONE", getIconPath());
		params.put("USUARIO", usuario);
		params.put("ID_SESSAO", idSessao);
		
		params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/caixa/subreltorionomeestacionamento40col"));
		params.put("PATH_SUB_SEQ_TRANSACAO", getReportPath("estacionamento/caixa/subrelatoriosequenciatransacao40col"));
		
		params.put("PATH_DETALHAMENTO_TIPO_LANC", getReportPath("estacionamento/caixa/subrelatoriotiposlancamento40col"));
		params.put("PATH_SUB_FORMAS_PAGAMENTO", getReportPath("estacionamento/caixa/subrelatorioformaspagamento40col"));
		params.put("PATH_SUB_DETALHAMENTO_TARIFA", getReportPath("estacionamento/caixa/subrelatoriodetalhamentotarifa40col"));
		params.put("PATH_SUB_DETALHAMENTO_VENDA", getReportPath("estacionamento/caixa/subrelatoriodetalhamentovendas40col"));
		params.put("PATH_SUB_QTDE_ALTERACAO_TARIFA",
				getReportPath("estacionamento/caixa/subrelatorioqtdealteracaotarifa40col"));
		
		params.put("PATH_SUB_DETALHAMENTO_DESCONTOS",
				getReportPath("estacionamento/caixa/subrelatoriodetalhamentodescontosporsessao40col"));
		params.put("PATH_SUB_QTDE_CANCELAMENTOS",
				getReportPath("estacionamento/caixa/subrelatoriodetalhamentotransacaocancelamento40col"));
		params.put("PATH_SUB_DESCONTO_SELOS_PAGOS", getReportPath("estacionamento/caixa/subrelatoriodetalhamentoselosporsessao40col"));
		params.put("PATH_SUB_DESCONTO_SELOS_CORTESIA",
				getReportPath("estacionamento/caixa/subrelatoriodetalhamentoseloscortesiaporsessao40col"));
		
		return super.fillTextReportWithConnection(openReportStream("estacionamento/caixa/fechamentoparcialcaixa40col"), createConnection(),
				params, Format.TXT);
	}
	
	/**
	 * Gera um relat%oacute;rio geral de caixa no formato de 40 colunas
	 * 
	 * @param usuario
	 *            usu&aacute;rio solicitante do relat&oacute;rio
	 * @param inicio
	 *            data inicial do per%iacute;odo
	 * @param fim
	 *            data final do per%iacute;odo
	 * @return uma string contendo o extrato geral de caixa do per%iacute;odo no formato de 40
	 *         colunas
	 * @throws Exception
	 *             Exce%ccedil;%atilde;o lan%ccedil;ada quando o per%iacute;odo n%atilde;o foi
	 *             fornecido
	 */
	@GET
	@Path("/relatorioGeralCaixasPorData40col")
	public Response getGeneralCashierReportByDate40col(@QueryParam("usuario") String usuario, @QueryParam("inicio") @IsoDate Date inicio,
			@QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("PATH_ICONE", getIconPath());
			params.put("USUARIO", usuario);
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/caixa/subreltorionomeestacionamento40col"));
			params.put("PATH_SUB_PAR_TERMINAIS", getReportPath("estacionamento/caixa/subrelatorioparciaisterminais40col"));
			params.put("PATH_SUB_DET_CAIXA", getReportPath("estacionamento/caixa/subrelatoriodetalhamentoporcaixa40col"));
			params.put("PATH_SUB_TIPOS_LANCAMENTO",
					getReportPath("estacionamento/caixa/subrelatoriotiposlancamentopordata40col"));
			params.put("PATH_SUB_FORMAS_PAGAMENTO",
					getReportPath("estacionamento/caixa/subrelatorioformaspagamentopordata40col"));
			params.put("PATH_SUB_DETALHAMENTO_TARIFA",
					getReportPath("estacionamento/caixa/subrelatoriodetalhamentotarifapordata40col"));
			params.put("PATH_SUB_DETALHAMENTO_VENDA",
					getReportPath("estacionamento/caixa/subrelatoriodetalhamentovendaspordata40col"));
			params.put("PATH_SUB_DETALHAMENTO_DESCONTOS",
					getReportPath("estacionamento/caixa/subrelatoriodetalhamentodescontospordata40col"));
			params.put("PATH_SUB_QTDE_ALTERACAO_TARIFA",
					getReportPath("estacionamento/caixa/subrelatorioqtdealteracaotarifapordata40col"));
			params.put("PATH_SUB_QTDE_CANCELAMENTOS",
					getReportPath("estacionamento/caixa/subrelatoriodetalhamentotransacaocancelamentopordata40col"));
			params.put("PATH_SUB_DESCONTO_SELOS_PAGOS",
					getReportPath("estacionamento/caixa/subrelatoriodetalhamentoselospordata40col"));
			params.put("PATH_SUB_DESCONTO_SELOS_CORTESIA",
					getReportPath("estacionamento/caixa/subrelatoriodetalhamentoseloscortesiapordata40col"));
			
			return super.fillTextReportWithConnection(openReportStream("estacionamento/caixa/fechamentogeralcaixa40col"), createConnection(),
					params, Format.TXT);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat%oacute;rio financeiro do caixa no formato de 40 colunas
	 * 
	 * @param usuario
	 *            usu%aacute;rio solicitante do relat%oacute;rio
	 * @param inicio
	 *            data inicial do per%iacute;odo
	 * @param fim
	 *            data final do per%iacute;odo
	 * @return uma string contendo o relat%oacute;rio financeiro do caixa no formato de 40 colunas
	 * @throws Exception
	 *             Exce%ccedil;%atilde;o lan%%ccedil;ada ao n%atilde; informar o per%iacute;odo
	 *             inicial e final
	 */
	@GET
	@Path("/relatorioFinanceiroCaixasPorData40col")
	public Response getFinancialCashierReportByDate40col(@QueryParam("usuario") String usuario, @QueryParam("inicio") @IsoDate Date inicio,
			@QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("PATH_ICONE", getIconPath());
			params.put("USUARIO", usuario);
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/caixa/subreltorionomeestacionamento40col"));
			params.put("PATH_SUB_PAR_TERMINAIS", getReportPath("estacionamento/caixa/subrelatorioparciaisterminais40col"));
			params.put("PATH_SUB_TIPOS_LANCAMENTO",
					getReportPath("estacionamento/caixa/subrelatoriotiposlancamentopordata40col"));
			params.put("PATH_SUB_FORMAS_PAGAMENTO",
					getReportPath("estacionamento/caixa/subrelatorioformaspagamentopordata40col"));
			params.put("PATH_SUB_DETALHAMENTO_TARIFA_E_VENDA",
					getReportPath("estacionamento/caixa/subrelatoriodettarifaevendapordata40col"));
			params.put("PATH_SUB_DETALHAMENTO_TARIFA",
					getReportPath("estacionamento/caixa/subrelatoriodetalhamentotarifapordata40col"));
			params.put("PATH_SUB_DETALHAMENTO_VENDA",
					getReportPath("estacionamento/caixa/subrelatoriodetalhamentovendaspordata40col"));
			params.put("PATH_SUB_DETALHAMENTO_DESCONTOS",
					getReportPath("estacionamento/caixa/subrelatoriodetalhamentodescontospordata40col"));
			params.put("PATH_SUB_DESCONTO_SELOS_PAGOS",
					getReportPath("estacionamento/caixa/subrelatoriodetalhamentoselospordata40col"));
			params.put("PATH_SUB_DESCONTO_SELOS_CORTESIA",
					getReportPath("estacionamento/caixa/subrelatoriodetalhamentoseloscortesiapordata40col"));
			
			return super.fillTextReportWithConnection(openReportStream("estacionamento/caixa/relatoriofinanceirocaixa40col"), createConnection(),
					params, Format.TXT);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat%oacute;rio parcial do caixa
	 * 
	 * @param sessionid
	 *            id da sess&atilde;o do usu&aacute;rio
	 * @param idSessao
	 *            identifica%ccedil;%atilde;o da sess%atilde;o do caixa
	 * @return um arquivo PDF contendo o fechamento parcial do caixa
	 * @throws Exception
	 *             erro ao gerar o relat%oacute;rio
	 */
	@GET
	@Path("/relatorioParcialCaixas")
	public Response getPartialCashierReport(@CookieParam("session_id") String sessionid,
			@QueryParam("sessao") long idSessao) throws Exception
{
		HashMap<String, Object> params = new HashMap<String, Object>();
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		
		params.put("PATH_ICONE", getIconPath());
		params.put("USUARIO", us.getNome());
		params.put("ID_SESSAO", idSessao);
		
		params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamento"));
		params.put("PATH_SUB_SEQ_TRANSACAO", getReportPath("estacionamento/subrelatoriosequenciatransacao"));
		
		params.put("PATH_DETALHAMENTO_TIPO_LANC", getReportPath("estacionamento/subrelatoriotiposlancamento"));
		params.put("PATH_SUB_FORMAS_PAGAMENTO", getReportPath("estacionamento/subrelatorioformaspagamento"));
		params.put("PATH_SUB_DETALHAMENTO_TARIFA", getReportPath("estacionamento/subrelatoriodetalhamentotarifa"));
		params.put("PATH_SUB_DETALHAMENTO_VENDA", getReportPath("estacionamento/subrelatoriodetalhamentovendas"));
		params.put("PATH_SUB_QTDE_ALTERACAO_TARIFA", getReportPath("estacionamento/subrelatorioqtdealteracaotarifa"));
		
		params.put("PATH_SUB_DETALHAMENTO_DESCONTOS",
				getReportPath("estacionamento/subrelatoriodetalhamentodescontosporsessao"));
		params.put("PATH_SUB_QTDE_CANCELAMENTOS", getReportPath("estacionamento/subrelatoriodetalhamentotransacaocancelamento"));
		params.put("PATH_SUB_DESCONTO_SELOS_PAGOS", getReportPath("estacionamento/subrelatoriodetalhamentoselosporsessao"));
		params.put("PATH_SUB_DESCONTO_SELOS_CORTESIA",
				getReportPath("estacionamento/subrelatoriodetalhamentoseloscortesiaporsessao"));
		
		String obs = "Relat\u00F3rio Parcial de Caixa.";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("estacionamento/fechamentoparcialcaixa"), createConnection(), params, Format.PDF);
	}
	
	/**
	 * Gera o relat%oacute;rio geral de movimenta%ccedil;%atilde;o do caixa
	 * 
	 * @param sessionid
	 *            id da sess%atilde;o do usu%aacute;rio
	 * @param inicio
	 *            data inicial do per&iacute;odo
	 * @param fim
	 *            data final do per&iacute;odo
	 * @return um arquivo PDF do relat%oacute;rio geral de movimenta%ccedil;%atilde;o do caixa
	 * @throws Exception
	 *             Exce%ccedil;%atilde;o lan%ccedil;ada ao e n%atilde;o informar o per%iacute;odo
	 *             inicial e final
	 */
	@GET
	@Path("/relatorioGeralCaixasPorData")
	public Response getGeneralCashierReportByDate(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamento"));
			params.put("PATH_SUB_PAR_TERMINAIS", getReportPath("estacionamento/subrelatorioparciaisterminais"));
			params.put("PATH_SUB_DET_CAIXA", getReportPath("estacionamento/subrelatoriodetalhamentoporcaixa"));
			params.put("PATH_SUB_TIPOS_LANCAMENTO", getReportPath("estacionamento/subrelatoriotiposlancamentopordata"));
			params.put("PATH_SUB_FORMAS_PAGAMENTO", getReportPath("estacionamento/subrelatorioformaspagamentopordata"));
			params.put("PATH_SUB_DETALHAMENTO_TARIFA",
					getReportPath("estacionamento/subrelatoriodetalhamentotarifapordata"));
			params.put("PATH_SUB_DETALHAMENTO_VENDA",
					getReportPath("estacionamento/subrelatoriodetalhamentovendaspordata"));
			params.put("PATH_SUB_QTDE_ALTERACAO_TARIFA",
					getReportPath("estacionamento/subrelatorioqtdealteracaotarifapordata"));
			params.put("PATH_SUB_DETALHAMENTO_DESCONTOS",
					getReportPath("estacionamento/subrelatoriodetalhamentodescontospordata"));
			params.put("PATH_SUB_DESCONTO_SELOS_PAGOS", getReportPath("estacionamento/subrelatoriodetalhamentoselospordata"));
			params.put("PATH_SUB_DESCONTO_SELOS_CORTESIA",
					getReportPath("estacionamento/subrelatoriodetalhamentoseloscortesiapordata"));
			
			String obs = "Relat\u00F3rio Geral de Caixa do Per\u00EDodo de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/fechamentogeralcaixa"), createConnection(), params,
					Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat%oacute;rio de credenciados
	 * 
	 * @param sessionid
	 *            id da sess&atilde;o do usu&aacute;rio
	 * @param inicio
	 *            data inicial do per&iacute;odo
	 * @param fim
	 *            data final do per&iacute;odo
	 * @return um arquivo do tipo PDF contendo os acessos de credenciados
	 * @throws Exception
	 *             Exce%ccedil;%atilde;o lan%ccedil;ada ao e n%atilde;o informar o per%iacute;odo
	 *             inicial e final
	 */
	@GET
	@Path("/relatorioPorData")
	public Response getCredentialedReportByDate(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Credenciados do Per\u00EDodo de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/acessospordata"), createConnection(), params, Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat%oacute;rio de avulsos por data
	 * 
	 * @param sessionid
	 *            id da sess&atilde;o do usu&aacute;rio
	 * @param inicio
	 *            data inicial do per&iacute;odo
	 * @param fim
	 *            data final do per&iacute;odo
	 * @return um arquivo do tipo PDF contendo o relat&oacute;rio de acesso de avulsos por data
	 * @throws Exception
	 *             Exce%ccedil;%atilde;o lan%ccedil;ada ao e n%atilde;o informar o per%iacute;odo
	 *             inicial e final
	 */
	@GET
	@Path("/relatorioAvulsoPorData")
	public Response getSingleAccessReportByDate(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Avulsos do Per\u00EDodo de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/acessosdeavulsosnoperiodo"), createConnection(), params,
					Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relatório de avulsos por data e por identificador do avulso
	 * 
	 * @param sessionid
	 *            id da sessão do usuário
	 * @param inicio
	 *            data inicial do período
	 * @param fim
	 *            data final do período
	 * @param identificador
	 *            identificador do avulso o qual se deseja filtrar no relatório; se vazio, gera o
	 *            relatório de todos os avulsos
	 * @return um arquivo do tipo PDF contendo o relatório de avulsos por data e por identificador
	 * @throws Exception
	 *             exceção lançada ao não informar o período inicial e final
	 */
	@GET
	@Path("/relatorioPorAvulsoPorData")
	public Response getSingleAccessReportByIdentifier(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam("identificador")
			String identificador) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			if((identificador == null) || identificador.isEmpty())
			{
				return getSingleAccessReportByDate(sessionid, inicio, fim);
			}else
			{
				HashMap<String, Object> params = new HashMap<String, Object>();
				UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
				
				params.put("PATH_ICONE", getIconPath());
				params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
				params.put("USUARIO", us.getNome());
				params.put("IDENTIFICADOR", identificador.toLowerCase());
				params.put("DATA_INICIAL", startOfDay(inicio));
				params.put("DATA_FINAL", endOfDay(fim));
				
				String obs = "Relat\u00F3rio do Avulso com identificador " + identificador + " do Per\u00EDodo de " + formatDate(inicio)
						+ " a " + formatDate(fim) + ".";
				logReportEmission(us, obs);
				return super.fillReportWithConnection(openReportStream("estacionamento/acessosporavulsonoperiodo"), createConnection(), params,
						Format.PDF);
			}
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	@GET
	@Path("/relatorioPorDataViaSoftware")
	public Response getSoftwareOpeningReportByDate(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Aberto Via Software do Per\u00EDodo de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/acessosviasoftware"), createConnection(), params,
					Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat%oacute;rio de credenciados por data
	 * 
	 * @param sessionid
	 *            id da sess&atilde;o do usu&aacute;rio
	 * @param inicio
	 *            data inicial do per&iacute;odo
	 * @param fim
	 *            data final do per&iacute;odo
	 * @param idCredenciado
	 *            id do credenciado o qual se deseja filtrar no relat%oacute;rio
	 * @param nomeCredenciado
	 *            nome do credenciado o qual se deseja filtrar no relat%oacute;rio
	 * @return um arquivo do tipo PDF do relat%oacute;rio de credenciados por data
	 * @throws Exception
	 *             Exce%ccedil;%atilde;o lan%ccedil;ada ao n%atilde;o informar o per%iacute;odo
	 *             inicial e final
	 */
	@GET
	@Path("/relatorioCredenciadoPorData")
	public Response getCredentialedReportById(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam("credenciado")
			Long idCredenciado, @QueryParam("nomecredenciado") String nomeCredenciado) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			if((idCredenciado == null))
			{
				return getCredentialedReportByDate(sessionid, inicio, fim);
			}else
			{
				HashMap<String, Object> params = new HashMap<String, Object>();
				UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
				
				params.put("PATH_ICONE", getIconPath());
				params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
				params.put("USUARIO", us.getNome());
				params.put("DATA_INICIAL", startOfDay(inicio));
				params.put("DATA_FINAL", endOfDay(fim));
				params.put("ID", idCredenciado);
				params.put("NOME_CREDENCIADO", nomeCredenciado);
				
				String obs = "Relat\u00F3rio do Credenciado " + nomeCredenciado + " do Per\u00EDodo de " + formatDate(inicio) + " a "
						+ formatDate(fim) + ".";
				logReportEmission(us, obs);
				return super.fillReportWithConnection(openReportStream("estacionamento/credenciadopordata"), createConnection(), params,
						Format.PDF);
			}
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat%oacute;rio de credenciados por grupo
	 * 
	 * @param sessionid
	 *            id da sess&atilde;o do usu&aacute;rio
	 * @param idGrupo
	 *            id o grupo o qual se deseja filtrar no relat%oacute;rio
	 * @return um arquivo do tipo PDF contendo o relat%oacute;rio de credenciados por grupo
	 * @throws Exception
	 *             erro ao gerar o relat%oacute;rio
	 */
	@GET
	@Path("/relatorioCredenciadoPorGrupo")
	public Response getCredentialedReportByGroup(@CookieParam("session_id") String sessionid,
			@QueryParam("grupo") long idGrupo) throws Exception
{
		HashMap<String, Object> params = new HashMap<String, Object>();
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		
		params.put("PATH_ICONE", getIconPath());
		params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
		params.put("USUARIO", us.getNome());
		params.put("ID", idGrupo);
		
		String obs = "Relat\u00F3rio de Crendenciados Por Grupo.";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("estacionamento/credenciadosporgrupo"), createConnection(), params, Format.PDF);
	}
	
	/**
	 * Gera o relat&oacute;rio de grupos por data
	 * 
	 * @param sessionid
	 *            id da sess&atilde;o do usu&aacute;rio
	 * @param inicio
	 *            data inicial do per&iacute;odo
	 * @param fim
	 *            data final do per&iacute;odo
	 * @param idGrupo
	 *            id do grupo o qual se deseja filtrar no relat&oacute;rio
	 * @param nomeGrupo
	 *            nome do grupo o qual se deseja filtrar no relat&oacute;rio
	 * @return um arquivo do tipo PDF do relat&oacute;rio de grupos por data
	 * @throws Exception
	 *             exce%ccedil;%atilde;o lan%ccedil;ada ao n%atilde;o informar o per%iacute;odo
	 *             inicial e final
	 */
	@GET
	@Path("/relatorioGrupoPorData")
	public Response getGroupAccessReportByDate(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam("grupo") Long idGrupo,
			@QueryParam("nomegrupo") String nomeGrupo) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			if(idGrupo != null)
			{
				HashMap<String, Object> params = new HashMap<String, Object>();
				UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
				
				params.put("PATH_ICONE", getIconPath());
				params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
				params.put("NOME_GRUPO", nomeGrupo);
				params.put("USUARIO", us.getNome());
				params.put("DATA_INICIAL", startOfDay(inicio));
				params.put("DATA_FINAL", endOfDay(fim));
				params.put("ID", idGrupo);
				
				String obs = "Relat\u00F3rio de Acessos Por Grupo do Per\u00EDodo de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
				logReportEmission(us, obs);
				return super.fillReportWithConnection(openReportStream("estacionamento/grupoperiodo"), createConnection(), params, Format.PDF);
			}else
			{
				return getCredentialedReportByDate(sessionid, inicio, fim);
			}
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat&oacute;rio de altera&ccedil;%atilde;o de tarifa por caixa
	 * 
	 * @param sessionid
	 *            id da sess&atilde;o do usu&aacute;rio
	 * @param inicio
	 *            data inicial do per&iacute;odo
	 * @param fim
	 *            data final do per&iacute;odo
	 * @param idCaixa
	 *            id do caixa o qual se deseja filtrar no relat&oacute;rio
	 * @param nomeCaixa
	 *            nome do caixa o qual se deseja filtrar no relat&oacute;rio
	 * @return um arquivo do tipo PDF contendo o relat&oacute;rio de altera&ccedil;%atilde;o de
	 *         tarifa por caixa
	 * @throws Exception
	 *             exce%ccedil;%atilde;o lan%ccedil;ada ao n%atilde;o informar o per%iacute;odo
	 *             inicial e final
	 */
	@GET
	@Path("/relatorioAlteracaoTarifaNoPeriodoPorCaixa")
	public Response getTariffChangeByCashierReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam("caixa") Long idCaixa,
			@QueryParam("nomecaixa") String nomeCaixa) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			if((idCaixa == null))
			{
				return getTariffChangeReportByPeriod(sessionid, inicio, fim);
			}else
			{
				HashMap<String, Object> params = new HashMap<String, Object>();
				UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
				
				params.put("PATH_ICONE", getIconPath());
				params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
				params.put("USUARIO", us.getNome());
				params.put("DATA_INICIAL", startOfDay(inicio));
				params.put("DATA_FINAL", endOfDay(fim));
				params.put("ID_CAIXA", idCaixa);
				params.put("NOME_CAIXA", nomeCaixa);
				
				String obs = "Relat\u00F3rio de Altera\u00E7\u00E3o de Tarifa Por Caixa do Per\u00EDodo de " + formatDate(inicio) + " a "
						+ formatDate(fim) + ".";
				logReportEmission(us, obs);
				return super.fillReportWithConnection(openReportStream("estacionamento/alteracaotarifanoperiodoporcaixa"), createConnection(),
						params, Format.PDF);
			}
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat&oacute;rio de altera&ccedil;%atilde;o de tarifa por per&iacute;odo
	 * 
	 * @param sessionid
	 *            id da sess&atilde;o do usu&aacute;rio
	 * @param inicio
	 *            data inicial do per&iacute;odo
	 * @param fim
	 *            data final do per&iacute;odo
	 * @return um arquivo do tipo PDF contendo o relat&oacute;rio de altera&ccedil;%atilde;o de
	 *         tarifa por per&iacute;odo
	 * @throws Exception
	 *             exce%ccedil;%atilde;o lan%ccedil;ada ao n%atilde;o informar o per%iacute;odo
	 *             inicial e final
	 */
	@GET
	@Path("/relatorioAlteracaoTarifaNoPeriodo")
	public Response getTariffChangeReportByPeriod(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Altera\u00E7\u00E3o de Tarifa do Per\u00EDodo de " + formatDate(inicio) + " a " + formatDate(fim)
					+ ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/alteracaotarifanoperiodo"), createConnection(), params,
					Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat&oacute;rio de ocupa&ccedil;&atilde;o do p&aacute;tio por ve&iacute;culo
	 * 
	 * @param sessionid
	 *            id da sess&atilde;o do usu&aacute;rio
	 * @param inicio
	 *            data inicial do per&iacute;odo
	 * @param fim
	 *            data final do per&iacute;odo
	 * @return um arquivo do tipo PDF contendo o relat&oacute;rio de ocupa&ccedil;&atilde;o do
	 *         p&aacute;tio por ve&iacute;culo
	 * @throws Exception
	 *             exce%ccedil;%atilde;o lan%ccedil;ada ao n%atilde;o informar o per%iacute;odo
	 *             inicial e final
	 */
	@GET
	@Path("/ocupacaoPatioPorVeiculo")
	public Response getYardOccupancyByVehicleReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Ocupa\u00E7\u00E3o de P\u00E1tio por Ve\u00EDculo.";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/graficoocupacaopatioporveiculo"), createConnection(), params,
					Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relatório de ocupaçãoo p&aacute;tio por um per&iacute;odo
	 * 
	 * @param sessionid
	 *            id da sessão do usuário
	 * @param inicio
	 *            data inicial do período
	 * @param fim
	 *            data final do período
	 * @return um arquivo do tipo PDF do relatório de ocupaçãoo p&aacute;tio por data
	 * @throws Exception
	 *             Exceção lançada ao não definir o período inicial e final
	 */
	@GET
	@Path("/ocupacaoPatio")
	public Response getYardOccupancyReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Ocupa\u00E7\u00E3o de P\u00E1tio do Per\u00EDodo de " + formatDate(inicio) + " a "
					+ formatDate(fim) + ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/graficoocupacaopatio"), createConnection(), params,
					Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relatório de veiculos no p&aacute;tio por um per&iacute;odo
	 * 
	 * @param sessionid
	 *            id da sessão do usuário
	 * @param inicio
	 *            data inicial do período
	 * @param fim
	 *            data final do período
	 * @return um arquivo do tipo PDF do relatório de veiculos no p&aacute;tio por data
	 * @throws Exception
	 *             Exceção lançada ao não definir o período inicial e final
	 */
	@GET
	@Path("/veiculosNoPatio")
	public Response getYardVehiclesReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Ve\u00EDculos no P\u00E1tio do Per\u00EDodo de " + formatDate(inicio) + " a " + formatDate(fim)
					+ ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/veiculosnopatio"), createConnection(), params, Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relatório do histórico dos veiculos no p&aacute;tio por um per&iacute;odo
	 * 
	 * @param sessionid
	 *            id da sessão do usuário
	 * @param inicio
	 *            data inicial do período
	 * @param fim
	 *            data final do período
	 * @return um arquivo do tipo PDF do relatório do histórico dos veiculos no p&aacute;tio por
	 *         data
	 * @throws Exception
	 *             Exceção lançada ao não definir o período inicial e final
	 */
	@GET
	@Path("/historicoVeiculosNoPatio")
	public Response getYardVehicleHistoryReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Hist\u00F3rico de Ve\u00EDculos no P\u00E1tio do Per\u00EDodo de " + formatDate(inicio) + " a "
					+ formatDate(fim) + ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/historicoveiculosnopationoperiodo"), createConnection(),
					params, Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relatório do histórico dos veiculos no p&aacute;tio com LPR por um per&iacute;odo
	 * 
	 * @param sessionid
	 *            id da sessão do usuário
	 * @param inicio
	 *            data inicial do período
	 * @param fim
	 *            data final do período
	 * @return um arquivo do tipo PDF do relatório do histórico dos veiculos no p&aacute;tio com LPR
	 * @throws Exception
	 *             Exceção lançada ao não definir o período inicial e final
	 */
	@GET
	@Path("/historicoVeiculosNoPatioComLpr")
	public Response getYardVehicleHistoryLprReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Hist\u00F3rico de Ve\u00EDculos no P\u00E1tio do Per\u00EDodo de " + formatDate(inicio) + " a "
					+ formatDate(fim) + ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/historicoveiculosnopatiocomlprnoperiodo"), createConnection(),
					params, Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat%oacute;rio das movimenta%ccedil;%otilde;es de ve%iacute;culos em um per%iacute;odo
	 * 
	 * @param sessionid
	 *            id da sessão do usuário solicitante
	 * @param inicio
	 *            data inicial
	 * @param fim
	 *            data final
	 * @return um stream contendo o arquivo PDF do relatório das movimentações
	 * @throws Exception
	 *             exceção lançada quando o período não foi informado
	 */
	@GET
	@Path("/transacoesNoPeriodo")
	public Response getTransactionsByPeriodReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Transa\u00E7\u00F5es do Per\u00EDodo de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/extratotransacoesnoperiodo"), createConnection(), params,
					Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat%oacute;rio das movimenta%ccedil;%otilde;es de ve%iacute;culos com carga/descarga
	 * em um per%iacute;odo
	 * 
	 * @param sessionid
	 *            id da sessão do usuario solicitante
	 * @param inicio
	 *            data inicial
	 * @param fim
	 *            data final
	 * @return um stream contendo o arquivo PDF do relatorio das movimentacoes de veiculos com
	 *         carga/descarga
	 * @throws Exception
	 *             exceção lançada quando o período não foi informado
	 */
	@GET
	@Path("/transacoesComCargaDescargaPorPeriodo")
	public Response getLoadUnloadTransactionsReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Transa\u00E7\u00F5es com Carga e Descarga do Per\u00EDodo de " + formatDate(inicio) + " a "
					+ formatDate(fim) + ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/relatoriotransacoescomcargadescargaporperiodo"),
					createConnection(), params, Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat%oacute;rio das movimenta%ccedil;%otilde;es de ve%iacute;culos com Tomador em
	 * um per%iacute;odo
	 * 
	 * @param sessionid
	 *            id da sessão do usuario solicitante
	 * @param inicio
	 *            data inicial
	 * @param fim
	 *            data final
	 * @return um stream contendo o arquivo PDF do relatorio das movimentacoes de veiculos com
	 *         Tomador
	 * @throws Exception
	 *             exceção lançada quando o período não foi informado
	 */
	@GET
	@Path("/transacoesComTomadorPorPeriodo")
	public Response getTomadorTransactionsReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Transa\u00E7\u00F5es com Tomador do Per\u00EDodo de " + formatDate(inicio) + " a "
					+ formatDate(fim) + ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/relatoriotransacoescomtomadorporperiodo"),
					createConnection(), params, Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * 
	 * Gera o relat%oacute;rio das movimenta%ccedil;%otilde;es de ve%iacute;culos com cancelamento
	 * em um per%iacute;odo
	 * 
	 * @param sessionid
	 *            id da sessão do usuario solicitante
	 * @param inicio
	 *            data inicial
	 * @param fim
	 *            data final
	 * @return um stream contendo o arquivo PDF do relatorio das movimentacoes de veiculos com
	 *         cancelamento
	 * @throws Exception
	 *             exceção lançada quando o período não foi informado
	 */
	@GET
	@Path("/transacoesCancelamentoPorPeriodo")
	public Response getCancellationTransactionsReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Transa\u00E7\u00F5es de Cancelamento do Per\u00EDodo de " + formatDate(inicio) + " a "
					+ formatDate(fim) + ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/relatoriotransacoescancelamentoporperiodo"),
					createConnection(), params, Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat%oacute;rio das movimenta%ccedil;%otilde;es de ve%iacute;culos em um per%iacute;odo
	 * por um caixa espec%iacute;fico
	 * 
	 * @param sessionid
	 *            id da sessão do usu%aacute;rio solicitante
	 * @param inicio
	 *            data inicial
	 * @param fim
	 *            data final
	 * @param idCaixa
	 *            identificador do caixa
	 * @return um stream contendo o arquivo PDF do relat%oacute;rio das movimenta%ccedil;%otilde;es
	 *         de ve%iacute;culos em um per%iacute;odo por um caixa espec%iacute;fico
	 * @throws Exception
	 *             exceção lançada quando o período não foi informado
	 */
	@GET
	@Path("/transacoesNoPeriodoPorCaixa")
	public Response getTransactionsByCashierReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam("caixa") Long idCaixa)
			throws Exception
{
		if((inicio != null) && (fim != null))
		{
			if(idCaixa != null)
			{
				HashMap<String, Object> params = new HashMap<String, Object>();
				UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
				
				params.put("PATH_ICONE", getIconPath());
				params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
				params.put("USUARIO", us.getNome());
				params.put("DATA_INICIAL", startOfDay(inicio));
				params.put("DATA_FINAL", endOfDay(fim));
				params.put("CAIXA", idCaixa);
				
				String obs = "Relat\u00F3rio de Transa\u00E7\u00F5es Por Caixa do Per\u00EDodo de " + formatDate(inicio) + " a "
						+ formatDate(fim) + ".";
				logReportEmission(us, obs);
				return super.fillReportWithConnection(openReportStream("estacionamento/extratotransacoesnoperiodoporcaixa"), createConnection(),
						params, Format.PDF);
			}else
			{
				return getTransactionsByPeriodReport(sessionid, inicio, fim);
			}
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat%oacute;rio do faturamento dentro de um per%iacute;odo
	 * 
	 * @param sessionid
	 *            id da sessão do usu%aacute;rio solicitante
	 * @param inicio
	 *            data inicial
	 * @param fim
	 *            data final
	 * @return um stream contendo o arquivo PDF de todo o faturamento dentro de um per%iacute;odo
	 * @throws Exception
	 *             exceção lançada quando o período não foi informado
	 */
	@GET
	@Path("/faturamentoNoPeriodo")
	public Response getRevenueReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Faturamento do Per\u00EDodo de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/faturamentonoperiodo"), createConnection(), params,
					Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat%oacute;rio do faturamento por um caixa dentro de um per%iacute;odo
	 * 
	 * @param sessionid
	 *            id da sessão do usu%aacute;rio solicitante
	 * @param inicio
	 *            data inicial
	 * @param fim
	 *            data final
	 * @param idCaixa
	 *            identificador do caixa
	 * @return um stream contendo o arquivo PDF de todo o faturamento por um caixa dentro de um
	 *         per%iacute;odo
	 * @throws Exception
	 *             exceção lançada quando o período não foi informado
	 */
	@GET
	@Path("/faturamentoNoPeriodoPorCaixa")
	public Response getRevenueByCashierReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam("caixa") Long idCaixa)
			throws Exception
{
		if((inicio != null) && (fim != null))
		{
			if(idCaixa != null)
			{
				HashMap<String, Object> params = new HashMap<String, Object>();
				UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
				
				params.put("PATH_ICONE", getIconPath());
				params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
				params.put("USUARIO", us.getNome());
				params.put("DATA_INICIAL", startOfDay(inicio));
				params.put("DATA_FINAL", endOfDay(fim));
				params.put("CAIXA", idCaixa);
				
				String obs = "Relat\u00F3rio de Transa\u00E7\u00F5es Por Caixa do Per\u00EDodo de " + formatDate(inicio) + " a "
						+ formatDate(fim) + ".";
				logReportEmission(us, obs);
				return super.fillReportWithConnection(openReportStream("estacionamento/faturamentonoperiodoporcaixa"), createConnection(),
						params, Format.PDF);
			}else
			{
				return getRevenueReport(sessionid, inicio, fim);
			}
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat%oacute;rio das sess%otilde;es dos caixas dentro de um per%iacute;odo
	 * 
	 * @param sessionid
	 *            id da sessão do usu%aacute;rio solicitante
	 * @param inicio
	 *            data inicial
	 * @param fim
	 *            data final
	 * @return um stream contendo o arquivo PDF de todas as sess%otilde;es dos caixas dentro de um
	 *         per%iacute;odo
	 * @throws Exception
	 *             exceção lançada quando o período não foi informado
	 */
	@GET
	@Path("/sessoesDosCaixas")
	public Response getCashierSessionsReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Sess\u00F5es dos Caixas do Per\u00EDodo de " + formatDate(inicio) + " a " + formatDate(fim)
					+ ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/sessoesdoscaixas"), createConnection(), params, Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat%oacute;rio de descontos por um per&iacute;odo
	 * 
	 * @param sessionid
	 *            id da sessão do usu%aacute;rio solicitante
	 * @param inicio
	 *            data inicial
	 * @param fim
	 *            data final
	 * @return um stream contendo o arquivo PDF com todos os descontos dentro de um per%iacute;odo
	 * @throws Exception
	 *             exceção lançada quando o período não foi informado
	 */
	@GET
	@Path("/descontosNoPeriodo")
	public Response getDiscountsReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Descontos do Per\u00EDodo de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/descontosporperiodo"), createConnection(), params,
					Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat%oacute;rio de um desconto espec%iacute;fico por um per&iacute;odo
	 * 
	 * @param sessionid
	 *            id da sessão do usu%aacute;rio solicitante
	 * @param inicio
	 *            data inicial
	 * @param fim
	 *            data final
	 * @param idDesconto
	 *            identificador de um desconto
	 * @param nomeDesconto
	 *            nome de um desconto
	 * @return um stream contendo o arquivo PDF com o desconto informado dentro de um per%iacute;odo
	 * @throws Exception
	 *             exceção lançada quando o período não foi informado
	 */
	@GET
	@Path("/porDescontoNoPeriodo")
	public Response getDiscountReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam("desconto") Long idDesconto,
			@QueryParam("nomedesconto") String nomeDesconto) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			if(idDesconto == null)
			{
				return getDiscountsReport(sessionid, inicio, fim);
			}else
			{
				HashMap<String, Object> params = new HashMap<String, Object>();
				UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
				
				params.put("PATH_ICONE", getIconPath());
				params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
				params.put("USUARIO", us.getNome());
				params.put("DATA_INICIAL", startOfDay(inicio));
				params.put("DATA_FINAL", endOfDay(fim));
				params.put("DESCONTO", nomeDesconto);
				params.put("ID_DESCONTO", idDesconto);
				
				String obs = "Relat\u00F3rio de Descontos do Per\u00EDodo de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
				logReportEmission(us, obs);
				return super.fillReportWithConnection(openReportStream("estacionamento/relatoriodescontoporperiodo"), createConnection(), params,
						Format.PDF);
			}
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat%oacute;rio de selos dentro de um per&iacute;odo
	 * 
	 * @param sessionid
	 *            id da sessão do usu%aacute;rio solicitante
	 * @param inicio
	 *            data inicial
	 * @param fim
	 *            data final
	 * @return um stream contendo o arquivo PDF com todos os selos dentro de um per%iacute;odo
	 * @throws Exception
	 *             exceção lançada quando o período não foi informado
	 */
	@GET
	@Path("/selosNoPeriodo")
	public Response getSealsReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Selos do Per\u00EDodo de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/selosporperiodo"), createConnection(), params, Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat%oacute;rio do hist%oacute;rico de valida%ccedil;%atilde;o de selos em um
	 * per%iacute;odo
	 * 
	 * @param sessionid
	 *            id da sessão do usu%aacute;rio solicitante
	 * @param inicio
	 *            data inicial
	 * @param fim
	 *            data final
	 * @return um stream contendo o arquivo PDF do hist%oacute;rio de valida%ccedil;%atilde;o de
	 *         selos em um per%iacute;odo
	 * @throws Exception
	 *             exceção lançada quando o período não foi informado
	 */
	@GET
	@Path("/historicoSelosNoPeriodo")
	public Response getSealHistoryReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Hist\u00F3rico de Valida\u00E7\u00E3o de Selos do Per\u00EDodo de " + formatDate(inicio) + " a "
					+ formatDate(fim) + ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/historicoselosporperiodo"), createConnection(), params,
					Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat%oacute;rio de todas as sa%iacute;das de %acirc;mbito de toler%acirc;ncia do
	 * estabelecimento dentro de um per%iacute;odo
	 * 
	 * @param sessionid
	 *            id da sessão do usu%aacute;rio solicitante
	 * @param inicio
	 *            data inicial
	 * @param fim
	 *            data final
	 * @return um stream contendo o arquivo PDF do relat%oacute;rio de todas as sa%iacute;das
	 *         efetuadas dentro da toler%acirc;ncia do estabelecimento dentro de um per%iacute;odo
	 * @throws Exception
	 *             exceção lançada quando o período não foi informado
	 */
	@GET
	@Path("/saidasNaTolerancia")
	public Response getToleranceExitsReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Sa\u00EDdas na Toler\u00E2ncia do Per\u00EDodo de " + formatDate(inicio) + " a "
					+ formatDate(fim) + ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/saidasnatolerancia"), createConnection(), params, Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat%oacute;rio de todos os acessos que n%atilde;o foram contablizados dentro de um
	 * per%iacute;odo
	 * 
	 * @param sessionid
	 *            id da sessão do usu%aacute;rio solicitante
	 * @param inicio
	 *            data inicial
	 * @param fim
	 *            data final
	 * @return um stream contendo o arquivo PDF do relat%oacute;rio de todos os acessos que n%atilde;o
	 *         foram contablizados dentro de um per%iacute;odo
	 * @throws Exception
	 *             exception lançada quando o período não foi informado
	 */
	@GET
	@Path("/acessoNaoContabilizadoNoPeriodo")
	public Response getUnaccountedAccessReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Acessos n\u00E3o Contabilizados do Per\u00EDodo de " + formatDate(inicio) + " a "
					+ formatDate(fim) + ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/acessonaocontabilizadopordata"), createConnection(), params,
					Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat%oacute;rio de todos os acessos que tiveram a cancela aberta manualmente dentro
	 * de um per%iacute;odo
	 * 
	 * @param sessionid
	 *            id da sessão do usu%aacute;rio solicitante
	 * @param inicio
	 *            data inicial
	 * @param fim
	 *            data final
	 * @return um stream contendo o arquivo PDF do relat%oacute;rio de todos os acessos que tiveram
	 *         a cancela aberta manualmente dentro de um per%iacute;odo
	 * @throws Exception
	 *             exceção lançada quando o período não foi informado
	 */
	@GET
	@Path("/acessoCancelaManualNoPeriodo")
	public Response getManualBarrierCancelAccessReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Acessos de Cancela Manual do Per\u00EDodo de " + formatDate(inicio) + " a " + formatDate(fim)
					+ ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/acessoacionamentocancelamanualpordata"), createConnection(),
					params, Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relat%oacute;rio com todas as tentativas de login pelos usu%aacute;rios do sistema
	 * dentro de um per%iacute;odo
	 * 
	 * @param sessionid
	 *            id da sessão do usu%aacute;rio solicitante
	 * @param inicio
	 *            data inicial
	 * @param fim
	 *            data final
	 * @return um stream contendo o arquivo PDF com todas as tentativas de login pelos usu%aacute;rios
	 *         do sistema dentro de um per%iacute;odo
	 * @throws Exception
	 *             exceção lançada quando o período não foi informado
	 */
	@GET
	@Path("/tentativasLoginNoPeriodo")
	public Response getLoginAttemptsReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Tentativas de Login do Per\u00EDodo de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/relatoriotentativasloginnoperiodo"), createConnection(),
					params, Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relatório de registros de limpeza do pátio de avulsos
	 * 
	 * @param sessionid
	 *            id da sessão do usuário
	 * @param inicio
	 *            data inicial do período
	 * @param fim
	 *            data final do período
	 * @return um arquivo do tipo PDF do relatório de registros de limpeza do pátio de avulsos
	 * @throws Exception
	 *             Exceção lançada ao não definir o período inicial e final
	 */
	@GET
	@Path("/relatorioLimpezaPatioPorData")
	public Response getYardCleaningReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			
			params.put("PATH_ICONE", getIconPath());
			params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
			params.put("USUARIO", us.getNome());
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			
			String obs = "Relat\u00F3rio de Limpeza de P\u00E1tio do Per\u00EDodo de " + formatDate(inicio) + " a " + formatDate(fim)
					+ ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("estacionamento/limpezapatiodeavulsosnoperiodo"), createConnection(), params,
					Format.PDF);
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
	
	/**
	 * Gera o relatório de registros de limpeza do pátio por operador
	 * 
	 * @param sessionid
	 *            id da sessão do usuário
	 * @param inicio
	 *            data inicial do período
	 * @param fim
	 *            data final do período
	 * @param idOperador
	 *            identificador do operador o qual se deseja filtrar no relatório
	 * @param nomeOperador
	 *            nome do operador o qual se deseja filtrar no relatório
	 * @return um arquivo do tipo PDF do relatório de registros de limpeza do pátio por operador
	 * @throws Exception
	 *             Exceção lançada ao não definir o período inicial e final
	 */
	@GET
	@Path("/relatorioLimpezaPatioOperadorPorData")
	public Response getYardCleaningByOperatorReport(@CookieParam("session_id") String sessionid,
			@QueryParam("inicio") @IsoDate
			Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam("operador") Long idOperador, @QueryParam("nomeoperador")
			String nomeOperador) throws Exception
{
		if((inicio != null) && (fim != null))
		{
			if(idOperador == null)
			{
				return getYardCleaningReport(sessionid, inicio, fim);
			}else
			{
				HashMap<String, Object> params = new HashMap<String, Object>();
				UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
				
				params.put("PATH_ICONE", getIconPath());
				params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
				params.put("USUARIO", us.getNome());
				params.put("DATA_INICIAL", startOfDay(inicio));
				params.put("DATA_FINAL", endOfDay(fim));
				params.put("ID_OPERADOR", idOperador);
				params.put("NOME_OPERADOR", nomeOperador);
				
				String obs = "Relat\u00F3rio de Limpeza de P\u00E1tio do operador " + nomeOperador + " do Per\u00EDodo de "
						+ formatDate(inicio) + " a " + formatDate(fim) + ".";
				logReportEmission(us, obs);
				return super.fillReportWithConnection(openReportStream("estacionamento/limpezapatiodeavulsosporoperadornoperiodo"),
						createConnection(), params, Format.PDF);
			}
		}else
		{
			throw new Exception("Intervalo de data n\u00E3o fornecido.");
		}
	}
}
