/*
 * Builds a Renvivik RPS batch file by copying the batch header from LoteRPS, counting the
 * transactions and adding the fiscal settings read from the DAO. It then writes the whole object
 * as JSON through GZIP into memory. One static ObjectMapper, configured once when the class loads,
 * serves every instance.
 */
package renvivik.controleacesso.estacionamento.fiscal.impl.renvivik;

import renvivik.controleacesso.dao.estacionamento.ConfiguracoesFiscaisDAO;
import renvivik.controleacesso.estacionamento.fiscal.RPSBase;
import renvivik.controleacesso.estacionamento.fiscal.impl.renvivik.model.LoteRPSRenvivik;
import renvivik.controleacesso.model.estacionamento.ConfiguracoesFiscais;
import renvivik.controleacesso.model.estacionamento.LoteRPS;
import renvivik.controleacesso.model.estacionamento.rps.TransacaoRPS;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

public class RPSRenvivik extends RPSBase{

    private ConfiguracoesFiscaisDAO configuracoesFiscaisDAO = new ConfiguracoesFiscaisDAO();
    private static ObjectMapper mapper = new ObjectMapper();


    static {
        // This block runs after mapper is set because the field is declared above it. Dates become
        // text instead of epoch numbers, enums use toString, objects without properties give {}
        // instead of failing, and output is compact.
        mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        mapper.configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, true);
        mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        mapper.configure(SerializationFeature.INDENT_OUTPUT, false);
    }

    private static final Logger logger = Logger.getLogger(RPSRenvivik.class.getName());

    @Override
    public byte[] gerarRPS(List<TransacaoRPS> transacoes, LoteRPS lote) {
                
        LoteRPSRenvivik arquivoLote = new LoteRPSRenvivik();
        arquivoLote.setDataInicio(lote.getDataInicio());
        arquivoLote.setDataFim(lote.getDataFim());
        arquivoLote.setDataGeracao(lote.getDataGeracao());
        // The count comes from the list size, so three transactions give 3; a null list throws
        // here.
        arquivoLote.setQuantidadeRegistros((long)transacoes.size());
        arquivoLote.setIdentificador(lote.getId());
        
        // The settings are read on every call, so the file carries the values stored at generation
        // time.
        ConfiguracoesFiscais configuracoes = configuracoesFiscaisDAO.buscarConfiguracoes();
        arquivoLote.setConfiguracoesFiscais(configuracoes);
        arquivoLote.setTransacoes(transacoes);

        //Serializa o lote em JSON comprimido com GZIP
        try {
        	ByteArrayOutputStream bos = new ByteArrayOutputStream();
        	GZIPOutputStream gzipOutputStream = new GZIPOutputStream(bos, true);
            mapper.writeValue(gzipOutputStream, arquivoLote);
            gzipOutputStream.flush();
            return bos.toByteArray();
        } catch(IOException e) {
            // The error is logged, then rethrown unchecked so callers need no IOException
            // handling.
            logger.log(Level.SEVERE, "Erro ao serializar RPS", e);
            throw new RuntimeException(e);
        }
    }
}
