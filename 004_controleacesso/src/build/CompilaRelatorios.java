import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JasperCompileManager;

/**
 * Passo da build (exec-maven-plugin, fase process-classes): compila cada .jrxml da pasta de
 * origem (args[0], com subpastas) para <args[1]>/<mesmo caminho>.jasper com o JasperCompileManager.
 * Um .jasper mais novo que o seu .jrxml nao e compilado de novo.
 */
public class CompilaRelatorios {

	/** Avisos do javac sobre as expressoes geradas (new Integer...) nao interessam a build. */
	private static final Logger LOG_COMPILADOR = Logger.getLogger("net.sf.jasperreports.engine.design");

	public static void main(String[] args) throws Exception {
		Path origem = Paths.get(args[0]);
		Path destino = Paths.get(args[1]);
		if (!Files.isDirectory(origem)) {
			return;
		}
		List<Path> modelos;
		try (Stream<Path> s = Files.walk(origem)) {
			modelos = s.filter(p -> p.toString().endsWith(".jrxml")).sorted().collect(Collectors.toList());
		}
		// O JDT que o JasperReports 5.6.1 traz nao le as classes do Java 17: as expressoes vao ao javac do JDK.
		DefaultJasperReportsContext contexto = DefaultJasperReportsContext.getInstance();
		contexto.setProperty("net.sf.jasperreports.compiler.class", "net.sf.jasperreports.engine.design.JRJdk13Compiler");
		contexto.setProperty("net.sf.jasperreports.compiler.temp.dir", System.getProperty("java.io.tmpdir"));
		LOG_COMPILADOR.setLevel(Level.WARNING);
		int compilados = 0;
		for (Path jrxml : modelos) {
			String relativo = origem.relativize(jrxml).toString();
			File jasper = destino.resolve(relativo.substring(0, relativo.length() - ".jrxml".length()) + ".jasper").toFile();
			if (jasper.exists() && jasper.lastModified() >= jrxml.toFile().lastModified()) {
				continue;
			}
			jasper.getParentFile().mkdirs();
			try {
				JasperCompileManager.compileReportToFile(jrxml.toString(), jasper.getPath());
			} catch (Exception e) {
				throw new IllegalStateException("Falha ao compilar " + jrxml + ": " + e.getMessage(), e);
			}
			compilados++;
		}
		System.out.println("CompilaRelatorios: " + compilados + " de " + modelos.size() + " modelos compilados em " + destino);
	}
}
