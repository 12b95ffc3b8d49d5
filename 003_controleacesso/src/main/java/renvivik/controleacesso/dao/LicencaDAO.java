/*
 * Decides which license the application runs under by combining a hardlock read through
 * LicenseReader with a signed, encrypted license text stored as the Licenca row with id 1.
 * loadLicense is the entry point: it reuses the cached LicencaDTO, probes the hardlock again at
 * most every two minutes while one is present, and maps hardlock data to a DTO. It then lets
 * resolveLicense validate the stored text and choose which license prevails, writes the
 * updates-until date to a file and drops the license if this build is newer than that date.
 * activate stores new license text only after validateLicense accepts it; validateLicense decrypts
 * with a key derived from the machine serial, decompresses, checks a DSA signature and reads
 * limits and modules from the signed JSON. The cache, last probe time and presence flag are
 * instance state on the single eagerly created instance.
 */
package renvivik.controleacesso.dao;

import renvivik.controleacesso.dto.DadosHardlock;
import renvivik.controleacesso.dto.LicencaDTO;
import renvivik.controleacesso.helpers.CompressionHelper;
import renvivik.controleacesso.helpers.crypto.CipherHelper;
import renvivik.controleacesso.helpers.crypto.DsaKeyHelper;
import renvivik.controleacesso.helpers.crypto.DsaSigner;
import renvivik.controleacesso.helpers.crypto.HashHelper;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.license.LicenseReader;
import renvivik.controleacesso.license.Serial;
import renvivik.controleacesso.model.Licenca;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.Files;
import com.sun.jna.ptr.IntByReference;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.util.encoders.Base64;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.ISODateTimeFormat;

public class LicencaDAO extends BaseDAO<Licenca> {

    /**
     * activate requires the trimmed text to start and end with these exact markers, and
     * validateLicense decodes only the base64 between them.
     */
    private static String licenseStartMarker = "--------INICIO LICENCA--------";
    private static String licenseEndMarker = "----------FIM LICENCA---------";

    /**
     * Written by loadLicense, resolveLicense and activate; cleared by removeLicense, by a missing
     * hardlock when the cached type is non-zero, and by a failed build check.
     */
    private LicencaDTO cachedLicense = null;
    /**
     * Set only when a hardlock was read; with hardlockPresent it limits hardlock probing to once
     * every two minutes.
     */
    private DateTime lastCheckTime = null;
    private boolean hardlockPresent = false;

    private static Logger logger = Logger.getLogger(LicencaDAO.class.getName());

    /**
     * loadLicense assigns TYPE_ONE to version 1 hardlock data and TYPE_TWO to version 2;
     * resolveLicense compares types against TYPE_TWO.
     */
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;

    //versao customizada exigida da licenca; null aceita qualquer uma
    private static final String customVersion = null;

    //chaves da infraestrutura de licencas
    private static byte[] secondaryPublicKey = Base64.decode("MIICCgKCAgEAmXt6bBJQvQSiLTPmGoxsRqZQh6ZvB4hQBsom8blpSsYx0sUWsFgM/4bQs9iIl/rQ1cqPDZm48ARNIoAGMcyWA6SIaLwmLqUcJ3R09pVsv4+Z2o5fYEROBERUUNWiBl/ECt1vsuUpuxaC1iSRnlgYEG1jifqD5EsgoYVPL3fUvlcfnVkxq9Qj7Ss49UJRJBZFUrwkFzKep0H86DkkBWunvq1+e32vly7XOh+VPDQGhZj4ErNYhrc61CMh1GunKecvpWsVT3H/J1VA1HPlXBa8ehkAOFve7qOkXsCHYD67Svm9z2BiTMRApuOxbcW++JI6yZE26IrSFhMmX3y9kc5JlzWelN7On5kdWF0NzV3K6ov+MlXUr3NuXWk/H5dnK66TIibqYz+PlhiGAJIpwh2jHKmuLsOO0MRMV99wJK2TCHCDWZB4FCWUnkHXmzCj8jyIojDdDPwSXupM2vX0lVAxY7HENm1lL8jM7lxegDvGzO60t+7jptFIeD/aOv34zfAo1n7htptnDA6t732VKLU8nrI80t+zlx4Ok2HenAhCd/iTVxrUsNiVtnSYP2nWFYw7ANFxhRnpqWjQ6EY1c3ANPwuFZdbbNMokqMOFtir2hvUKa/3i06f4M8chQqWReyEC8gr13xRALkE7TjWShxxu7wAH0ta+osb5NNbf5V+un0MCAwEAAQ==");
    /**
     * Decoded by DsaKeyHelper.decodePublicKey on each verifySignature call to check the signature
     * over the license data.
     */
    private static byte[] dsaPublicKey = Base64.decode("MIICLAKCAQEAo+LgoK+dItmqV/oCTo7xbnYch6mJaKGwy8Sc5ygkK6cccgclviYDYvpY2JySBaGSeJIl6HKPUM2WWsuyWvbhUR9W3nm2FJjeSEFDp8qItChInE/oclILrHL5Heq6iof1+cNv3ars8gGmPwKzVJ/dbe20s8UsWEttS31nERAvsrLcm1mKKJwoDP+Wtf+7Q3ukJ2QqtsOCyf63qDLvAhh6+dGwP2pxhz9YXMI/BJ6+MkCSJYu6+4OQXhllhddIHNTv9qDpHOEn7wIQTGRyaAChQKle4+0gbP7TgDRQDGPt9ORRzx5mntEUTSYsP1ElyFhXKfqmv+RMLA3FbFq6De4INQIhALzh5OX+R3YX//sS4xUwzpJhl/dMv3m0tQdhwAuyrDErAoIBADr0ZxBjYTmQnjRCjczOoUHGbTmXBFAQwRLKHbKofj+UlQXgeGry8vB6l3UPz80ynaBsg0qO7RAaQIG7gArkIE0gdS8iPVa97jTIfAgWKanoIv/YaOtGOtWRL/arvO4xmOiuwCGVEi6eMDEji9J4wiFbJmuGSZ80UAUHZtKg526W8rem/PyG5bZ10LCcIDUdbKQxuiFPKQN3uqqlFcwvsbtrmc9WKoFwLdFfYTPog7kdkexROamt15ATIFbwmb8s9WQce2Pe83y6yw977w4C8mRmrSplKnU+eoAXlWDi6XmxGGWPhqqA9T7Xr0YkCIxVvLBOkbBtKb/xKPChzb2oPFECggEANt3UdSqMWMniKftQPNGSutCMvB/oWzOQPUBiGAmau8b10l7iJrhASsAVWbuZnSCP4JngIuGQXOzpJCD1IvoEbv7nIey+71EcOvqkKRKcWI63gMzQdxP8t9CfOH0XyAcujuLhOXBF9vRSLv57/MW5pWIdCYzZYyPxNm2I3TgKKYYSVwVTbtwXzasMdErugYrKCFgI4ZR7jOL93oDeXDVAGDq1EZ45GBYb88pxnDb72yx52U2PncLmGZ1rpKG66HoIxoCkTVhZf5C4RmLd6IB2KjDhmCZTYmPpcnFSvaQfn3hGvV7hPz4Atk/K0cFr2ZoC9WvVUBA1mMiEq7gotklNRQ==");

    /**
     * Inner, non-static class, so each instance is tied to a LicencaDAO; activate turns its
     * message into a failed ValidationResult.
     */
    public class ValidacaoLicencaException extends RuntimeException {
        public ValidacaoLicencaException(String message) {
            super(message);
        }
    }

    /**
     * Outcome returned by activate; success always carries the same fixed message and failure
     * carries the reason shown to the user.
     */
    public static class ValidationResult {
        private boolean sucesso;
        private String message;

        public ValidationResult(boolean sucesso, String mensagem) {
            this.sucesso = sucesso;
            this.message = mensagem;
        }

        public boolean isSucesso() {
            return sucesso;
        }

        public void setSucesso(boolean sucesso) {
            this.sucesso = sucesso;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String mensagemErro) {
            this.message = mensagemErro;
        }

        public static ValidationResult failure(String mensagem) {
            return new ValidationResult(false, mensagem);
        }

        public static ValidationResult success() {
            return new ValidationResult(true, "Licença validada com sucesso");
        }
    }

    /**
     * Private so that getInstance, backed by the field below, is the only way to obtain the DAO.
     */
    private LicencaDAO() {
        super(Licenca.class);
    }

    private static LicencaDAO instance = new LicencaDAO();

    public static LicencaDAO getInstance() {
        return instance;
    }

    /**
     * Asks the native Serial library for the machine serial into a 64-byte buffer and decodes the
     * bytes as ISO-8859-1, one character per byte. Returns null when the library cannot be loaded,
     * which makes validateLicense reject the license.
     */
    public synchronized String getSerial() {
        byte[] serial = new byte[64];
        IntByReference size = new IntByReference();
        // The buffer capacity goes in, and the value read back after the call is used as the
        // number of bytes to decode.
        size.setValue(64);
        try {
            Serial.INSTANCE.get_serial(serial, size, 2);
            String serialStr = null;
            serialStr = new String(serial, 0, size.getValue(), "ISO-8859-1");
            return serialStr;
        } catch (UnsupportedEncodingException e) {
            logger.log(Level.SEVERE, "Falha ao obter serial", e);
        } catch (UnsatisfiedLinkError | NoClassDefFoundError e) {
            logger.log(Level.SEVERE, "Falha ao carregar dllserial", e);
        }
        return null;
    }

    /**
     * Calls loadLicense on the singleton, so it may trigger a hardlock probe; throws
     * RuntimeException unless a license is loaded with the condominium module enabled.
     */
    public void requireCondominio() {
        LicencaDTO licenca = instance.loadLicense();
        if (licenca != null && licenca.getModulos().isCondominio()) {
            return;
        }
        logger.log(Level.SEVERE, "Licença não possui suporte condomínio");
        throw new RuntimeException("O sistema não possui uma licença válida com suporte a condomínio.");
    }

    /**
     * Same pattern as requireCondominio, checking the API module flag.
     */
    public void requireApi() {
        LicencaDTO licenca = instance.loadLicense();
        if (licenca != null && licenca.getModulos().isApi()) {
            return;
        }
        logger.log(Level.SEVERE, "Licença não possui suporte API");
        throw new RuntimeException("O sistema não possui uma licença válida com suporte a API.");
    }

    /**
     * Same pattern as requireCondominio, checking the seal-validation module flag.
     */
    public void requireSelo() {
        LicencaDTO licenca = instance.loadLicense();
        if (licenca != null && licenca.getModulos().isSelo()) {
            return;
        }
        logger.log(Level.SEVERE, "Licença não possui suporte a validação de selos");
        throw new RuntimeException("O sistema não possui uma licença válida com suporte para validação de selos.");
    }

    /**
     * Example of the probe interval: with the last probe at 10:00 and a hardlock present, a call
     * at 10:01 returns the cache because one minute is under two, while a call at 10:02 probes
     * again.
     */
    public synchronized LicencaDTO loadLicense() {
        //se a licença estiver em cache e não houve reconheciento de que o hardlock foi removido, retorna o cache
        if (cachedLicense != null && cachedLicense.isValido()) {
            // When no hardlock was found on the last probe, a valid cached license is returned
            // without probing, so the cache stays until something clears it.
            if (lastCheckTime == null || !hardlockPresent) {
                return cachedLicense;
            } else {
                //verifica se é necessário refazer a detecção do hardlock
                if (new Duration(lastCheckTime, DateTime.now()).getStandardMinutes() < 2) {
                    //a última detecção é recente, retorna o cache
                    return cachedLicense;
                }
            }
        }

        LicencaDTO licencaHardLock = null;
        DadosHardlock dados = null;
        try {
            //o hardlock existe?
            dados = LicenseReader.readHardlock();
        } catch (NoClassDefFoundError ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        if (dados != null) {
            licencaHardLock = new LicencaDTO();
            hardlockPresent = true;
            lastCheckTime = DateTime.now();
            // Version 1 returns straight away, skipping the stored text license, the license file
            // and the build check.
            if (dados.getVersao() == 1) {
                //versao anterior
                if (dados.getTipo() == 3) {
                    licencaHardLock.setNumeroPontosEstacionamento(dados.getPontosEstacionamento());
                    licencaHardLock.setNumeroCaixasEstacionamento(dados.getCaixasEstacionamento());
                }
                // The date at Long.MAX_VALUE milliseconds is formatted as the expiry, so this
                // license never shows as expired.
                licencaHardLock.setVencimento(new SimpleDateFormat("dd/MM/yyyy").format(new Date(Long.MAX_VALUE)));
                licencaHardLock.setNumeroDispositivos(dados.getPontos());
                licencaHardLock.setNumeroOperadores(100);
                licencaHardLock.setVersao(dados.getVersao());
                licencaHardLock.setTipo(LicencaDAO.TYPE_ONE);
                licencaHardLock.setValido(true);
                cachedLicense = licencaHardLock;

                return licencaHardLock;
            } else if (dados.getVersao() == 2) {
                //obtem o serial do hardlock
                licencaHardLock.setSerial(dados.getSerial());
                // Version 2 fills limits and modules from the hardlock, and execution falls
                // through so the stored text can still take over.
                licencaHardLock.setVersao(dados.getVersao());
                licencaHardLock.setNumeroPontosEstacionamento(dados.getPontosEstacionamento());
                licencaHardLock.setNumeroCaixasEstacionamento(dados.getCaixasEstacionamento());
                licencaHardLock.setNumeroApartamentos(dados.getApartamentos());
                licencaHardLock.setNumeroPontos(dados.getPontos());
                licencaHardLock.setNumeroOperadores(dados.getUsuarios());
                licencaHardLock.setNumeroCameras(dados.getCameras());
                licencaHardLock.setCustomizacao(dados.getCustomizacao());

                licencaHardLock.setTipo(LicencaDAO.TYPE_TWO);

                licencaHardLock.getModulos().setMonitoracao(dados.isMonitoracao());
                licencaHardLock.getModulos().setAuditoria(dados.isAuditoria());
                licencaHardLock.getModulos().setVisitacao(dados.isVisitacao());
                licencaHardLock.getModulos().setImpressoraTicket(dados.isImpressora());
                licencaHardLock.getModulos().setApi(dados.isApi());
                licencaHardLock.getModulos().setSelo(dados.isSelo());
                // Shown user data is "HARDLOCK" unless the hardlock has a non-empty id, which is
                // then shown in parentheses.
                String dadosUsuario = "HARDLOCK";
                if (dados.getId() != null && !dados.getId().isEmpty()) {
                    dadosUsuario = "(" + dados.getId() + ")";
                }
                licencaHardLock.setDadosUsuario(dadosUsuario);
                // Updates are allowed until one year after the hardlock registration date; without
                // that date the field stays unset.
                if (dados.getCadastro() != null) {
                    licencaHardLock.setAtualizacoesAte(new DateTime(dados.getCadastro()).plusYears(1).toDate());
                }
                licencaHardLock.setValido(true);
                // Nothing is returned here, so resolveLicense decides whether this DTO or the
                // stored text license is kept.
                cachedLicense = licencaHardLock; //cache temporario com as configurações do hardlock
            }
        } else {
            //o hardlock não está mais conectado
            if (cachedLicense != null && cachedLicense.getTipo() != 0) {
                //descarta o cache de licença com tipo definido, forçando nova validação
                cachedLicense = null;
            }
            // A cached text license with type 0 survives the missing hardlock; one that took a
            // hardlock type is dropped.
            hardlockPresent = false;
        }

        // resolveLicense returns a DTO only when the hardlock must prevail; otherwise it returns
        // null and may already have replaced or cleared cachedLicense itself.
        LicencaDTO licencaTexto = resolveLicense(licencaHardLock);
        //determina qual licença irá prevalecer
        if (licencaTexto != null) {
            cachedLicense = licencaTexto;
        }

        // Runs on every non-returning path; with a null cache or no updates-until date nothing is
        // written.
        saveLicenseFile(cachedLicense);

        //valida se a build atual é permitida
        if (!isBuildAllowed(cachedLicense)) {
            //não permitiu
            logger.log(Level.SEVERE, "A licença não permite a utilização desta build do sistema.");
            // Checked after selection, so a hardlock-derived license is also rejected when the
            // build is newer than its updates-until date.
            cachedLicense = null;
        }

        return cachedLicense;
    }

    /**
     * Cases: no stored row or a validation exception leaves the cache as the hardlock step left
     * it; a valid text of TYPE_TWO with no hardlock clears the cache; a TYPE_TWO hardlock whose
     * type or serial differs from the text wins; otherwise the text becomes the cache.
     */
    private LicencaDTO resolveLicense(LicencaDTO licencaHardLock) {
        LicencaDTO licencaTexto;
        Licenca l = localizarPorId(1L);
        if (l != null) {
            try {
                licencaTexto = validateLicense(l);

                if (licencaHardLock == null && licencaTexto.getTipo() == TYPE_TWO) {
                    //sem hardlock, mas a licença cadastrada é do tipo 2: descarta o cache
                    cachedLicense = null;
                    return null;
                }

                if (licencaHardLock != null && licencaHardLock.getTipo() == TYPE_TWO) {
                    if (licencaHardLock.getTipo() != licencaTexto.getTipo()
                            || !licencaHardLock.getSerial().equals(licencaTexto.getSerial())) {
                        // Example: hardlock serial A with text serial B returns the hardlock DTO,
                        // and loadLicense makes it the cache.
                        return licencaHardLock;
                    }
                }

                cachedLicense = licencaTexto;
                if (licencaHardLock != null) {
                    // Copying the hardlock type makes the text license count as typed, so
                    // loadLicense drops it once the hardlock is removed.
                    cachedLicense.setTipo(licencaHardLock.getTipo());
                    cachedLicense.setVersao(licencaHardLock.getVersao());
                }

                return null;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Writes the updates-until date as eight digits, year, month and day, to license.dat in the
     * parent of the working directory, using the platform default charset.
     */
    private void saveLicenseFile(LicencaDTO lic) {
        if (lic != null) {
            Date ate = lic.getAtualizacoesAte();
            if (ate != null) {
                String dados = new DateTime(ate).toString("yyyyMMdd");
                File licenseFile = new File("./../license.dat");
                try {
                    Files.write(dados.getBytes(), licenseFile);
                } catch (IOException e) {
                    logger.log(Level.SEVERE, "Falha ao gravar arquivo de licenca", e);
                }
            }
        }
    }

    /**
     * Remove a licença cadastrada
     */
    public void removeLicense() {
        Licenca licenca = localizarPorId(1L);
        if (licenca != null) {
            delete(1L);
            cachedLicense = null;
        }
    }

    /**
     * Ativa uma licença
     *
     * @param serial  o serial da licença
     * @param license o texto da licença
     * @return o resultado da ativação da licença
     */
    public ValidationResult activate(String serial, String license) {
        // Both inputs are trimmed before the format checks, so surrounding whitespace from pasting
        // is accepted.
        serial = serial.trim();
        license = license.trim();

        //valida o serial
        if (!serial.matches("^[a-zA-Z0-9]{8}-[a-zA-Z0-9]{8}-[a-zA-Z0-9]{8}-[a-zA-Z0-9]{8}$")) {
            return ValidationResult.failure("O serial informado é inválido.");
        }

        // The license is always kept in row 1, so activating overwrites any earlier license.
        if (license.startsWith(licenseStartMarker) && license.endsWith(licenseEndMarker)) {
            Licenca licenca = localizarPorId(1L);
            if (licenca == null) {
                licenca = new Licenca();
            }
            licenca.setLicenca(license);
            licenca.setSerial(serial);
            licenca.setId(1L);
            try {
                //realiza a validação da licença
                LicencaDTO dto = validateLicense(licenca);
                if (dto != null) {
                    //salva a licença no banco de dados local
                    update(licenca);
                    cachedLicense = dto;
                    return ValidationResult.success();
                } else {
                    return ValidationResult.failure("Não foi possível validar a licença.");
                }
            } catch (ValidacaoLicencaException ex) {
                // The message carries the "Falha ao validar licenca: " prefix added by
                // validateLicense when it rewraps failures.
                return ValidationResult.failure(ex.getMessage());
            }
        } else {
            return ValidationResult.failure("O formato da licença está incorreto.");
        }
    }

    /**
     * Reads a JSON object into a map of strings, ignoring unknown properties; numeric fields are
     * converted later with Integer.parseInt. Parse errors are logged and rethrown as
     * RuntimeException, which validateLicense rewraps.
     */
    private Map<String, String> parseJsonMap(String json) {
        ObjectMapper mapper = new ObjectMapper();
        Map<String, String> map = null;
        mapper.configure(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES, false);
        mapper.configure(DeserializationFeature.USE_JAVA_ARRAY_FOR_JSON_ARRAY, true);
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            map = mapper.readValue(json, new TypeReference<HashMap<String, String>>() {
            });
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Falha ao converter json da licenca.", e);
            throw new RuntimeException(e);
        }
        return map;
    }

    /**
     * Pipeline: strip markers and newlines, base64 decode, decrypt with the machine serial,
     * decompress, parse the outer JSON, verify the signature over its data string, parse that
     * string and check expiry, serial, product and build date before filling the DTO.
     */
    private LicencaDTO validateLicense(Licenca l) {
        LicencaDTO dto = new LicencaDTO();
        dto.setLicenca(l.getLicenca());
        dto.setSerial(l.getSerial());

        try {
            String ativacao = l.getLicenca();
            //elimina os marcadores
            ativacao = ativacao.substring(ativacao.indexOf(licenseStartMarker) + licenseStartMarker.length(), ativacao.indexOf(licenseEndMarker));
            //elimina os terminadores de linha
            ativacao = ativacao.replaceAll("\n", "");
            //obtem o serial da maquina
            String serialMaquina = getSerial();
            if (serialMaquina == null) {
                throw new ValidacaoLicencaException("Não foi possível obter o serial do equipamento. A licença não poderá ser validada");
            }
            //decriptografa e descompacta a licença
            byte[] dados = CompressionHelper.decompress(decryptWithSerial(serialMaquina, Base64.decode(ativacao)));

            //verifica se o serial e valido
            if (!serialMaquina.trim().equals(l.getSerial().trim())) {
                throw new ValidacaoLicencaException("A licença cadastrada não é válida para este equipamento.");
            }

            //converte a matriz de bytes dos dados para uma string
            String dadosLicenca = new String(dados);
            //tenta converter a string para um mapa de pares
            Map<String, String> mapDados = parseJsonMap(dadosLicenca);
            // The outer JSON wraps a signature and a data field, and data is itself a JSON string
            // parsed after verification.
            if (mapDados == null || !mapDados.containsKey("signature") || !mapDados.containsKey("data")) {
                throw new ValidacaoLicencaException("A licença está corrompida.");
            }
            // The version field is optional; if present it must parse to 2, and a non-numeric
            // value fails through the outer catch.
            if (mapDados.containsKey("version")) {
                int version = Integer.parseInt(mapDados.get("version"));
                if (version != 2) {
                    throw new ValidacaoLicencaException("Versão da licença não suportada.");
                }
            }

            //verifica a assinatura digital
            if (!verifySignature(mapDados.get("data"), mapDados.get("signature"))) {
                logger.log(Level.SEVERE, "A assinatura digital da licenca não foi validada com sucesso");
                throw new ValidacaoLicencaException("Não foi possível validar os dados de licença fornecidos.");
            }

            //a assinatura foi verificada corretamente, converte os dados assinados para validacao
            mapDados = parseJsonMap(mapDados.get("data"));

            // These four keys are required; serial is not listed here but fails the comparison
            // below when missing.
            if (mapDados == null || !mapDados.containsKey("accessPoints")
                    || !mapDados.containsKey("product")
                    || !mapDados.containsKey("clientName")
                    || !mapDados.containsKey("expires")) {
                //informacoes inconsistentes
                logger.log(Level.SEVERE, "Os dados da licença estão inválidos.");
                throw new ValidacaoLicencaException("Os dados da licença estão inválidos.");
            }


            //dados sobre o cliente
            String userName = mapDados.get("clientName");
            String userEmail = mapDados.get("clientEmail");

            //valida a data de vencimento
            Date expires = null;
            // An empty or missing expires means no expiry. The format is day, month and four-digit
            // year with no separators, parsed at midnight, so on the expiry day itself the date is
            // already before now and the license is rejected.
            String strExpires = mapDados.get("expires");
            if (strExpires != null && !strExpires.trim().isEmpty()) {
                expires = new SimpleDateFormat("ddMMyyyy").parse(mapDados.get("expires"));
            }
            if (expires != null && expires.before(new Date())) {
                //a licenca expirou
                logger.log(Level.SEVERE, "A licença expirou.");
                throw new ValidacaoLicencaException("A licença fornecida expirou em: " + new SimpleDateFormat("dd/MM/yyyy").format(expires));
            }

            //compara o serial cadastrado com o serial da licença
            if (!dto.getSerial().trim().equals(mapDados.get("serial"))) {
                //o serial não bate com o do hardlock
                throw new ValidacaoLicencaException("A licença fornecida não corresponde ao hardlock.");
            }

            // Only product codes 2 and 3 are accepted.
            int tipoProduto = Integer.parseInt(mapDados.get("product"));
            if (tipoProduto != 3 && tipoProduto != 2) {
                //produto diferente do atual
                throw new ValidacaoLicencaException("A licença fornecida não corresponde ao produto atual.");
            }

            //seta a quantidade de dispositivos
            if (mapDados.containsKey("devices")) {
                dto.setNumeroDispositivos(Integer.parseInt(mapDados.get("devices")));
            }

            //seta a quantidade de pontos
            if (mapDados.containsKey("accessPoints")) {
                dto.setNumeroPontos(Integer.parseInt(mapDados.get("accessPoints")));
            }
            // Defaults to 0 when licenseType is absent, and is assigned to the DTO only after all
            // checks pass.
            int tipoLicenca = 0;
            if (mapDados.containsKey("licenseType")) {
                tipoLicenca = Integer.parseInt(mapDados.get("licenseType"));
            }
            if (mapDados.containsKey("cftvCameras")) {
                dto.setNumeroCameras(Integer.parseInt(mapDados.get("cftvCameras")));
            }
            if (mapDados.containsKey("parkingCashiers")) {
                dto.setNumeroCaixasEstacionamento(Integer.parseInt(mapDados.get("parkingCashiers")));
            }
            if (mapDados.containsKey("parkingAccessPoints")) {
                dto.setNumeroPontosEstacionamento(Integer.parseInt(mapDados.get("parkingAccessPoints")));
            }

            if (mapDados.containsKey("operators")) {
                dto.setNumeroOperadores(Integer.parseInt(mapDados.get("operators")));
            } else {
                // Three operators when the license does not set a count.
                dto.setNumeroOperadores(3); //valor default
            }
            if (mapDados.containsKey("customVersion")) {
                dto.setCustomizacao(mapDados.get("customVersion"));
                // Checked only when the license carries customVersion.
                if (!matchesCustomVersion(dto)) {
                    logger.log(Level.SEVERE, "Licença fornecida não corresponde a customização atual: " + customVersion);
                    throw new ValidacaoLicencaException("A licença fornecida não pode ser usada com esta versão customizada.");
                }
            }
            if (mapDados.containsKey("apartments")) {
                int numeroApartamentos = Integer.parseInt(mapDados.get("apartments"));
                dto.setNumeroApartamentos(numeroApartamentos);
                // A positive apartment count is what enables the condominium module; zero leaves
                // it off.
                if (numeroApartamentos > 0) {
                    dto.getModulos().setCondominio(true); //quantidade de apartamentos de zero => nao contem o modulo de condominio
                }
            }

            //modulos
            if (mapDados.containsKey("monitoringEnabled")) {
                dto.getModulos().setMonitoracao(Boolean.parseBoolean(mapDados.get("monitoringEnabled")));
            }
            if (mapDados.containsKey("auditEnabled")) {
                dto.getModulos().setAuditoria(Boolean.parseBoolean(mapDados.get("auditEnabled")));
            }
            if (mapDados.containsKey("visitationEnabled")) {
                dto.getModulos().setVisitacao(Boolean.parseBoolean(mapDados.get("visitationEnabled")));
            }


            // Only when created is present: updatesUntil wins if given, otherwise updates are
            // allowed until one year after created.
            if (mapDados.containsKey("created")) {
                String criado = mapDados.get("created");
                String updatesUntil = mapDados.get("updatesUntil");
                if (updatesUntil != null) {
                    dto.setAtualizacoesAte(new DateTime(new SimpleDateFormat("ddMMyyyy").parse(updatesUntil)).toDate());
                } else if (criado != null) {
                    dto.setAtualizacoesAte(new DateTime(new SimpleDateFormat("ddMMyyyy").parse(criado)).plusYears(1).toDate());
                }
            }
            if (mapDados.containsKey("printerEnabled")) {
                dto.getModulos().setImpressoraTicket(Boolean.parseBoolean(mapDados.get("printerEnabled")));
            }
            if (mapDados.containsKey("apiEnabled")) {
                dto.getModulos().setApi(Boolean.parseBoolean(mapDados.get("apiEnabled")));
            }

            if (mapDados.containsKey("seloEnabled")) {
                dto.getModulos().setSelo(Boolean.parseBoolean(mapDados.get("seloEnabled")));
            }

            //aqui já foi aprovado
            //valida se a build corresponde às atualizacoes da licenca
            if (!isBuildAllowed(dto)) {
                String data = "";
                try {
                    data = new SimpleDateFormat("dd/MM/yyyy").format(dto.getAtualizacoesAte());
                } catch (Exception ex) {
                }
                String msg = "A licença informada permite receber atualizações até " + data + ". "
                        + "Para utilizar esta versão do sistema, entre em contato com a Norvale para adquirir uma atualização da licença.";
                throw new ValidacaoLicencaException(msg);
            }

            // Shown as the client name, followed by the email in parentheses when present.
            String dadosUsuario = userName;
            if (userEmail != null) {
                dadosUsuario += " (" + userEmail + ")";
            }
            dto.setDadosUsuario(dadosUsuario);
            dto.setVencimento(expires != null ? new SimpleDateFormat("dd/MM/yyyy").format(expires) : null);
            dto.setTipo(tipoLicenca);
            dto.setValido(true);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Falha ao validar licenca", e);
            throw new LicencaDAO.ValidacaoLicencaException("Falha ao validar licenca: " + e.getMessage());
        }

        return dto;
    }

    /**
     * Compares the build.date system property, parsed as ISO in UTC, with updates-until; a later
     * build is refused, an equal instant is allowed. A null license allows any build, and Joda
     * reads a null updates-until as the current time.
     */
    private boolean isBuildAllowed(LicencaDTO l) {
        if (l != null) {
            DateTime atualizacoesAte = new DateTime(l.getAtualizacoesAte());
            DateTime dataBuild = DateTime.parse(System.getProperty("build.date"), ISODateTimeFormat.dateTimeParser().withZoneUTC());

            if (dataBuild.isAfter(atualizacoesAte)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Decodes the base64 signature and checks it over the data bytes with the embedded DSA public
     * key.
     */
    private boolean verifySignature(String data, String signatureBase64) throws Exception {
        //converte o valor em base64 para binario
        byte[] signature = Base64.decode(signatureBase64);
        DSAPublicKeyParameters publicKey = DsaKeyHelper.decodePublicKey(dsaPublicKey);
        DsaSigner dsa = new DsaSigner(publicKey, null);
        boolean signOk = dsa.verify(signature, data.getBytes());
        return signOk;
    }

    /**
     * The key is the SHA-256 of the serial string; any Throwable from hashing or decryption
     * becomes a generic serial-mismatch Exception.
     */
    private byte[] decryptWithSerial(String serial, byte[] encrypted) throws Exception {
        try {
            byte[] sha256 = HashHelper.sha256(serial);
            //decripta a licenca
            byte[] decrypted = CipherHelper.decrypt(encrypted, sha256);
            return decrypted;
        } catch (Throwable t) {
            throw new Exception("Licença informada não corresponde ao serial.");
        }
    }

    /**
     * With customVersion null as declared, any license matches; otherwise a non-empty
     * customization must equal it, ignoring case.
     */
    private boolean matchesCustomVersion(LicencaDTO licenca) {
        if (customVersion == null) {
            return true; //se não tem versão definida, pode usar qualquer uma
        }
        if (licenca.getCustomizacao() == null || licenca.getCustomizacao().isEmpty()) {
            return false;
        }
        return licenca.getCustomizacao().toLowerCase().equals(customVersion.toLowerCase());
    }
}
