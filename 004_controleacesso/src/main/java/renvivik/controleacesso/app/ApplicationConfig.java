/*
 * Sets up the JAX-RS application under the /rs base path by giving the runtime two registries at
 * deployment: the resource classes from getClasses and the provider objects from getSingletons.
 * The providers handle JSON request and response bodies, the AutorizacaoInterceptor, multipart
 * form reading, stream and plain-text bodies, and the project's ArquivoProvider,
 * BigDecimalProvider and LongProvider. Resources and providers never reference each other
 * directly. The runtime links them by choosing a provider from the Java type and media type of
 * each body. A new endpoint or provider takes effect only once it is added to the matching set.
 */
package renvivik.controleacesso.app;

import renvivik.controleacesso.autorizacao.AutorizacaoInterceptor;
import renvivik.controleacesso.providers.ArquivoProvider;
import renvivik.controleacesso.providers.BigDecimalProvider;
import renvivik.controleacesso.providers.JsonBodyReader;
import renvivik.controleacesso.providers.JsonBodyWriter;
import renvivik.controleacesso.providers.LongProvider;
import renvivik.controleacesso.providers.ResponseBodyWriter;
import renvivik.controleacesso.service.AntipassbackService;
import renvivik.controleacesso.service.AuditoriaService;
import renvivik.controleacesso.service.BackupService;
import renvivik.controleacesso.service.CamposAdicionaisService;
import renvivik.controleacesso.service.CartaoService;
import renvivik.controleacesso.service.DepartamentoService;
import renvivik.controleacesso.service.UsuarioAvisoService;
import renvivik.controleacesso.service.DispositivoResource;
import renvivik.controleacesso.service.FeriadoService;
import renvivik.controleacesso.service.FindDevicesService;
import renvivik.controleacesso.service.FotoService;
import renvivik.controleacesso.service.GrupoVagasService;
import renvivik.controleacesso.service.ItemTabelaHorarioService;
import renvivik.controleacesso.service.LicencaService;
import renvivik.controleacesso.service.LogAcessoResource;
import renvivik.controleacesso.service.PontoAcessoService;
import renvivik.controleacesso.service.TodosUsuariosService;
import renvivik.controleacesso.service.UsuarioAvulsoService;
import renvivik.controleacesso.service.UsuarioEspecialService;
import renvivik.controleacesso.service.UsuarioSistemaService;
import renvivik.controleacesso.service.UsuarioResource;
import renvivik.controleacesso.service.UsuarioSistemaResource;
import renvivik.controleacesso.service.VideoResource;
import renvivik.controleacesso.service.VisitaService;
import renvivik.controleacesso.service.VisitanteService;
import renvivik.controleacesso.service.DestinoVisitaService;
import renvivik.controleacesso.service.PresencaService;
import renvivik.controleacesso.service.OperadorGrupoService;
import renvivik.controleacesso.service.FuncionalidadeService;
import renvivik.controleacesso.service.MotivoAberturaService;
import renvivik.controleacesso.service.LogEventoOperadorResource;
import renvivik.controleacesso.service.LogEventoDispositivoResource;
import renvivik.controleacesso.service.LogAlertaResource;
import renvivik.controleacesso.service.ConfiguracaoService;
import renvivik.controleacesso.service.condominio.ApartamentoService;
import renvivik.controleacesso.service.condominio.FuncionarioService;
import renvivik.controleacesso.service.condominio.MoradorService;
import renvivik.controleacesso.service.condominio.PrestadorServicoService;
import renvivik.controleacesso.service.condominio.VeiculoService;
import renvivik.controleacesso.service.caixa.CaixaResource;
import renvivik.controleacesso.service.report.ParkingReportResource;
import renvivik.controleacesso.service.report.AccessReportResource;
import renvivik.controleacesso.service.report.CondominioReportResource;
import renvivik.controleacesso.service.report.EstacionamentoReportResource;
import renvivik.controleacesso.service.report.GeneralReportResource;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

import org.jboss.resteasy.plugins.providers.DefaultTextPlain;
import org.jboss.resteasy.plugins.providers.InputStreamProvider;
import org.jboss.resteasy.plugins.providers.StringTextStar;
import org.jboss.resteasy.plugins.providers.multipart.ListMultipartReader;
import org.jboss.resteasy.plugins.providers.multipart.MapMultipartFormDataReader;
import org.jboss.resteasy.plugins.providers.multipart.MimeMultipartProvider;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormAnnotationReader;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataReader;

@ApplicationPath("/rs")
public class ApplicationConfig extends Application {

    /**
     * Because this set is not empty, the JAX-RS runtime serves only the classes listed here and
     * does no classpath scan. A resource class left out of this list is not reachable at all. Each
     * listed class gets a new instance per request by default, so fields in these resources do not
     * survive between calls.
     */
    @Override
    public Set<Class<?>> getClasses() {
        // The HashSet drops duplicates, so listing a class twice is harmless. The order of entries
        // has no effect on routing or precedence. Resources from the condominio, caixa and report
        // packages must be added here explicitly like the rest.
        return new HashSet<Class<?>>(Arrays.asList(
                AntipassbackService.class,
                BackupService.class,
                CamposAdicionaisService.class,
                CartaoService.class,
                DepartamentoService.class,
                UsuarioAvisoService.class,
                DispositivoResource.class,
                FeriadoService.class,
                FindDevicesService.class,
                FotoService.class,
                GrupoVagasService.class,
                ItemTabelaHorarioService.class,
                LicencaService.class,
                LogAcessoResource.class,
                PontoAcessoService.class,
                UsuarioAvulsoService.class,
                UsuarioEspecialService.class,
                UsuarioSistemaService.class,
                UsuarioResource.class,
                UsuarioSistemaResource.class,
                VisitanteService.class,
                DestinoVisitaService.class,
                VisitaService.class,
                PresencaService.class,
                OperadorGrupoService.class,
                AuditoriaService.class,
                FuncionalidadeService.class,
                MotivoAberturaService.class,
                LogEventoOperadorResource.class,
                LogEventoDispositivoResource.class,
                LogAlertaResource.class,
                TodosUsuariosService.class,
                ConfiguracaoService.class,
                AccessReportResource.class,
                GeneralReportResource.class,
                CaixaResource.class,
                ParkingReportResource.class,
                EstacionamentoReportResource.class,
                VideoResource.class,
                ApartamentoService.class,
                MoradorService.class,
                VeiculoService.class,
                PrestadorServicoService.class,
                FuncionarioService.class,
                CondominioReportResource.class
        ));
    }

    @Override
    public Set<Object> getSingletons() {
        // Because one instance serves all concurrent requests, a provider added here must not keep
        // request-specific data in its fields. HashSet ordering is arbitrary, so an entry's
        // position in this list gives it no priority over the others.
        return new HashSet<Object>(Arrays.asList(
                new JsonBodyReader(),
                new JsonBodyWriter(),
                new ResponseBodyWriter(),
                new AutorizacaoInterceptor(),
                new DefaultTextPlain(),
                new InputStreamProvider(),
                new ArquivoProvider(),
                new BigDecimalProvider(),
                new LongProvider(),
                new MultipartFormDataReader(),
                new ListMultipartReader(),
                new MultipartFormAnnotationReader(),
                new MapMultipartFormDataReader(),
                new MimeMultipartProvider(),
                new StringTextStar()
        ));
    }
}
