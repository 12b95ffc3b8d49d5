/*
 * Describes a license: a nested Modulos object of feature flags, counts of devices, points,
 * cameras, parking points and boxes, operators and apartments, and text fields such as serial,
 * license text and expiry, plus version, type and validity. Some values are derived instead of
 * stored. Parking and video support come from the counts, the validation type comes from the point
 * counts, and setNumeroApartamentos also switches the condominio module on or off. Calls that set
 * apartments should therefore come before any setCondominio call that is meant to stick.
 */
package renvivik.controleacesso.dto;

import java.util.Date;

public class LicencaDTO 
{
    /**
     * getTipoValidacao chooses QUANTIDADE_DISPOSITIVOS when neither point count is positive, and
     * QUANTIDADE_PONTOS otherwise.
     */
    public enum TipoValidacaoLicenca {
        QUANTIDADE_DISPOSITIVOS, QUANTIDADE_PONTOS
    };
    
    /**
     * Plain int codes 0, 1 and 2; nothing in this class reads them or checks tipo against them.
     */
    public static final int SOMENTE_TEXTO       = 0;
    public static final int SOMENTE_HARDLOCK    = 1;
    public static final int HARDLOCK_E_TEXTO    = 2;
    
    /**
     * Feature switches kept inside each license; auditoria, visitacao and selo default on, the
     * rest off. condominio is also written by LicencaDTO.setNumeroApartamentos, which reaches the
     * private field directly, as an enclosing class may.
     */
    public static class Modulos {
        private boolean auditoria = true;
        private boolean visitacao = true;
        private boolean selo = true;
        private boolean condominio = false ;        
        private boolean monitoracao = false;        
        private boolean impressoraTicket = false;
        private boolean api = false;
        
        public boolean isAuditoria() {
            return auditoria;
        }
        public void setAuditoria(boolean auditoria) {
            this.auditoria = auditoria;
        }
        public boolean isVisitacao() {
            return visitacao;
        }
        public void setVisitacao(boolean visitacao) {
            this.visitacao = visitacao;
        }
        public boolean isMonitoracao() {
            return monitoracao;
        }
        public void setMonitoracao(boolean monitoracao) {
            this.monitoracao = monitoracao;
        }
        public boolean isCondominio() {
            return condominio;
        }
        public void setCondominio(boolean condominio) {
            this.condominio = condominio;
        }
        public boolean isImpressoraTicket() {
            return impressoraTicket;
        }
        public void setImpressoraTicket(boolean impressoraTicket) {
            this.impressoraTicket = impressoraTicket;
        }
        public boolean isApi() 
        {
            return api;
        }
        public void setApi(boolean api) {
            this.api = api;
        }
        public boolean isSelo() 
        {
            return selo;
        }
        public void setSelo(boolean selo) {
            this.selo = selo;
        }
    }
	/**
	 * Created once per license and returned by getModulos as the same object, so callers change
	 * this license's flags through it.
	 */
	private Modulos modulos = new Modulos();
    private int numeroDispositivos = 0;
    private int numeroPontos = 0;
    private int numeroCameras = 0;
    private int numeroPontosEstacionamento = 0;
    private int numeroCaixasEstacionamento = 0;
    private int numeroOperadores = 0;
    private int numeroApartamentos = 0;    
    private String dadosUsuario;
    private String serial;
    private String licenca;
    /**
     * Expiry is kept as text with no parsing here, unlike atualizacoesAte, which is a Date.
     */
    private String vencimento;
    private String customizacao;
    private int versao;
    private int tipo;
    /**
     * Stays false until setValido(true); nothing in the class sets it from the other fields.
     */
    private boolean valido = false;
    private TipoValidacaoLicenca tipoValidacao = TipoValidacaoLicenca.QUANTIDADE_PONTOS;
    private Date atualizacoesAte = null; 
    
    public int getNumeroDispositivos() {
        return numeroDispositivos;
    }
    public void setNumeroDispositivos(int numeroDispositivos) {
        this.numeroDispositivos = numeroDispositivos;
    }
    /**
     * True when either parking count is above zero; for example, 0 points and 1 box gives true.
     */
    public boolean isSuporteEstacionamento() {
        return numeroPontosEstacionamento > 0 || numeroCaixasEstacionamento > 0;
    }
    /**
     * Video support is on only for a positive camera count.
     */
    public boolean isSuporteVideo() {
        return numeroCameras > 0;
    }
    public String getDadosUsuario() {
        return dadosUsuario;
    }
    public void setDadosUsuario(String dadosUsuario) {
        this.dadosUsuario = dadosUsuario;
    }
    public String getSerial() {
        return serial;
    }
    public void setSerial(String serial) {
        this.serial = serial;
    }
    public String getLicenca() {
        return licenca;
    }
    public void setLicenca(String licenca) {
        this.licenca = licenca;
    }
    public String getVencimento() {
        return vencimento;
    }
    public void setVencimento(String vencimento) {
        this.vencimento = vencimento;
    }
    public int getVersao() {
        return versao;
    }
    public void setVersao(int versao) {
        this.versao = versao;
    }
    public int getTipo() {
        return tipo;
    }
    public void setTipo(int tipo) {
        this.tipo = tipo;
    }
    public boolean isValido() {
        return this.valido;
    }
    public void setValido(boolean valido) {
        this.valido = valido;
    }
    public int getNumeroPontos() {
        return numeroPontos;
    }
    public void setNumeroPontos(int numeroPontos) {
        this.numeroPontos = numeroPontos;
    }
    public int getNumeroCameras() {
        return numeroCameras;
    }
    public void setNumeroCameras(int numeroCameras) {
        this.numeroCameras = numeroCameras;
    }
    public int getNumeroPontosEstacionamento() {
        return numeroPontosEstacionamento;
    }
    public void setNumeroPontosEstacionamento(int numeroPontosEstacionamento) {
        this.numeroPontosEstacionamento = numeroPontosEstacionamento;
    }
    public int getNumeroCaixasEstacionamento() {
        return numeroCaixasEstacionamento;
    }
    public void setNumeroCaixasEstacionamento(int numeroCaixasEstacionamento) {
        this.numeroCaixasEstacionamento = numeroCaixasEstacionamento;
    }
    /**
     * Computed on each call, not stored. numeroPontos 0 and numeroPontosEstacionamento 0 give
     * QUANTIDADE_DISPOSITIVOS, while 0 and 2 give QUANTIDADE_PONTOS; negative counts are treated
     * like zero.
     */
    public TipoValidacaoLicenca getTipoValidacao() {
        if( this.numeroPontos <= 0 && this.numeroPontosEstacionamento <= 0 ) 
            return TipoValidacaoLicenca.QUANTIDADE_DISPOSITIVOS;
        else return TipoValidacaoLicenca.QUANTIDADE_PONTOS;
    }
    public int getNumeroOperadores() {
        return numeroOperadores;
    }
    public void setNumeroOperadores(int numeroOperadores) {
        this.numeroOperadores = numeroOperadores;
    }
    public String getCustomizacao() {
        return customizacao;
    }
    public void setCustomizacao(String customizacao) {
        this.customizacao = customizacao;
    }
    public int getNumeroApartamentos() {
        return numeroApartamentos;
    }
    /**
     * Keeps condominio in step with the count: 3 apartments turns it on, and 0 or a negative
     * number turns it off, overriding any earlier setCondominio.
     */
    public void setNumeroApartamentos(int numeroApartamentos) {
        this.numeroApartamentos = numeroApartamentos;
        if( numeroApartamentos > 0 ) this.modulos.condominio = true;
        else this.modulos.condominio = false;
    }
    
    public Date getAtualizacoesAte() {
        return atualizacoesAte;
    }
    public void setAtualizacoesAte(Date atualizacoesAte) {
        this.atualizacoesAte = atualizacoesAte;
    }
    public Modulos getModulos() {
        return modulos;
    }        
}
