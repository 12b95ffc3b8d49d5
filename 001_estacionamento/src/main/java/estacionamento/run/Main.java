/*
 * Command-line entry that turns options into one VALOR-type seal and prints its uppercase hex
 * form. parseArgs declares and parses the options. main then converts the numbers and the optional
 * dd/MM/yyyy due date, builds a GeradorSelo from the garage number and password, and calls gerar
 * with the serial.
 */
package estacionamento.run;

import estacionamento.selo.GeradorSelo;
import estacionamento.selo.Selo;
import estacionamento.selo.TipoDesconto;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class Main {

	public static void main(String[] args) throws ParseException {
		CommandLine cmd = parseArgs(args);

		// parseArgs has already printed the parse error, so the program ends without output.
		if (cmd == null) {
			return;
		}

		String senha = cmd.getOptionValue("senha");
		// serial and garagem go through Integer.parseInt, so a non-numeric value stops main with
		// NumberFormatException.
		int serial = Integer.parseInt(cmd.getOptionValue("serial"));
		int garagem = Integer.parseInt(cmd.getOptionValue("garagem"));
		BigDecimal valor = new BigDecimal(cmd.getOptionValue("valor"));
		BigDecimal venda = new BigDecimal(cmd.getOptionValue("venda"));

		// A null date makes gerar write zero into all date bits, which means no expiry.
		Date data = null;
		if (cmd.hasOption("vencimento")) {
			data = new SimpleDateFormat("dd/MM/yyyy").parse(cmd.getOptionValue("vencimento"));
		}

		GeradorSelo gerador = new GeradorSelo(garagem, senha);
		// Only TipoDesconto.VALOR is produced here, so valor is encoded in tenths; for example,
		// 2.5 becomes 25.
		Selo selo = gerador.gerar(TipoDesconto.VALOR, data, valor, venda, serial);
		
		System.out.println("Selo: " + selo.getSeloValorImpresso());
	}

	public static CommandLine parseArgs(String[] args) {
		Options options = new Options();

		// OptionBuilder keeps its settings in static state until create builds the option and
		// resets it. Each group of calls must therefore end in create before the next group
		// begins.
		OptionBuilder.withArgName("senha");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("senha dos selos gerados");
		Option senha = OptionBuilder.create("senha");
		senha.setRequired(true);
		options.addOption(senha);

		OptionBuilder.withArgName("serial");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("serial dos selos gerados");
		Option serial = OptionBuilder.create("serial");
		serial.setRequired(true);
		options.addOption(serial);

		OptionBuilder.withArgName("garagem");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("numero da garagem");
		Option garagem = OptionBuilder.create("garagem");
		garagem.setRequired(true);
		options.addOption(garagem);

		OptionBuilder.withArgName("valor");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("valor dos selos");
		Option valor = OptionBuilder.create("valor");
		valor.setRequired(true);
		options.addOption(valor);

		OptionBuilder.withArgName("venda");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("valor de venda dos selos");
		Option venda = OptionBuilder.create("venda");
		venda.setRequired(true);
		options.addOption(venda);

		OptionBuilder.withArgName("vencimento");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("vencimento dd/mm/yyyy");
		// vencimento is the only option not marked required.
		options.addOption(OptionBuilder.create("vencimento"));

		CommandLineParser parser = new BasicParser();
		try {
			CommandLine line = parser.parse(options, args);
			return line;
		} catch (org.apache.commons.cli.ParseException exp) {
			System.err.println("Falha ao executar: " + exp.getMessage());
		}

		// Null tells main that parsing failed, for example because a required option is missing.
		return null;
	}
}
