package renvivik.controleacesso.service.report;

import renvivik.controleacesso.dao.LogEventoOperadorDAO;
import renvivik.controleacesso.helpers.EntityManagerHelper;
import renvivik.controleacesso.model.LogEventoOperador;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;
import renvivik.controleacesso.service.UsuarioSistemaResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRTextExporter;
import net.sf.jasperreports.engine.export.JRTextExporterParameter;
import net.sf.jasperreports.engine.export.JRXhtmlExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;

/**
 * Classe base para serviço de geração dos relatórios
 * 
 */
public class BaseReportService {

    public enum Format {

        PDF, HTML, XLS, TXT
    };

    
    /**
     * 
     * Retorna uma data com a hora e o minuto indicados
     * @param date data base
     * @param hourMinute horário cujas horas e minutos serão combinados com a data
     * @return data combinada com o horario
     */
    protected Timestamp combineDateAndTime(Date date, Date hourMinute) {
        Calendar calendarDate = Calendar.getInstance();
        Calendar calendarHourMinute = Calendar.getInstance();
     
        calendarDate.setTime(date);
        calendarHourMinute.setTime(hourMinute);
     
        calendarDate.set(Calendar.HOUR_OF_DAY, calendarHourMinute.get(Calendar.HOUR_OF_DAY));
        calendarDate.set(Calendar.MINUTE, calendarHourMinute.get(Calendar.MINUTE));
       
        return new Timestamp(calendarDate.getTime().getTime());
    }

    /**
     * Retorna o horário do inicio do dia no Date informado
     *
     * @param d o dia para o qual será obtido o inicio
     * @return Timestamp com o horário do início do dia
     */
    protected Timestamp startOfDay(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return new Timestamp(c.getTime().getTime());
    }

    /**
     * Retorna o horário do final do dia no Date informado
     *
     * @param d o dia para o qual será obtido o final
     * @return Timestamp com o horário do fim do dia
     */
    protected Timestamp endOfDay(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return new Timestamp(c.getTime().getTime());
    }

    /**
     * Loga uma emissão de relatório
     *
     * @param usuario Usuário que emitiu o relatório
     * @param obs Observações do relatório
     */
    protected void logReportEmission(UsuarioSistema usuario, String obs) {
        LogEventoOperadorDAO logEventoOperadorDAO = new LogEventoOperadorDAO();
        LogEventoOperador log = new LogEventoOperador();
        log.setHorario(new Date());
        log.setTipo(LogEventoOperador.TipoEventoOperador.EMISSAO_RELATORIO);
        log.setOperador(usuario);
        log.setObs(obs);
        logEventoOperadorDAO.novo(log);
    }

    /**
     * Retorna a data formatada
     * @param date a data que será formatada
     * @return String com a data formatada
     */
    protected String formatDate(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy").format(date);
    }

    /**
     * Serviço para preencher um relatório com dados de um JRDatasource e
     * retornar um Response
     *
     * @param report InputStream contendo o relatório
     * @param ds JRDatasource com os dados do relatório
     * @param parameters Parâmetros utilizados para preencher o relatório
     * @param format Formato no qual o relatório deve ser gerado
     * @return Response pronto para retornar via REST
     */
    protected Response fillReportWithDataSource(InputStream report, JRDataSource ds, Map<String, Object> parameters, Format format) { 
        
        try {
            String logoPath = getLogoPath();
            parameters.put("caminho", logoPath);
            String iconPath = getIconPath();
            parameters.put("ICONE", iconPath);
            JasperPrint print = JasperFillManager.fillReport(report, parameters, ds);
            return exportPdfResponse(format, print);
        } catch (Exception e) {
            Logger.getLogger(UsuarioSistemaResource.class.getName()).log(Level.WARNING, e.getMessage(), e);
        }
        return Response.serverError().build();
                
    }

    private Response exportPdfResponse(Format format, JasperPrint print) throws JRException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        JRAbstractExporter exporter = createExporter(format);
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
        exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, baos);
        exporter.exportReport();
        byte[] result = baos.toByteArray();
        return Response.ok(result, "application/octet-stream").header("Content-Disposition", "inline; filename=relatorio-" + UUID.randomUUID() + "." + format.name().toLowerCase()).build();
    }

    private Response exportTextResponse(Format format, JasperPrint print) throws JRException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        JRAbstractExporter exporter = createExporter(format);
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
        exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, baos);
        exporter.exportReport();
        byte[] result = baos.toByteArray();
        return Response.ok(result, "application/octet-stream").header("Content-Disposition", "inline; filename=relatorio-" + UUID.randomUUID() + ".txt").build();
    }

    /**
     * Serviço para preencher um relatório e retornar um Response
     *
     * @param report InputStream contendo o relatório
     * @param conn Connection já instanciada com dados utilizados para gerar o
     * relatório
     * @param parameters Parâmetros utilizados para preencher o relatório
     * @param format Formato no qual o relatório será gerado
     * @return Response pronto para retornar via REST
     */
    protected Response fillReportWithConnection(InputStream report, Connection conn, Map<String, Object> parameters, Format format) {
        // a conexão aberta para o relatório é fechada ao fim do preenchimento
        try (conn) {
            if (parameters != null) {
                String logoPath = getLogoPath();
                parameters.put("caminho", logoPath);
                String iconPath = getIconPath();
                parameters.put("ICONE", iconPath);
            }

            JasperPrint print = JasperFillManager.fillReport(report, parameters, conn);
            return exportPdfResponse(format, print);
        } catch (Exception e) {
            Logger.getLogger(UsuarioSistemaResource.class.getName()).log(Level.WARNING, "Falha ao gerar relatório: ", e);
        }
        return Response.serverError().build();
    }

    /**
     * Serviço para preencher um relatório e retornar um Response
     *
     * @param report InputStream contendo o relatório
     * @param conn Connection já instanciada com dados utilizados para gerar o
     * relatório
     * @param parameters Parâmetros utilizados para preencher o relatório
     * @param format Formato no qual o relatório será gerado
     * @return Response pronto para retornar via REST
     */
    protected Response fillTextReportWithConnection(InputStream report, Connection conn, Map<String, Object> parameters, Format format) {
        try (conn) {
            String logoPath = getLogoPath();
            parameters.put("caminho", logoPath);
            String iconPath = getIconPath();
            parameters.put("ICONE", iconPath);

            JasperPrint print = JasperFillManager.fillReport(report, parameters, conn);
            return exportTextResponse(format, print);
        } catch (Exception e) {
            Logger.getLogger(UsuarioSistemaResource.class.getName()).log(Level.WARNING, "Falha ao gerar relatório: ", e);
        }
        return Response.serverError().build();
    }

    private JRAbstractExporter createExporter(Format f) {
        switch (f) {
            case TXT:
                return createTextExporter();
            case HTML:
                return new JRXhtmlExporter();
            case XLS:
                return new JRXlsExporter();
            default: {
                return new JRPdfExporter();
            }
        }
    }

    private JRTextExporter createTextExporter() {
        JRTextExporter jrTextExporter = new JRTextExporter();
        jrTextExporter.setParameter(JRTextExporterParameter.PAGE_WIDTH, 40);
        jrTextExporter.setParameter(JRTextExporterParameter.PAGE_HEIGHT, 50);
        return jrTextExporter;
    }

    /**
     * Serviço para retornar um JRDatasource preenchido com uma List
     *
     * @param dados List com os dados para preencher relatório
     * @return JRDatasource preenchido
     */
    protected JRDataSource createDataSource(List dados) {
        return new JRBeanCollectionDataSource(dados);
    }

    /**
     * Serviço para retornar uma Connection
     *
     * @return Connection já instanciada
     * @throws IOException
     * @throws SQLException
     * @throws NamingException
     */
    protected Connection createConnection() throws IOException, SQLException, NamingException {
        return EntityManagerHelper.getConnection();
    }

    /**
     * Serviço para retornar o caminho da imagem do logotipo
     *
     * @return caminho da imagem
     */
    protected String getLogoPath() {
        URL url = Thread.currentThread().getContextClassLoader().getResource("reports/logo.png");
        return url.getPath();
    }

    /**
     * Serviço para retornar o caminho da imagem do ícone
     *
     * @return caminho da imagem
     */
    protected String getIconPath() {
        URL url = Thread.currentThread().getContextClassLoader().getResource("reports/estacionamento/icone.png");
        return url.getPath();
    }
    
    /**
     * Serviço para retornar um InputStream para um relatório
     *
     * @param reportName nome do relatório
     * @return InputStream para o relatório
     */
    protected InputStream openReportStream(String reportName) {
        if (!isInsideReportsFolder(reportName)) {
            return null;
        }
        URL url = Thread.currentThread().getContextClassLoader().getResource("reports/" + reportName + ".jasper");
        if (url == null) {
            return null;
        }
        InputStream stre = null;
        try {
            stre = url.openStream();
        } catch (IOException e) {
            Logger.getLogger(UsuarioSistemaResource.class.getName()).log(Level.WARNING, e.getMessage(), e);
        }
        return stre;
    }

    /**
     * Serviço para retornar o caminho de um relatório
     *
     * @param reportName nome do relatório
     * @return caminho do relatório
     */
    protected String getReportPath(String reportName) {
        if (!isInsideReportsFolder(reportName)) {
            return null;
        }
        URL url = Thread.currentThread().getContextClassLoader().getResource("reports/" + reportName + ".jasper");
        if (url == null) {
            return null;
        }
        String path = null;
        try {
            path = url.getPath();
    
        } catch (Exception e) {
            Logger.getLogger(UsuarioSistemaResource.class.getName()).log(Level.WARNING, e.getMessage(), e);

        }
        return path;
    }

    private static boolean isInsideReportsFolder(String reportName) {
        if (reportName == null) {
            return false;
        }
        try {
            java.nio.file.Path base = Paths.get("reports").normalize();
            return Paths.get("reports", reportName).normalize().startsWith(base);
        } catch (InvalidPathException e) {
            return false;
        }
    }

    @GET
    @Path("/generate/{reportName}")
    public Response generateReport(@PathParam("reportName") String reportName, @Context UriInfo info) throws SQLException, IOException, NamingException {
        MultivaluedMap<String, String> queryParameters = info.getQueryParameters();
        Map<String, Object> reportParameters = new HashMap<>();
        for (String key : queryParameters.keySet()) {
            reportParameters.put(key, queryParameters.getFirst(key));
        }
        try (InputStream inputStream = openReportStream(reportName)) {
            return fillReportWithConnection(inputStream, createConnection(), reportParameters, Format.PDF);
        }

    }

}
